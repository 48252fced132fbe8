/*
 * With the program started in Running_program's class setup, checks that the main window shows its
 * timeline, menu and news panels and that their buttons open the expected windows. It also checks
 * that the licence generator produces a key in the expected format and returns once its dialog is
 * closed.
 */
package zenvirel;

import static org.junit.Assert.*;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTextField;

import org.junit.Test;

public class StartTest extends Running_program {

	@Test
	public void main_window_shows_timeline_menu_and_facebook_panels() throws Exception {
		Main_window frame = Ui.window(Main_window.class);
		// The window found on screen is the one Zenvirel keeps in frame.
		assertSame(Zenvirel.frame, frame);
		assertTrue(frame.feed.isShowing());
		assertTrue(frame.menu_panel.isShowing());
		assertTrue(frame.facebook_panel.isShowing());
		JEditorPane timeline = Ui.all(frame.feed, JEditorPane.class).get(0);
		assertTrue(Ui.text(timeline).contains("see you at the meetup"));
		JEditorPane news = Ui.all(frame.facebook_panel, JEditorPane.class).get(0);
		// The news pane fills after the window shows, so the test waits for its link instead of
		// reading it once.
		Ui.until("the news", () -> Ui.links(news).contains("http://example.org/holidays"));
	}

	@Test
	public void menu_buttons_open_their_windows() throws Exception {
		Main_window frame = Ui.window(Main_window.class);
		// the mail button is driven against a mailbox in MailTest, the Facebook one in FacebookTest
		Class<?>[] opened = { Message.class, Timeline_table.class, tweetbot_table.class };
		String[] names = { "Tweet", "Scheduled", "Tweet bot" };
		for (int i = 0; i < names.length; i++) {
			Ui.button(frame.menu_panel, names[i]).doClick();
			Ui.window((Class<java.awt.Window>) opened[i]).dispose();
		}
		// Settings opens a modal dialog, so the click is wrapped and Cancel is pressed from this
		// thread.
		Ui.later(() -> Ui.button(frame.menu_panel, "Settings").doClick());
		Ui.button(Ui.dialog_with("Auto refresh"), "Cancel").doClick();
	}

	@Test
	public void feed_toolbar_buttons_open_their_windows() throws Exception {
		Main_window frame = Ui.window(Main_window.class);
		Class<?>[] opened = { Followers_window.class, Search.class, Show_Trends.class, Mentions.class, DirectMessages.class, Map_search.class };
		java.util.List<javax.swing.JButton> buttons = Ui.all(frame.feed, javax.swing.JButton.class);
		int found = 0;
		for (javax.swing.JButton b : buttons) {
			// Buttons without an icon and the refresh button are skipped, and exactly six others
			// must remain, one for each window listed above.
			if (b.getIcon() == null || b.getIcon().toString().contains("refresh"))
				continue;
			b.doClick();
			found++;
		}
		for (Class<?> c : opened)
			assertNotNull(Ui.window((Class<java.awt.Window>) c));
		assertEquals(6, found);
	}

	@Test
	public void licence_generator_fills_a_key_for_a_typed_name() throws Exception {
		Thread generator = new Thread(() -> new Generate_Licence());
		generator.start();
		JDialog dialog = (JDialog) Ui.dialog_with("Customer name:");
		JTextField name = Ui.all(dialog, JTextField.class).get(1);
		JTextField key = Ui.all(dialog, JTextField.class).get(0);
		name.setText("Ada Lovelace");
		Ui.button(dialog, "Generate key").doClick();
		// The key is four groups of four uppercase hex digits joined by hyphens, for example
		// 0A1B-2C3D-4E5F-6789.
		assertTrue(key.getText().matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"));
		Ui.button(dialog, "Close").doClick();
		// The generator thread must end within five seconds of Close.
		generator.join(5000);
		assertFalse(generator.isAlive());
	}
}
