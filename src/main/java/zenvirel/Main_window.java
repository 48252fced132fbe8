/*
 * Builds the fixed-size main window from absolutely placed parts: the tweet feed on top, a row of
 * menu buttons, and below them the Facebook panel, which show_facebook swaps in. Every menu button
 * carries its label as its action command, and one shared listener opens the matching window by
 * that command. The constructor loads the timeline at once and starts a Swing timer that repeats
 * refresh_panels. That method reloads the timeline, sets the mention and message icons and, when
 * mail is enabled in the settings, shows the message count on the Mail button.
 */
package zenvirel;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The main window: the Twitter timeline, the menu panel and the Facebook panel, one under the
 * other.
 */
public class Main_window extends JFrame {
	Feed feed = new Feed();
	JPanel menu_panel = new JPanel();
	JButton btnMail;
	Facebook facebook_panel;
	Timer timer;
	Properties_file f = new Properties_file();
	/**
	 * Number of tweets asked for on each load; starts at the feedlength setting and grows in
	 * load_more_tweets.
	 */
	int tweets_to_load = Integer.parseInt(f.get_prop("feedlength"));

	public Main_window() {
		setTitle("Zenvirel");
		setIconImage(Toolkit.getDefaultToolkit().getImage(Main_window.class.getResource("/zenvirel/bird_16_blue.png")));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		setBounds(100, 20, 477, 680);
		getContentPane().setLayout(null);
		getContentPane().setBackground(new Color(102, 102, 102));

		feed.setBounds(0, 0, 461, 282);
		getContentPane().add(feed);

		menu_panel.setBackground(new Color(0, 102, 153));
		menu_panel.setBounds(0, 282, 461, 34);
		menu_panel.setLayout(null);
		getContentPane().add(menu_panel);
		add_menu_button("Tweet", 4, 62);
		add_menu_button("Scheduled", 68, 86);
		add_menu_button("Tweet bot", 156, 80);
		btnMail = add_menu_button("Mail", 238, 70);
		add_menu_button("Facebook", 310, 80);
		add_menu_button("Settings", 392, 66);

		refresh_panels();
		// The refresh setting is in minutes: a value of 5 gives 5 * 60000 = 300000 ms between
		// refreshes.
		timer = new Timer(Integer.parseInt(f.get_prop("refresh")) * 60000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh_panels();
			}
		});
		timer.start();
	}

	/**
	 * Places a 24-pixel-high button at x in the menu row, with its label as the action command
	 * that menu_listener compares against. menu_listener can be used here because field
	 * initialisers run before the constructor body.
	 */
	JButton add_menu_button(String name, int x, int width) {
		JButton button = new JButton(name);
		button.setActionCommand(name);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBounds(x, 5, width, 24);
		button.addActionListener(menu_listener);
		menu_panel.add(button);
		return button;
	}

	ActionListener menu_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			try {
				if (command.equals("Tweet"))
					new Message().setVisible(true);
				else if (command.equals("Scheduled"))
					new Timeline_table();
				else if (command.equals("Tweet bot"))
					new tweetbot_table();
				else if (command.equals("Mail"))
					new Show_mail().setVisible(true);
				else if (command.equals("Facebook")) {
					//the panel is loaded again with the token the dialog saved
					FacebookAuthenticationDialog login = new FacebookAuthenticationDialog();
					// Modal, so setVisible blocks until the dialog closes, and the panel is
					// rebuilt only after the token has been saved.
					login.setModal(true);
					login.setVisible(true);
					Facebook.main();
				}
				else if (command.equals("Settings"))
					new Settings();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};

	//shows the Facebook panel under the menu, in place of the one shown before
	public void show_facebook(Facebook panel) {
		// Taking the previous panel out keeps only one panel in the space below the menu.
		if (facebook_panel != null)
			getContentPane().remove(facebook_panel);
		facebook_panel = panel;
		panel.setBounds(0, 316, 477, 312);
		getContentPane().add(panel);
		getContentPane().repaint();
	}

	void load_timeline() {
		try {
			feed.append(Zenvirel.get_home_timeline(tweets_to_load));
		} catch (Exception e) {
			e.printStackTrace();
			feed.append("<font color=red><b>The timeline could not be loaded.</b></font>");
		}
	}

	public void load_more_tweets() {
		// With feedlength 20, the first call asks for 40 tweets and the next for 60.
		tweets_to_load += Integer.parseInt(f.get_prop("feedlength"));
		load_timeline();
	}

	//reloads the timeline, the mention and message icons and the unread mail count
	public void refresh_panels() {
		load_timeline();
		try {
			if (Zenvirel.new_mentions())
				Feed.change_mention_icon_on();
			else
				Feed.change_mention_icon_off();
			if (Zenvirel.new_direct_messages())
				Feed.change_direct_message_icon_on();
			else
				Feed.change_direct_message_icon_off();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (f.get_prop("mailenabled").equals("true")) {
			try {
				Show_mail.get_mail_headers();
				btnMail.setText("Mail (" + Show_mail.mail_messages.length + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
