/*
 * Guides the user through a two-step Facebook OAuth exchange and stores the resulting access token
 * through the properties object f. The first button opens the authorize page with the client id
 * from "facebookid", and the user pastes the redirect URL into codetext. The second button
 * extracts "code" from that text with get_query_value and saves it as "facebookcode". It then
 * opens the access_token page built from id, secret and code, and the user pastes that page's text
 * into tokentext. OK extracts "access_token" and saves it, and Cancel just closes. The steps
 * depend on each other, so they must be done in order.
 */
package zenvirel;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class FacebookAuthenticationDialog extends JDialog {
	private final JPanel contentPanel = new JPanel();
	private JTextField codetext;
	private JTextField tokentext;
	/**
	 * Shared by all three button handlers. In this dialog write_file is called only from OK, after
	 * a nonempty token has been set.
	 */
	public Properties_file f = new Properties_file();

	/**
	 * Create the dialog.
	 */
	public FacebookAuthenticationDialog() {
		setIconImage(Toolkit.getDefaultToolkit().getImage(FacebookAuthenticationDialog.class.getResource("/zenvirel/facebook logo.png")));
		setBounds(100, 100, 659, 700);
		// Null layouts here and on contentPanel mean every component is placed by its own
		// setBounds call.
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 14, 582, 596);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		
		// JLabel text does not wrap, so the intro sentence is split across this label and
		// lblIntroEnd below it.
		JLabel lblIntro = new JLabel("We are using the new Facebook Application login process. This keeps your login credentials safe and");
		lblIntro.setBounds(10, 0, 564, 19);
		contentPanel.add(lblIntro);
		
		JLabel lblToGetThe = new JLabel("To get the code click the button below to open facebook. ");
		lblToGetThe.setBounds(29, 94, 498, 26);
		contentPanel.add(lblToGetThe);
		
		JLabel lblStep1 = new JLabel("1:");
		lblStep1.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblStep1.setBounds(10, 98, 46, 14);
		contentPanel.add(lblStep1);
		
		
		JLabel lblIntroEnd = new JLabel(" unknown even to Zenvirel!");
		lblIntroEnd.setBounds(9, 19, 162, 14);
		contentPanel.add(lblIntroEnd);
		
		JLabel lblFacebookAccessRequires = new JLabel("Facebook access requires 2 items, a code (1:) and a token (2:).");
		lblFacebookAccessRequires.setBounds(11, 60, 376, 14);
		contentPanel.add(lblFacebookAccessRequires);
		
		JLabel lblCodeImage = new JLabel("");
		lblCodeImage.setIcon(new ImageIcon(FacebookAuthenticationDialog.class.getResource("/zenvirel/facebook1.png")));
		lblCodeImage.setBounds(33, 180, 417, 108);
		contentPanel.add(lblCodeImage);
		
		JLabel lblPasteUrl = new JLabel("Cut and paste the result URL  (as shown by the arrow inthe image above) into the box below."); 
		lblPasteUrl.setBounds(29, 292, 495, 16);
		contentPanel.add(lblPasteUrl);
		
		JButton btnOpenFirstFacebook = new JButton("Open first Facebook page");
		btnOpenFirstFacebook.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				//Opens Facebook so the code can be returned in the result URL
				BareBonesBrowserLaunch.openURL("https://graph.facebook.com/oauth/authorize?client_id="+f.get_prop("facebookid")+"&redirect_uri=https://www.facebook.com/connect/login_success.html&type=user_agent&scope=publish_stream,offline_access,create_event,read_stream,friends_status,friends_checkins,manage_notifications,user_photos,friends_photos,read_mailbox");
			}
		});
		btnOpenFirstFacebook.setBounds(29, 123, 188, 23);
		contentPanel.add(btnOpenFirstFacebook);
		
		
		codetext = new JTextField();
		codetext.setBounds(29, 320, 553, 26);
		contentPanel.add(codetext);
		codetext.setColumns(10);
		
		JLabel lblStep2 = new JLabel("2:");
		lblStep2.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblStep2.setBounds(10, 360, 21, 26);
		contentPanel.add(lblStep2);
		
		JLabel lblToGetToken = new JLabel("To get the token, click the button below.");
		lblToGetToken.setBounds(35, 368, 330, 14);
		contentPanel.add(lblToGetToken);
		
		JButton btnOpenSecondFacebook = new JButton("Open second Facebook page");
		btnOpenSecondFacebook.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				//Facebook returns the access code via URL parameters
				f.set_prop("facebookcode",get_query_value("code",codetext.getText()));

				// The token request is built from the stored id and secret and the code just
				// saved. If the pasted text held no code parameter, get_query_value returned ""
				// and that is what was stored.
				BareBonesBrowserLaunch.openURL("https://graph.facebook.com/oauth/access_token?client_id="+f.get_prop("facebookid")+"&redirect_uri=https://www.facebook.com/connect/login_success.html&client_secret="+f.get_prop("facebooksecret")+"&code="+ f.get_prop("facebookcode"));
			}
		});
		btnOpenSecondFacebook.setBounds(38, 393, 188, 23);
		contentPanel.add(btnOpenSecondFacebook);
		
		JLabel lblTokenImage = new JLabel("");
		lblTokenImage.setIcon(new ImageIcon(FacebookAuthenticationDialog.class.getResource("/zenvirel/facebook2.png")));
		lblTokenImage.setBounds(39, 428, 222, 100);
		contentPanel.add(lblTokenImage);
		
		JLabel lblCutAndPaste = new JLabel("Cut and paste the whole text from the web page (as shown by the black arrow above) into the box below.");
		lblCutAndPaste.setBounds(35, 534, 593, 15);
		contentPanel.add(lblCutAndPaste);
		
		tokentext = new JTextField();
		tokentext.setBounds(29, 559, 544, 26);
		contentPanel.add(tokentext);
		tokentext.setColumns(10);
		
		JLabel lblNextLogIn = new JLabel("Next : Log in.");
		lblNextLogIn.setBounds(29, 157, 78, 14);
		contentPanel.add(lblNextLogIn);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBounds(0, 618, 627, 33);
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {

						//Read access token into properties file; without one the saved token stays
						String token = get_query_value("access_token",tokentext.getText());
						// An empty result means no pair matched. For example,
						// "access_token=ABC&expires=0" splits on '&' into "access_token=ABC" and
						// "expires=0", which yields "ABC".
						if (!token.equals("")) {
							f.set_prop("facebooktoken",token);
							f.write_file();
						}
						// Closes the dialog whether or not a token was found, so a failed paste
						// has to be redone by reopening the dialog.
						dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// As the default button, OK is also triggered by Enter and saves the token that
				// tokentext holds at that moment, if any.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						//Discard authentication request
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		contentPanel.setVisible(true);
	}


	/**
	 * Splits on '?', '#' and '&' and then on '=', and returns the value of the last matching pair,
	 * or "" if none matches. For example, "https://host/page?code=XYZ&b=2" with query "code" gives
	 * "XYZ".
	 */
	String get_query_value(String query,String url_value){

		// Stays "" when no piece's name equals query.
		String code="";
		
		//Gets the value of a query parameter from the pasted text
		String params[] = url_value.split("[?#&]");
		for (String param : params)
		{	
			// The name comparison is exact and case-sensitive, so "Code=1" does not match "code".
			if (param.split("=")[0].equals(query))
			{
				// Only the text between the first and second '=' is kept, so the piece "code=a=b"
				// gives "a".
				code = param.split("=")[1];

			}

		}

		return code;
	}
}
