/*
 * Builds a window that shows direct messages as HTML, fetched once from
 * Zenvirel.get_directmessages() when the frame is constructed. A hyperlink listener routes each
 * clicked link by its URL prefix. Reply links open a SendMessageDialog for the user taken from the
 * URL, retweet links open a Message window with the rest of the URL, and follower links open a
 * Follower window. Any other link goes to the browser through BareBonesBrowserLaunch.
 */
package zenvirel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class DirectMessages extends JFrame{

	private final JPanel contentPanel = new JPanel();


	private final ButtonGroup buttonGroup = new ButtonGroup();
	String trend_query;
	/**
	 * Not private, so other classes in the zenvirel package can reach the pane that holds the
	 * message HTML.
	 */
	final JEditorPane messagesPane = new JEditorPane();


	/**
	 * Create the frame.
	 * @throws Exception 
	 */
	public DirectMessages() throws Exception {
		setIconImage(Toolkit.getDefaultToolkit().getImage(DirectMessages.class.getResource("/zenvirel/bird_16_blue.png")));
		setBounds(100, 100, 483, 486);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setForeground(Color.WHITE);
		contentPanel.setBackground(Color.BLACK);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every child must get explicit bounds through setBounds, or it has
		// zero size and stays invisible.
		contentPanel.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 66, 448, 361);
		contentPanel.add(scrollPane);


		messagesPane.setForeground(Color.WHITE);
		scrollPane.setViewportView(messagesPane);
		// The HTML kit is installed before setText, so the fetched text is parsed as HTML rather
		// than shown as raw markup.
		messagesPane.setEditorKit(new HTMLEditorKit());
		messagesPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks act; hover events (ENTERED, EXITED) fall through untouched.
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED){
					String string_url = e.getURL().toString();
					// Prefixes are tested in this order, and the first match wins.
					if (string_url.startsWith("http://reply")){

						try {
							System.out.println("reply  string="+string_url);
							String username = Zenvirel.get_user_from_url(string_url);
							System.out.println("username="+username);
							SendMessageDialog mess = new SendMessageDialog(username);
							mess.setVisible(true);
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						}
					}
					else if (string_url.startsWith("http://retweet")){
						Message mess = new Message();
						mess.setRetweetMessage(string_url.replace("http://retweet?user=", ""));
						mess.setVisible(true);

					}
					else if (string_url.startsWith("http://follower")){
						StringBuffer usersb = new StringBuffer(string_url.replace("http://follower?user=", ""));
						Follower follower;
						try {
							follower = new Follower(usersb);
							follower.setVisible(true);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					else{
						BareBonesBrowserLaunch.openURL(e.getURL().toString());
					}
				}
			}
		}
				);
		// Swing HTML panes only fire hyperlink events while not editable, so this line also makes
		// the link routing above work.
		messagesPane.setEditable(false);
		messagesPane.setText(Zenvirel.get_directmessages());
		// Moves the caret to the start so the scroll view opens at the top of the messages.
		messagesPane.setCaretPosition(0);

		JLabel lblDirectMessages = new JLabel("Direct Messages");
		lblDirectMessages.setForeground(Color.WHITE);
		lblDirectMessages.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblDirectMessages.setBounds(15, 10, 274, 49);
		contentPanel.add(lblDirectMessages);

	}

}
