/*
 * Shows a small fixed-size window for one post: an HTML pane filled by a background call to
 * Facebook.getLikes(postid, id_name), and a Like button that calls Facebook.publishlikes(postid),
 * marks the label and then disposes the window through a one-shot timer. The fetch thread and the
 * button act independently, so the like can be sent before the list has loaded.
 */
package zenvirel;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.text.html.HTMLEditorKit;

public class Facebook_Likes extends JFrame {

	private JPanel likes_panel;
	
	public Facebook_Likes(final String postid,final String id_name) {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Facebook_Likes.class.getResource("/zenvirel/facebook logo.png")));
		setBounds(300, 400, 314, 332);
		likes_panel = new JPanel();
		likes_panel.setBackground(Color.BLACK);
		// With a null layout each child is placed only by its setBounds values, so every component
		// added below needs them to appear.
		likes_panel.setLayout(null);
		setContentPane(likes_panel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(10, 11, 278, 245);
		likes_panel.add(scrollPane);
		
		final JEditorPane likesPane = new JEditorPane();
		likesPane.setText("Loading......");
		likesPane.setEditorKit(new HTMLEditorKit());
		
		scrollPane.setViewportView(likesPane);
		
		final JLabel lblLiked = new JLabel("");
		lblLiked.setBackground(new Color(153, 204, 204));
		lblLiked.setBounds(20, 260, 169, 23);
		likes_panel.add(lblLiked);
		
		JButton btnLike = new JButton("Like");
		btnLike.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					// The window stays open for one second after the like is sent, saying so.
					Facebook.publishlikes(postid);
					lblLiked.setText("Liked....");
					Timer close = new Timer(1000, new ActionListener() {
						public void actionPerformed(ActionEvent e1) {
							dispose();
						}
					});
					// Without setRepeats(false) the timer would fire every 1000 ms; here it fires
					// once and disposes this frame.
					close.setRepeats(false);
					close.start();
							}
						});
		
		btnLike.setBounds(199, 260, 89, 23);
		likes_panel.add(btnLike);
		
		// Likes are fetched off the event thread, so the window shows "Loading......" until they
		// arrive. If the fetch throws, the pane says so.
		Thread likes_thread = new Thread(
				new Runnable() {
					public void run() {
						try {
							likesPane.setText(Facebook.getLikes(postid,id_name));
							// Moving the caret to 0 makes the scroll pane show the top of the list
							// instead of the end of the inserted text.
							likesPane.setCaretPosition(0);
						} catch (Exception e) {
							e.printStackTrace();
							likesPane.setText("The likes could not be loaded: " + Facebook.escapeHtml(e.getMessage()));
						}
					}
				}
			);
			likes_thread.start();
	}

}
