/*
 * Drives the program's mail windows against a GreenMail server running in the same JVM with SMTP
 * and IMAPS, covering the unread list, mark as read, delete, the single-message viewer, the web
 * client button and the unread count on the main window's mail button. Class setup starts the
 * server with one account and passes the web base URL and the mail switch to Ui.settings. Before
 * every test the mailboxes are purged and two text messages are delivered, so each test starts
 * from the same two unread messages. The helpers unread and connections look at the server from
 * outside the program. One is a separate IMAPS client that counts unseen messages, and the other
 * reads the Linux TCP tables, which lets tests check that a window does not leave extra IMAP
 * connections open.
 */
package zenvirel;

import static org.junit.Assert.*;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MailTest {
	/**
	 * One server for the whole class, started in start and stopped in stop, so every test shares
	 * its single account and its mailboxes, which empty_mailbox resets.
	 */
	static GreenMail mail = new GreenMail(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.IMAPS });

	@BeforeClass
	public static void start() {
		// the client's default mail session is made from the system properties, as in the program;
		// GreenMail running in the same JVM would otherwise make it first, from its own
		Session.getDefaultInstance(System.getProperties(), null);
		mail.start();
		// The login is the full address, and unread signs in with the same login and password.
		mail.setUser("zen@localhost", "zen@localhost", "mailpass");
		Ui.settings("baseurl", "http://webmail.example.org", "mailenabled", "true");
	}

	@AfterClass
	public static void stop() {
		mail.stop();
	}

	@Before
	public void empty_mailbox() throws Exception {
		// Purging first means each test sees the two messages sent next and no others, whatever an
		// earlier test added or deleted.
		mail.purgeEmailFromAllMailboxes();
		// The order of these two sends fixes message numbers: the lunch message is first in the
		// inbox and the report second, which the links and the viewer numbers in the tests rely
		// on.
		GreenMailUtil.sendTextEmailTest("zen@localhost", "ann@example.org", "Lunch", "Lunch at one?\nAnn");
		GreenMailUtil.sendTextEmailTest("zen@localhost", "bob@example.org", "Report", "The report is ready.");
	}

	/** the unread messages on the server, read with a client of its own */
	static int unread() throws Exception {
		// A fresh Properties object and Session.getInstance keep this check client apart from the
		// program's default session made in start.
		java.util.Properties props = new java.util.Properties();
		props.setProperty("mail.imaps.port", "3993");
		// The wildcard trust accepts the test server's certificate without checking it.
		props.setProperty("mail.imaps.ssl.trust", "*");
		Store store = Session.getInstance(props).getStore("imaps");
		store.connect("127.0.0.1", "zen@localhost", "mailpass");
		Folder inbox = store.getFolder("Inbox");
		// Read-only opening means this check cannot change any flags, so later assertions see the
		// same unread state.
		inbox.open(Folder.READ_ONLY);
		// A FlagTerm with false matches messages whose SEEN flag is not set.
		int count = inbox.search(new javax.mail.search.FlagTerm(new Flags(Flags.Flag.SEEN), false)).length;
		// Closing the store keeps this client's socket out of later counts made by connections.
		store.close();
		return count;
	}

	/** the connections this JVM holds open to the IMAP server */
	static long connections() throws Exception {
		// Each data row of /proc/net/tcp and /proc/net/tcp6 starts with spaces, so splitting on
		// whitespace gives an empty first field, the remote address at index 3 and the state at
		// index 4. Port 0F99 is 3993 in hex, the IMAPS port set above, and state 01 is an
		// established connection. The header row holds a column title at index 3 and never
		// matches. Such sockets are counted for every process on the host, not only this one.
		java.util.List<String> sockets = new java.util.ArrayList<String>();
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" })
			sockets.addAll(java.nio.file.Files.readAllLines(java.nio.file.Paths.get(table)));
		return sockets.stream().filter(l -> l.split("\\s+")[3].endsWith(":0F99") && l.split("\\s+")[4].equals("01")).count();
	}

	static JEditorPane list() throws Exception {
		// The window is shown on the event thread, and its HTML pane is polled until the loading
		// text is gone.
		Show_mail window = new Show_mail();
		javax.swing.SwingUtilities.invokeAndWait(() -> window.setVisible(true));
		JEditorPane pane = Ui.all(window, JEditorPane.class).get(0);
		Ui.until("the mail list", () -> !pane.getText().contains("Loading content"));
		// An empty invokeAndWait returns only after every event queued before it has run, so the
		// last update to the pane is in place before the caller reads it.
		javax.swing.SwingUtilities.invokeAndWait(() -> {});
		return pane;
	}

	@Test
	public void show_mail_lists_the_unread_messages_or_congratulates() throws Exception {
		JEditorPane pane = list();
		String text = Ui.text(pane);
		assertTrue(text.contains("From: ann@example.org") && text.contains("Subject: Lunch") && text.contains("Subject: Report"));
		// The read and delete links carry a message number, and the assertion needs links for both
		// messages.
		assertTrue(Ui.links(pane).containsAll(java.util.List.of("http://viewmail?msg=1", "http://read?msg=0", "http://delete?msg=1")));
		// The socket count taken before the list is reopened on an empty inbox must match the
		// count after, showing that listing opens no extra lingering IMAP connection.
		long open = connections();
		mail.purgeEmailFromAllMailboxes();
		assertTrue(Ui.text(list()).contains("Congratulations: You have no unread email!!"));
		assertEquals(open, connections());
	}

	@Test
	public void mark_as_read_takes_the_message_off_the_list_and_the_server_sees_it() throws Exception {
		JEditorPane pane = list();
		// Marking the lunch message read removes it from the pane and keeps the report. The server
		// then reports one unseen message to a separate client.
		Ui.click_link(pane, "http://read?msg=0");
		assertFalse(Ui.text(pane).contains("Lunch"));
		assertTrue(Ui.text(pane).contains("Report"));
		assertEquals(1, unread());
	}

	@Test
	public void delete_after_confirmation_removes_the_message() throws Exception {
		JEditorPane pane = list();
		// A modal confirmation blocks whoever clicks until it is closed, so the delete click is
		// wrapped and OK is pressed from this thread.
		Ui.later(() -> { try { Ui.click_link(pane, "http://delete?msg=1"); } catch (Exception e) { throw new RuntimeException(e); } });
		Ui.button(Ui.dialog_with("Are you sure"), "OK").doClick();
		Ui.until("the list without the report", () -> !pane.getText().contains("Report"));
		// The server held two messages, and one is left after the deletion.
		assertEquals(1, mail.getReceivedMessages().length);
	}

	@Test
	public void view_shows_plain_and_html_messages_and_deletes() throws Exception {
		// An alternative multipart with the plain part first and the HTML part second. The
		// assertions below show that the viewer picks the HTML part.
		MimeMessage html = new MimeMessage(GreenMailUtil.getSession(ServerSetupTest.SMTP));
		html.setFrom(new InternetAddress("news@example.org"));
		html.setRecipients(javax.mail.Message.RecipientType.TO, "zen@localhost");
		html.setSubject("Newsletter");
		MimeMultipart alternative = new MimeMultipart("alternative");
		MimeBodyPart plain = new MimeBodyPart();
		plain.setText("Plain version");
		MimeBodyPart rich = new MimeBodyPart();
		// The meta refresh tag must be stripped from what the viewer shows, and the newline inside
		// the bold text renders as a space, giving "Rich version".
		rich.setContent("<html><head><meta http-equiv=\"refresh\" content=\"0\"></head><body><b>Rich\nversion</b></body></html>", "text/html");
		alternative.addBodyPart(plain);
		alternative.addBodyPart(rich);
		html.setContent(alternative);
		GreenMailUtil.sendMimeMessage(html);

		// A plain-text message holding literal tag characters, which must come out as text rather
		// than markup. It is the fourth message in the inbox.
		GreenMailUtil.sendTextEmailTest("zen@localhost", "dan@example.org", "Tags", "Bold is <b>, then </b>");

		long open = connections();
		// The viewer takes the message number counted from 1, so 1 is the lunch message, 3 the
		// newsletter and 4 the tags message.
		Show_individual_mail first = new Show_individual_mail(1);
		assertTrue(Ui.text_of(first).contains("ann@example.org") && Ui.text_of(first).contains("Lunch"));
		assertTrue(Ui.text(Ui.all(first, JEditorPane.class).get(0)).contains("Lunch at one?"));
		first.dispose();
		// Disposing the viewer brings the socket count back to what it was before the viewer
		// opened.
		assertEquals(open, connections());
		assertTrue(Ui.text(Ui.all(new Show_individual_mail(4), JEditorPane.class).get(0)).contains("Bold is <b>, then </b>"));
		Show_individual_mail third = new Show_individual_mail(3);
		JEditorPane body = Ui.all(third, JEditorPane.class).get(0);
		assertTrue(Ui.text_of(third).contains("Newsletter") && Ui.text_of(third).contains("zen@localhost"));
		assertTrue(Ui.text(body).contains("Rich version") && !Ui.text(body).contains("Plain version"));
		// getText returns the pane's raw HTML, so this checks that no refresh markup survived at
		// all, not only that none is visible.
		assertFalse(body.getText().toLowerCase().contains("refresh"));
		third.setVisible(true);
		// The Delete button raises a modal confirmation, so it is clicked in a wrapped call while
		// this thread presses OK.
		Ui.later(() -> Ui.button(third, "Delete").doClick());
		Ui.button(Ui.dialog_with("Are you sure"), "OK").doClick();
		Ui.until("the deleted text", () -> body.getText().contains("Message Deleted"));
		// Four messages were on the server, and deleting the newsletter leaves three.
		assertEquals(3, mail.getReceivedMessages().length);
	}

	@Test
	public void web_client_button_opens_the_base_url() throws Exception {
		Show_mail window = new Show_mail();
		Ui.button(window, "Open e-mail web client").doClick();
		// The address handed over must equal the base URL given in start.
		assertEquals("http://webmail.example.org", Ui.opened("http://webmail"));
	}

	@Test
	public void mail_button_shows_the_unread_count_after_a_refresh() throws Exception {
		Main_window frame = new Main_window();
		// The two unread messages from setup give "Mail (2)", and a third delivered message shows
		// in the label only after refresh_panels.
		assertEquals("Mail (2)", frame.btnMail.getText());
		GreenMailUtil.sendTextEmailTest("zen@localhost", "cara@example.org", "Hello", "Hi");
		frame.refresh_panels();
		assertEquals("Mail (3)", frame.btnMail.getText());
	}

	@Test
	public void a_wrong_password_is_said_in_the_mail_window_and_closes_nothing() throws Exception {
		Main_window frame = new Main_window();
		assertEquals("Mail (2)", frame.btnMail.getText());
		// The wrong password is stored encrypted with DesEncrypter under the same key the settings
		// test decrypts with. After the refresh the button keeps its last count, and the list
		// window reports the failure.
		Ui.settings("mailenabled", "true", "pass", new DesEncrypter("koottimg").encrypt("wrong"));
		frame.refresh_panels();
		assertEquals("Mail (2)", frame.btnMail.getText());
		assertTrue(Ui.text(list()).contains("The mail could not be read: "));
		Ui.settings("baseurl", "http://webmail.example.org", "mailenabled", "true");
	}

	@Test
	public void remove_meta_keeps_everything_but_the_meta_tags() {
		// A greater-than sign inside a quoted attribute must not end the meta tag early, and the
		// one in the title text must survive, so only the meta tag is removed.
		assertEquals("<html><head><title>a > b</title></head><body>x</body>",
				Show_individual_mail.removeMeta("<html><head><meta name=\"x\" content=\"a>b\"><title>a > b</title></head><body>x</body>"));
	}
}
