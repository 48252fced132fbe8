/*
 * Shows the comments on the post given by postid in a fixed-size window and lets the user add one.
 * The constructor starts a thread that fills the pane with HTML from Facebook.getComments(postid,
 * id_name), or with an HTML-escaped error message if that call throws. The Comment button sends
 * the text through Facebook.publishComment, replaces the input with a confirmation, and a one-shot
 * timer disposes the frame a second later.
 */
package zenvirel;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.html.HTMLEditorKit;

public class Facebook_Comments extends JFrame {
	private JPanel comment_panel;

	
	/**
	 * Create the frame.
	 */
	
	public Facebook_Comments(final String postid, final String id_name) {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Facebook_Comments.class.getResource("/zenvirel/facebook logo.png")));
		
		setBounds(300, 400, 456, 388);
		comment_panel = new JPanel();
		comment_panel.setBackground(Color.BLACK);
		comment_panel.setLayout(null);
		setContentPane(comment_panel);
		
		JScrollPane scrollPane = new JScrollPane();
		// Only vertical scrolling is offered for the comment list.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(10, 11, 418, 245);
		comment_panel.add(scrollPane);
		
		final JEditorPane commentPane = new JEditorPane();
		commentPane.setText("Loading......");
		// The HTML kit lets the string from getComments render as HTML.
		commentPane.setEditorKit(new HTMLEditorKit());
		scrollPane.setViewportView(commentPane);
		
		final JTextPane comment_text = new JTextPane();
		comment_text.setBounds(10, 264, 416, 47);
		comment_panel.add(comment_text);
		
		JButton btnComment = new JButton("Comment");
		btnComment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// postid is captured by this anonymous listener and the thread below, which is why
				// the constructor parameters are final.
				Facebook.publishComment(postid,comment_text.getText());
				comment_text.setText("Comment has been sent...");
				// closes a second later, so the text above can be read
				Timer close = new Timer(1000, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				// Without this the timer would fire every 1000 ms and call dispose repeatedly.
				close.setRepeats(false);
				close.start();
			}
		});
		btnComment.setBounds(337, 322, 89, 23);
		comment_panel.add(btnComment);
		
		//Loads the comments in the background
		Thread comments_thread=new Thread(new Runnable() {
			public void run(){
				try {
					// Runs on its own thread, so a slow fetch does not hold up the constructor or
					// the window.
					commentPane.setText(Facebook.getComments(postid,id_name));
					// Caret to 0 so the view starts at the first comment.
					commentPane.setCaretPosition(0);

				} catch (Exception e1) {
					e1.printStackTrace();
					// The message is escaped because the pane renders HTML, so characters such as
					// '<' in it show literally.
					commentPane.setText("The comments could not be loaded: " + Facebook.escapeHtml(e1.getMessage()));
				}
			}
		});

		// start returns at once, so the frame can be shown while the comments are still loading.
		comments_thread.start();
	}
}
