/*
 * Runs a background poll that, about once a second, compares the wall-clock hour, minute and
 * second with queued NotificationMessage entries and posts a status-bar notification for the first
 * match. Entries come in through the static addMessage and leave through clearMessage or, for
 * non-repeating ones, when they fire. The list is static and shared by callers and the poll thread
 * under its own lock. onStart creates the single PushThread and onDestroy sets its exit flag;
 * checkPushStatue writes the matched text into mmessage and title, which showNotification reads
 * next, so the two run in that order on the poll thread.
 */
package com.norvavo.sg.moli;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CCNotifitionService extends Service{
	/**
	 * Static so that sg.addMessage can queue entries before or without a service instance; the
	 * poll thread reads the same list, and every access holds its lock.
	 */
	static List<NotificationMessage> mMessageList =new ArrayList<NotificationMessage>();
	static CCNotifitionService myService=null;
	static boolean bThread=false;
	/**
	 * Static so that onStart can tell across start calls whether a poll runnable already exists;
	 * onDestroy sets it back to null.
	 */
	static  PushThread mythread=null;
	/**
	 * Serves as the notify id and grows after each post, so each notification gets its own id and
	 * earlier ones stay visible; for example, three matches post ids 0, 1 and 2.
	 */
	static  int	NotificationIndex=0;
	
	/**
	 * Hand-off fields: checkPushStatue fills them on a match and showNotification reads them
	 * straight after, on the same thread.
	 */
	String mmessage="";
	String title="";
	int key=1;

	public CCNotifitionService() {
		System.out.println("CCNotifitionService.CCNotifitionService()");
	}

	public CCNotifitionService(Context context) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		myService=this;
	}
	
	@Override 
	public void onStart(Intent intent, int startId) {
		Log.v("mylog", "start service");
		// A repeated start only clears the exit flag on the existing runnable, so a running
		// service never gets a second poll thread; onDestroy ends it.
		if(mythread!=null){
			mythread.threadExit=false;
		}
		else{
			mythread=new PushThread();
			new Thread(mythread).start();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mythread!=null){
			// The loop ends after its current sleep; dropping the reference lets a later onStart
			// build a fresh runnable.
			mythread.threadExit=true;
			mythread=null;
		}
	}
	public class PushThread implements Runnable{
		/**
		 * volatile so that writes from onStart and onDestroy on the main thread are seen by the
		 * loop.
		 */
		public volatile boolean threadExit=false;
	
		public void run() {
			while(!threadExit){
				try {
					// Matching is exact to the second, so the loop depends on ticks about one
					// second apart.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The flag is checked again after the sleep so that a stop during the sleep posts
				// nothing.
				if(!threadExit && checkPushStatue()){
					showNotification();
				}
			}
		}
		
	}
	/**
	 * Scans in insertion order and returns on the first entry whose time equals now, so only one
	 * message fires per tick even when several share a time. A null entry ends the scan with
	 * false. For example, a non-repeating entry for 21:30:00 checked at 21:30:00 copies its text,
	 * is removed and gives true; a repeating one stays queued and matches again at the same time
	 * the next day.
	 */
	public boolean checkPushStatue(){
		synchronized(mMessageList){
			if(mMessageList.size()>0){
				int listSize=mMessageList.size();
				Calendar c = Calendar.getInstance();
				int hour=c.get(Calendar.HOUR_OF_DAY);
				int min=c.get(Calendar.MINUTE);
				int sec=c.get(Calendar.SECOND);
			
				for (int i = 0; i < listSize; i++) {
					NotificationMessage temp=mMessageList.get(i);
					if(temp==null){
						Log.v("mylog","null  "+i);
						return false;
					}
					if(temp.hour==hour && temp.min==min && temp.sec==sec){
						mmessage=temp.getMessage();
						title=temp.getTitle();
						if(!temp.repeat){
							// Removing at index i is fine because the method returns at once and
							// reads no later index.
							mMessageList.remove(i);
						}
					
						return true;
					}
				}

			}
			return false;
		}
	}
	
	public void showNotification() {

		Notification notification = new Notification(R.drawable.icon,   
	            mmessage, System.currentTimeMillis());   
	    notification.defaults = Notification.DEFAULT_SOUND;//铃声提醒   
	  
	    //自定义的Activity   
	    Intent mIntent = new Intent(Intent.ACTION_MAIN); 
	    mIntent.setClassName(this, "com.norvavo.sg.moli.sg");

	    mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    // NEW_TASK is needed to start an activity from a service context.
	    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

	    //PendingIntent不立即执行，根据条件执行  
	    PendingIntent intent = PendingIntent.getActivity(this, 0,   
	            mIntent, 0);   
	    
	    notification.setLatestEventInfo(this, title, mmessage,   
	            intent);   
	    notification.number=1;    
	    NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE); 
	    
	    mNotificationManager.notify(NotificationIndex, notification);   
	    NotificationIndex++;
	}
	public static void addMessage(NotificationMessage e){
		synchronized(mMessageList){
			mMessageList.add(e);
		}
	}
	public static void clearMessage(){
		synchronized(mMessageList){
			mMessageList.clear();
		}
	}
}
