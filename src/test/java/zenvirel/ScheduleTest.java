/*
 * Tests the scheduled-tweet and tweet-bot windows, the schedule database and the background sender
 * Send_scheduled_tweets. Class setup calls Ui.start_stand_in and Ui.settings, then opens or
 * creates the database. The helpers read the schedule table directly, tweeted reads what was
 * actually posted through a twitter4j client, and insert writes rows as another program would.
 * Each test deletes the rows it made, and the sender tests stop the sender's threads with
 * kill_start_scheduled_tweet_threads before cleanup, because the database is shared across tests.
 */
package zenvirel;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import twitter4j.Paging;
import twitter4j.Status;

public class ScheduleTest {

	@BeforeClass
	public static void start() throws Exception {
		Ui.start_stand_in();
		Ui.settings();
		new Database().open_or_create_db();
	}

	@AfterClass
	public static void stop() throws Exception {
		Ui.stop_stand_in();
	}

	/**
	 * Scans every row and keeps the status, column 8, of the last row whose text in column 2
	 * matches. null means no such row, which the delete checks use.
	 */
	static String status_of(String tweet) throws Exception {
		ResultSet rows = new Database().selectAll();
		String status = null;
		while (rows.next())
			if (rows.getString(2).equals(tweet))
				status = rows.getString(8);
		return status;
	}

	/**
	 * Returns the id in column 1 of the first row whose text matches, or -1 when there is none.
	 */
	static int id_of(String tweet) throws Exception {
		ResultSet rows = new Database().selectAll();
		while (rows.next())
			if (rows.getString(2).equals(tweet))
				return rows.getInt(1);
		return -1;
	}

	/**
	 * Reads up to 100 of zenuser's own posts as the zen account, one text per line, so callers can
	 * test for a text followed by a newline.
	 */
	static String tweeted() throws Exception {
		StringBuilder texts = new StringBuilder();
		for (Status s : TwitterTest.as("zen").getUserTimeline("zenuser", new Paging(1, 100)))
			texts.append(s.getText()).append('\n');
		return texts.toString();
	}

