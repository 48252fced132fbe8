package zenvirel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Send_scheduled_tweets {
	Database tweetdb;
	int id;
	Thread t1;
	static int max_threads=50;
	static int check_for_new_records_time=30000;
	static Thread[] multiThread = new Thread[max_threads];
	static Thread check_thread;
	static ArrayList<Integer> thread_tweet_ids_list =new ArrayList<Integer>();
	
	public Send_scheduled_tweets() throws SQLException {
		
		System.out.println("gooooooooing!!!");
		check_thread=new Thread( new Runnable(){

			public void run() {

				long send_time = 0 ;
				Thread tthread=new Thread();
				Properties_file f= new Properties_file();
				String send_missed=f.get_prop("SendScheduledTweets");
				tweetdb=new Database();
				tweetdb.createConnection();
				Calendar calendarTime = new GregorianCalendar();
				
				
				System.out.println("thread is gooooooooing!!!");
				thread_tweet_ids_list.add(9999);
				
				while (!Thread.currentThread().isInterrupted()) {
					ResultSet results=tweetdb.selectAll();
					try {
						while(results.next() && thread_tweet_ids_list.size() < max_threads) {

							id=results.getInt(1);
							String sent_status=results.getString(8);
				
							//check if we still need to sent this message. if it's not in the list then yes we do. 
							if (!thread_tweet_ids_list.contains(id))
							{
								
								System.out.println("current message is not in the list");
								
								//get the time and date it needs to be sent out.
								int timeHH=Integer.parseInt(results.getString(3));
								int timeMM=Integer.parseInt(results.getString(4));
								int dateDD=Integer.parseInt(results.getString(5));
								int dateMM=Integer.parseInt(results.getString(6));
								dateMM--; //calendar months start at 0 so take away a month
								int dateYYYY=Integer.parseInt(results.getString(7));
								
								calendarTime.set(dateYYYY,dateMM,dateDD,timeHH,timeMM);
								send_time = calendarTime.getTimeInMillis();
								long current_time=System.currentTimeMillis();

								//launch thread if need be
									
									if (send_time > current_time)
									{
										//how long to wait for the thread
										long wait_time=send_time - current_time;
									
										tthread=new Thread(new schedule_tweet_thread(wait_time,id));
										tthread.start();
										keep_thread(tthread);
										thread_tweet_ids_list.add(id);
									}else if ((send_missed.equals("true")) && (send_time < current_time && sent_status.equals("Scheduled"))) 
									{
										//send any messages that we have missed and are still on the database as 'scheduled'
										tthread=new Thread(new schedule_tweet_thread(10000L, id));
										tthread.start();
										keep_thread(tthread);
									}	
							}else {System.out.println("Message is already in the list");}
				
							
							
						}
					}catch (SQLException e) {
						e.printStackTrace();
					}
					
					try {
						Thread.sleep(check_for_new_records_time);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				
					
					
				}
				
				
				
			}});check_thread.start();
		

	
	}
	
	public static void remove_id_from_list(int id){
		try {
			for (int i=0;i<max_threads;i++){
				if (thread_tweet_ids_list.get(i) == id) {thread_tweet_ids_list.remove(i);}
			}
		}catch (Exception e) {}
		
	}
	static void kill_start_scheduled_tweet_threads(){
		try 
		{
			if (check_thread.isAlive()) {check_thread.interrupt();}		
		}catch  (Exception e) {}
	}
	//keeps a started tweet thread in a free place of multiThread, where it is counted and killed
	static void keep_thread(Thread thread){
		for (int i=0;i<max_threads;i++){
			if (!is_thread_alive(i)) {multiThread[i]=thread; return;}
		}
	}
	static boolean is_thread_alive(int i){
		try {
			if (multiThread[i].isAlive()){return true;}
			else {return false;}
		}catch (Exception e) {return false;}
	}
	static int no_of_alive_threads(){
		int num_alive=0;
		for (int i=0;i<max_threads;i++){
			if (is_thread_alive(i)) {num_alive=num_alive+1;}
		}
		return num_alive;
		
	}
	static void kill_all_scheduled_tweet_threads(){
		int i=0;
		for(i=0;i<max_threads+1;i++)
		{	try{
				if (multiThread[i].isAlive())
				{
					System.out.println("killing thread no=" + i);
					multiThread[i].interrupt();
				}
			}catch (Exception e) {}
			
			
		}
	}
	
}
