/*
 * A dialog for creating, editing or deleting one scheduled message row in the "scheduletweets"
 * table. The one-argument constructor opens an empty form, while the two-argument constructor
 * first fetches the row by ID. AddMessageScheduleMain then builds the widgets and, as its last
 * step, copies that row into them. The id field decides what Save does: while it is "-1" Save
 * inserts a new row, otherwise it edits that row, and Delete acts only when it is not "-1". After
 * any write, the passed table's refresh_data is called before the dialog disposes itself.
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
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class AddMessageSchedule extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTextField message;
	int record_id;

	ResultSet results = null;
	/**
	 * "-1" marks a new record; in edit mode it is replaced by the loaded row's first column, and
	 * it stays "-1" if the lookup finds no row, which turns Save into an insert.
	 */
	String id = "-1";
	Database db = new Database();
	private JTextField txtDay;
	private JTextField txtMonth;
	private JTextField txtYear;
	private JTextField txtHour;
	private JTextField txtMinute;
	private JLabel errortxt;
	/**
	 * Status read from column 8 of the loaded row; edit passes it back unchanged, while insert
	 * always writes "Scheduled".
	 */
	String status = null;

	/**
	 * Add schedule constructor
	 * @param sch_tweets
	 */
	public AddMessageSchedule(final Timeline_table sch_tweets) {
		// Add mode: results stays null, so the loading block at the end of AddMessageScheduleMain
		// is skipped and the form starts empty.
		db.createConnection();
		AddMessageScheduleMain(sch_tweets);
	}

	/**
	 * Edit schedule constructor
	 * @param sch_tweets
	 * @param ID record id
	 */
	public AddMessageSchedule(final Timeline_table sch_tweets, String ID)
	{
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				AddMessageSchedule.class.getResource("/zenvirel/bird_16_blue.png")));

		db.createConnection();
		// Must run before AddMessageScheduleMain, whose last step reads this result set to fill
		// the fields.
		results = Database.selectRow("scheduletweets", ID);

		AddMessageScheduleMain(sch_tweets);
	}

	/**
	 * main method
	 * @param sch_tweets
	 */
	public void AddMessageScheduleMain(final Timeline_table sch_tweets) {

		setBounds(100, 100, 502, 225);
		getContentPane().setLayout(new BorderLayout());
		
		contentPanel.setForeground(Color.WHITE);
		contentPanel.setBackground(Color.BLACK);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: every child is placed by its own setBounds, so moving or resizing a widget
		// means editing its coordinates by hand.
		contentPanel.setLayout(null);
		{
			JLabel lblTweetMessage = new JLabel("Message:");
			lblTweetMessage.setForeground(Color.WHITE);
			lblTweetMessage.setBounds(19, 16, 67, 14);
			contentPanel.add(lblTweetMessage);
		}

		// Remaining-characters counter; it starts at 140 for an empty message.
		final JLabel counter = new JLabel("140");
		counter.setFont(new Font("Tahoma", Font.BOLD, 15));
		counter.setForeground(Color.WHITE);
		counter.setBounds(433, 11, 46, 22);
		contentPanel.add(counter);

		message = new JTextField();
		message.setBounds(91, 8, 333, 29);
		contentPanel.add(message);
		message.setColumns(10);
		message.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				int length = message.getText().length();

				// Recomputed on each key release, so 150 typed characters show -10; it only
				// informs, and Save is blocked separately by validate_inputs.
				counter.setText(Integer.toString(140 - length));
			}
		});
		{
			JLabel lblTime = new JLabel("Time:");
			lblTime.setForeground(Color.WHITE);
			lblTime.setBounds(118, 98, 46, 14);
			contentPanel.add(lblTime);
		}

		JLabel lblDdmmyyyy = new JLabel("DD/MM/YYYY:");
		lblDdmmyyyy.setForeground(Color.WHITE);
		lblDdmmyyyy.setBounds(79, 58, 71, 23);
		contentPanel.add(lblDdmmyyyy);

		errortxt = new JLabel("");
		errortxt.setFont(new Font("Tahoma", Font.BOLD, 11));
		errortxt.setForeground(Color.RED);
		errortxt.setBounds(168, 122, 288, 25);
		contentPanel.add(errortxt);

		// ------------ day
		txtDay = new JTextField();
		txtDay.setBounds(168, 59, 38, 27);
		contentPanel.add(txtDay);
		txtDay.setColumns(10);
		txtDay.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				// Live check of this field alone; all five date and time listeners share errortxt,
				// so the label reflects only the field last typed in, and a valid keystroke here
				// clears a message left by another field.
				if (ValidateInputs.check_integer_between(txtDay.getText(), 1, 31)) {
					errortxt.setText("");
				}
				else {
					errortxt.setText("Day is invalid!");
				}
			}
		});
		
		// ---------- month
		txtMonth = new JTextField();
		txtMonth.setBounds(221, 59, 38, 25);
		contentPanel.add(txtMonth);
		txtMonth.setColumns(10);
		txtMonth.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				if (ValidateInputs.check_integer_between(txtMonth.getText(), 1, 12)) {
					errortxt.setText("");
				}
				else {
					errortxt.setText("Month is invalid!");
				}
			}
		});
		
		// -------- year
		txtYear = new JTextField();
		txtYear.setBounds(273, 59, 50, 26);
		contentPanel.add(txtYear);
		txtYear.setColumns(10);
		txtYear.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				// Years outside 2012..2060 are refused both here and in validate_inputs, so a
				// range change must be made in both places.
				if (ValidateInputs.check_integer_between(txtYear.getText(), 2012, 2060)) {
					errortxt.setText("");
				}
				else {
					errortxt.setText("Year is invalid!");
				}
			}
		});
		
		// -------- date separators
		JLabel lblSlashslash = new JLabel("/");
		lblSlashslash.setForeground(Color.WHITE);
		lblSlashslash.setBounds(211, 59, 9, 23);
		contentPanel.add(lblSlashslash);

		JLabel lblSlashyyyy = new JLabel("/");
		lblSlashyyyy.setForeground(Color.WHITE);
		lblSlashyyyy.setBounds(264, 60, 14, 21);
		contentPanel.add(lblSlashyyyy);

		// -------- hour
		txtHour = new JTextField();
		txtHour.setBounds(167, 93, 39, 25);
		contentPanel.add(txtHour);
		txtHour.setColumns(10);
		txtHour.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				if (ValidateInputs.check_integer_between(txtHour.getText(), 0, 23)) {
					errortxt.setText("");
				}
				else {
					errortxt.setText("Hour is invalid!");
				}
			}
		});

		// -------- time separator
		JLabel lblcolonhhmm = new JLabel(":");
		lblcolonhhmm.setForeground(Color.WHITE);
		lblcolonhhmm.setBounds(212, 97, 14, 14);
		contentPanel.add(lblcolonhhmm);

		// -------- minute
		txtMinute = new JTextField();
		txtMinute.setBounds(221, 93, 39, 25);
		contentPanel.add(txtMinute);
		txtMinute.setColumns(10);
		txtMinute.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				if (ValidateInputs.check_integer_between(txtMinute.getText(), 0, 59)) {
					errortxt.setText("");
				}
				else {
					errortxt.setText("Minute is invalid!");
				}
			}
		});
		
		JSeparator separator = new JSeparator();
		separator.setBounds(17, 45, 441, 2);
		contentPanel.add(separator);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBackground(Color.BLACK);
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("Save");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Nothing is written unless every field passes; on failure validate_inputs
						// has already put the reason in errortxt and the dialog stays open.
						if (validate_inputs()) {
						// New records are inserted with status "Scheduled"; existing ones are
						// edited with the status loaded from the row.
						if (id.equals("-1")) {
							db.insert(message.getText(), txtHour.getText(), txtMinute.getText(),
									txtDay.getText(), txtMonth.getText(),txtYear.getText(), "Scheduled");
							
							
						} else {
							// edit
							db.edit(id, message.getText(), txtHour.getText(), txtMinute.getText(),
									txtDay.getText(), txtMonth.getText(),txtYear.getText(), status);

						}
						// Refreshes the caller's table before disposing so the change shows at
						// once.
						sch_tweets.refresh_data();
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
								db.delete("scheduletweets", id);
								sch_tweets.refresh_data();
								dispose();
							}
						}
					});
					// Added before Save, so the right-aligned pane shows Delete, Save, Cancel in
					// that order.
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

		// Runs after all fields exist, since it writes into them; column order is id, message,
		// hour, minute, day, month, year, status.
		if (results != null)
			try {
				if (results.next()) {
					id = results.getString(1);
					message.setText(results.getString(2));
					// The counter is set explicitly because setText fires no key event, so the
					// listener would not update it.
					counter.setText(Integer.toString(140 - message.getText().length()));
					txtHour.setText(results.getString(3));
					txtMinute.setText(results.getString(4));
					txtDay.setText(results.getString(5));
					txtMonth.setText(results.getString(6));
					txtYear.setText(results.getString(7));
					status = results.getString(8);

				} else {
					// id stays "-1" here, so a later Save inserts instead of editing.
					System.out.println("Database Error: row is empty?");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}

	/**
	 * checks the input for the add schedule window
	 * @return true if valid, false if incorrect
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

		// Checks run in the order message, hour, minute, day, month, year and stop at the first
		// failure, so only one reason is shown at a time.
		if (!ValidateInputs.check_integer_between(txtHour.getText(), 0, 23))
		{
			errortxt.setText("Please retype Hour!");
			return false;
		}
		
		if (!ValidateInputs.check_integer_between(txtMinute.getText(), 0, 59))
		{
			errortxt.setText("Please retype Minutes!");
			return false;
		}

		// Each part is checked only against its own range, so a date such as 31/02 passes.
		if (!ValidateInputs.check_integer_between(txtDay.getText(), 1, 31))
		{
			errortxt.setText("Please retype Day!");
			return false;
		}
		
		if (!ValidateInputs.check_integer_between(txtMonth.getText(), 1, 12))
		{
			errortxt.setText("Please retype Month!");
			return false;
		}
		
		if (!ValidateInputs.check_integer_between(txtYear.getText(), 2012, 2060))
		{
			errortxt.setText("Please retype Year!");
			return false;
		}

		return true;
	}
}