	/** fills the fields message, day, month, year, hour, minute (in the order they are shown) and releases a key in each */
	static void type(java.awt.Container dialog, String... values) {
		List<JTextField> fields = Ui.all(dialog, JTextField.class);
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
			fields.get(i).dispatchEvent(new KeyEvent(fields.get(i), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
		}
	}

	static void insert(String tweet, Calendar when) {
		// Hour comes from the 24-hour clock and month is 0-based in Calendar, so 1 is added: a
		// time in March is stored as month 3. All parts are stored as strings with status
		// Scheduled.
		new Database().insert(tweet, "" + when.get(Calendar.HOUR_OF_DAY), "" + when.get(Calendar.MINUTE), "" + when.get(Calendar.DAY_OF_MONTH),
				"" + (when.get(Calendar.MONTH) + 1), "" + when.get(Calendar.YEAR), "Scheduled");
	}

	static Calendar minutes_from_now(int minutes) {
		Calendar when = Calendar.getInstance();
		when.add(Calendar.MINUTE, minutes);
		return when;
	}

	@Test
	public void scheduled_tweets_are_added_refused_edited_deleted_and_refreshed() throws Exception {
		Timeline_table table = new Timeline_table();
		Ui.button(table, "Add new").doClick();
		AddMessageSchedule add = Ui.window(AddMessageSchedule.class);
		// Hour 25 is out of range, so Save reports the hour and the dialog stays open.
		type(add, "Happy new year", "1", "1", "2030", "25", "0");
		Ui.button(add, "Save").doClick();
		assertTrue(Ui.text_of(add).contains("Please retype Hour!"));
		// A year of 2011 is refused on Save with the year message.
		type(add, "Happy new year", "1", "1", "2011", "0", "0");
		Ui.button(add, "Save").doClick();
		assertTrue(Ui.text_of(add).contains("Please retype Year!"));
		// A message of 141 characters, one more than 140, is refused, and the error states its
		// length.
		type(add, "x".repeat(141), "1", "1", "2030", "0", "0");
		Ui.button(add, "Save").doClick();
		assertTrue(Ui.text_of(add).contains("Please retype Message (too long=141)"));
		// A valid entry closes the dialog and appends a Scheduled row at the end of the table.
		type(add, "Happy new year", "1", "1", "2030", "0", "0");
		Ui.button(add, "Save").doClick();
		assertFalse(add.isShowing());
		JTable rows = Ui.all(table, JTable.class).get(0);
		int row = rows.getRowCount() - 1;
		assertEquals("Happy new year", rows.getValueAt(row, 0));
		assertEquals("Scheduled", rows.getValueAt(row, 1));

		// Selecting a row opens the edit dialog filled from it. Text field 3 is the year, in the
		// order message, day, month, year, hour, minute.
		rows.setRowSelectionInterval(row, row);
		AddMessageSchedule edit = Ui.window(AddMessageSchedule.class);
		assertEquals("2030", Ui.all(edit, JTextField.class).get(3).getText());
		// Only the first four fields are retyped, so hour and minute keep 0.
		type(edit, "Happy new year 2031", "1", "1", "2031");
		Ui.button(edit, "Save").doClick();
		assertEquals("Happy new year 2031", rows.getValueAt(rows.getRowCount() - 1, 0));

		rows.setRowSelectionInterval(rows.getRowCount() - 1, rows.getRowCount() - 1);
		Ui.button(Ui.window(AddMessageSchedule.class), "Delete").doClick();
		// Delete in the edit dialog removes the row from the database as well as from the table.
		assertNull(status_of("Happy new year 2031"));

		// The row is written to the database behind the table's back, 600 minutes ahead so the
		// sender does not act on it, and it appears only after Refresh.
		insert("Added elsewhere", minutes_from_now(600));
		Ui.button(table, "Refresh").doClick();
		assertEquals("Added elsewhere", rows.getValueAt(rows.getRowCount() - 1, 0));
		new Database().delete("scheduletweets", "" + id_of("Added elsewhere"));
	}

	@Test
	public void date_and_time_fields_say_which_is_invalid() throws Exception {
		AddMessageSchedule add = new AddMessageSchedule(new Timeline_table());
		add.setVisible(true);
		// Each case fills the fields up to the bad one and leaves the earlier ones valid: day 32,
		// month 13, year 2061, hour 24 and minute 60. The following check shows 31 December 2060
		// at 23:59 accepted, so 2060 is inside the year range and 2061 outside.
		String[][] cases = { { "", "32" }, { "", "31", "13" }, { "", "31", "12", "2061" }, { "", "31", "12", "2011", "24" },
				{ "", "31", "12", "2060", "23", "60" } };
		String[] errors = { "Day is invalid!", "Month is invalid!", "Year is invalid!", "Hour is invalid!", "Minute is invalid!" };
		for (int i = 0; i < cases.length; i++) {
			type(add, cases[i]);
			assertTrue(errors[i], Ui.text_of(add).contains(errors[i]));
		}
		type(add, "", "31", "12", "2060", "23", "59");
		assertFalse(Ui.text_of(add).contains("invalid"));
		// An hour with a leading space passes the key checks but is refused on Save. The dialog
		// stays open and no row is written.
		type(add, "Flight check-in", "18", "12", "2030", " 9", "30");
		Ui.button(add, "Save").doClick();
		assertTrue(Ui.text_of(add).contains("Please retype Hour!"));
		assertTrue(add.isShowing());
		assertNull(status_of("Flight check-in"));
	}

	@Test
	public void due_and_missed_tweets_are_sent_and_marked_but_deleted_ones_are_not() throws Exception {
		Calendar yesterday = minutes_from_now(-24 * 60);
		insert("Due in a minute", minutes_from_now(1));
		insert("Missed yesterday", yesterday);
		insert("Deleted before its time", minutes_from_now(1));
		// Creating the sender starts its work, and thread_tweet_ids_list records the ids of rows
		// it has picked up.
		new Send_scheduled_tweets();
		int deleted = id_of("Deleted before its time");
		// The row is deleted only after the sender has picked it up, so this shows that a row
		// removed while its thread waits is never posted.
		Ui.until("the row picked up", () -> Send_scheduled_tweets.thread_tweet_ids_list.contains(deleted));
		new Database().delete("scheduletweets", "" + deleted);
		// Polls for up to 100 seconds, long enough for the tweet due in one minute.
		for (int i = 0; i < 100 && !"Sent".equals(status_of("Due in a minute")); i++)
			Thread.sleep(1000);
		assertEquals("Sent", status_of("Due in a minute"));
		// The row due a day ago is sent as well, not skipped.
		assertEquals("Sent", status_of("Missed yesterday"));
		Thread.sleep(1000);
		assertTrue(tweeted().contains("Due in a minute\n") && tweeted().contains("Missed yesterday\n"));
		assertFalse(tweeted().contains("Deleted before its time"));
		// Threads are stopped before the rows are deleted, so none fires into the next test.
		Send_scheduled_tweets.kill_start_scheduled_tweet_threads();
		for (String tweet : new String[] { "Due in a minute", "Missed yesterday" })
			new Database().delete("scheduletweets", "" + id_of(tweet));
	}

	@Test
	public void waiting_tweet_threads_are_counted_and_killed_unsent() throws Exception {
		// Two minutes ahead, so its thread is still waiting when it is killed.
		insert("Killed before its time", minutes_from_now(2));
		new Send_scheduled_tweets();
		int killed = id_of("Killed before its time");
		Ui.until("the row picked up", () -> Send_scheduled_tweets.thread_tweet_ids_list.contains(killed));
		// Exactly one sender thread is alive, the one for this row.
		assertEquals(1, Send_scheduled_tweets.no_of_alive_threads());
		Send_scheduled_tweets.kill_all_scheduled_tweet_threads();
		Ui.until("the thread killed", () -> Send_scheduled_tweets.no_of_alive_threads() == 0);
		Send_scheduled_tweets.kill_start_scheduled_tweet_threads();
		// A killed thread leaves its row Scheduled and unsent.
		assertEquals("Scheduled", status_of("Killed before its time"));
		new Database().delete("scheduletweets", "" + killed);
	}

	@Test
	public void missed_tweets_are_left_alone_when_the_setting_is_off() throws Exception {
		// With SendScheduledTweets set to false, a row missed an hour ago must stay Scheduled.
		Ui.settings("SendScheduledTweets", "false");
		insert("Missed and left alone", minutes_from_now(-60));
		new Send_scheduled_tweets();
		// Thirteen seconds gives the sender time to act on the missed row before the check.
		Thread.sleep(13000);
		Send_scheduled_tweets.kill_start_scheduled_tweet_threads();
		assertEquals("Scheduled", status_of("Missed and left alone"));
		assertFalse(tweeted().contains("Missed and left alone"));
		new Database().delete("scheduletweets", "" + id_of("Missed and left alone"));
		// Ui.settings is called with no pairs, as in class setup, so the false value is not left
		// for later tests.
		Ui.settings();
	}

	@Test
	public void tweet_bot_rules_are_added_refused_edited_and_deleted() throws Exception {
		tweetbot_table table = new tweetbot_table();
		Ui.button(table, "Add new").doClick();
		AddTweetBot add = Ui.window(AddTweetBot.class);
		List<JTextField> fields = Ui.all(add, JTextField.class);
		// Text field 1 takes the hashtag the rule reacts to and field 0 the reply message, which
		// has the same 141-character limit.
		fields.get(1).setText("#zenvirel");
		fields.get(0).setText("y".repeat(141));
		Ui.button(add, "Save").doClick();
		assertTrue(Ui.text_of(add).contains("Please retype Message (too long=141)"));
		fields.get(0).setText("Thanks for trying Zenvirel!");
		Ui.button(add, "Save").doClick();
		JTable rows = Ui.all(table, JTable.class).get(0);
		// The table's columns are hashtag, message and status, and the new rule is its first row.
		assertEquals("[#zenvirel, Thanks for trying Zenvirel!, Scheduled]",
				List.of(rows.getValueAt(0, 0), rows.getValueAt(0, 1), rows.getValueAt(0, 2)).toString());

		rows.setRowSelectionInterval(0, 0);
		AddTweetBot edit = Ui.window(AddTweetBot.class);
		assertEquals("#zenvirel", Ui.all(edit, JTextField.class).get(1).getText());
		Ui.all(edit, JTextField.class).get(0).setText("Thank you!");
		Ui.button(edit, "Save").doClick();
		assertEquals("Thank you!", rows.getValueAt(0, 1));

		rows.setRowSelectionInterval(0, 0);
		Ui.button(Ui.window(AddTweetBot.class), "Delete").doClick();
		// Deleting the only rule leaves the table empty, so this test expects no rules before it
		// starts.
		assertEquals(0, rows.getRowCount());
	}
}
