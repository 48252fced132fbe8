/*
 * Window with a text area, a Tweet button and a counter of characters left out of 140. The button
 * sends the text through Zenvirel.send_tweet and writes the result back into the text area.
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

/**
 * Window for writing a new tweet, or a retweet filled in from a timeline link.
 */
public class Message extends JFrame {

	private JPanel contentPane;
	private JTextArea textField;
	final JLabel label;

	public Message() {
		setIconImage(Toolkit.getDefaultToolkit().getImage(Message.class.getResource("/zenvirel/bird_16_blue.png")));
		setBounds(100, 100, 446, 182);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		textField = new JTextArea();
		textField.setLineWrap(true);
		textField.setBounds(10, 27, 410, 81);
		contentPane.add(textField);

		JLabel lblMessage = new JLabel("Tweet:");
		lblMessage.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblMessage.setBounds(10, 2, 113, 25);
		contentPane.add(lblMessage);

		JButton btnTweet = new JButton("Tweet");
		btnTweet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					Zenvirel.send_tweet(textField.getText());
					textField.setText("-Tweet sent-");
				} catch (TwitterException e) {
					e.printStackTrace();
					// The Twitter error message is added only when there is one, so the text never
					// ends in "null".
					textField.setText("Not sent! " + (e.getErrorMessage() == null ? "" : e.getErrorMessage()));
				}
			}
		});
		btnTweet.setFont(new Font("Tahoma", Font.BOLD, 13));
		btnTweet.setBounds(241, 119, 179, 23);
		contentPane.add(btnTweet);

		// Starts at 140 because the text area starts empty.
		label = new JLabel("140");
		label.setFont(new Font("Tahoma", Font.BOLD, 16));
		label.setBounds(379, 4, 41, 21);
		contentPane.add(label);

		textField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				// Recomputed after each key release; typing past 140 characters shows a negative
				// number.
				label.setText(Integer.toString(140 - textField.getText().length()));
			}
		});
	}

	public void setRetweetMessage(String tweet) {
		this.textField.setText("RT @" + tweet);
		label.setText(Integer.toString(140 - textField.getText().length()));
	}
}
