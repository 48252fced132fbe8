/*
 * Tests the settings dialog and the licence key generator. The settings test starts the program
 * with a refresh of 5 and mail turned off, edits the refresh and password, and follows the restart
 * that saving asks for. It checks the new main window, the saved values and that Cancel leaves
 * them alone. generate runs the licence generator on a separate thread, which is joined after
 * Close, and returns the key shown for a name.
 */
package zenvirel;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

	@BeforeClass
	public static void start() throws Exception {
		Ui.start_stand_in();
	}

	@AfterClass
	public static void stop() throws Exception {
		Ui.stop_stand_in();
	}

	static Window open_settings() throws Exception {
		// The Settings dialog is modal, so the button is clicked in a wrapped call while this
		// thread waits for the dialog by its text.
		Ui.later(() -> Ui.button(Zenvirel.frame.menu_panel, "Settings").doClick());
		return Ui.dialog_with("Auto refresh");
	}

	@Test
	public void settings_open_with_the_saved_values_and_save_restarts_with_the_new_ones() throws Exception {
		Ui.settings("refresh", "5", "mailenabled", "false");
		Zenvirel.main(null);
		Main_window before = Zenvirel.frame;
		Window settings = open_settings();
		JPasswordField password = Ui.all(settings, JPasswordField.class).get(0);
		// The saved password is shown decrypted in the password field.
		assertEquals("mailpass", new String(password.getPassword()));
		List<JTextField> fields = Ui.all(settings, JTextField.class);
		assertEquals("5", fields.get(0).getText());
		// Text field 0 is the refresh in minutes and field 1 the mail server address.
		assertEquals("127.0.0.1", fields.get(1).getText());
		fields.get(0).setText("7");
		password.setText("newpass");
		Ui.later(() -> Ui.button(settings, "Save").doClick());
		// Save asks for confirmation of the restart, and OK is pressed here.
		Ui.button(Ui.dialog_with("Zenvirel will now restart"), "OK").doClick();
		// The restart is done once a different main window is showing and the settings dialog has
		// gone.
		Ui.until("the restart", () -> Zenvirel.frame != before && Zenvirel.frame.isShowing() && !settings.isShowing());
		assertFalse(before.isDisplayable());
		// The refresh is kept in minutes and the timer counts milliseconds: 7 minutes gives
		// 420000.
		assertEquals(7 * 60000, Zenvirel.frame.timer.getDelay());
		Properties_file saved = new Properties_file();
		assertEquals("7", saved.get_prop("refresh"));
		// The stored password differs from the typed one and decrypts back to it with the same
		// key.
		assertNotEquals("newpass", saved.get_prop("pass"));
		assertEquals("newpass", new DesEncrypter("koottimg").decrypt(saved.get_prop("pass")));

		Window again = open_settings();
		Ui.all(again, JTextField.class).get(0).setText("9");
		Ui.all(again, JCheckBox.class).get(0).setSelected(true);
		Ui.button(again, "Cancel").doClick();
		// Cancel discards both the refresh of 9 and the ticked checkbox, so mailenabled stays
		// false.
		assertEquals("7", new Properties_file().get_prop("refresh"));
		assertEquals("false", new Properties_file().get_prop("mailenabled"));
	}

	static String generate(String name) throws Exception {
		Thread generator = new Thread(() -> new Generate_Licence());
		generator.start();
		Window dialog = Ui.dialog_with("Customer name:");
		// Text field 1 takes the customer name and field 0 receives the generated key.
		Ui.all(dialog, JTextField.class).get(1).setText(name);
		Ui.button(dialog, "Generate key").doClick();
		String key = Ui.all(dialog, JTextField.class).get(0).getText();
		Ui.button(dialog, "Close").doClick();
		generator.join();
		return key;
	}

	@Test
	public void licence_keys_follow_the_name_and_the_licence_string() throws Exception {
		Ui.settings("licence_string", "vendor secret");
		// The same name and licence string give the same key. Changing either the name or the
		// licence string gives a different key.
		String key = generate("Ada Lovelace");
		assertEquals(key, generate("Ada Lovelace"));
		assertNotEquals(key, generate("Alan Turing"));
		Ui.settings("licence_string", "another secret");
		assertNotEquals(key, generate("Ada Lovelace"));
	}
}
