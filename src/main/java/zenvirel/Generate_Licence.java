/*
 * Runs a modal dialog that turns a customer name into a licence key. The Generate key button
 * builds a Licence for the name and shows the result of create_key applied to the licence_string
 * property read through Properties_file. The constructor builds and shows its own separate
 * JDialog. Because that dialog is modal, the constructor returns only after it closes, so main can
 * call System.exit straight afterwards.
 */
package zenvirel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class Generate_Licence extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTextField LicKey;
	private JTextField CustName;
/**
 * get_prop is called on this object on every click of Generate key.
 */
public Properties_file p=new Properties_file();

	// the vendor's key generator, started on its own
	public static void main(String[] args) {
		new Generate_Licence();
		System.exit(0);
	}
	
	public Generate_Licence() {		
		// The window the user sees is this local dialog; the Generate_Licence instance itself is
		// never shown, and its contentPanel is placed inside the local dialog.
		final JDialog dialog = new JDialog();	
		dialog.getContentPane().setBackground(Color.WHITE);
		dialog.setIconImage(Toolkit.getDefaultToolkit().getImage(Generate_Licence.class.getResource("/zenvirel/bird_16_blue.png")));
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setBounds(100, 100, 283, 240);
		dialog.getContentPane().setLayout(null);
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBounds(1, 0, 269, 167);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		dialog.getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		
		JLabel lblCurrentLicenceKey = new JLabel("Licence Key:");
		lblCurrentLicenceKey.setBounds(8, 74, 118, 14);
		contentPanel.add(lblCurrentLicenceKey);
		
		LicKey = new JTextField();
		// Read-only, so the generated key can be selected and copied but not edited.
		LicKey.setEditable(false);
		LicKey.setBounds(8, 99, 249, 27);
		contentPanel.add(LicKey);
		LicKey.setColumns(10);
		
		JLabel lblCustomerName = new JLabel("Customer name:");
		lblCustomerName.setBounds(8, 11, 133, 14);
		contentPanel.add(lblCustomerName);
		
		CustName = new JTextField();
		CustName.setBounds(8, 36, 249, 27);
		contentPanel.add(CustName);
		CustName.setColumns(10);
		JPanel buttonPane = new JPanel();
		buttonPane.setBackground(Color.WHITE);
		buttonPane.setBounds(0, 167, 269, 33);
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		dialog.getContentPane().add(buttonPane);
		JButton generateButton = new JButton("Generate key");
		generateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//to generate key
				String CN=CustName.getText();
				
			
					Licence licence=new Licence(CN);
					
					// The name is passed on as typed, including empty, and the field is replaced
					// by whatever create_key returns.
					LicKey.setText(licence.create_key(p.get_prop("licence_string")));	
			}
		});
		generateButton.setActionCommand("OK");
		buttonPane.add(generateButton);
		// Makes Enter trigger key generation.
		dialog.getRootPane().setDefaultButton(generateButton);
		
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//close window
				 dialog.dispose();
			}
		});
		buttonPane.add(btnClose);
		// Blocks here until the dialog is disposed, because it is modal.
		dialog.setVisible(true);
	}
}
