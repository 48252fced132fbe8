/*
 * Shows a reply window for the tweet whose id is given to the constructor. At construction it
 * looks up the tweet's author with Zenvirel.get_username_from_tweet_id and fills in "@author ".
 * Send Reply passes the id, that looked-up name and the current text to
 * Zenvirel.send_reply_message. A counter label tracks 140 minus the text length, as the
 * direct-message dialog does.
 */
package zenvirel;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import twitter4j.TwitterException;

public class SendReplyDialog extends JFrame {

	private JPanel contentPane;
	private JTextArea textField;
	final JLabel label;
	/**
	 * Set once in the constructor and never changed afterwards. It stays null if the lookup threw.
	 */
	private String username;
	
	/**
	 * Create the frame.
	 * @param statusid 
	 */
	public SendReplyDialog(final long statusid) {
		setIconImage(Toolkit.getDefaultToolkit().getImage(SendReplyDialog.class.getResource("/zenvirel/bird_16_blue.png")));
		
		 
		setBounds(100, 100, 446, 182);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		textField = new JTextArea();
		textField.setLineWrap(true);
		textField.setBounds(10, 27, 410, 81);
		contentPane.add(textField);
		textField.setColumns(10);
		
		JLabel lblMessage = new JLabel("Message:");
		lblMessage.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblMessage.setBounds(10, 2, 113, 25);
		contentPane.add(lblMessage);
		
		
		
		//get reply screen name
		try {
			// The lookup runs synchronously inside the constructor, so the window is built only
			// after the call returns. A TwitterException is only printed and leaves the text area
			// empty.
			username = Zenvirel.get_username_from_tweet_id(statusid);
			if (username != "")
				textField.setText("@" + username + " ");
		} catch (TwitterException e1) {
			e1.printStackTrace();
		} 
		
		
		JButton btnTweet = new JButton("Send Reply");
		btnTweet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					// Prints the id and name to standard output before sending.
					System.out.println("reply id="+statusid+"username="+username);  
					// Sends the id and name captured at construction, even if setReplyMessage
					// later put a different name in the text.
					Zenvirel.send_reply_message(statusid,username, textField.getText());
					textField.setText("-Message sent-");
				} catch (TwitterException e) {
					e.printStackTrace();
					textField.setText("Not sent! " + (e.getErrorMessage() == null ? "" : e.getErrorMessage()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btnTweet.setFont(new Font("Tahoma", Font.BOLD, 13));
		btnTweet.setBounds(241, 119, 179, 23);
		contentPane.add(btnTweet);
		
		label = new JLabel("140");
		label.setFont(new Font("Tahoma", Font.BOLD, 16));
		label.setBounds(379, 4, 41, 21);
		contentPane.add(label);
		// Counts the prefilled text, so "@bob " starts the counter at 135 rather than 140.
		label.setText(Integer.toString(140 - textField.getText().length()));
		
		
		textField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
					int length= textField.getText().length() ;
					label.setText(Integer.toString(140-length));
			}
		});
	}
	
	public void setReplyMessage (String screenName)
	{
		// Overwrites the constructor's prefill but does not change the username field used when
		// sending.
		this.textField.setText("@" + screenName + " "); 
		int length= textField.getText().length() ;
		label.setText(Integer.toString(140-length));
	}

	public void setRetweetMessage (String tweet)
	{
		// Replaces all text, including the reply prefix, with "RT @" followed by the given tweet.
		this.textField.setText("RT @" + tweet);
		int length= textField.getText().length() ;
		label.setText(Integer.toString(140-length));
	}
}
