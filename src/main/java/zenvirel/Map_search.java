/*
 * Window that searches tweets near a point. The latitude, longitude and radius typed into three
 * fields are parsed as doubles and passed to Zenvirel.search_location. The HTML it returns is
 * shown in a read-only pane whose links open the tweet windows.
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
import javax.swing.JTextField;

/**
 * Tweets posted within a radius (km) of a point.
 */
public class Map_search extends JFrame {

	private JPanel contentPanel = new JPanel();
	JTextField latitude = new JTextField();
	JTextField longitude = new JTextField();
	JTextField radius = new JTextField("10");
	final JEditorPane resultsPane = new JEditorPane();

	public Map_search() {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Map_search.class.getResource("/zenvirel/bird_16_blue.png")));
		setBounds(100, 100, 485, 486);
		contentPanel.setBackground(Color.BLACK);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		add_field("Latitude:", latitude, 10);
		add_field("Longitude:", longitude, 130);
		add_field("Radius (km):", radius, 260);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 66, 448, 361);
		contentPanel.add(scrollPane);
		scrollPane.setViewportView(resultsPane);
		Zenvirel.tweet_links(resultsPane);

		JButton btnSearch = new JButton("Search");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					// Any field that is not a number, such as "abc" or an empty field, throws
					// NumberFormatException, so the prompt below is shown instead of a search.
					String tweets = Zenvirel.search_location(Double.parseDouble(latitude.getText()),
							Double.parseDouble(longitude.getText()), Double.parseDouble(radius.getText()));
					if (tweets.equals(""))
						resultsPane.setText("<font color=red><b>No matches found!</b></font>");
					else
						resultsPane.setText(tweets);
					// Moves the caret to the start so the pane shows the first tweet, not the end
					// of the text.
					resultsPane.setCaretPosition(0);
				} catch (NumberFormatException e) {
					resultsPane.setText("<font color=red><b>Please type numbers for the point and the radius.</b></font>");
				} catch (Exception e) {
					e.printStackTrace();
					resultsPane.setText("The search failed.");
				}
			}
		});
		btnSearch.setBounds(380, 30, 78, 26);
		contentPanel.add(btnSearch);
		// Pressing Enter in any field runs the search.
		getRootPane().setDefaultButton(btnSearch);
	}

	/**
	 * Puts a white label at y 8 and its field at y 30, both 110 pixels wide, in the column
	 * starting at x.
	 */
	void add_field(String name, JTextField field, int x) {
		JLabel label = new JLabel(name);
		label.setForeground(Color.WHITE);
		label.setBounds(x, 8, 110, 20);
		contentPanel.add(label);
		field.setBounds(x, 30, 110, 26);
		contentPanel.add(field);
	}
}
