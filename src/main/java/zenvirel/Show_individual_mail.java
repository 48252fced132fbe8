package zenvirel;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class Show_individual_mail extends JDialog
{
	// File Path to the Preferences file
	static String homeDir = System.getProperty("user.home");
    public static String macfilepath = homeDir + "/gmittooksettings.xml";

	Folder inbox;
	Store store;
	javax.mail.Message message;
	JEditorPane editorPane;

    // flag for informing us whether the inital content type (text/plain or
    // text/html)
    private static boolean textIsHtml = false;
    Part mess;
    JLabel lblFrom;
    JLabel totext;
    JLabel subjecttext;
    JLabel senttext;
    JLabel fromtext;
    private JButton btnClose;
    JScrollPane scrollPane;

	public Show_individual_mail(final int mess_num) 
	{
		setResizable(false);
		getContentPane().setBackground(Color.BLACK);
		setIconImage (Toolkit.getDefaultToolkit().getImage(Show_individual_mail.class.getResource("/zenvirel/mail.png")));
		setBounds(100, 100, 848, 487);
		getContentPane().setLayout(null);
		
		lblFrom = new JLabel("From: ");
		lblFrom.setForeground(Color.WHITE);
		lblFrom.setBounds(13, 35, 46, 14);
		getContentPane().add(lblFrom);

		JLabel lblSubject = new JLabel("Subject:");
		lblSubject.setForeground(Color.WHITE);
		lblSubject.setBounds(14, 77, 46, 14);
		getContentPane().add(lblSubject);

		JLabel lblTo = new JLabel("To:");
		lblTo.setForeground(Color.WHITE);
		lblTo.setBounds(13, 56, 46, 14);
		getContentPane().add(lblTo);
		
		JLabel lblSent = new JLabel("Sent:");
		lblSent.setForeground(Color.WHITE);
		lblSent.setBounds(369, 35, 46, 14);
		getContentPane().add(lblSent);

		scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 100, 812, 338);
		getContentPane().add(scrollPane);
		
		editorPane = new JEditorPane();
		editorPane.setForeground(Color.WHITE);
		editorPane.setEditorKit(new HTMLEditorKit());
		editorPane.addHyperlinkListener(new HyperlinkListener() 
		{
			@Override
			public void hyperlinkUpdate(HyperlinkEvent event) {
				if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED && event.getURL() != null)
				{
					String string_url = event.getURL().toString();
					BareBonesBrowserLaunch.openURL(string_url);
				}
			}
		});
		scrollPane.setViewportView(editorPane);
		editorPane.setEditable(false);
		
		fromtext = new JLabel(".");
		fromtext.setForeground(Color.WHITE);
		fromtext.setBounds(53, 28, 304, 23);
		getContentPane().add(fromtext);
		
		totext = new JLabel(".");
		totext.setForeground(Color.WHITE);
		totext.setBounds(38, 57, 395, 14);
		getContentPane().add(totext);
		
		subjecttext = new JLabel(".");
		subjecttext.setForeground(Color.WHITE);
		subjecttext.setBounds(65, 77, 631, 14);
		getContentPane().add(subjecttext);
		
		senttext = new JLabel(".");
		senttext.setForeground(Color.WHITE);
		senttext.setBounds(407, 35, 253, 14);
		getContentPane().add(senttext);
		
		try{
			email(mess_num);
		}catch(Exception e){e.printStackTrace();}
		
		JButton btnDelete = new JButton("Delete");
		btnDelete.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				// Ask are you sure! and then delete email if necessary
				if(JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this message?", "Delete message", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
				{
					try 
					{
						// Read email messages
						javax.mail.Message msg = inbox.getMessage(mess_num);
						// Delete email and close imap connection and set editor pane text telling message has been deleted
						msg.setFlag(Flags.Flag.DELETED, true);
						inbox.close(true);
						store.close();
						editorPane.setText("Message Deleted....");
					}
					catch(MessagingException | IllegalStateException me)
					{
						//Print exception stack trace
						me.printStackTrace();
					}
				}
			}
		});
		btnDelete.setBounds(101, 6, 78, 23);
		getContentPane().add(btnDelete);
		
		btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				dispose();
			}
		});
		btnClose.setBounds(8, 6, 89, 23);
		getContentPane().add(btnClose);
	}

	// the message's connection is closed with its window
	public void dispose()
	{
		try {
			if (store != null)
				store.close();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		super.dispose();
	}

	/**
     * Load the given message from the inbox and show its headers and body.
     */
    public void email(int mess_num) throws Exception
    {
        StringBuffer output = new StringBuffer();

        // Setup properties
        Properties props = System.getProperties();
        props.setProperty("mail.store.protocol", "imaps");

        // Read from properties file
        Properties_file f = new Properties_file();
        if(f.get_prop("ssl").equals("true"))
        {
        	props.setProperty("mail.imap.socketFactory.class","javax.net.ssl.SSLSocketFactory");
        	props.setProperty("mail.imap.socketFactory.fallback", "false");
        }
        
        //  ***Password Decryption***
        DesEncrypter encrypter = new DesEncrypter("koottimg");

        try
        {
            Session session = Session.getDefaultInstance(props, null);

            store = session.getStore("imaps");
            store.connect(f.get_prop("host"), f.get_prop("user"), encrypter.decrypt(f.get_prop("pass")));
            inbox = store.getFolder("Inbox");
            inbox.open(Folder.READ_WRITE);

            mess = inbox.getMessage(mess_num);
            
            //Get email headers.
            Enumeration headers = mess.getAllHeaders();
            while (headers.hasMoreElements()) 
            {
            	Header h = (Header) headers.nextElement();
            	System.out.println(h.getName() + ": " + h.getValue());
            	if (h.getName().equals("From"))
                {
                	// ***Get From header and set label
                    String fromText = h.getValue();
                    if(fromText != null)
                    {
                    	fromtext.setText(fromText);
                    }
                }
                else if (h.getName().equals("To"))
                {
                	// ***Get To header and set label
                    String toText = h.getValue();
                    if(toText != null)
                    {
                    	totext.setText(toText);
                    }
                }
                else if (h.getName().equals("Date"))
                {
                	// ***Get Date header and set label
                    if(h.getValue() != null)
                    {
                    	senttext.setText(h.getValue());
                    }
                }
                else if (h.getName().equals("Subject")) 
                {
                	// ***Get the subject of the message
                    if(h.getValue() != null)
                    {
                    	subjecttext.setText(h.getValue());
                    }
                }
            }
            
            // get the content and convert it to a string
            String main_body = getText(mess);
            System.out.println("Body="+main_body);
            // Strip META tags from the body before showing it
            main_body = main_body == null ? "" : removeMeta(main_body);
			// Set editor pane text...
			editorPane.setText(main_body);
			if(main_body.equals(""))
			{
				editorPane.setText("--Unknown message format!!--");
			}
			
            editorPane.setCaretPosition(0);
        }
        catch(Exception ce)
        {
        	ce.printStackTrace();
        	editorPane.setText("The mail could not be read: " + Facebook.escapeHtml(ce.getMessage()));
        }
    }

    //
    // Methods to get the text content of the mail message
    //

    /**
     * Return the primary text content of the message.
     */
    private static String getText(Part p) throws
    MessagingException, IOException {
        if (p.isMimeType("text/*")) 
        {
            String s = (String) p.getContent();
            textIsHtml = p.isMimeType("text/html");
            System.out.println("Text message detected");
            // plain text is shown as it is, its line breaks kept; HTML keeps its own markup
            if (!textIsHtml)
            	s = Facebook.escapeHtml(s).replaceAll("(\r\n|\n\r|\r|\n)", "<br />");
			for(int t = 0; t < 20; t++)
			{
				s = s.replaceAll("<br /><br />", "<br />");
			}
			for(int t = 0; t < 20; t++)
			{
				s = s.replaceAll("<br/><br/>", "<br />");
			}
            return s;
        }

        if (p.isMimeType("multipart/alternative"))
        {
            // prefer html text over plain text
            System.out.println("multipart/alternative message detected");
            Multipart mp = (Multipart) p.getContent();
            String text = null;
            for (int i = 0; i < mp.getCount(); i++)
            {
                Part bp = mp.getBodyPart(i);
                if (bp.isMimeType("text/plain"))
                {
                    System.out.println("text/plain part detected");
                    if (text == null)
                        text = getText(bp);
                    continue;
                } else if (bp.isMimeType("text/html")) 
                {
                	System.out.println("text/html part detected");
                	String s = getText(bp);
                	for(int t = 0; t < 20; t++)
        			{
        				s = s.replaceAll("<br /><br />", "<br />");
        			}
        			for(int t = 0; t < 20; t++)
        			{
        				s = s.replaceAll("<br/><br/>", "<br />");
        			}
                    if (s != null)
                        return s;
                } else 
                {
                    return getText(bp);
                }
            }
            return text;
        } 
        else if (p.isMimeType("multipart/*")) 
        {
            System.out.println("multipart/* message detected");
            Multipart mp = (Multipart) p.getContent();
            for (int i = 0; i < mp.getCount(); i++) 
            {
                String s = getText(mp.getBodyPart(i));
                if (s != null)
                {
                    for(int t = 0; t < 20; t++)
    				{
    					s = s.replaceAll("<br /><br />", "<br />");
    				}
    				for(int t = 0; t < 20; t++)
    				{
    					s = s.replaceAll("<br/><br/>", "<br />");
    				}
                    return s;
                }
            }
        }

        return null;
    }

    //
    // methods to remove and/or ignore META tags and their contents
    //
    
    /**
     * One character at a time is sent from the input string to a StringBuffer
     * and finally returned as a string. While headers are not being traversed,
     * char c will be appended to the return value. If a META tag is
     * encountered, it will not be added.
     */
    public static String removeMeta(String html)
    {
        // parser state flags
        boolean inHEAD = false, inMETA = false, endMETA = false, inQUOTE = false, startTAG = false, endTAG = false;

        String key = "", back = "";
        StringBuffer b = new StringBuffer(html.length());

        for (int i = 0; i < html.length(); i++) 
        {
            char c = html.charAt(i);

            // if quotes are found, invert the inQUOTE value
            if (c == '\"') 
                inQUOTE = !inQUOTE;

            // if start tag is found if not inside quotes
            if (c == '<' && !inQUOTE) 
                startTAG = true;

            // if end tag is found, clear key and
            if (c == '>' && !inQUOTE) 
            {
                key = "";
                if (inMETA) 
                    endMETA = true;
            }

            // a space or '>' inside a tag ends the tag name
            if ((c == ' ' || c == '>') && startTAG)
            {
                startTAG = false;
                endTAG = true;
            }

            // check if inside tag
            if (startTAG) 
            {
                if (c != '<') 
                    key += Character.toUpperCase(c);
                back = back + c;
                c = 0;
                System.out.println(key);
            }

            // the tag name just read is META
            if (endTAG && "META".equals(key)) 
            {
                inMETA = true;
                key = "";
            }

            // if the BODY tag is reached, copy the rest unchanged
            if (endTAG && "BODY".equals(key)) 
            {
                b.append(back);
                b.append(html.substring(i));
                break;
            }

            // if inside META, clear back buffer
            if (inMETA) 
            {
                back = "";
                c = 0;
                if (endMETA) {
                    inMETA = false;
                    endMETA = false;
                }
            }

            // if no META found, move back to body
            if (endTAG && !"META".equals(key)) 
            {
                b.append(back);
                back = "";
            }

            // clear endTAG once inside tag
            endTAG = false;

            if (c != 0) 
                b.append(c);
        }

        return b.toString();
    }

}
