/*
 * Dialog that lists the tweet bot rules from the database in a table. It opens AddTweetBot to add
 * a rule, or to edit the one whose row is selected. The table model keeps the row ID in its first
 * column but the view hides it, so the ID is still there for the edit dialog. refresh_data clears
 * the model and reads every rule again; it runs when the dialog opens and from the Refresh button.
 */
package zenvirel;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The tweet bot rules: a search text and the reply sent to the tweets that match it.
 */
public class tweetbot_table extends JDialog
{
	private JPanel contentPane;
	private JTable table;

	final Database tweetdb;
	private DefaultTableModel model;

	public tweetbot_table()
	{
		setIconImage(Toolkit.getDefaultToolkit().getImage(tweetbot_table.class.getResource("/zenvirel/bird_32_blue.png")));
		tweetdb = new Database();
		tweetdb.createConnection();
		tweetdb.createTable();

		setBounds(100, 100, 618, 345);
		contentPane = new JPanel();
		contentPane.setBackground(Color.BLACK);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 41, 582, 254);
		contentPane.add(scrollPane);

		model = new DefaultTableModel();
		table = new JTable(model);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent arg0)
			{
				int selected = table.getSelectedRow();
				// Skips the events fired while the selection is still changing and the -1 sent
				// when it is cleared, so one click opens one dialog.
				if (arg0.getValueIsAdjusting() == false && selected != -1)
				{
					// Reads the model, not the view, because once the ID column is removed, column
					// 0 of the view is the search text.
					String selectedID = (String) model.getValueAt(selected, 0);
					new AddTweetBot(tweetbot_table.this, selectedID).setVisible(true);
				}
			}
		});
		model.addColumn("ID");
		model.addColumn("Search text");
		model.addColumn("Reply");
		model.addColumn("Status");
		scrollPane.setViewportView(table);
		// Removes the ID column from the view only; the model still has all four columns.
		table.removeColumn(table.getColumnModel().getColumn(0));
		refresh_data();

		JButton btnAdd = new JButton("Add new");
		btnAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				new AddTweetBot(tweetbot_table.this).setVisible(true);
			}
		});
		btnAdd.setBounds(10, 11, 89, 23);
		contentPane.add(btnAdd);

		JButton btnRefresh = new JButton("Refresh");
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				refresh_data();
			}
		});
		btnRefresh.setBounds(503, 7, 89, 23);
		contentPane.add(btnRefresh);
		setVisible(true);
	}

	public void refresh_data()
	{
		// Clearing first keeps the rows from being added twice on each refresh.
		model.setRowCount(0);
		try
		{
			ResultSet results = tweetdb.selectAll_tweetbot();
			while (results.next())
			{
				String[] single_row = {Integer.toString(results.getInt(1)), results.getString(2), results.getString(3), results.getString(4)};
				model.addRow(single_row);
			}
			results.close();
		}
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}
	}
}
