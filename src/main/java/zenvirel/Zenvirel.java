/*
 * Starts the program and wraps every Twitter call the windows make, through one shared twitter4j
 * client that holds the saved access token. main opens the database, builds the client and the
 * main window, then loads the Facebook panel and starts the scheduled tweet sender. Results are
 * turned into HTML whose links use made-up hosts (follower, reply, retweet); tweet_links turns
 * clicks on them into window openings, and get_url_value reads their parameters. seen_mention_id
 * and seen_dm_id are shared state: the methods that list mentions or messages raise them, and
 * new_mentions and new_direct_messages compare against them for the icons.
 */
package zenvirel;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import twitter4j.DirectMessage;
import twitter4j.GeoLocation;
import twitter4j.Location;
import twitter4j.Query;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Trend;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The start of the program, and every call to Twitter. The consumer key and the server URLs come
 * from twitter4j's own settings (twitter4j.properties or -Dtwitter4j.*), the access token from the
 * settings file.
 */
public class Zenvirel {
	static Main_window frame;
	/**
	 * Built when the class is first used, so callers reach a client even before main runs; main
	 * and twitter_initial replace it.
	 */
	static Twitter twitter = twitter_client();
	// newest mention and direct message already looked at, for the icons
	static long seen_mention_id = 0;
	/**
	 * Both start at 0, so every mention and message counts as new until the lists are first shown.
	 */
	static long seen_dm_id = 0;

