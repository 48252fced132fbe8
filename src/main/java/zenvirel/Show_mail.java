/*
 * Lists the unread messages of the configured IMAP inbox as HTML links and carries out the action
 * behind each clicked link. The constructor shows a placeholder, then fetches the list on a
 * background thread and hands the finished HTML back to the Swing event thread. The static
 * get_mail_headers reconnects on each call, replacing the shared store, inbox and mail_messages.
 * The link handler reads those same statics, so an index in a Mark as read or Delete link is valid
 * only for the list built by the most recent call.
 */
package zenvirel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.search.FlagTerm;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

/*
 * Read and check the e-mail account....
 */

public class Show_mail extends JDialog 
{
	private final JPanel contentPanel = new JPanel();
	/**
	 * HTML pane holding the message list. Its links are plain HTML anchors that
	 * tab_hyperlinkListener turns into actions.
	 */
	JEditorPane dtrpnMailList = new JEditorPane();
	
	// File Path to the Preferences file
	static String homeDir = System.getProperty("user.home");
    public static String macfilepath = homeDir + "/gmittooksettings.xml";

	/**
	 * These statics are shared by every Show_mail dialog and are replaced by each get_mail_headers
	 * call.
	 */
	static Folder inbox;
	static Store store;
	javax.mail.Message message;
	/**
	 * Holds the unread messages in the same order as the listed entries. The Mark as read and
	 * Delete links index into this array by position.
	 */
	static javax.mail.Message[] mail_messages;
	
	/**
	 * Create the dialog.
	 */
	public Show_mail() throws Exception 
	{
		setResizable(false);
		setIconImage (Toolkit.getDefaultToolkit().getImage(Show_mail.class.getResource("/zenvirel/mail.png")));
		setBounds(100, 100, 451, 488);
		dtrpnMailList.setBackground(Color.GRAY);
		dtrpnMailList.setEditorKit(new HTMLEditorKit());
		dtrpnMailList.setEditable(false);
		
		final Properties_file f = new Properties_file();
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.BLACK);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(10, 11, 414, 395);
		contentPanel.add(scrollPane);
		scrollPane.setViewportView(dtrpnMailList);
		dtrpnMailList.setEditorKit(new HTMLEditorKit());
		// Placeholder text stays until the background thread delivers the list.
		dtrpnMailList.setText("Loading content...please wait...");
		
		// ************************
		// * Threading the tasks ***
		// ************************
		
        Thread mail_thread = new Thread(new Runnable(){
            @Override
            public void run(){
        		try
        		{
        			// Connecting to the server and searching it can block, so this runs off the
        			// event thread. The pane is only updated through invokeLater, on the Swing
        			// thread.
        			final String headers = get_mail_headers();
        			SwingUtilities.invokeLater(new Runnable(){
        				public void run(){
        					dtrpnMailList.setText(headers);
        				}
        			});
        		} catch (Exception e)
        		{
        			// get_mail_headers turns MessagingException into error HTML itself. Any other
        			// exception ends up here, and the pane keeps its loading text.
        			e.printStackTrace();
        		}
            }
        });        
        mail_thread.start();
	        
