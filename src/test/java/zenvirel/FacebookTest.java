/*
 * Tests that drive the running program's Facebook panel and windows through the Ui helpers and
 * check what the tabs show against fixed test data. Each tab is read through loaded, which waits
 * until the tab has links or an error message. The tests cover the tab contents, posting a status,
 * the comment and like windows opened from panel links, and the login dialog that saves the token
 * and rebuilds the panel.
 */
package zenvirel;

import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.Test;

public class FacebookTest extends Running_program {

	/**
	 * Returns the tab's text once Ui.until sees at least one link or the text "Unfortunately",
	 * with a 300 ms pause before reading.
	 */
	static String loaded(JEditorPane tab) throws Exception {
		Ui.until("the tab", () -> !Ui.links(tab).isEmpty() || tab.getText().contains("Unfortunately"));
		Thread.sleep(300);
		return Ui.text(tab);
	}

	@Test
	public void panel_tabs_show_the_friends_news_statuses_checkins_photos_notifications_and_messages() throws Exception {
		Facebook panel = Zenvirel.frame.facebook_panel;
		String news = loaded(panel.dtrpnNews);
		// News shows the friends' posts with their links and leaves out the post marked as not
		// from a friend.
		assertTrue(news.contains("Back from holidays") && news.contains("New bike!") && !news.contains("Not a friend"));
		assertTrue(Ui.links(panel.dtrpnNews).contains("http://example.org/holidays"));
		String status = loaded(panel.dtrpnStatus);
		// Order matters: "Ann went running" must appear before the book status, and no stranger,
		// month-old or Brian status may appear.
		assertTrue(status.indexOf("Ann went running") < status.indexOf("Ann is reading a good book"));
		assertFalse(status.contains("Stranger things") || status.contains("a month ago") || status.contains("Brian"));
		String checkin = loaded(panel.Check_In);
		assertTrue(checkin.contains("Galway Cathedral") && Ui.links(panel.Check_In).contains("http://example.org/cathedral"));
		String photos = loaded(panel.Photos);
		assertTrue(photos.contains("Ann Friend") && photos.contains("Beach day") && !photos.contains("Stranger photo"));
		String notifications = loaded(panel.Notifications);
		assertTrue(notifications.contains("Ann commented on your status") && !notifications.contains("Not for you"));
		String messages = loaded(panel.Messages);
		assertTrue(messages.indexOf("Yes please") < messages.indexOf("Dinner on Friday?"));
	}

	@Test
	public void update_posts_the_status_that_news_shows_after_a_refresh() throws Exception {
		JTextField status = Ui.all(Zenvirel.frame.facebook_panel, JTextField.class).get(0);
		status.setText("Posted from Zenvirel");
		Ui.button(Zenvirel.frame.facebook_panel, "Update").doClick();
		// The status field is replaced by this text once the post is sent.
		assertEquals("Message sent....", status.getText());
		// Reloads the panel so the news tab shows the new post.
		Facebook.main();
		assertTrue(loaded(Zenvirel.frame.facebook_panel.dtrpnNews).contains("Posted from Zenvirel"));
	}

	@Test
	public void comment_link_lists_the_comments_and_comment_posts_one() throws Exception {
		loaded(Zenvirel.frame.facebook_panel.dtrpnNews);
		Ui.click_link(Zenvirel.frame.facebook_panel.dtrpnNews, "http://comments?post=101_1");
		Facebook_Comments comments = Ui.window(Facebook_Comments.class);
		JEditorPane list = Ui.all(comments, JEditorPane.class).get(0);
		Ui.until("the comments", () -> list.getText().contains("Welcome back Ann"));
		assertTrue(Ui.text(list).contains("Brian Friend"));
		// Picks the text pane that is not the list, since the list may itself be a JTextPane.
		Ui.all(comments, JTextPane.class).stream().filter(p -> !(p == list)).findFirst().get().setText("Glad you are back");
		Ui.button(comments, "Comment").doClick();
		assertTrue(Facebook.getComments("101_1", "post_id").contains("Glad you are back"));
	}

	@Test
	public void like_link_lists_who_liked_and_like_adds_the_account() throws Exception {
		loaded(Zenvirel.frame.facebook_panel.dtrpnNews);
		Ui.click_link(Zenvirel.frame.facebook_panel.dtrpnNews, "http://likes?post=101_1");
		Facebook_Likes likes = Ui.window(Facebook_Likes.class);
		JEditorPane list = Ui.all(likes, JEditorPane.class).get(0);
		Ui.until("the likes", () -> list.getText().contains("Brian Friend"));
		assertFalse(list.getText().contains("Zen User"));
		Ui.button(likes, "Like").doClick();
		assertTrue(Facebook.getLikes("101_1", "post_id").contains("Zen User"));

		loaded(Zenvirel.frame.facebook_panel.dtrpnStatus);
		Ui.click_link(Zenvirel.frame.facebook_panel.dtrpnStatus, "http://likes?post=6001");
		Facebook_Likes status_likes = Ui.window(Facebook_Likes.class);
		JEditorPane status_list = Ui.all(status_likes, JEditorPane.class).get(0);
		Ui.until("the status likes", () -> status_list.getText().contains("Brian Friend"));
		Ui.button(status_likes, "Like").doClick();
		// Posts are read back with the post_id key and statuses with the object_id key.
		assertTrue(Facebook.getLikes("6001", "object_id").contains("Zen User"));
	}

	@Test
	public void login_dialog_opens_both_pages_saves_the_token_pasted_and_loads_the_panel() throws Exception {
		Ui.settings("facebooktoken", "");
		// Run later because the Facebook button opens a modal dialog whose setVisible blocks until
		// it closes.
		Ui.later(() -> Ui.button(Zenvirel.frame, "Facebook").doClick());
		FacebookAuthenticationDialog login = Ui.window(FacebookAuthenticationDialog.class);
		// Kept to detect when show_facebook has put a new panel in its place.
		Facebook before = Zenvirel.frame.facebook_panel;
		Ui.button(login, "Open first Facebook page").doClick();
		String first = Ui.opened("https://graph.facebook.com/oauth/authorize?client_id=zenvirel-app&");
		Matcher result = Pattern.compile("<p id=result>(.*?)</p>").matcher(Ui.browse(first));
		assertTrue(result.find());
		Ui.all(login, JTextField.class).get(0).setText(result.group(1));
		Ui.button(login, "Open second Facebook page").doClick();
		String second = Ui.opened("https://graph.facebook.com/oauth/access_token?");
		// The second page must carry the app secret and the code pasted from the first page.
		assertTrue(second.contains("client_secret=app-secret&code=code"));
		Ui.all(login, JTextField.class).get(1).setText(Ui.browse(second));
		Ui.later(() -> Ui.button(login, "OK").doClick());
		Ui.until("the panel loaded again", () -> Zenvirel.frame.facebook_panel != before);
		assertEquals("fb-token-zen", new Properties_file().get_prop("facebooktoken"));
		assertTrue(loaded(Zenvirel.frame.facebook_panel.dtrpnNews).contains("Back from holidays"));
		Ui.later(() -> Ui.button(Zenvirel.frame, "Facebook").doClick());
		// Pressing OK on a second dialog must leave the saved token as it was.
		Ui.button(Ui.window(FacebookAuthenticationDialog.class), "OK").doClick();
		assertEquals("fb-token-zen", new Properties_file().get_prop("facebooktoken"));
	}
}
