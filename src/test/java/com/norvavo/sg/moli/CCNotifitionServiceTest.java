/*
 * Robolectric tests for CCNotifitionService: its static message queue, the time match in
 * checkPushStatue, the posting in showNotification, and one run from start to stop through sg.
 * Each test starts from an empty queue because the @Before clears it. The end-to-end test must
 * stop the static mythread poll thread and join it, because a live poll thread would keep scanning
 * the queue that later tests fill. Tests that match on the current wall-clock second go through
 * queueNowAndCheck, which retries whenever the second changes during a check.
 */
package com.norvavo.sg.moli;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CCNotifitionServiceTest {
	private CCNotifitionService service;

	@Before
	public void createService() {
		// The queue is static and outlives each service instance, so without this the entries left
		// by an earlier test would be scanned here.
		CCNotifitionService.clearMessage();
		service = Robolectric.buildService(CCNotifitionService.class).create().get();
	}

	/** The job: queued and started through sg, posted by the poll thread, dropped when sg stops the service. */
	@Test
	public void pollThreadPostsTheQueuedMessageUntilStopped() throws Exception {
		sg game = Robolectric.buildActivity(sg.class).setup().get();
		Calendar at = Calendar.getInstance();
		for (int i = 0; i < 5; i++) {
			// Five seconds in a row, so that a tick that lands late cannot miss them all.
			at.add(SECOND, 1);
			sg.addMessage(false, at.get(HOUR_OF_DAY), at.get(MINUTE), at.get(SECOND), "Energy is full", "Come back");
		}
		sg.startService();
		// Robolectric records started services but does not run them, so the recorded intent is
		// replayed into a new service controller.
		Intent started = shadowOf(game).getNextStartedService();
		assertEquals(CCNotifitionService.class.getName(), started.getComponent().getClassName());
		ServiceController<CCNotifitionService> controller =
				Robolectric.buildService(CCNotifitionService.class, started).create().startCommand(0, 1);
		// mythread is read right after the first startCommand, so the test relies on that call
		// having set it.
		CCNotifitionService.PushThread thread = CCNotifitionService.mythread;
		assertNotNull(thread);
		NotificationManager manager =
				(NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits at most 8 seconds in 50 ms steps; the queued times run from now+1 s to now+5 s, so
		// a match comes due well inside that bound.
		for (long end = System.currentTimeMillis() + 8000; shadowOf(manager).size() == 0
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertTrue(shadowOf(manager).size() > 0);

		// Setting threadExit and then sending a second start command checks that the live thread
		// is reused: the same object stays in mythread and its threadExit flag is cleared again.
		thread.threadExit = true;
		controller.startCommand(0, 2);
		assertSame(thread, CCNotifitionService.mythread);
		assertFalse(thread.threadExit);
		stopPollThread();

		sg.stopService();
		assertEquals(CCNotifitionService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
		// Entries further ahead have not come due when the poll thread is stopped, so an empty
		// queue here shows the stop dropped them.
		assertTrue(CCNotifitionService.mMessageList.isEmpty());
	}

	/** Ends the poll thread and waits for it, so that no other test shares the queue with it. */
	private static void stopPollThread() throws InterruptedException {
		// threadExit asks the loop to end, and nulling the static reference leaves no thread for a
		// later test to reuse.
		CCNotifitionService.mythread.threadExit = true;
		CCNotifitionService.mythread = null;
		// Finds any thread with a frame of a class ending in $PushThread and joins it, so this
		// returns only after that loop has exited.
		for (Map.Entry<Thread, StackTraceElement[]> running : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : running.getValue()) {
				if (frame.getClassName().endsWith("$PushThread")) {
					running.getKey().join();
				}
			}
		}
	}

	@Test
	public void firesAnEntryAtTheCurrentTimeAndKeepsItOnlyWhenItRepeats() {
		// Each call clears the queue first, so only its own entry is seen: a non-repeating match
		// sets title and mmessage and empties the queue, while a repeating match stays as the
		// single entry.
		assertTrue(queueNowAndCheck(false, false));
		assertEquals("Come back", service.title);
		assertEquals("Energy is full", service.mmessage);
		assertTrue(CCNotifitionService.mMessageList.isEmpty());
		assertTrue(queueNowAndCheck(false, true));
		assertEquals(1, CCNotifitionService.mMessageList.size());
	}

	@Test
	public void firesNoEntryAtAnotherTimeOrBehindANullEntry() {
		Calendar now = Calendar.getInstance();
		// (hour + 1) % 24 puts the entry an hour away and wraps 23 to 0, so at 23:10:05 the entry
		// is 0:10:05 and cannot match.
		sg.addMessage(false, (now.get(HOUR_OF_DAY) + 1) % 24, now.get(MINUTE), now.get(SECOND), "Energy is full", "Come back");
		assertFalse(service.checkPushStatue());
		// A null entry ahead of a matching one makes the check report false, and both entries stay
		// queued, as the next line counts.
		assertFalse(queueNowAndCheck(true, false));
		assertEquals(2, CCNotifitionService.mMessageList.size());
	}

	/** Queues an entry at the current second, behind a null one if asked, and checks; again if the second turned over. */
	private boolean queueNowAndCheck(boolean nullFirst, boolean repeat) {
		// Retries when the clock's second changed between queueing and checking, so the result
		// always belongs to the one second the entry was made for.
		while (true) {
			CCNotifitionService.clearMessage();
			if (nullFirst) {
				CCNotifitionService.addMessage(null);
			}
			Calendar now = Calendar.getInstance();
			sg.addMessage(repeat, now.get(HOUR_OF_DAY), now.get(MINUTE), now.get(SECOND), "Energy is full", "Come back");
			boolean fired = service.checkPushStatue();
			if (Calendar.getInstance().get(SECOND) == now.get(SECOND)) {
				return fired;
			}
		}
	}

	/** Game code queues and clears while the poll thread scans the same list. */
	@Test
	public void scansWhileGameCodeQueuesAndClears() throws Exception {
		NotificationMessage never = new NotificationMessage();
		// Hour 24 never equals a Calendar HOUR_OF_DAY, which runs 0 to 23, so this entry cannot
		// fire and every check below must stay false.
		never.setTime(24, 0, 0);
		// Adds five copies of the same object and then clears, over and over, while the test
		// thread checks; the test passes only if those scans neither throw nor fire.
		Thread game = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (int i = 0; i < 5; i++) {
					CCNotifitionService.addMessage(never);
				}
				CCNotifitionService.clearMessage();
			}
		});
		game.start();
		try {
			// Checks repeatedly for one second; the finally interrupts and joins the other thread,
			// so it stops touching the queue even when an assertion fails.
			for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
				assertFalse(service.checkPushStatue());
			}
		} finally {
			game.interrupt();
			game.join();
		}
	}

	@Test
	public void postsANewNotificationThatOpensTheGame() {
		service.title = "Come back";
		service.mmessage = "Energy is full";
		// Called twice to show that each call posts a separate notification rather than replacing
		// the first one, as the count of 2 asserts.
		service.showNotification();
		service.showNotification();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(2, posted.size());
		Notification notification = posted.get(0);
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent is a PendingIntent; the Intent saved in it must name sg and resolve
		// to an activity the package declares.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(sg.class.getName(), open.getComponent().getClassName());
		assertNotNull(service.getPackageManager().resolveActivity(open, 0));
	}
}