	public static void main(String[] args) {
		new Database().open_or_create_db();
		twitter = twitter_client();
		// The constructor loads the timeline and starts the refresh timer, so the client must be
		// set before this line.
		frame = new Main_window();
		frame.setVisible(true);
		try {
			Facebook.main();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			new Send_scheduled_tweets();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	static Twitter twitter_client() {
		Properties_file f = new Properties_file();
		Twitter client = new TwitterFactory().getInstance();
		try {
			client.setOAuthAccessToken(new AccessToken(f.get_prop("SavedAccessToken"), f.get_prop("SavedAccessTokenSecret")));
		} catch (Exception e) {
			// no consumer key set up
			e.printStackTrace();
		}
		return client;
	}

	/**
	 * Stops the timer before disposing of the window so no refresh runs on a closed frame, then
	 * ends the scheduled tweet threads.
	 */
	public static void stop_main_frame() {
		frame.timer.stop();
		frame.dispose();
		Send_scheduled_tweets.kill_start_scheduled_tweet_threads();
	}

	//PIN based authorisation: the user allows Zenvirel in the browser and types the PIN shown there
	public static void twitter_initial() throws TwitterException, IOException {
		// A new client with no access token yet; only after the PIN is exchanged does it replace
		// the shared one.
		Twitter client = new TwitterFactory().getInstance();
		RequestToken requestToken = client.getOAuthRequestToken();
		String url = requestToken.getAuthorizationURL();
		System.out.println("Open the following URL and grant access to your account: " + url);
		BareBonesBrowserLaunch.openURL(url);
		String pin = JOptionPane.showInputDialog(null, "Allow Zenvirel on the page opened in your browser:\n" + url + "\nthen enter the PIN it shows:");
		// Exchanges the request token and the typed PIN for the account's access token and secret.
		// These are saved to the settings file so twitter_client finds them on the next start.
		AccessToken accessToken = client.getOAuthAccessToken(requestToken, pin);
		Properties_file f = new Properties_file();
		f.set_prop("SavedAccessToken", accessToken.getToken());
		f.set_prop("SavedAccessTokenSecret", accessToken.getTokenSecret());
		f.write_file();
		twitter = client;
	}

	//a list of tweets with the follower, reply and retweet links the windows act on
	static String tweets_html(List<Status> statuses) {
		StringBuffer html = new StringBuffer();
		for (Status status : statuses) {
			String user = Facebook.escapeHtml(status.getUser().getScreenName());
			String text = Facebook.escapeHtml(status.getText());
			// Names and texts are escaped before going into the HTML. The retweet link carries the
			// name and the text together, which tweet_links turns into the retweet message.
			html.append("<b><a href='http://follower?user=" + user + "'>" + user + "</a></b>: " + text + "<br>");
			html.append("<font size=-1>" + status.getCreatedAt() + " - <a href='http://reply?id=" + status.getId() + "&amp;user=" + user + "'>reply</a>");
			html.append(" - <a href='http://retweet?user=" + user + " " + text + "'>retweet</a></font><hr>");
		}
		return html.toString();
	}

	static String get_url_value(String url, String name) {
		for (String param : url.substring(url.indexOf('?') + 1).split("&")) {
			if (param.startsWith(name + "="))
				return param.substring(name.length() + 1);
		}
		return "";
	}

	public static String get_tweetid_from_url(String url) {
		return get_url_value(url, "id");
	}

	public static String get_user_from_url(String url) {
		return get_url_value(url, "user");
	}

	//makes pane show HTML whose tweet links open the matching windows, for the windows that have no handler of their own
	static void tweet_links(JEditorPane pane) {
		pane.setEditorKit(new HTMLEditorKit());
		pane.setEditable(false);
		pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks act; hover enter and exit events are ignored.
				if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
					return;
				String string_url = e.getURL().toString();
				try {
					if (string_url.startsWith("http://reply")) {
						new SendReplyDialog(Long.parseLong(get_tweetid_from_url(string_url))).setVisible(true);
					} else if (string_url.startsWith("http://retweet")) {
						Message mess = new Message();
						// Leaves "name text", which setRetweetMessage turns into "RT @name text".
						mess.setRetweetMessage(string_url.replace("http://retweet?user=", ""));
						mess.setVisible(true);
					} else if (string_url.startsWith("http://follower")) {
						new Follower(new StringBuffer(string_url.replace("http://follower?user=", ""))).setVisible(true);
					} else {
						// Links with none of the three prefixes open in the browser.
						BareBonesBrowserLaunch.openURL(string_url);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	static String get_home_timeline(int count) throws TwitterException {
		// Asks for the first page with count tweets and adds a More tweets link after them.
		return tweets_html(twitter.getHomeTimeline(new twitter4j.Paging(1, count))) + "<a href='http://moretweets'>More tweets...</a>";
	}

	static String get_mentions() throws TwitterException {
		ResponseList<Status> mentions = twitter.getMentionsTimeline();
		// Records the newest mention shown, so new_mentions reports false until a newer one
		// arrives.
		for (Status status : mentions)
			seen_mention_id = Math.max(seen_mention_id, status.getId());
		return tweets_html(mentions);
	}

	static boolean new_mentions() throws TwitterException {
		for (Status status : twitter.getMentionsTimeline())
			if (status.getId() > seen_mention_id)
				return true;
		return false;
	}

	static boolean new_direct_messages() throws TwitterException {
		for (DirectMessage dm : twitter.getDirectMessages())
			if (dm.getId() > seen_dm_id)
				return true;
		return false;
	}

	public static String get_directmessages() throws TwitterException {
		StringBuffer html = new StringBuffer();
		for (DirectMessage dm : twitter.getDirectMessages()) {
			// Raised for each message shown, the same way get_mentions records mentions for the
			// icon.
			seen_dm_id = Math.max(seen_dm_id, dm.getId());
			// Looks up the sender of each message, which costs one extra Twitter call per message.
			String user = Facebook.escapeHtml(twitter.showUser(dm.getSenderId()).getScreenName());
			html.append("<b><a href='http://follower?user=" + user + "'>" + user + "</a></b>: " + Facebook.escapeHtml(dm.getText()) + "<br>");
			html.append("<font size=-1>" + dm.getCreatedAt() + " - <a href='http://reply?id=" + dm.getId() + "&amp;user=" + user + "'>reply</a></font><hr>");
		}
		return html.toString();
	}

	public static void send_tweet(String text) throws TwitterException {
		twitter.updateStatus(text);
	}

	public static void send_direct_message(String user, String text) throws TwitterException {
		twitter.sendDirectMessage(user, text);
	}

	public static void send_reply_message(long id, String user, String text) throws TwitterException {
		twitter.updateStatus(new StatusUpdate(text).inReplyToStatusId(id));
	}

	public static String get_username_from_tweet_id(long id) throws TwitterException {
		return twitter.showStatus(id).getUser().getScreenName();
	}

	public static String get_user_timeline(String user) throws TwitterException {
		return tweets_html(twitter.getUserTimeline(user));
	}

	public URL user_image_url(String user) throws TwitterException, MalformedURLException {
		return new URL(twitter.showUser(user).getProfileImageURL());
	}

	public static boolean check_follow(String user) throws TwitterException {
		return twitter.showFriendship(twitter.getScreenName(), user).isSourceFollowingTarget();
	}

	public static void follow_user(String user) throws TwitterException {
		twitter.createFriendship(user);
	}

	public static void unfollow_user(String user) throws TwitterException {
		twitter.destroyFriendship(user);
	}

	//the accounts followed, for the friends list
	public String[] followers() throws TwitterException, IOException {
		List<String> names = new ArrayList<String>();
		// Cursor -1 asks for the first page, which holds at most 200 accounts.
		for (User user : twitter.getFriendsList(twitter.getScreenName(), -1, 200))
			names.add(user.getScreenName());
		return names.toArray(new String[0]);
	}

	public static String search(String text) throws TwitterException {
		return tweets_html(twitter.search(new Query(text)).getTweets());
	}

	public static String search_users(String text) throws TwitterException {
		StringBuffer html = new StringBuffer();
		for (User user : twitter.searchUsers(text, 1)) {
			String name = Facebook.escapeHtml(user.getScreenName());
			html.append("<b><a href='http://follower?user=" + name + "'>" + name + "</a></b> " + Facebook.escapeHtml(user.getName()) + "<hr>");
		}
		return html.toString();
	}

	//tweets posted within radius km of the point
	static String search_location(double latitude, double longitude, double radius) throws TwitterException {
		// The radius is read in kilometres, so 10 means tweets within 10 km of the point.
		return tweets_html(twitter.search(new Query().geoCode(new GeoLocation(latitude, longitude), radius, Query.KILOMETERS)).getTweets());
	}

	public static ResponseList<Location> get_trend_locations() throws TwitterException {
		return twitter.getAvailableTrends();
	}

	public static String get_trends(int woeid) throws TwitterException {
		StringBuffer html = new StringBuffer();
		for (Trend trend : twitter.getPlaceTrends(woeid).getTrends()) {
			String name = Facebook.escapeHtml(trend.getName());
			// Each trend links to the search host with the trend name as its query.
			html.append("<a href='http://search?query=" + name + "'>" + name + "</a><br>");
		}
		return html.toString();
	}
}
