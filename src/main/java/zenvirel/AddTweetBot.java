/*
 * A dialog for creating, editing or deleting one row of the "tweetbot" table, which pairs a search
 * text with a reply message. The two-argument constructor loads the row by ID. AddTweetBotMain
 * then builds the widgets and fills searchText, message and status from that row. The id field,
 * "-1" for a new row, decides whether Save inserts or edits and whether Delete acts. Each write is
 * followed by the caller table's refresh_data and then dispose.
 */
package zenvirel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class AddTweetBot extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTextField message;
	int record_id;

	ResultSet results = null;
	/**
	 * "-1" marks a new record; it is replaced by the loaded row's first column in edit mode.
	 */
	String id = "-1";
	Database db = new Database();

	private JLabel errortxt;
	/**
	 * Column 4 of the loaded row; edit sends it back unchanged, while insert always writes
	 * "Scheduled".
	 */
	String status = null;
	private JTextField searchText;

	/**
	 * constructor for add tweetbot window
	 * @param tweet_bot
	 */
	public AddTweetBot(final tweetbot_table tweet_bot) {
		// Add mode: results stays null, so no row is loaded and the form starts empty.
		db.createConnection();
		AddTweetBotMain(tweet_bot);
	}

	/**
	 * constructor for edit tweetbot record window
	 * @param tweet_bot
	 * @param ID record id
	 */
	public AddTweetBot(final tweetbot_table tweet_bot, String ID)
	{
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				AddTweetBot.class.getResource("/zenvirel/bird_16_blue.png")));

		db.createConnection();
		// Must run before AddTweetBotMain, whose last step reads this result set.
		results = Database.selectRow("tweetbot", ID);

		AddTweetBotMain(tweet_bot);
	}

	/**
	 * main method
	 * @param tweet_bot
	 */
	public void AddTweetBotMain(final tweetbot_table tweet_bot) {

		setBounds(100, 100, 502, 225);
		getContentPane().setLayout(new BorderLayout());
		
		contentPanel.setForeground(Color.WHITE);
		contentPanel.setBackground(Color.BLACK);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			JLabel lblReplyMessage = new JLabel("Reply message:");
			lblReplyMessage.setForeground(Color.WHITE);
			lblReplyMessage.setBounds(11, 67, 81, 14);
			contentPanel.add(lblReplyMessage);
		}

		final JLabel counter = new JLabel("140");
		counter.setFont(new Font("Tahoma", Font.BOLD, 15));
		counter.setForeground(Color.WHITE);
		counter.setBounds(433, 61, 46, 22);
		contentPanel.add(counter);

		message = new JTextField();
		message.setBounds(93, 58, 333, 29);
		contentPanel.add(message);
		message.setColumns(10);
		message.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				int length = message.getText().length();

				// Recomputed on each key release, so 145 characters show -5; it only informs and
				// does not block Save.
				counter.setText(Integer.toString(140 - length));
			}
		});

		errortxt = new JLabel("");
		errortxt.setFont(new Font("Tahoma", Font.BOLD, 11));
		errortxt.setForeground(Color.RED);
		errortxt.setBounds(168, 122, 288, 25);
		contentPanel.add(errortxt);
		
		JLabel lblSearchText = new JLabel("Search text:");
		lblSearchText.setForeground(Color.WHITE);
		lblSearchText.setBounds(12, 24, 67, 14);
		contentPanel.add(lblSearchText);
		
		searchText = new JTextField();
		searchText.setBounds(92, 18, 334, 28);
		contentPanel.add(searchText);
		// searchText has no listener and validate_inputs never checks it, so its text, even empty,
		// is saved as typed.
		searchText.setColumns(10);


		
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBackground(Color.BLACK);
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("Save");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Only the reply message length is checked before writing; on failure the
						// dialog stays open with the reason in errortxt.
						if (validate_inputs()) {
						if (id.equals("-1")) {
							System.out.println("insert tweetbot");
							db.insert_tweetbot(searchText.getText(), message.getText(), "Scheduled");
							
						} else {
							System.out.println("edit tweetbot");
							db.edit_tweetbot(id, searchText.getText(), message.getText(), status);
	
						}
						System.out.println("about to refresh");
						// Refreshes the caller's table before disposing so the change shows at
						// once.
						tweet_bot.refresh_data();
						dispose();
					}
					}
				});
				{
					JButton btnDelete = new JButton("Delete");
					btnDelete.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// In add mode there is no row to delete, so the button does nothing.
							if (!id.equals("-1")) {
								db.delete("tweetbot", id);
								tweet_bot.refresh_data();
								dispose();
							}
						}
					});
					buttonPane.add(btnDelete);
				}
				okButton.setActionCommand("Save");
				buttonPane.add(okButton);
				// Pressing Enter in the dialog triggers Save.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}

		// Runs after the fields exist, since it writes into them; column order is id, search text,
		// reply message, status.
		if (results != null)
			try {
				if (results.next()) {
					id = results.getString(1);
					searchText.setText(results.getString(2));
					message.setText(results.getString(3));
					status = results.getString(4);

				} else {
					// id stays "-1" here, so a later Save inserts instead of editing.
					System.out.println("Database Error: row is empty?");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}

	/**
	 * validation method
	 * @return true if valid, false if not
	 */
	private boolean validate_inputs()
	{
		// message
		if (!ValidateInputs.check_length_less_than(message.getText(), 141))
		{
			// The error shows the current length, for example "too long=152".
			errortxt.setText("Please retype Message (too long="+message.getText().length()+")");
			return false;
		}

		return true;
	}
}
