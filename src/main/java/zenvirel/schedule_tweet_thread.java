package zenvirel;

import java.sql.ResultSet;

/**
 * Waits until a scheduled tweet is due, then sends it if its row is still there and still
 * Scheduled.
 */
public class schedule_tweet_thread implements Runnable {
	long wait_ms;
	int id;

	public schedule_tweet_thread(long wait_ms, int id) {
		this.wait_ms = wait_ms;
		this.id = id;
	}

	public void run() {
		try {
			Thread.sleep(wait_ms);
			ResultSet row = Database.selectRow("scheduletweets", Integer.toString(id));
			if (row.next() && row.getString(8).equals("Scheduled")) {
				Zenvirel.send_tweet(row.getString(2));
				Database.edit_field("scheduletweets", Integer.toString(id), "status", "Sent");
			}
			row.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Send_scheduled_tweets.remove_id_from_list(id);
	}
}
