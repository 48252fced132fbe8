/*
 * Drives the Twitter features of the running program, started by Running_program: account linking
 * by PIN, the home timeline, posting, retweets, replies, profiles, following, search, trends,
 * mentions, direct messages, map search and the waiting icons. Results are checked both in the
 * windows and through separate twitter4j clients built by as. Some tests change shared server
 * state, such as posts or follows, and the follow test undoes its follow at the end.
 */
package zenvirel;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterTest extends Running_program {

	static Twitter as(String user) {
		// The access token and secret are built from the user name: as("zen") uses tw-token-zen
		// and tw-secret-zen, the same pair the account settings test expects to be saved.
		return new TwitterFactory().getInstance(new AccessToken("tw-token-" + user, "tw-secret-" + user));
	}

	static JEditorPane pane(java.awt.Component window) {
		// The last editor pane in a window is taken as its results pane.
		return Ui.all(window, JEditorPane.class).get(Ui.all(window, JEditorPane.class).size() - 1);
	}

	static JEditorPane timeline() throws Exception {
		return Ui.all(Ui.window(Main_window.class).feed, JEditorPane.class).get(0);
	}

	@Test
	public void account_settings_save_the_token_given_for_the_pin() throws Exception {
		// The saved tokens are blanked so the test can see them written again.
		Ui.settings("SavedAccessToken", "", "SavedAccessTokenSecret", "");
		Ui.later(() -> Ui.button(Zenvirel.frame.menu_panel, "Settings").doClick());
		java.awt.Window settings = Ui.dialog_with("Auto refresh");
		Ui.later(() -> Ui.button(settings, "Account settings").doClick());
		JOptionPane prompt = Ui.all(Ui.dialog_with("PIN"), JOptionPane.class).get(0);
		String url = Ui.opened("https://api.twitter.com/oauth/authorize?oauth_token=");
		// The PIN is read from the code element of the authorisation page opened by the program.
		Matcher pin = Pattern.compile("<code id=pin>(\\d+)</code>").matcher(Ui.browse(url));
		assertTrue(pin.find());
		Ui.all(prompt, JTextField.class).get(0).setText(pin.group(1));
		Ui.button(prompt, "OK").doClick();
		// The token is saved after the PIN prompt closes, so the test waits for it.
		Ui.until("the saved token", () -> "tw-token-zen".equals(new Properties_file().get_prop("SavedAccessToken")));
		assertEquals("tw-secret-zen", new Properties_file().get_prop("SavedAccessTokenSecret"));
		Ui.button(settings, "Cancel").doClick();
	}

	/**
	 * Collects the tweet id from each reply link, one per tweet shown, in display order.
	 */
	static List<Long> reply_ids(JEditorPane pane) {
		List<Long> ids = new java.util.ArrayList<Long>();
		for (String link : Ui.links(pane))
			if (link.startsWith("http://reply"))
				ids.add(Long.valueOf(Zenvirel.get_tweetid_from_url(link)));
		return ids;
	}

	@Test
	public void home_timeline_shows_followed_tweets_newest_first_and_loads_more() throws Exception {
		Zenvirel.frame.refresh_panels();
		JEditorPane feed = timeline();
		// The first page shows three tweets, and the more-tweets link adds up to three more, fewer
		// if the home timeline holds fewer than six.
		assertEquals(3, reply_ids(feed).size());
		Ui.click_link(feed, "http://moretweets");
		List<Long> ids = reply_ids(feed);
		assertEquals(Math.min(6, as("zen").getHomeTimeline(new twitter4j.Paging(1, 100)).size()), ids.size());
		for (int i = 1; i < ids.size(); i++)
			assertTrue("newest first", ids.get(i - 1) > ids.get(i));
		assertFalse(ids.contains(106L)); // carol is not followed
		assertTrue(ids.contains(104L)); // the account's own
		// The refresh timer runs at 5 minutes, 300000 ms.
		assertEquals(5 * 60000, Zenvirel.frame.timer.getDelay());
	}

	@Test
	public void message_posts_a_tweet_that_refresh_shows() throws Exception {
		Ui.button(Zenvirel.frame.menu_panel, "Tweet").doClick();
		Message message = Ui.window(Message.class);
		JTextArea text = Ui.all(message, JTextArea.class).get(0);
		text.setText("Posted by the test");
		// The key release updates the counter: "Posted by the test" is 18 characters, and 140
		// minus 18 gives 122.
		text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 't'));
		assertTrue(Ui.text_of(message).contains("122"));
		Ui.button(message, "Tweet").doClick();
		assertEquals("-Tweet sent-", text.getText());
		text.setText("");
		Ui.button(message, "Tweet").doClick();
		// An empty text is refused, and the service's error is shown in the text area.
		assertEquals("Not sent! Missing required parameter: status.", text.getText());
		// Refresh is found by its icon file name, since the toolbar buttons carry icons.
		for (JButton b : Ui.all(Zenvirel.frame.feed, JButton.class))
			if (String.valueOf(b.getIcon()).endsWith("refresh.png"))
				b.doClick();
		assertTrue(Ui.text(timeline()).trim().startsWith("zenuser: Posted by the test"));
	}

	@Test
	public void retweet_link_opens_message_filled_and_posts_it() throws Exception {
		// A retweet link opens Message prefilled with "RT @" and the author's tweet, and sending
		// posts it unchanged.
		Ui.click_link(timeline(), "http://retweet?user=alice");
		Message message = Ui.window(Message.class);
		JTextArea text = Ui.all(message, JTextArea.class).get(0);
		assertEquals("RT @alice @zenuser see you at the meetup #dublin", text.getText());
		Ui.button(message, "Tweet").doClick();
		assertEquals("RT @alice @zenuser see you at the meetup #dublin", as("zen").getUserTimeline("zenuser").get(0).getText());
	}

	@Test
	public void reply_link_posts_a_reply_to_that_tweet() throws Exception {
		// Reply to tweet 105 prefills the author's handle, and the posted reply records 105 as the
		// tweet it answers.
		Ui.click_link(timeline(), "http://reply?id=105");
		SendReplyDialog reply = Ui.window(SendReplyDialog.class);
		JTextArea text = Ui.all(reply, JTextArea.class).get(0);
		assertEquals("@alice ", text.getText());
		text.setText("@alice count me in");
		Ui.button(reply, "Send Reply").doClick();
		Status posted = as("zen").getUserTimeline("zenuser").get(0);
		assertEquals("@alice count me in", posted.getText());
		assertEquals(105, posted.getInReplyToStatusId());
	}

	@Test
	public void profile_follows_and_sends_direct_tweets_or_says_why_not() throws Exception {
		Ui.click_link(timeline(), "http://follower?user=alice");
		Follower alice = Ui.window(Follower.class);
		Ui.button(alice, "Un-follow");
		// The profile loads its name and timeline after showing, so the test waits for both.
		Ui.until("alice's timeline", () -> Ui.text_of(alice).contains("alice") && Ui.links(pane(alice)).size() > 3);
		assertTrue(Ui.all(alice, JEditorPane.class).get(0).getText().contains("https://api.twitter.com/images/alice.png"));
		Ui.all(alice, JTextField.class).get(0).setText("Yes, see you there");
		Ui.button(alice, "Send direct tweet").doClick();
		assertEquals("-Message sent-", Ui.all(alice, JTextField.class).get(0).getText());

		List<Boolean> on_event_thread = new java.util.Vector<Boolean>();
		Follower[] made = new Follower[1];
		// Carol's profile is built and shown on the event thread, with a listener on the first
		// content child recording where components are added. The equality below means exactly one
		// component was added and it was added on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				made[0] = new Follower(new StringBuffer("carol"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			((Container) made[0].getContentPane().getComponent(0)).addContainerListener(new ContainerAdapter() {
				public void componentAdded(ContainerEvent e) {
					on_event_thread.add(SwingUtilities.isEventDispatchThread());
				}
			});
			made[0].setVisible(true);
		});
		Follower carol = made[0];
		Ui.until("carol's name", () -> Ui.text_of(carol).contains("carol"));
		assertEquals(List.of(true), on_event_thread);
		Ui.all(carol, JTextField.class).get(0).setText("Hi Carol");
		Ui.button(carol, "Send direct tweet").doClick();
		// Carol does not follow the account, so the direct tweet is refused with this text.
		assertEquals("Not Sent! This user needs to follow you first.", Ui.all(carol, JTextField.class).get(0).getText());
		Ui.button(carol, "Follow").doClick();
		Ui.button(carol, "Following");
		// After Follow the button reads Following and the service confirms the follow. The
		// unfollow restores the state for other tests.
		assertTrue(Zenvirel.check_follow("carol"));
		Zenvirel.unfollow_user("carol");
	}

	@Test
	public void friends_window_lists_the_followed_accounts_and_opens_a_profile() throws Exception {
		Followers_window friends = new Followers_window();
		friends.setVisible(true);
		JList list = Ui.all(friends, JList.class).get(0);
		Ui.until("the friends", () -> list.getModel().getSize() >= 2);
		// Followed accounts are listed in order, and selecting bob opens his profile.
		assertEquals("alice", list.getModel().getElementAt(0));
		assertEquals("bob", list.getModel().getElementAt(1));
		Ui.later(() -> list.setSelectedIndex(1));
		Follower bob = Ui.window(Follower.class);
		Ui.until("bob's name", () -> Ui.text_of(bob).contains("bob"));
	}

	@Test
	public void search_finds_tweets_or_users_or_says_no_matches() throws Exception {
		Search search = new Search();
		JTextField query = Ui.all(search, JTextField.class).get(0);
		query.setText("#java");
		// The hashtag search finds both #java tweets and not the coffee tweet.
		Ui.button(search, "Search").doClick();
		String found = Ui.text(pane(search));
		assertTrue(found.contains("Hello from New York") && found.contains("Writing a Swing client") && !found.contains("Coffee"));
		query.setText("dublin coffee");
		Ui.button(search, "Search").doClick();
		assertTrue(Ui.text(pane(search)).contains("Coffee on Grafton Street #dublin"));
		query.setText("");
		Ui.button(search, "Search").doClick();
		// An empty query makes the request fail, and the failure text is shown.
		assertTrue(Ui.text(pane(search)).contains("Arrrgghhh. The request failed"));
		// The second radio button switches to user search, whose only result here is a link to
		// alice's profile.
		Ui.all(search, JRadioButton.class).get(1).setSelected(true);
		query.setText("Byrne");
		Ui.button(search, "Search").doClick();
		assertEquals(List.of("http://follower?user=alice"), Ui.links(pane(search)));
		query.setText("nothing like this");
		Ui.button(search, "Search").doClick();
		assertEquals("No matches found!", Ui.text(pane(search)).trim());
	}

	@Test
	public void trends_of_the_chosen_place_are_saved_shown_again_and_searched() throws Exception {
		Show_Trends trends = new Show_Trends();
		JComboBox places = Ui.all(trends, JComboBox.class).get(0);
		assertEquals("[Worldwide, Dublin, New York]", List.of(places.getItemAt(0), places.getItemAt(1), places.getItemAt(2)).toString());
		places.setSelectedIndex(1);
		Ui.button(trends, "Go").doClick();
		// Each trend of the chosen place becomes a search link, and the place is saved as
		// trend_location.
		assertEquals(List.of("http://search?query=#dublin", "http://search?query=#java"), Ui.links(pane(trends)));
		assertEquals("Dublin", new Properties_file().get_prop("trend_location"));

		Show_Trends again = new Show_Trends();
		// A new trends window opens with the saved place selected.
		assertEquals("Dublin", Ui.all(again, JComboBox.class).get(0).getSelectedItem().toString());
		Ui.click_link(pane(again), "http://search?query=#dublin");
		Search search = Ui.window(Search.class);
		// A trend link opens Search filled with that trend and already run.
		assertEquals("#dublin", Ui.all(search, JTextField.class).get(0).getText());
		assertTrue(Ui.text(pane(search)).contains("Coffee on Grafton"));
	}

	@Test
	public void mentions_list_the_tweets_naming_the_account() throws Exception {
		Mentions mentions = new Mentions();
		String text = Ui.text(pane(mentions));
		// Only tweets naming the account are listed, and a reply link prefills the author of tweet
		// 103.
		assertTrue(text.contains("have you tried the new release") && text.contains("see you at the meetup"));
		assertFalse(text.contains("Hello from New York"));
		Ui.click_link(pane(mentions), "http://reply?id=103");
		assertEquals("@carol ", Ui.all(Ui.window(SendReplyDialog.class), JTextArea.class).get(0).getText());
	}

	@Test
	public void direct_messages_are_listed_and_answered() throws Exception {
		DirectMessages messages = new DirectMessages();
		assertTrue(Ui.text(pane(messages)).contains("alice: Are you coming tonight?"));
		Ui.click_link(pane(messages), "http://reply?id=201");
		SendMessageDialog answer = Ui.window(SendMessageDialog.class);
		Ui.all(answer, JTextArea.class).get(0).setText("On my way");
		Ui.button(answer, "Send Direct Message").doClick();
		boolean received = false;
		for (DirectMessage dm : as("alice").getDirectMessages())
			received |= dm.getText().equals("On my way") && dm.getSenderId() == 1;
		assertTrue(received);
	}

	@Test
	public void map_search_finds_the_tweets_within_the_radius() throws Exception {
		Map_search map = new Map_search();
		List<JTextField> fields = Ui.all(map, JTextField.class);
		fields.get(0).setText("53.3438");
		fields.get(1).setText("-6.2546");
		fields.get(2).setText("5");
		// The fields are latitude, longitude and radius, and only tweets inside the radius are
		// shown, so nearby ones are listed and distant ones left out.
		Ui.button(map, "Search").doClick();
		String text = Ui.text(pane(map));
		assertTrue(text.contains("Coffee on Grafton") && text.contains("see you at the meetup"));
		assertFalse(text.contains("New York") || text.contains("Galway"));
	}

	@Test
	public void refresh_turns_the_icons_on_for_what_arrived_since_the_last_look() throws Exception {
		// Opening Mentions and DirectMessages marks what has been seen, so the first refresh shows
		// the plain icons.
		new Mentions();
		new DirectMessages();
		Zenvirel.frame.refresh_panels();
		assertTrue(String.valueOf(Feed.btnMentions.getIcon()).endsWith("mention.png"));
		assertTrue(String.valueOf(Feed.btnDm.getIcon()).endsWith("mail.png"));
		// A new mention and a new direct message make the next refresh switch both icons to their
		// waiting versions.
		as("carol").updateStatus("@zenuser one more thing");
		as("alice").sendDirectMessage("zenuser", "And one more");
		Zenvirel.frame.refresh_panels();
		assertTrue(String.valueOf(Feed.btnMentions.getIcon()).endsWith("mention_waiting.png"));
		assertTrue(String.valueOf(Feed.btnDm.getIcon()).endsWith("mail_waiting.png"));
	}
}
