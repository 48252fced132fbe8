/*
 * Opens a profile dialog for one user name given as a StringBuffer. It has a Follow or Un-follow
 * button chosen by Zenvirel.check_follow, a field that sends a direct message, and an HTML
 * timeline pane whose links are routed by the same prefixes as the main feed. The follow check
 * runs in the constructor, and its exception propagates to whoever creates the dialog. The avatar
 * and timeline then load on a background thread and are applied through
 * SwingUtilities.invokeLater, so the dialog can be shown before they arrive.
 */
package zenvirel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import twitter4j.TwitterException;

public class Follower extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTextField textField;

	/**
	 * Create the dialog.
	 */
	public Follower(final StringBuffer user) throws Exception {	
		setIconImage(Toolkit.getDefaultToolkit().getImage(Follower.class.getResource("/zenvirel/bird_16_blue.png")));
		setBounds(100, 100, 489, 461);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(SystemColor.activeCaption);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: each component is placed only by the bounds set on it.
		contentPanel.setLayout(null);

		final JEditorPane avatarPane = new JEditorPane();
		avatarPane.setEditorKit(new HTMLEditorKit());
		// The 41x39 pane holds only the avatar image set by the fetch thread.
		avatarPane.setBounds(10, 11, 41, 39);
		contentPanel.add(avatarPane);

		textField = new JTextField();
		textField.setBounds(10, 82, 313, 23);
		contentPanel.add(textField);
		textField.setColumns(10);

		JButton btnSendDirectTweet = new JButton("Send direct tweet");
		btnSendDirectTweet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					// Sends whatever text is in the field. On TwitterException the field is
					// overwritten with the failure note, so the typed message has to be typed
					// again.
					Zenvirel.send_direct_message(user.toString(), textField.getText());
					textField.setText("-Message sent-");
				} catch (TwitterException e) {
					e.printStackTrace();
					textField.setText("Not Sent! This user needs to follow you first.");
				}
			}
		});

		btnSendDirectTweet.setBounds(327, 82, 124, 26);
		contentPanel.add(btnSendDirectTweet);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(10, 116, 450, 301);
		contentPanel.add(scrollPane);

		final JEditorPane timelinePane = new JEditorPane();
		timelinePane.setForeground(Color.WHITE);
		timelinePane.setEditorKit(new HTMLEditorKit());
		timelinePane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// The prefix routing mirrors the listener in Feed, so any change to the link
				// scheme has to be made in both.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) 
				{
					String string_url = e.getURL().toString();
					if (string_url.startsWith("http://reply")) 
					{
						// Long.parseLong throws on a non-numeric id, and that is not caught here.
						SendReplyDialog mess = new SendReplyDialog(Long.parseLong(Zenvirel.get_tweetid_from_url(string_url)));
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
									// A follower link opens another Follower dialog from inside
									// this one, so these dialogs can nest to any depth.
									follower = new Follower(usersb);
									follower.setVisible(true);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							} else {
								if (string_url.startsWith("http://moretweets")) {
									Zenvirel.frame.load_more_tweets();
								} else {
									BareBonesBrowserLaunch.openURL(string_url);
								}
							}
						}
					}
				}
			}
		});
		// Must stay read-only, or clicks on links would not fire hyperlink events.
		timelinePane.setEditable(false);
		scrollPane.setViewportView(timelinePane);

		// this is fetching stuff--------------------------------------------------------------------------------
		System.out.println("---user" + user.toString());
		// Checked once when the dialog is built: the button never switches between Follow and
		// Un-follow. Only its text changes, and a second click makes the same call again.
		if (Zenvirel.check_follow(user.toString())) {
			final JButton btnunFollow = new JButton("Un-follow");
			btnunFollow.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// try to unfollow and then change text dpending on result
					try {
						Zenvirel.unfollow_user(user.toString());
						// The label changes only if unfollow_user returns normally; on an
						// exception it keeps saying Un-follow.
						btnunFollow.setText("Un-followed");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			btnunFollow.setBounds(12, 55, 106, 26);
			contentPanel.add(btnunFollow);
		} else {
			final JButton btnFollow = new JButton("Follow");
			btnFollow.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					try {
						Zenvirel.follow_user(user.toString());
						btnFollow.setText("Following");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			btnFollow.setBounds(11, 53, 88, 28);
			contentPanel.add(btnFollow);
		}
		
		// The avatar and timeline load in the background, so the dialog can appear before they
		// arrive; what they bring is shown on the event thread.
		final Thread fetch_thread = new Thread(
			new Runnable() {
				public void run() {
					try {
						// user_image_url is an instance method, so a new Zenvirel is created just
						// to call it.
						final URL url = new Zenvirel().user_image_url(user.toString());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								avatarPane.setBorder(null);
								// The URL is placed unquoted in the tag; the HTML kit renders the
								// avatar from this fragment.
								avatarPane.setText("<image src=" + url.toString() + ">");
								avatarPane.setCaretPosition(0);
							}
						});
					} catch (TwitterException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Stays null when get_user_timeline throws, and the update below depends on
					// that.
					String timeline = null;
					try {
						timeline = Zenvirel.get_user_timeline(user.toString());
					} catch (TwitterException e) {
						e.printStackTrace();
					}
					// Copied into a final local so the anonymous Runnable can capture it.
					final String user_timeline = timeline;
					// Runs even when the avatar step failed, because that step catches its
					// exceptions itself.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// When the timeline fetch failed, the caret is reset on whatever text
							// is already there.
							if (user_timeline != null)
								timelinePane.setText(user_timeline);
							timelinePane.setCaretPosition(0);

							// The name label is added only after both fetches finish. With a null
							// layout it needs these bounds to be visible.
							JLabel lblUserName = new JLabel("<user name>");
							lblUserName.setForeground(new Color(0, 0, 0));
							lblUserName.setFont(new Font("Tahoma", Font.BOLD, 18));
							lblUserName.setBounds(80, 11, 359, 60);
							contentPanel.add(lblUserName);

							// The placeholder text is replaced at once, so the name shown is the
							// StringBuffer's content.
							lblUserName.setText(user.toString());
							// Asks for a repaint so the label added late to the already visible
							// panel is drawn.
							contentPanel.repaint();
						}
					});
				}
			});
		fetch_thread.start();
		// end of fetchinfollower thread
	}

}
