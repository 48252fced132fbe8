/*
 * Builds and shows a modal settings window whose fields are loaded from a Properties_file, and on
 * Save writes the edited values back, updates the Windows autostart entry and restarts the
 * application. All widgets go on a separate JDialog created in the constructor, not on this
 * object, which only receives an icon and title. Because that dialog is modal, the final
 * setVisible(true) blocks, so the constructor returns only after Save or Cancel disposes it. Each
 * checkbox is read with equals("true"), so any stored value other than exactly "true" shows as
 * cleared and is saved back as "false".
 */
package zenvirel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import twitter4j.TwitterException;

public class Settings extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTextField txtRefresh;
	private JTextField txtHost;
	private JTextField txtUser;
	private JPasswordField passwordField;
	private JTextField txtBaseUrl;
	/**
	 * Shared by the constructor, which reads every initial value from it, and by the button
	 * handlers, which write and persist through it.
	 */
	public Properties_file f = new Properties_file();
	private JTextField feedlength;
	/**
	 * Create the dialog.
	 */
	public Settings() throws Exception {
		
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				Settings.class.getResource("/zenvirel/bird_16_blue.png")));
		setTitle("Settings");
		// Every component, including the button row, is placed on this dialog, whose absolute
		// layout relies on the fixed bounds given to each component.
		final JDialog dialog = new JDialog();
		
		dialog.setIconImage(Toolkit.getDefaultToolkit().getImage(Settings.class.getResource("/zenvirel/bird_16_blue.png")));
		dialog.setTitle("Settings:");
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setBounds(100, 100, 456, 677);
		dialog.getContentPane().setLayout(null);
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBounds(0, 0, 440, 604);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		dialog.getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		

		
		JLabel lblAutoRefreshmin = new JLabel("Auto refresh (Min):");
		lblAutoRefreshmin.setBounds(29, 36, 135, 20);
		contentPanel.add(lblAutoRefreshmin);
		
		txtRefresh = new JTextField();
		txtRefresh.setBounds(152, 30, 86, 25);
		txtRefresh.setText(f.get_prop("refresh"));
		contentPanel.add(txtRefresh);
		txtRefresh.setColumns(2);
		
		JLabel lblEmailSettings = new JLabel("Email Settings:");
		lblEmailSettings.setBounds(28, 191, 110, 14);
		lblEmailSettings.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		contentPanel.add(lblEmailSettings);
		
		final JCheckBox chckbxMailEnabled = new JCheckBox("Enable 'New Mail' notifications.");
		chckbxMailEnabled.setBounds(27, 208, 233, 23);
		contentPanel.add(chckbxMailEnabled);
		
				// Expects get_prop to return a non-null value for this key, since equals is called
				// on the result.
				if(f.get_prop("mailenabled").equals("true"))
				{
					chckbxMailEnabled.setSelected(true);
				}
				else
				{
					chckbxMailEnabled.setSelected(false);
				}
		
		JLabel lblMailServer = new JLabel("IMap mail server: ");
		lblMailServer.setBounds(28, 242, 110, 14);
		contentPanel.add(lblMailServer);
		
		txtHost = new JTextField();
		txtHost.setBounds(123, 232, 189, 27);
		txtHost.setText(f.get_prop("host"));
		contentPanel.add(txtHost);
		txtHost.setColumns(10);
		
		JLabel lblUsername = new JLabel("Username:");
		lblUsername.setBounds(28, 270, 86, 14);
		contentPanel.add(lblUsername);
		
		txtUser = new JTextField();
		txtUser.setBounds(123, 263, 189, 24);
		txtUser.setText(f.get_prop("user"));
		contentPanel.add(txtUser);
		txtUser.setColumns(10);
		
		JLabel lblPassword = new JLabel("Password:");
		lblPassword.setBounds(28, 301, 86, 14);
		contentPanel.add(lblPassword);
		// The same encrypter decrypts the stored password here and encrypts it again in the Save
		// handler, so the saved "pass" value round-trips through one key.
		DesEncrypter encrypter = new DesEncrypter("koottimg");  
		passwordField = new JPasswordField();
		passwordField.setBounds(123, 291, 189, 27);
		passwordField.setText(encrypter.decrypt(f.get_prop("pass")));
		contentPanel.add(passwordField);
		
		JLabel lblBaseUrlFor = new JLabel("Base URL for opening webmail (eg: http://mail.google.com):");
		lblBaseUrlFor.setBounds(29, 373, 350, 14);
		contentPanel.add(lblBaseUrlFor);
		
		txtBaseUrl = new JTextField();
		txtBaseUrl.setBounds(29, 387, 284, 26);
		txtBaseUrl.setText(f.get_prop("baseurl"));
		contentPanel.add(txtBaseUrl);
		txtBaseUrl.setColumns(10);
		
		JLabel lblTwitterSettings = new JLabel("Twitter Settings:");
		lblTwitterSettings.setBounds(27, 94, 138, 14);
		lblTwitterSettings.setFont(new Font("Tahoma", Font.BOLD, 11));
		contentPanel.add(lblTwitterSettings);
		
		JLabel lblGeneral = new JLabel("General:");
		lblGeneral.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblGeneral.setBounds(28, 15, 58, 20);
		contentPanel.add(lblGeneral);
		
		final JCheckBox autostart = new JCheckBox("Auto-start on boot-up (Windows only)");
		if(f.get_prop("autostartup").equals("true"))
		{
			autostart.setSelected(true);
		}
		else
		{
			autostart.setSelected(false);
		}
		autostart.setBounds(30, 65, 265, 23);
		contentPanel.add(autostart);
		
		JButton btnAccountSettings = new JButton("Account settings");
		btnAccountSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Runs the Twitter account setup; failures are only printed, and the
					// properties are still refreshed and checked afterwards.
					Zenvirel.twitter_initial();
				} catch (TwitterException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				f.update_prop();
				// Only report whether the tokens are present; never print their values
				System.out.println("Settings - SavedAccessToken = "+(f.get_prop("SavedAccessToken") != null ? "[set]" : "[not set]"));
				System.out.println("Settings - SavedAccessTokenSecret = "+(f.get_prop("SavedAccessTokenSecret") != null ? "[set]" : "[not set]"));

			}
		});
		btnAccountSettings.setBounds(29, 155, 122, 23);
		contentPanel.add(btnAccountSettings);
		
		final JCheckBox chckbxUseSslConnection = new JCheckBox("Use SSL connection (more secure)");

		// As with the other checkboxes, a missing "ssl" key would make equals fail here, so the
		// key must exist in the properties.
		if(f.get_prop("ssl").equals("true"))
		{
			chckbxUseSslConnection.setSelected(true);
		}
		else
		{
			chckbxUseSslConnection.setSelected(false);
		}
		chckbxUseSslConnection.setBounds(28, 333, 284, 23);
		contentPanel.add(chckbxUseSslConnection);
		
		JLabel lblFeedLength = new JLabel("Default no. of tweets to load:");
		lblFeedLength.setBounds(28, 126, 177, 18);
		contentPanel.add(lblFeedLength);
		
		feedlength = new JTextField();
		feedlength.setText(f.get_prop("feedlength"));
		feedlength.setBounds(196, 120, 86, 25);
		contentPanel.add(feedlength);
		feedlength.setColumns(10);
		
		final JCheckBox chckbxSendScheduledTweets = new JCheckBox("Send scheduled tweets when program starts if");
		if(f.get_prop("SendScheduledTweets").equals("true"))
		{
			chckbxSendScheduledTweets.setSelected(true);
		}
		else
			chckbxSendScheduledTweets.setSelected(false);
		chckbxSendScheduledTweets.setBounds(29, 539, 350, 23);
		contentPanel.add(chckbxSendScheduledTweets);
		
		JLabel lblScheduledTweetSettings = new JLabel("Scheduled tweet settings:");
		lblScheduledTweetSettings.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblScheduledTweetSettings.setBounds(29, 510, 231, 14);
		contentPanel.add(lblScheduledTweetSettings);
		
		JSeparator separator = new JSeparator();
		separator.setBackground(Color.WHITE);
		separator.setBounds(374, 94, -350, -6);
		contentPanel.add(separator);
		
		JLabel lblSchedulesMissed = new JLabel(" schedules are missed.");
		lblSchedulesMissed.setBounds(50, 569, 329, 14);
		contentPanel.add(lblSchedulesMissed);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBackground(Color.WHITE);
			buttonPane.setBounds(0, 606, 440, 33);
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			dialog.getContentPane().add(buttonPane);
			{
				JButton okButton = new JButton("Save");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
					
						// Text fields are stored exactly as typed, with no number check on
						// "refresh" or "feedlength".
						f.set_prop("refresh",txtRefresh.getText());
						f.set_prop("host",txtHost.getText());
						f.set_prop("user",txtUser.getText());
						// getPassword returns a char array, which is turned into a String only so
						// that it can be encrypted before it is stored.
						f.set_prop("pass",encrypter.encrypt(new String(passwordField.getPassword())));
						f.set_prop("baseurl",txtBaseUrl.getText());
						f.set_prop("feedlength",feedlength.getText());
						
						// One variable is reused for each checkbox, so each set_prop call must
						// follow its own if/else that assigns it.
						String savevalue = "";
						
						if(chckbxSendScheduledTweets.isSelected())
							savevalue="true";
						else
							savevalue="false";
						
						f.set_prop("SendScheduledTweets",savevalue);
						
						if(chckbxUseSslConnection.isSelected())
							savevalue="true";
						else
							savevalue="false";
						
						f.set_prop("ssl",savevalue);
						
						if(autostart.isSelected())
						{
							savevalue="true";
							// The registry is changed right away, before write_file, so the Run
							// entry is updated even if the properties are never saved.
							enable_startup();
						}
						else
						{
							savevalue="false";
							disable_startup();
						}
						
						f.set_prop("autostartup",savevalue);
						
						if(chckbxMailEnabled.isSelected())
							savevalue="true";
						else
							savevalue="false";
						
						f.set_prop("mailenabled",savevalue);
						
						// Persists every set_prop above in one write, before the restart below
						// starts code that may read the file again.
						f.write_file();
						// This message is modal, so the restart waits until the user acknowledges
						// it.
						JOptionPane.showMessageDialog(dialog,"Zenvirel will now restart");
						
						try {
							// Restarts by stopping the main frame, then calling both entry points
							// again in this order; any exception is printed and the settings
							// dialog is still disposed.
							Zenvirel.stop_main_frame();
							Zenvirel.main(null);
							Facebook.main();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						dialog.dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				dialog.getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dialog.dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		dialog.setVisible(true);
	}
	
	/**
	 * Returns the value after the first '=' for the last "&"-separated pair whose name equals
	 * query, or "" if none matches. For example, query "id" with "a=1&id=42" gives "42", and
	 * "k=a=b" gives "a". Each pair whose name matches must contain '=', because index 1 is read
	 * from the split.
	 */
	String get_query_value(String query,String url_value)
	{
		String value="";
		String params[];
		
		params = url_value.split("&");
		for(String param:params)
		{
			if(param.split("=")[0].equals(query))
				value =  param.split("=")[1];
		}
		
		return value;
	}
	
	public void enable_startup()
	{
		if(OSDetector.isWindows())
		{
			  // /f overwrites without prompting, /v names the value and /t REG_SZ stores it as a
			  // string; the quoted path is appended after /d.
			  String cmd = "reg add HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run /f /v Zenvirel /t REG_SZ /d \"";
			try {
				// The absolute path of "." ends in ".", and dropping that last character leaves
				// the directory with its trailing separator, so "C:\app\." becomes "C:\app\" and
				// the command targets "C:\app\Zenvirel.exe".
				String current = new File( "." ).getAbsolutePath();
				current = current.substring(0, current.length()-1);
				System.out.println("Current path="+current);
				Process proc = Runtime.getRuntime().exec(cmd+current+"Zenvirel.exe"+"\"");

				// Reading stdout until end of stream blocks until reg closes its output, so the
				// method returns only after the command has run.
				InputStream ips = proc.getInputStream();
				// Drain the process output
				while ((ips.read()) != -1){ }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void disable_startup()
	{
		if(OSDetector.isWindows())
		{
			  // Deleting with /f skips the confirmation prompt, so the command runs without any
			  // input from the user.
			  String cmd = "reg delete HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run /f /v Zenvirel";
			try {
				Process proc = Runtime.getRuntime().exec(cmd);
				InputStream ips = proc.getInputStream();
				// Drain the process output
				while ((ips.read()) != -1){ }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
