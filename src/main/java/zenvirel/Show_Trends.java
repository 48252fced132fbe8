package zenvirel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import twitter4j.Location;
import twitter4j.ResponseList;
import twitter4j.TwitterException;

public class Show_Trends extends JFrame {
	
	private final JPanel contentPanel = new JPanel();
	private final ButtonGroup buttonGroup = new ButtonGroup();
	public Properties_file f = new Properties_file();
	
	/**
	 * Create the dialog.
	 */
	public Show_Trends() throws Exception {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Show_Trends.class.getResource("/zenvirel/bird_16_blue.png")));
		setBounds(100, 100, 568, 486);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.BLACK);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 66, 530, 361);
		contentPanel.add(scrollPane);
		
		final JEditorPane trendsPane = new JEditorPane();
		scrollPane.setViewportView(trendsPane);
		// HTMLEditorKit lets the pane render the HTML returned by get_trends and raise hyperlink
		// events, which fire only while the pane is not editable.
		trendsPane.setEditorKit(new HTMLEditorKit());
		trendsPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent event) {
				if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					String string_url = event.getURL().toString();
					if(string_url.startsWith("http://search"))
					{
						try {
							Search qsearch = new Search();
							qsearch.set_query(string_url.replace("http://search?query=",""));
							qsearch.setVisible(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
					{
						BareBonesBrowserLaunch.openURL(string_url);
					}
				}
			}
		});
		
		trendsPane.setEditable(false);
		// Moving the caret to 0 scrolls the pane back to the top after new text is set.
		trendsPane.setCaretPosition(0);
		
		JLabel lblCurrentlyTrending = new JLabel("Currently Trending");
		lblCurrentlyTrending.setForeground(Color.WHITE);
		lblCurrentlyTrending.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblCurrentlyTrending.setBounds(10, 11, 297, 44);
		contentPanel.add(lblCurrentlyTrending);
		
		final JComboBox comboBox = new JComboBox();
		comboBox.setBounds(302, 35, 175, 20);
		contentPanel.add(comboBox);
		
		JButton btnGo = new JButton("Go");
		btnGo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("errrorrr:: "+comboBox.getSelectedItem());
				// Every item added below is a locationcombo, so this cast holds; the selection is
				// null only when the combo is empty.
				locationcombo lcnew = (locationcombo) comboBox.getSelectedItem();
				if (lcnew == null)
					return;
				try {
					trendsPane.setText(Zenvirel.get_trends(lcnew.getwoeid()));
					trendsPane.setCaretPosition(0);
					// The choice is stored through toString but matched below against
					// location.getName(), so it is restored only when those two agree.
					f.set_prop("trend_location",comboBox.getSelectedItem().toString());
					f.write_file();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		});
		btnGo.setFont(new Font("Tahoma", Font.PLAIN, 9));
		btnGo.setBounds(487, 32, 53, 23);
		contentPanel.add(btnGo);
		
		// Read before the combo is filled, so each added location can be compared with it as it is
		// added.
		String current_location = f.get_prop("trend_location");
		
		ResponseList<Location> locations = Zenvirel.get_trend_locations();
		if(locations!=null)
		{
			// addItem appends, so j stays equal to the index of the item just added. If several
			// locations share the saved name, each match fetches trends and the last one stays
			// selected.
			int j = 0;
			for(Location location:locations)
			{
				System.out.println(location.getName()+" (woeid:"+location.getWoeid()+")");
				locationcombo lc = new locationcombo(location.getName(),location.getWoeid());
				comboBox.addItem(lc);
				System.out.println("Location= "+location.getName()+" And setting= "+current_location);
				if(location.getName().equals(current_location))
				{
					comboBox.setSelectedIndex(j);
					trendsPane.setText(Zenvirel.get_trends(location.getWoeid()));
					trendsPane.setCaretPosition(0);
				}
				j++;
			}
		}
			
	}

}
