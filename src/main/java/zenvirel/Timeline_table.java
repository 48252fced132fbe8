/*
 * Shows the scheduled tweets stored in Database as a table and opens AddMessageSchedule to edit or
 * add entries. Each row's ID stays in the table model but is hidden from view. Selecting a row
 * passes that ID to the editor, and Add new opens the editor without one. Refresh, or a pending
 * refresh flag checked once at the end of the constructor, clears the model and reloads every
 * record.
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
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class Timeline_table extends JDialog
{
	private JPanel contentPane;
	private JTable table;

	/**
	 * The connection is opened and the table is created in the constructor, before any select.
	 */
	final Database tweetdb;
	private DefaultTableModel model;
	private AddMessageSchedule ATS;
	/**
	 * A value of 1 requests a reload. It is read only once, at the end of the constructor after
	 * setVisible(true).
	 */
	int refresh = 0;
	
	/**
	 * Create the dialog.
	 */
	public Timeline_table()
	{
		setIconImage(Toolkit.getDefaultToolkit().getImage(Timeline_table.class.getResource("/zenvirel/bird_32_blue.png")));
		
		//--------------------------------------
		// Connect to the database
		//--------------------------------------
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
		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectionModel.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent arg0) 
			{
				System.out.println("Valuechanged!");
				// Events fired while the selection is still adjusting are skipped, so the editor
				// opens once per settled selection.
				if(arg0.getValueIsAdjusting()==false)
				{
					int selected = table.getSelectedRow();
					int id_column = 0;
					String selectedID = "";
					try
					{
						// Reads from the model, where column 0 is still the ID. When the selection
						// is cleared, selected is -1 and getValueAt throws, so the empty catch
						// means nothing opens.
						selectedID = (String) table.getModel().getValueAt(selected, id_column);
						System.out.println("Selected: "+selectedID);
					
						ATS = new AddMessageSchedule(Timeline_table.this, selectedID);
						ATS.setVisible(true);
						
					} catch(Exception e)
					{
						
					}
					
				}
			}
			
		});
		table.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
		
		model.addColumn("ID");
		model.addColumn("Scheduled Tweets");
		model.addColumn("Send Status");
		scrollPane.setViewportView(table);
		
		// Removes the ID column from the view only. Model indexes keep ID at 0.
		table.removeColumn(table.getColumnModel().getColumn(0));
		
		
		try
		{
			get_all_data();
		} catch (SQLException e1)
		{
			e1.printStackTrace();
		}
		
		
		JButton btnAdd = new JButton("Add new");
		btnAdd.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				// No ID is passed here, unlike the selection handler, which passes the selected
				// row's ID.
				AddMessageSchedule ATS = new AddMessageSchedule(Timeline_table.this);
				ATS.setVisible(true);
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
		
		if(refresh==1)
		{
			refresh_data();
			refresh = 0;
		}
	}

	private void get_all_data() throws SQLException
	{
		//--------------------------------------------------------
		// Collect all records from database and add to the table
		//--------------------------------------------------------
		ResultSet results = tweetdb.selectAll();
		while(results.next())
		{
			// Result columns 1, 2 and 8 hold the id, the tweet text and the status. The id is
			// stored as a String so the selection handler's String cast works.
			int id = results.getInt(1);
			String tweet = results.getString(2);
			String status = results.getString(8);
			String[] single_row = {Integer.toString(id), tweet, status};
			model.addRow(single_row);
		
		}
		results.close();
	}
	public void set_refresh()
	{
		refresh = 1;		
	}
	
	public void refresh_data()
	{
		// Set row count to 0 so that fresh data is populated 
		model.setRowCount(0);
		try
		{
			get_all_data();
		}
		catch (SQLException e1) 
		{
			e1.printStackTrace();
		}
	}

}