		// The listener does nothing until the list arrives, because only then does the pane
		// contain links.
		tab_hyperlinkListener(dtrpnMailList);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBackground(Color.BLACK);
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("Open e-mail web client");
				okButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent e) 
					{
						// Launch the browser with URL
						BareBonesBrowserLaunch.openURL(f.get_prop("baseurl"));
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Enter triggers this button, which opens the URL stored under the baseurl
				// property.
				getRootPane().setDefaultButton(okButton);
			}
		}
	}

	// Escape text so it is shown literally in the HTML pane
	private static String escapeHtml(String text)
	{
		if (text == null)
			return null;
		// The ampersand is replaced first so the entities added afterwards are not escaped again.
		// For example, "<a&b>" becomes "&lt;a&amp;b&gt;". Quotes are left unchanged.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Synchronized on the class, so the background loader and the link handlers never replace
	 * store, inbox and mail_messages at the same time.
	 */
	public static synchronized String get_mail_headers() throws Exception
	{
		/**
         * Build an HTML list of the unread messages with links to view,
         * mark as read or delete each one.
         */
        StringBuffer output = new StringBuffer();

        // Setup properties
        Properties props = System.getProperties();
        // System.getProperties() is the JVM-wide object, so these settings also apply to other
        // mail sessions built from it.
        props.setProperty("mail.store.protocol", "imaps");

        // Read from properties file
        Properties_file f = new Properties_file();
        // The SSL socket factory is set only when ssl is exactly "true". Fallback is off, so a
        // failed SSL connection is not retried over a plain socket.
        if(f.get_prop("ssl").equals("true"))
        {
        	props.setProperty("mail.imap.socketFactory.class","javax.net.ssl.SSLSocketFactory");
        	props.setProperty("mail.imap.socketFactory.fallback", "false");
        }
        
        //***************************
      	//   Password Decryption ***
        //***************************
        
        DesEncrypter encrypter = new DesEncrypter("koottimg");

        try
        {
            Session session = Session.getDefaultInstance(props, null);

            // only the newest connection is kept open: its inbox holds the listed messages
            if (store != null)
            	store.close();
            // Each call opens a fresh store after closing the previous one, because the old
            // inbox's messages are about to be replaced.
            store = session.getStore("imaps");
            store.connect(f.get_prop("host"), f.get_prop("user"), encrypter.decrypt(f.get_prop("pass")));
            inbox = store.getFolder("Inbox");
            // Read-write mode is needed so the SEEN and DELETED flags set from the links can be
            // stored on the server.
            inbox.open(Folder.READ_WRITE);

            // Search for unread messages
            FlagTerm ft = new FlagTerm(new Flags(Flags.Flag.SEEN), false);
            // Matches messages whose SEEN flag is not set. The result order is the order of the
            // listed entries.
            mail_messages = inbox.search(ft);
            
            int i = 0;
            for (javax.mail.Message message : mail_messages) 
            {
                Address[] froms = message.getFrom();
                // Only the first From address is shown. If there is no From header, the text reads
                // "From: null".
                String email = froms == null ? null : ((InternetAddress) froms[0]).getAddress();

                output.append("From: " + escapeHtml(email) + "<br>");
                output.append("Subject: " + escapeHtml(message.getSubject()) + "<br>");
                // View links carry the server message number, while the other two carry the
                // position i. For example, the third unread message with number 57 gets
                // viewmail?msg=57, read?msg=2 and delete?msg=2.
                output.append("<a href='http://viewmail?msg=" + message.getMessageNumber() + "'>View</a> - "+ "<a href='http://read?msg="+ (i) + "'>Mark as read</a> - " + "<a href='http://delete?msg="+ (i) + "'>Delete</a><br>");
                output.append("<hr><br>");
                i++;
            }
            
            
            // A count of zero means the search returned no messages.
            if(i==0)
            {
            	output.append("<center><b>Congratulations: You have no unread email!!</b></center>");
            }
        }
        catch (NoSuchProviderException e) 
        {
        	e.printStackTrace();
        	// The error text is escaped because it is inserted into the HTML pane.
        	output.append("<b>The mail could not be read: " + escapeHtml(e.getMessage()) + "</b>");
        }
        catch (MessagingException e) {
        	e.printStackTrace();
        	output.append("<b>The mail could not be read: " + escapeHtml(e.getMessage()) + "</b>");
        }
        return output.toString();
	}
	//Hyperlink listener for JEditorPane
	void tab_hyperlinkListener(JEditorPane temp_pane)
	{
		temp_pane.addHyperlinkListener(new HyperlinkListener() 
		{
			@Override
			public void hyperlinkUpdate(HyperlinkEvent event) {
				String string_url = event.getURL().toString();
				if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					System.out.println("URL="+string_url);
					
					// The http hosts viewmail, read and delete serve as commands and are matched
					// by prefix. Every other link opens in the browser.
					if(string_url.startsWith("http://viewmail"))
					{
						// Get e-mail number
						int mess_num = Integer.parseInt(string_url.replace("http://viewmail?msg=", ""));
						// Open view small screen with detailed mail information
						Show_individual_mail dialog = new Show_individual_mail(mess_num);
						// Closing the window runs Show_individual_mail.dispose, which closes that
						// dialog's own store.
						dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
						dialog.setVisible(true);
					}
					else if(string_url.startsWith("http://read"))
					{
						// Get e-mail number
						int mess_num;
						try {
							mess_num = Integer.parseInt(string_url.replace("http://read?msg=", ""));
							System.out.println("Number="+mess_num);
			            
							// Update or refresh message flag to be marked as read or seen.
							javax.mail.Message msg = mail_messages[mess_num];
						    // Closing with true commits the SEEN flag. The rebuild then reconnects
						    // and the message drops out of the unread search. This runs on the
						    // event thread, so the dialog waits for the reconnect.
						    msg.setFlag(Flags.Flag.SEEN,true);
						    inbox.close(true);
						    // Update pane to remove seen or read message headers
						    dtrpnMailList.setText(get_mail_headers());
							
						} catch (IOException e) {
							e.printStackTrace();
						}
						catch (MessagingException me)
						{
							me.printStackTrace();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(string_url.startsWith("http://delete"))
					{
						// Nothing is flagged unless the user chooses OK.
						if(JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this message?", "Delete message", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
						{
							// Get e-mail number
							int mess_num;
							try {
								mess_num = Integer.parseInt(string_url.replace("http://delete?msg=", ""));
								System.out.println("Number="+mess_num);
				            
								// Flag the message as deleted.
								javax.mail.Message msg = mail_messages[mess_num];
								msg.setFlag(Flags.Flag.DELETED,true);
							    // Closing with expunge permanently removes the messages flagged
							    // DELETED before the list is rebuilt.
							    inbox.close(true);
							    // Update pane to remove deleted message headers
							    dtrpnMailList.setText(get_mail_headers());
								
							} catch (IOException e) {
								e.printStackTrace();
							}
							catch (MessagingException me)
							{
								me.printStackTrace();
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						
						BareBonesBrowserLaunch.openURL(string_url);
					}

				}
			}
		});

	}
}
