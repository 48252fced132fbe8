/*
 * Shows the names returned by new Zenvirel().followers() in a list. A thread started from the
 * constructor fetches them and puts them into the JList on the event thread. Selecting an entry
 * opens a Follower dialog for that name.
 */
package zenvirel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import twitter4j.TwitterException;

public class Followers_window  extends JFrame{
	
	/**
	 * Shared by the fetch, which fills it, and the selection listener, which reads it.
	 */
	final JList friends_list = new JList();
	
	private JPanel followers_panel;
	
	public Followers_window() {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Followers_window.class.getResource("/zenvirel/bird_16_blue.png")));
		// Excludes this window from application-modal blocking, so it stays usable while a modal
		// dialog such as the licence dialog is open.
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		followers_panel = new JPanel();
		followers_panel.setBackground(Color.BLACK);
		followers_panel.setForeground(new Color(255, 165, 0));
		setBounds(400, 150, 314, 332);
		setContentPane(followers_panel);
		followers_panel.setLayout(null);
		
		JLabel lblFriends = new JLabel("Friends:");
		lblFriends.setForeground(new Color(255, 250, 250));
		lblFriends.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblFriends.setBounds(11, 7, 92, 20);
		followers_panel.add(lblFriends);
		
		followers_panel.setSize(250, 50);
		followers_panel.setPreferredSize(new Dimension(187, 358));
		followers_panel.setMinimumSize(new Dimension(250, 50));
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 36, 275, 248);
		followers_panel.add(scrollPane);
			
				//begin thread to fetch friends list when the window opens
				final Thread fetch_thread = new Thread(
						new Runnable() {
							public void run() {
								try {
									update_followers();
									System.out.println("updating list");	
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
					);
					// The thread can start before the list is put in the scroll pane because
					// setListData only runs later, on the event thread.
					fetch_thread.start();
				
		scrollPane.setViewportView(friends_list);
		//selection listener to generate window with user feed
		friends_list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the interim events fired while a selection is still changing, so one
				// Follower opens per settled selection.
				if (e.getValueIsAdjusting() == false) {
					StringBuffer user_name = new StringBuffer();

					int idx = friends_list.getSelectedIndex(); // returns -1 if no
															// selection
					if (idx != -1) {
						// send username to new window
						user_name.append(friends_list.getSelectedValue());
						Follower follower;
						try {
							// Selecting the entry that is already selected fires no change event,
							// so reopening a closed dialog for the same user takes picking another
							// entry first.
							follower = new Follower(user_name);							
							follower.setVisible(true);
						} catch (TwitterException e1) {
							e1.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
					} else {
						System.out.println("nothing selected");
					}
				}
			}
		});

			
	}
 
	/**
	 * TwitterException and IOException are caught and printed here, and the list then stays empty.
	 * Other exceptions reach the catch in the fetch thread.
	 */
	public void update_followers() throws Exception {
		
		try {
			final String[] followers = new Zenvirel().followers();
			// the list is changed on the event thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					friends_list.setListData(followers);
				}
			});
		} catch (TwitterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	}//class
