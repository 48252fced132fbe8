package zenvirel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class Feed extends JPanel {
	//just put all the buttons onto jpanel to keep it clear too
	JEditorPane editorPane = new JEditorPane(); // Jeditor to put the tweets into
	/**
	 * Every Feed constructor reassigns these static buttons, so the change_* methods act on the
	 * buttons of the most recently built Feed.
	 */
	static JButton btnDm; // global so can access from other places to change some icon sytff
	static JButton btnMentions; //same for this
	
	public Feed() {
		/**
		 * Create the panel.
		 */
		this.setBackground(new Color(0, 102, 153));
		// Null layout: every child below is positioned only by its setBounds call.
		setLayout(null);
		
		JLabel lblTimeline = new JLabel("Timeline: ");
		lblTimeline.setForeground(new Color(255, 250, 250));
		lblTimeline.setBounds(9, 5, 86, 23);
		lblTimeline.setFont(new Font("Tahoma", Font.BOLD, 16));
		add(lblTimeline);
		this.setSize(250, 50);
		// The preferred size 461x282 leaves room for the scroll pane at x 6 width 449 and y 32
		// height 242, which ends at 455 by 274.
		this.setPreferredSize(new Dimension(461, 282));
		this.setMinimumSize(new Dimension(250, 50));
		
		//refresh button
		final JButton btnRefresh = new JButton("");
		btnRefresh.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/refresh_hover.png")));
		btnRefresh.setBounds(218, 0, 27, 31);
		this.add(btnRefresh);
		btnRefresh.setOpaque(false);
		btnRefresh.setBorderPainted(false);
		btnRefresh.setContentAreaFilled(false);
		btnRefresh.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/refresh.png")));
		
		// users button--------------------------------------------------------------------------------------
		final JButton buttonFriends = new JButton("");
		buttonFriends.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/user_group_hover.png")));
		buttonFriends.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/user_group.png")));
		buttonFriends.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				//actually do want to be able to have more than one of these
				JFrame follower_window = new Followers_window();
				follower_window.setVisible(true);
			}
		});
		buttonFriends.setBounds(410, 4, 43, 23);
		buttonFriends.setOpaque(false);
		buttonFriends.setBorderPainted(false);
		buttonFriends.setContentAreaFilled(false);
		this.add(buttonFriends);
		
		// scrollpane-------------------------------------------------------------------------------
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(6, 32, 449, 242);		
		this.add(scrollPane);		
		editorPane.setForeground(Color.WHITE);
		editorPane.setBackground(Color.WHITE);
		scrollPane.setViewportView(editorPane);
		editorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only ACTIVATED, a click, is handled; ENTERED and EXITED hover events arrive here
				// too and are ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					System.out.println("Clicked:" + e.getURL());
					String string_url = e.getURL().toString();
					// Prefixes are tested in the order reply, retweet, follower, moretweets, and
					// the first match wins.
					if (string_url.startsWith("http://reply")) {
						// Long.valueOf throws NumberFormatException if the extracted id is not
						// numeric, and nothing in this listener catches it.
						long statusid = Long.valueOf(Zenvirel.get_tweetid_from_url(string_url));
						SendReplyDialog mess = new SendReplyDialog(statusid);
						mess.setVisible(true);
					} else {
						if (string_url.startsWith("http://retweet")) {
							Message mess = new Message();
							mess.setRetweetMessage(string_url.replace("http://retweet?user=", ""));
							mess.setVisible(true);
						} else {
							if (string_url.startsWith("http://follower")) {
								StringBuffer usersb = new StringBuffer(string_url.replace("http://follower?user=", ""));
								Follower follower;
								try {
									follower = new Follower(usersb);
									follower.setVisible(true);
								} catch (Exception e1) {
									e1.printStackTrace();
								}

							} else {

								if (string_url.startsWith("http://moretweets")) {
									// More tweets are loaded through the main frame, so this needs
									// Zenvirel.frame to be set.
									Zenvirel.frame.load_more_tweets();
								} else {
									// Every link that matches no pseudo-URL prefix, such as an
									// ordinary web link inside a tweet, opens in the system
									// browser.
									BareBonesBrowserLaunch.openURL(string_url);
								}
							}
						}
					}
				}

			}
		});
		// The pane must stay non-editable: an editable JEditorPane does not fire hyperlink
		// activation events, so the listener above would never run.
		editorPane.setEditable(false);
		editorPane.setEditorKit(new HTMLEditorKit()); // allows html rendering
		
		final JButton btnSearch = new JButton("");
		btnSearch.setBackground(new Color(0, 102, 153));
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The search, trends, mentions and direct message windows are each built inside
				// try because their constructors can throw; a failure only prints the stack trace
				// and no window opens.
				try {
					JFrame search_window = new Search();
					search_window.setVisible(true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		btnSearch.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/search_icon_hover.png")));
		btnSearch.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/search_icon.png")));
		btnSearch.setContentAreaFilled(false);
		btnSearch.setBorderPainted(false);
		btnSearch.setBounds(383, 4, 27, 23);
		this.add(btnSearch);		
				
		// trends
		final JButton btnTrend = new JButton("");
		btnTrend.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/graph_icon.png")));
		btnTrend.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/graph_icon_hover.png")));
		btnTrend.setContentAreaFilled(false);
		btnTrend.setBorderPainted(false);
		btnTrend.setBounds(317, 4, 28, 23);
		btnTrend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {		
				try {
					JFrame trend_window = new Show_Trends();
					trend_window.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		this.add(btnTrend);
		
		//mentions
		btnMentions = new JButton("");
		btnMentions.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mention.png")));
		btnMentions.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mention_hover.png")));
		btnMentions.setContentAreaFilled(false);
		btnMentions.setBorderPainted(false);
		btnMentions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					JFrame mentions_window = new Mentions();
					mentions_window.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btnMentions.setBounds(287, 4, 27, 23);
		this.add(btnMentions);
		
		//direct messages						
		btnDm = new JButton("");
		btnDm.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mail.png")));
		btnDm.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mail_hover.png")));				
		btnDm.setContentAreaFilled(false);
		btnDm.setBorderPainted(false);
		btnDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					JFrame directmessages_window = new DirectMessages();
						directmessages_window.setVisible(true);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
		btnDm.setBounds(245, 5, 53, 23);
		this.add(btnDm);
			
		
		JButton btnMapSearch = new JButton("");
		btnMapSearch.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mapsalt_green_64_hover.png")));
		btnMapSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Map_search msearch = new Map_search();
				// Passing null centres the map search window on the screen.
				msearch.setLocationRelativeTo(null);
				msearch.setVisible(true);
				
			}
		});
		btnMapSearch.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mapsalt_green_64.png")));
		btnMapSearch.setBounds(354, 4, 23, 21);
		this.add(btnMapSearch);
		
		// Like the more-tweets link, refresh goes through the main frame and needs Zenvirel.frame
		// to be set.
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {	   
				//refresh the timeline and menu panels	
				Zenvirel.frame.refresh_panels();			
		}});
		
	}// constructor

	//this is just so i can change the icon and save a bit of lines
	public static void change_direct_message_icon_off() {
		// Needs a Feed to have been constructed first, since btnDm is only assigned in the
		// constructor.
		btnDm.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mail.png")));
	}

	public static void change_direct_message_icon_on() {
		// Only the icon changes; the button's action stays the same in both states.
		btnDm.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mail_waiting.png")));
	}
	
	public static void change_mention_icon_off() {
		btnMentions.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mention.png")));
	}

	public static void change_mention_icon_on() {
		// Same pattern as the direct message pair, using btnMentions, which must also have been
		// assigned by a constructor.
		btnMentions.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mention_waiting.png")));
	}
	
	/**
	 * Holds only a name and a short description; its actionPerformed does nothing.
	 */
	private class SwingAction extends AbstractAction {
		public SwingAction() {
			putValue(NAME, "SwingAction");
			putValue(SHORT_DESCRIPTION, "Some short description");
		}

		public void actionPerformed(ActionEvent e) {

		}
	}

	/**
	 * Replaces the whole pane content with s rather than adding to it, then sets the caret to 0 so
	 * the view scrolls back to the top.
	 */
	public void append(String s) {
		editorPane.setText(s);
		editorPane.setCaretPosition(0);

	}
}
