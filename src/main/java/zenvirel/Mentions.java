/*
 * Window that lists the account's mentions as HTML with working tweet links. Building it fetches
 * the mentions from Twitter, which also records the newest one as seen, and then turns the mention
 * icon off.
 */
package zenvirel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The tweets that name the account.
 */
public class Mentions extends JFrame {

	private final JPanel contentPanel = new JPanel();
	final JEditorPane mentionsPane = new JEditorPane();

	public Mentions() throws Exception {
		setIconImage(Toolkit.getDefaultToolkit().getImage(Mentions.class.getResource("/zenvirel/bird_16_blue.png")));
		setBounds(100, 100, 483, 486);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.BLACK);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 66, 448, 361);
		contentPanel.add(scrollPane);
		scrollPane.setViewportView(mentionsPane);
		Zenvirel.tweet_links(mentionsPane);
		// A failed call throws out of the constructor, so no window is made.
		mentionsPane.setText(Zenvirel.get_mentions());
		mentionsPane.setCaretPosition(0);
		// Done after get_mentions, so the icon stays off until a newer mention arrives.
		Feed.change_mention_icon_off();

		JLabel lblMentions = new JLabel("Mentions");
		lblMentions.setForeground(Color.WHITE);
		lblMentions.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblMentions.setBounds(15, 10, 274, 49);
		contentPanel.add(lblMentions);
	}
}
