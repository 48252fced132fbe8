/*
 * Builds a Swing panel that shows a Facebook account's news feed, friends' statuses, check-ins,
 * photos, notifications and message threads as HTML tabs, and posts status updates from a text
 * field. One static RestFB client, made from the "facebooktoken" property, serves every Graph API
 * and FQL call in the class. main rebuilds that client, creates the panel, hands it to
 * Zenvirel.frame.show_facebook and then calls runEverything, which starts one loader thread per
 * tab. Every tab's items go through build_message, so all tabs share one boxed layout. Its comment
 * and like links use pseudo-hosts "comments" and "likes", which tab_hyperlinkListener catches and
 * routes to the comment or like windows.
 */
package zenvirel;

import com.restfb.BinaryAttachment;
import com.restfb.Connection;
import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;
import com.restfb.Parameter;
import com.restfb.exception.FacebookException;
import com.restfb.json.JsonObject;
import com.restfb.types.FacebookType;
import com.restfb.types.Post;
import com.restfb.types.User;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class Facebook extends JPanel {
	public static Properties_file f = new Properties_file();
	/**
	 * Static so the static helpers (getComments, getLikes, getName, publishComment and the rest)
	 * can use it; it is first built when the class loads and is replaced by main.
	 */
	private static FacebookClient facebookClient = new DefaultFacebookClient(f
			.get_prop("facebooktoken"));
	private final JPanel contentPanel = new JPanel();
	JEditorPane dtrpnNews = new JEditorPane();
	JEditorPane dtrpnStatus = new JEditorPane();
	JEditorPane Notifications = new JEditorPane();
	JEditorPane Photos = new JEditorPane();
	JEditorPane Check_In = new JEditorPane();
	JEditorPane Messages = new JEditorPane();
	// unix time of two weeks ago
	long fbtime = (System.currentTimeMillis() / 1000) - (86400 * 14);
	private JTextField fbstatus;
	/**
	 * Resolved from the classpath once per panel and written as img src into every comment/like
	 * row that build_message emits; a missing resource gives null, which string concatenation
	 * writes as the text "null".
	 */
	URL comments_icon = getClass().getResource("/zenvirel/balloon_facebook.png");
	URL likes_icon =getClass().getResource("/zenvirel/thumb_up.png");

	/**
	 * @throws FacebookException
	 */
	public static void main() throws FacebookException {
		// Reloads the properties and rebuilds the shared client before the panel exists, so the
		// panel and every static helper use the token read here.
		f = new Properties_file();
		facebookClient = new DefaultFacebookClient(f.get_prop("facebooktoken"));
		Facebook panel = new Facebook();
		Zenvirel.frame.show_facebook(panel);
		// The user and friend-list fetches inside run on this calling thread, so this call waits
		// on the network before the tab threads start.
		panel.runEverything();
	}

	/**
	 * Create the panel.
	 */
	Facebook() {
		setBackground(new Color(102, 102, 102));
		setBounds(100, 100, 477, 312);
		// With a null layout each child is placed only by its setBounds rectangle, which is why
		// every component below is given explicit bounds before add.
		setLayout(null);

		dtrpnNews.setForeground(Color.WHITE);
		dtrpnNews.setEditorKit(new HTMLEditorKit());
		dtrpnNews.setEditable(false);
		// Each pane keeps its placeholder text until its loader thread in fetchConnections
		// replaces it, and keeps it if that thread fails.
		dtrpnNews.setText("<font color=red>Loading......</font>");
		// The column name is passed on to the comment and like windows: News matches on post_id,
		// Status and Photos on object_id. The other tabs pass "" because their boxes are built
		// without a comment row.
		tab_hyperlinkListener(dtrpnNews, "post_id");

		JLabel lblStatus = new JLabel("Status:");
		lblStatus.setForeground(Color.WHITE);
		lblStatus.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblStatus.setBounds(39, 7, 101, 20);
		add(lblStatus);

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(7, 56, 450, 251);
		add(tabbedPane);

		JScrollPane scrollPane = new JScrollPane(dtrpnNews);
		// With no horizontal scrollbar the HTML is wrapped to the pane's width.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tabbedPane.addTab("News", null, scrollPane, null);

		
		dtrpnStatus.setForeground(Color.WHITE);
		dtrpnStatus.setEditorKit(new HTMLEditorKit());
		dtrpnStatus.setEditable(false);
		dtrpnStatus.setText("Loading.....");
		tabbedPane.addTab("Status", null, new JScrollPane(dtrpnStatus),null);
		tab_hyperlinkListener(dtrpnStatus, "object_id");

		Check_In.setForeground(Color.WHITE);
		Check_In.setEditorKit(new HTMLEditorKit());
		Check_In.setEditable(false);
		Check_In.setText("Loading.....");
		tabbedPane.addTab("Check In", null, new JScrollPane(Check_In), null);
		tab_hyperlinkListener(Check_In, "");
		
		
		Photos.setForeground(Color.WHITE);
		Photos.setEditorKit(new HTMLEditorKit());
		Photos.setEditable(false);
		Photos.setText("Loading.....");
		tabbedPane.addTab("Photos", null, new JScrollPane(Photos), null);
		tab_hyperlinkListener(Photos, "object_id");
		
		Notifications.setForeground(Color.WHITE);
		Notifications.setEditorKit(new HTMLEditorKit());
		Notifications.setEditable(false);
		Notifications.setText("Loading.....");
		JScrollPane scrollPane_1 = new JScrollPane(Notifications);
		scrollPane_1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tabbedPane.addTab("Notifications", null, scrollPane_1, null);
		tab_hyperlinkListener(Notifications, "");

		
		Messages.setForeground(Color.WHITE);
		Messages.setEditorKit(new HTMLEditorKit());
		Messages.setEditable(false);
		Messages.setText("Loading.....");
		JScrollPane scrollPane_2 = new JScrollPane(Messages);
		scrollPane_2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tabbedPane.addTab("Messages", null, scrollPane_2, null);
		tab_hyperlinkListener(Messages, "");

		fbstatus = new JTextField();
		fbstatus.setBounds(13, 27, 354, 29);
		add(fbstatus);
		fbstatus.setColumns(10);

		JButton fbupdate = new JButton("Update");
		// The post is made on the Swing event thread, so the window waits for the Graph API reply.
		// The field shows the confirmation only if publish returns without throwing.
		fbupdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// do wall update here
				publishMessage(fbstatus.getText());

				fbstatus.setText("Message sent....");
			}
		});
		fbupdate.setBounds(374, 31, 79, 23);
		add(fbupdate);

		JLabel label = new JLabel("");
		label.setIcon(new ImageIcon(Facebook.class.getResource("/zenvirel/facebook logo.png")));
		label.setBounds(6, 1, 23, 26);
		add(label);

	}

	/**
	 * @throws FacebookException
	 */

	void runEverything() throws FacebookException {
		fetchConnections();
	}

	/**
	 * The friend Connection fetched here is shared by the Status, Check In and Photos threads, and
	 * each of them walks it with its own iterator.
	 */
	void fetchConnections() throws FacebookException {
		User user = facebookClient.fetchObject("me", User.class);
		final String myid = user.getId();
		final Connection<User> myFriends = facebookClient.fetchConnection(
				"me/friends", User.class);

		// Each tab has its own thread, so one slow query set does not delay the other tabs. An
		// exception is printed and leaves that tab on its Loading text.
		Thread news_thread = new Thread(new Runnable() {
			public void run() {
				try {
					dtrpnNews.setText(getFeed());
					// Moves the caret to the start so the pane shows the top of the newly set
					// HTML.
					dtrpnNews.setCaretPosition(0);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		news_thread.start();
		Thread status_thread = new Thread(new Runnable() {
			public void run() {
				try {
					dtrpnStatus.setText(getStatus(myFriends));
					dtrpnStatus.setCaretPosition(0);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		status_thread.start();
		Thread checkin_thread = new Thread(new Runnable() {
			public void run() {
				try {
					Check_In.setText(getCheckin(myFriends));
					Check_In.setCaretPosition(0);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		checkin_thread.start();
		Thread photos_thread = new Thread(new Runnable() {
			public void run() {
				try {
					Photos.setText(getphotos(myFriends));
					Photos.setCaretPosition(0);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		photos_thread.start();
		Thread notifications_thread = new Thread(new Runnable() {
			public void run() {
				try {
					Notifications.setText(getNotifications(myid));
					Notifications.setCaretPosition(0);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		notifications_thread.start();
		Thread messages_thread = new Thread(new Runnable() {
			public void run() {
				try {
					Messages.setText(getMessages(myid));
					Messages.setCaretPosition(0);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		messages_thread.start();
	}

	/**
	 * Walks the me/home connection page by page, where each page is a List<Post>. Posts with a
	 * null message are skipped, and the rest are appended in the order the API returns them.
	 */
	String getFeed() {
		StringBuffer feed = new StringBuffer();
		Connection<Post> myFeed = facebookClient.fetchConnection("me/home",
				Post.class);
		for (Iterator iterator = myFeed.iterator(); iterator.hasNext();) {
			List<Post> myFeedConnectionPage = (List<Post>) iterator.next();

			for (Post post : myFeedConnectionPage) {
				if (post.getMessage() != null) {
					int likes = 0;
					// A missing likes object or count throws here and is caught, so the box shows
					// 0 likes. A null comments object is likewise shown as "0".
					try {
						likes = post.getLikes().getCount().intValue();
					} catch (Exception e) {
						likes = 0;
					}
					feed.append(build_message(post.getIcon(), post.getCreatedTime().toString(), post.getFrom().getName(), post.getFrom().getId(), post.getId(), post.getMessage(), post.getLink(), post.getPicture(), post.getComments() == null ? "0" : post.getComments().getCount().toString(),likes));
				}
			}
		}
		return feed.toString();
	}
	
	/**
	 * Builds one four-column table per item. Corner images sit on the first and last rows,
	 * followed by an optional icon row, then date and name rows. Next comes the sender's profile
	 * picture beside the message with an optional "Click Here" link, then an optional picture row
	 * and the comment/like row. Text arguments pass through escapeHtml; corner and icon URLs are
	 * inserted as they are.
	 */
	public String build_message (String icon, String created, String name, String fromid, String postid, String message, String link, String picture, String commentscount, int likes) {
		//builds standardized message format using html rendered by Swing
		StringBuffer feed = new StringBuffer();
		//load the corner images for the rounded message box
		URL corner1 = getClass().getResource("/zenvirel/corner1.png");
		URL corner2 = getClass().getResource("/zenvirel/corner2.png");
		URL corner3 = getClass().getResource("/zenvirel/corner3.png");
		URL corner4 = getClass().getResource("/zenvirel/corner4.png");
		
		feed.append("<table border='0' cellpadding='0' cellspacing='0' bgcolor=#648AAF>");
		feed.append("<tr valign='top'><td height='5'><img border='0' src='"+corner1+"'></td><td colspan=2></td><td><img border='0' src='"+corner2+"'></td></tr>");
			// A null or empty icon, link or picture leaves out its row or anchor entirely.
			if (icon != null && !icon.equals("")) {
				feed.append("<tr><td style='padding: 4px 4px 4px 4px;'><img src='"+escapeHtml(icon)+"'><td><td colspan=2></td></tr>");
			}
			feed.append("<tr><td style='padding: 4px 0px 0px 4px;' colspan=2>"+escapeHtml(created)+"<td><td></td></tr>");
			feed.append("<tr><td style='padding: 4px 4px 4px 4px;' colspan=2>"+escapeHtml(name)+"<td><td></td></tr>");
		// The profile picture is loaded straight from the Graph API by the sender id, so no extra
		// query is needed.
		feed.append("<tr><td style='padding: 4px 4px 4px 4px;'><img src='https://graph.facebook.com/"+escapeHtml(fromid)+"/picture'></td><td align=left style='padding: 4px 4px 4px 4px;'>");
			feed.append(escapeHtml(message)+"<br>");
			if (link != null && !link.equals("")) {
				feed.append("<a href='"+escapeHtml(link)+"'><font color='#CCFFFF'>Click Here</font></a>");
			}
		feed.append("</td><td></td></tr>");
		
		if (picture != null && !picture.equals("")) {
			
		feed.append("<tr><td></td><td style='padding: 4px 4px 4px 4px;'><img src='"+escapeHtml(picture)+"'></td><td></td></tr>");
		}
		// Callers with no comment data pass the literal "", which leaves out this row. In the row,
		// the post id follows "?post=" so tab_hyperlinkListener can strip the prefix back off.
		if (commentscount != "") {
			feed.append("<tr><td></td><td><br><font size=-1><b>"
					+"<a href='http://comments?post="+escapeHtml(postid)+"' >"+"<img border=0 src='"+comments_icon+"'><font color='#CCFFFF'>"+escapeHtml(commentscount)+"</font></a>"+ " - <a href='http://likes?post="+escapeHtml(postid)+"' >  <img border=0 src='"+likes_icon+"'><font color='#CCFFFF'>"+likes+"</font></a>"
					+"</font></b></td><td></td></tr>");
		}
		feed.append("<tr valign='bottom'><td><img border='0' src='"+corner3+"'></td><td colspan=2></td><td><img border='0' src='"+corner4+"'></td></tr></table>");
		feed.append("<br>");
		return feed.toString();
	}

	/**
	 * Takes any Object and uses String.valueOf, so null renders as the text "null". For example,
	 * "Tom & 'Jo'" becomes "Tom &amp; &#39;Jo&#39;". Escaping the apostrophe matters because
	 * build_message quotes its attributes with single quotes.
	 */
	static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	
	
	/**
	 * For each friend with an id, fetches up to 10 statuses newer than fbtime. Each status costs
	 * one name query and one comment-count query. Boxes are collected in a date-keyed map so the
	 * final HTML mixes all friends newest first.
	 */
	String getStatus(Connection<User> myFriends) {
		StringBuffer status = new StringBuffer();
		StringBuffer namesb = new StringBuffer();
		// With reverseOrder, a status at 2000 seconds comes before one at 1000.
		SortedMap<Date,String> statuses = new TreeMap<Date,String>(Collections.reverseOrder());
		
		for (Iterator iterator1 = myFriends.iterator(); iterator1.hasNext();) {
			List<User> myFriendsConnectionPage = (List<User>) iterator1.next();
			for (User friend : myFriendsConnectionPage) {
				if (friend.getId() != null) {

				List<JsonObject> results = facebookClient
						.executeQuery("select uid, status_id, message,time from status where time >="
								+ fbtime
								+ " and uid="
								+ friend.getId()
								+ " ORDER BY time LIMIT 10"
								, JsonObject.class);
				for (JsonObject stat : results) {
					// FQL times are in seconds; for example, 1300000000 becomes 1300000000000 ms
					// for Date.
					Date tdate = new Date(Long.parseLong(stat.get("time").toString()) * 1000);
					
					
					List<JsonObject> name_temp = facebookClient
							.executeQuery("select name FROM user where uid="
									+ stat.get("uid"), JsonObject.class);
					for (JsonObject name_result : name_temp) {
						// Every returned name row is appended; the buffer is cleared after each
						// status so names do not carry over.
						namesb.append(name_result.get("name"));
					}

					status.append(build_message("",tdate.toString(), namesb.toString(), stat.get("uid").toString(), stat.get("status_id").toString(), stat.get("message").toString(), "", "", Integer.toString(getnumberofComments(stat.get("status_id").toString(),"object_id")),0));
					// Two statuses with the same second share one key; merge with concat keeps
					// both boxes instead of replacing the first.
					statuses.merge(tdate, status.toString(), String::concat);
					
					//clear stringbuffers
					namesb.setLength(0);
					// The cleared status buffer is reused below to collect the sorted output.
					status.setLength(0);
				}
			}
			}
		}
		// The key set of the reverse-ordered map yields dates newest first; each entry is also
		// printed to standard output.
		Iterator<Date> iterator  = statuses.keySet().iterator();
        while(iterator.hasNext()){
        Object key = iterator.next();
        System.out.println("key : "+key+" value :"+statuses.get(key));
        status.append(statuses.get(key));
        }
		return status.toString();
	}

	/**
	 * For each friend, fetches up to 10 check-ins newer than fbtime, then the author name and the
	 * checked-in page. The page name becomes the message and its page_url the link. Output follows
	 * friend order and is not sorted by time.
	 */
	String getCheckin(Connection<User> myFriends) {
		StringBuffer checkin = new StringBuffer();
		StringBuffer namesb = new StringBuffer();
		for (Iterator iterator = myFriends.iterator(); iterator.hasNext();) {
			List<User> myFriendsConnectionPage = (List<User>) iterator.next();
			for (User friend : myFriendsConnectionPage) {
				if (friend.getId() != null) {

					List<JsonObject> results = facebookClient
					.executeQuery("" + "SELECT author_uid, message,timestamp,page_id FROM checkin "
							+ "WHERE timestamp >=" + fbtime + " and author_uid="+friend.getId()+" LIMIT 10", JsonObject.class);
			for (JsonObject stat : results) {


					List<JsonObject> name_temp = facebookClient
							.executeQuery("select name FROM user where uid="
									+ stat.get("author_uid"), JsonObject.class);
					for (JsonObject name_result : name_temp) {
						// The buffer is reset before each name row, so only the last row returned
						// is kept.
						namesb.setLength(0);
						namesb.append(name_result.get("name"));
					}

					List<JsonObject> page_temp = facebookClient
							.executeQuery("SELECT name, page_url "
									+ " FROM page WHERE page_id = "
									+ stat.get("page_id"), JsonObject.class);
					for (JsonObject page_result : page_temp) {
						// A check-in box gets one entry per returned page row and no comment row,
						// since the comment count is "".
						checkin.append(build_message("",convertTime(stat.get("timestamp").toString()), namesb.toString(), stat.get("author_uid").toString(), "", page_result.get("name").toString(), page_result.get("page_url").toString(), "", "", 0));

					}
				}
			}
			}		
		}

		return checkin.toString();
	}

	/**
	 * Takes at most one photo per friend (LIMIT 1) from albums the friend owns, created after
	 * fbtime. The caption is the message, link the anchor and src the picture. Results are ordered
	 * newest first the same way getStatus orders them.
	 */
	String getphotos(Connection<User> myFriends) {
		SortedMap<Date,String> photos = new TreeMap<Date,String>(Collections.reverseOrder());
		StringBuffer photo_str = new StringBuffer();
		for (Iterator iterator1 = myFriends.iterator(); iterator1.hasNext();) {
			List<User> myFriendsConnectionPage = (List<User>) iterator1.next();
			for (User friend : myFriendsConnectionPage) {
				if (friend.getId() != null) {
					List<JsonObject> results = facebookClient
							.executeQuery(""
									+ "SELECT pid, object_id, owner, src, link, caption, created FROM photo "
									+ "WHERE created >="
									+ fbtime
									+ " and aid in(SELECT aid FROM album WHERE owner="
									+ friend.getId() + ") LIMIT 1",
									JsonObject.class);

					for (JsonObject stat : results) {
						// Reset for each photo; if several name rows come back the last wins, and
						// none leaves it empty.
						String nametemp = "";
						Date tdate = new Date(Long.parseLong(stat.get("created").toString()) * 1000);

						List<JsonObject> name_temp = facebookClient.executeQuery(
								"select name FROM user where uid="
										+ stat.get("owner"), JsonObject.class);
						for (JsonObject name_result : name_temp) {
							nametemp = name_result.get("name").toString();
						}

						photo_str.append(build_message("",tdate.toString(), nametemp, stat.get("owner").toString(), stat.get("object_id").toString(), stat.get("caption").toString(), stat.get("link").toString(), stat.get("src").toString(), Integer.toString(getnumberofComments(stat.get("object_id").toString(),"object_id")),0));
						// Same-second photos are concatenated under one key rather than
						// overwriting each other.
						photos.merge(tdate, photo_str.toString(), String::concat);
						// clear stringbuffers
						photo_str.setLength(0);
					}

				}

			}
		}
		Iterator<Date> iterator  = photos.keySet().iterator();
        while(iterator.hasNext()){
        Object key = iterator.next();
        System.out.println("key : "+key+" value :"+photos.get(key));
        photo_str.append(photos.get(key));
        }
		
		return photo_str.toString();

	}
	/**
	 * Fetches up to 10 notifications for the user with no time filter. The title_text becomes the
	 * message and href the link. The -1 likes value never shows, because the empty comment count
	 * hides that row.
	 */
	String getNotifications(String myid) {
		StringBuffer notification = new StringBuffer();

		List<JsonObject> results = facebookClient.executeQuery("" + "SELECT created_time, href, title_text, notification_id, sender_id, body_text, href FROM notification "
				+ "WHERE recipient_id="+myid+" LIMIT 10",
				JsonObject.class);

		for (JsonObject stat : results) {
			String nametemp = "";

			List<JsonObject> name_temp = facebookClient.executeQuery(
					"select name FROM user where uid="
							+ stat.get("sender_id"), JsonObject.class);
			for (JsonObject name_result : name_temp) {
				nametemp = name_result.get("name").toString();
			}
			notification.append(build_message("", convertTime(stat.get("created_time").toString()),nametemp, stat.get("sender_id").toString(), "", stat.get("title_text").toString(), stat.get("href").toString(),"", "", -1));

		}
		return notification.toString();
	}

	/**
	 * Starts with a fixed notice, then renders up to 10 threads from folder 0 separated by rules.
	 * Each thread's messages are listed newest first, with one name query per message.
	 */
	String getMessages(String myid) {
		StringBuffer messages = new StringBuffer();
		messages.append("<font size=-1 color=red><b>Unfortunately, the facebook API currently doesn't allow applications to 'reply' to messages. This may be possible in a future update.</b></font>");

		List<JsonObject> results = facebookClient.executeQuery("" + "SELECT thread_id, subject, recipients, updated_time FROM thread "
				+ "WHERE folder_id = 0"+" LIMIT 10",
				JsonObject.class);

		for (JsonObject stat : results) {
			String nametemp = "";
			
		
		
			
			messages.append("<br><hr><br>");
			
			List<JsonObject> mess_temp = facebookClient.executeQuery("SELECT message_id, thread_id, author_id, body, "
					+ "created_time, attachment, viewer_id FROM message "
					+ "WHERE thread_id = "+stat.get("thread_id")+" ORDER BY created_time DESC",
					JsonObject.class);
			
			for (JsonObject mess_result : mess_temp) {
				
				List<JsonObject> name_temp = facebookClient.executeQuery(
						"select name FROM user where uid="
								+ mess_result.get("author_id"), JsonObject.class);
				for (JsonObject name_result : name_temp) {
					nametemp = name_result.get("name").toString();
				}
				
				messages.append(build_message("",convertTime(mess_result.get("created_time").toString()), nametemp, mess_result.get("author_id").toString(),"",mess_result.get("body").toString(),"", "", "", -1));
	 			
			}
	
		}
		return messages.toString();
	}


	/**
	 * Matches comments whose id_name column equals post_id, quoting the id. Each comment adds its
	 * date, escaped author name, profile picture and escaped text, followed by a rule. getName
	 * makes one extra query per comment, and no comments give "".
	 */
	static String getComments(String post_id, String id_name)
			throws FacebookException {
		StringBuffer comment_list = new StringBuffer();

		List<JsonObject> comments = facebookClient.executeQuery(
				"SELECT fromid, time, text, likes  FROM comment WHERE "
						+ id_name + " = '" + post_id + "'", JsonObject.class);

		for (JsonObject comm : comments) {
			comment_list.append(convertTime(comm.get("time").toString())
					+ "<br>");
			comment_list.append(escapeHtml(getName(comm.get("fromid").toString()))
					+ "<br>");
			comment_list
					.append("<table border=0><tr><td><img src='https://graph.facebook.com/"
							+ escapeHtml(comm.get("fromid"))
							+ "/picture'></td><td><td>");
			comment_list.append(escapeHtml(comm.get("text")) + "<br>");
			comment_list.append("</td></tr></table><hr>");
		}
		return comment_list.toString();
	}
	
	/**
	 * Fetches only fromid for each matching comment and returns the row count, so no comments give
	 * 0. This costs one query per call.
	 */
	int getnumberofComments(String post_id, String id_name)
			throws FacebookException {
 
		List<JsonObject> comments = facebookClient.executeQuery(
				"SELECT fromid  FROM comment WHERE "
						+ id_name + " = '" + post_id + "'", JsonObject.class);

		return comments.size();
	}

	/**
	 * The header line is always present, so a post with no likes still returns it alone. Each like
	 * costs one getName query.
	 */
	static String getLikes(String post_id, String id_name)
			throws FacebookException {
		StringBuffer likes_list = new StringBuffer();
		likes_list.append("<b>People who liked this post:</b><br>");
		List<JsonObject> likes = facebookClient.executeQuery(
				"SELECT user_id FROM like WHERE "
						+ id_name + " = '" + post_id + "'", JsonObject.class);

		for (JsonObject lik : likes) {
			likes_list
					.append("<table border=0><tr><td><img src='https://graph.facebook.com/"
							+ escapeHtml(lik.get("user_id"))
							+ "/picture'></td><td>"
							+ escapeHtml(getName(lik.get("user_id").toString())));
			likes_list.append("</td></tr></table><hr>");
		}
		return likes_list.toString();
	}

	/**
	 * Turns a seconds string into Date.toString in the JVM's default time zone; "0" gives the
	 * epoch instant. Non-numeric text throws NumberFormatException.
	 */
	static String convertTime(String timestr) {
		return new Date(Long.parseLong(timestr) * 1000).toString();
	}

	/**
	 * Returns "" when no row matches; with several rows the last one wins.
	 */
	static String getName(String uid) {
		String name = "";
		List<JsonObject> name_temp = facebookClient.executeQuery(
				"select name FROM user where uid=" + uid, JsonObject.class);
		for (JsonObject name_result : name_temp) {
			name = name_result.get("name").toString();
		}
		return name;
	}

	/**
	 * Posts the text to the user's own feed, then prints and returns the new post id.
	 */
	String publishMessage(String message) {
		FacebookType publishMessageResponse = facebookClient.publish("me/feed",
				FacebookType.class, Parameter.with("message", message));

		System.out.println("Published message ID: "
				+ publishMessageResponse.getId());
		return publishMessageResponse.getId();
	}

	/**
	 * Uploads the classpath resource /cat.png to me/photos with a fixed caption and returns the
	 * new photo id.
	 */
	String publishPhoto() {
		System.out.println("* Binary file publishing *");

		FacebookType publishPhotoResponse = facebookClient.publish("me/photos",
				FacebookType.class, BinaryAttachment.with("cat.png",
						getClass().getResourceAsStream("/cat.png")),
				Parameter.with("message", "Test cat"));

		System.out.println("Published photo ID: "
				+ publishPhotoResponse.getId());
		return publishPhotoResponse.getId();
	}

	/**
	 * Posts a comment through the {postid}/comments Graph edge and returns the new comment's id.
	 */
	static String publishComment(String postid, String message) {
		FacebookType publishMessageResponse = facebookClient.publish(postid
				+ "/comments", FacebookType.class, Parameter.with("message",
				message));

		return (publishMessageResponse.getId());
	}
	/**
	 * Publishes through the {postid}/messages edge and returns the id from the reply.
	 */
	static String publishReplyMessage(String postid, String message) {
		FacebookType publishMessageResponse = facebookClient.publish(postid
				+ "/messages", FacebookType.class, Parameter.with("message",
				message));

		return (publishMessageResponse.getId());
	}
	/**
	 * Publishes to {postid}/likes and unboxes the Boolean reply; the unboxed value is not used.
	 */
	static void publishlikes(String postid) {
		facebookClient.publish(postid + "/likes",
				Boolean.class).booleanValue();

	}

	void tab_hyperlinkListener(JEditorPane temp_pane, final String id_name) {
		// open comments, likes or ordinary links when clicked
		temp_pane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// getURL is null when an href cannot be formed into a URL, so such links are
				// ignored.
				if (e.getURL() == null)
					return;
				String string_url = e.getURL().toString();
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					System.out.println("URL=" + string_url);
					if (string_url.startsWith("http://comments")) {
					
					Facebook_Comments comms = new Facebook_Comments(
							string_url.replace(
									"http://comments?post=", ""), id_name);
					comms.setVisible(true);
					}
					// handle likes
					else if (string_url.startsWith("http://likes")) {
						Facebook_Likes like_window = new Facebook_Likes(
								string_url.replace(
										"http://likes?post=", ""), id_name);
						like_window.setVisible(true);
					}
					// handle usual links
					else {
						// Any link not matching the two pseudo-hosts, such as a "Click Here"
						// anchor, is handed to BareBonesBrowserLaunch.openURL.
						BareBonesBrowserLaunch.openURL(string_url);
					}
				}
			}
		});
	}

}
