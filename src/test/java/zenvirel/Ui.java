package zenvirel;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Test helpers: the stand-in server, the settings file, and finding and driving the windows.
 */
class Ui {
	static Process stand_in;

	static void start_stand_in() throws Exception {
		stand_in = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandIn.java").redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(stand_in.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("stand-in ready"))
			System.out.println(line);
		if (line == null)
			fail("the stand-in did not start");
		new Thread(() -> out.lines().forEach(System.out::println)).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stand_in::destroy));
	}

	static void stop_stand_in() throws Exception {
		stand_in.destroy();
		stand_in.waitFor();
	}

	/** the settings file of the seed's accounts, with these keys changed */
	static void settings(String... key_values) {
		new File(Show_mail.macfilepath).getParentFile().mkdirs();
		new File(Show_mail.macfilepath).delete();
		Properties_file f = new Properties_file();
		String[] account = { "SavedAccessToken", "tw-token-zen", "SavedAccessTokenSecret", "tw-secret-zen", "facebooktoken", "fb-token-zen",
				"facebookid", "zenvirel-app", "facebooksecret", "app-secret", "feedlength", "3", "host", "127.0.0.1", "user", "zen@localhost",
				"pass", new DesEncrypter("koottimg").encrypt("mailpass") };
		for (String[] kv : new String[][] { account, key_values })
			for (int i = 0; i < kv.length; i += 2)
				f.set_prop(kv[i], kv[i + 1]);
		f.write_file();
	}

	static void until(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	static AbstractButton button(Component root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** the newest showing window of that class, waited for */
	static <T extends Window> T window(Class<T> type) throws Exception {
		List<T> found = new ArrayList<T>();
		until("a " + type.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					found.add(0, type.cast(w));
			return !found.isEmpty();
		});
		return found.get(0);
	}

	/** the showing dialog whose text contains these words, waited for */
	static Window dialog_with(String words) throws Exception {
		List<Window> found = new ArrayList<Window>();
		until("a dialog with " + words, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && text_of(w).contains(words))
					found.add(0, w);
			return !found.isEmpty();
		});
		return found.get(0);
	}

	static String text_of(Component root) {
		StringBuilder text = new StringBuilder();
		for (Component c : all(root, Component.class)) {
			if (c instanceof javax.swing.JLabel)
				text.append(((javax.swing.JLabel) c).getText()).append('\n');
			if (c instanceof javax.swing.text.JTextComponent && !(c instanceof JEditorPane))
				text.append(((javax.swing.text.JTextComponent) c).getText()).append('\n');
		}
		return text.toString();
	}

	static void later(Runnable action) {
		SwingUtilities.invokeLater(action);
	}

	static String text(JEditorPane pane) throws Exception {
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	static List<String> links(JEditorPane pane) {
		List<String> hrefs = new ArrayList<String>();
		if (pane.getDocument() instanceof HTMLDocument)
			for (HTMLDocument.Iterator it = ((HTMLDocument) pane.getDocument()).getIterator(HTML.Tag.A); it.isValid(); it.next())
				hrefs.add((String) it.getAttributes().getAttribute(HTML.Attribute.HREF));
		return hrefs;
	}

	/** clicks the first link of the pane that starts with prefix */
	static void click_link(JEditorPane pane, String prefix) throws Exception {
		for (String href : links(pane))
			if (href.startsWith(prefix)) {
				pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new URL(href), href));
				return;
			}
		fail("no link " + prefix + " in " + links(pane));
	}

	/** the page, as the user's browser would fetch it */
	static String browse(String url) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** the last URL opened in the browser, waited for until it starts with prefix */
	static String opened(String prefix) throws Exception {
		File log = new File(System.getenv("BROWSER_LOG"));
		String[] last = { "" };
		until("the browser to open " + prefix, () -> {
			try {
				List<String> lines = log.exists() ? Files.readAllLines(log.toPath()) : List.of();
				last[0] = lines.isEmpty() ? "" : lines.get(lines.size() - 1);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			return last[0].startsWith(prefix);
		});
		return last[0];
	}
}
