package zenvirel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import twitter4j.TwitterException;

public class Search extends JFrame {

	/**
	 * contentPanel uses a null layout, so every child is placed by absolute setBounds coordinates
	 * inside the 485x486 frame.
	 */
	private final JPanel contentPanel = new JPanel();
	private JTextField textField;
	
	private final ButtonGroup buttonGroup = new ButtonGroup();
	JRadioButton rdbtnTweets;
	String trend_query;
	/**
	 * Holds the current results as HTML and is written by both the Search button listener and
	 * set_query.
	 */
	final JEditorPane resultsPane = new JEditorPane();
	
	
	/**
	 * Create the dialog.
	 * @throws Exception 
	 */
	public Search()  throws Exception {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Search.class.getResource("/zenvirel/bird_16_blue.png")));
		
		setBounds(100, 100, 485, 486);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.BLACK);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		{
			textField = new JTextField();
			textField.setBounds(10, 13, 343, 28);
			contentPanel.add(textField);
			textField.setColumns(10);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(10, 66, 448, 361);
			contentPanel.add(scrollPane);
			resultsPane.setForeground(Color.WHITE);
			scrollPane.setViewportView(resultsPane);
			
			//hyperlinks
						resultsPane.setEditorKit( new HTMLEditorKit() );
						// Acts only on ACTIVATED (clicked) events, so hovering over a link does
						// nothing.
						resultsPane.addHyperlinkListener(new HyperlinkListener() {
							public void hyperlinkUpdate( HyperlinkEvent event ) {
								if( event.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) 
								{
										
										String string_url = event.getURL().toString();
										if (string_url.startsWith("http://reply"))
								        {
											// The text returned by get_tweetid_from_url must be a
											// decimal number, because Long.parseLong rejects
											// anything else with a NumberFormatException.
											long replyid=Long.parseLong(Zenvirel.get_tweetid_from_url(string_url));
											SendReplyDialog mess = new SendReplyDialog(replyid);
											mess.setVisible(true);
								        }
										else if (string_url.startsWith("http://retweet"))
								        {
											Message mess = new Message();
											mess.setRetweetMessage(string_url.replace("http://retweet?user=", ""));
											mess.setVisible(true);								           
								        }
										else if (string_url.startsWith("http://follower"))
								        {
											StringBuffer usersb= new StringBuffer(string_url.replace("http://follower?user=", ""));
											try
											{
											Follower follower = new Follower(usersb);
											follower.setVisible(true);
											}
											catch (Exception e)
											{
												 e.printStackTrace();
												
											}
											
								        }
										else
										{  //if it is normal hyperlink
											// Reached by any link that carries none of the three
											// pseudo-prefixes.
											BareBonesBrowserLaunch.openURL(string_url);
										}
									
								}
							}
						});
			// A JEditorPane with an HTML kit fires hyperlink events only while it is not editable,
			// so the listener above depends on this line.
			resultsPane.setEditable( false );
		}
		JButton btnSearch = new JButton("Search");
		btnSearch.setForeground(Color.BLACK);
		btnSearch.setBounds(363, 12, 95, 31);
		// Pressing Enter in the text field triggers Search. This works because contentPanel is
		// already inside the frame, so getRootPane finds the frame's root pane.
		contentPanel.getRootPane().setDefaultButton(btnSearch);
		contentPanel.add(btnSearch);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBackground(Color.BLACK);
			buttonPane.setBounds(15, 43, 143, 20);
			contentPanel.add(buttonPane);
			buttonPane.setLayout(null);
			{
				rdbtnTweets = new JRadioButton("tweets");
				rdbtnTweets.setForeground(Color.WHITE);
				rdbtnTweets.setBackground(Color.BLACK);
				// The ButtonGroup makes tweets and users mutually exclusive. Tweets starts
				// selected, so the listener's else branch always means a user search.
				buttonGroup.add(rdbtnTweets);
				rdbtnTweets.setSelected(true);
				rdbtnTweets.setBounds(4, 0, 59, 23);
				buttonPane.add(rdbtnTweets);
			}
			{
				JRadioButton rdbtnUsers = new JRadioButton("users");
				rdbtnUsers.setForeground(Color.WHITE);
				rdbtnUsers.setBackground(Color.BLACK);
				buttonGroup.add(rdbtnUsers);
				rdbtnUsers.setBounds(70, 0, 109, 23);
				buttonPane.add(rdbtnUsers);
			}
		}
		
		
	
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			    	try {
			    		  if (rdbtnTweets.isSelected())
			    		                      {
			    		                    	  //if we are searching for tweets from twitter
			    		                    	  String tempstring = Zenvirel.search(textField.getText());
					    		        	        // An empty string from the search is treated as no
					    		        	        // results and shown as a red message.
					    		        	        if (tempstring.equals(""))
					    		        	        	resultsPane.setText("<font color=red><b>No matches found!</b></font>");
					    		        	        else
					    		        	        	resultsPane.setText(tempstring);
			    		                      }
			    		                      else
			    		                      {
			    		                    	  //if we are searching for users from twitter
			    		                    	  String tempstring = Zenvirel.search_users(textField.getText());
			    		        	        if (tempstring.equals(""))
			    		        	        	resultsPane.setText("<font color=red><b>No matches found!</b></font>");
			    		        	        else
			    		        	        	resultsPane.setText(tempstring);
			    		                      }
			    		        	        
			    		         // Moves the caret to the start so the scroll pane shows the top
			    		         // of the new results.
			    		         resultsPane.setCaretPosition(0);
					    		        	       
					    		  }
					    catch (TwitterException e) {
					    	
					    	e.printStackTrace();
					    	// A TwitterException from either search replaces the results with this
					    	// message. Other exceptions are not caught here.
					    	resultsPane.setText("Arrrgghhh. The request failed, or you have made too many search request.....someone kick the twitter server!");
					    	
					    	
					    	
					    }
					
					
			
			}
		});
	
	}
	
	//set the value passed(from trends) to the query field.
	public void set_query (String query)
	{
		// Keeps the last query passed in from the trends window.
		trend_query=query;
		textField.setText(trend_query);
		try
		{
			// Always runs a tweet search, whichever radio button is selected, and shows the
			// returned text directly.
			resultsPane.setText(Zenvirel.search(textField.getText()));
			resultsPane.setCaretPosition(0);
		}
		catch (TwitterException e) {e.printStackTrace();}
	}
}
