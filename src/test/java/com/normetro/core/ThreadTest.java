/*
 * Tests the core Thread wrapper. Thread.create starts a new Java thread and returns only after the
 * listener's threadBegin has run there. invokeSync and invokeAsync then run calls on that thread,
 * found by method name and parameter types. Timers report back through timerEvent, and quit leads
 * to threadQuit and then threadEnd. Each test builds its own Thread and Listener, and the test
 * thread reads the listener's fields, so they are volatile, atomic or latches.
 */
package com.normetro.core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest {
	/**
	 * Records which Java thread threadBegin ran on, counts threadQuit and timer calls, and opens
	 * latches when the thread ends and after the second timer event; the anonymous subclasses
	 * below override one callback each.
	 */
	public static class Listener implements ThreadListener, TimerListener {
		/**
		 * Volatile because it is written on the managed thread and read by the test thread as soon
		 * as create returns.
		 */
		volatile java.lang.Thread begunOn;
		final CountDownLatch ended = new CountDownLatch(1);
		final AtomicInteger quits = new AtomicInteger();
		final AtomicInteger fired = new AtomicInteger();
		/**
		 * The one-shot timer uses one of the two counts, so the await after the periodic timer is
		 * made returns after that timer's first fire.
		 */
		final CountDownLatch firedTwice = new CountDownLatch(2);

		public void threadBegin(Thread thread) { begunOn = java.lang.Thread.currentThread(); }
		/**
		 * Counted so the tests can check how often it runs: once after quit in the first test,
		 * never when threadBegin fails.
		 */
		public boolean threadQuit(Thread thread) { quits.incrementAndGet(); return true; }
		public void threadEnd(Thread thread) { ended.countDown(); }
		public void timerEvent(Timer timer) { fired.incrementAndGet(); firedTwice.countDown(); }
		/**
		 * Compares the name of the calling thread with the one threadBegin ran on, so where("x")
		 * gives "xtrue" only when it runs on the managed thread.
		 */
		public String where(String s) { return s + java.lang.Thread.currentThread().getName().equals(begunOn.getName()); }
	}

	@Test
	public void threadRunsItsListenerTimersAndMessagesUntilQuit() throws Exception {
		Listener l = new Listener();
		Thread t = Thread.create(l, "test");
		assertNotNull("create returns after threadBegin", l.begunOn);
		assertNotSame(java.lang.Thread.currentThread(), l.begunOn);

		assertEquals("xtrue", t.invokeSync(l, "where", new Class<?>[] { String.class }, new Object[] { "x" }));
		// No public method named nothing exists; the test expects null back rather than an
		// exception.
		assertNull("a missing method gives null", t.invokeSync(l, "nothing", new Class<?>[0], new Object[0]));
		CountDownLatch ran = new CountDownLatch(1);
		// invokeAsync returns without waiting, so only the latch await shows that the queued call
		// ran.
		t.invokeAsync(ran, "countDown", new Class<?>[0], new Object[0]);
		assertTrue(ran.await(2, TimeUnit.SECONDS));

		// The timer is created through invokeSync, so newTimer and the Timer constructor run on
		// the managed thread.
		Timer once = (Timer) t.invokeSync(this, "newTimer", new Class<?>[] { Thread.class, Listener.class, boolean.class },
				new Object[] { t, l, false });
		// The sleep gives the one-shot timer time to fire, and the checks then expect exactly one
		// fire and the timer no longer set.
		java.lang.Thread.sleep(300);
		assertEquals(1, l.fired.get());
		assertFalse(once.isSet());

		Timer periodic = (Timer) t.invokeSync(this, "newTimer", new Class<?>[] { Thread.class, Listener.class, boolean.class },
				new Object[] { t, l, true });
		assertTrue(l.firedTwice.await(2, TimeUnit.SECONDS));
		// Once reset has returned, the fire count taken next must stay the same for 200 ms.
		t.invokeSync(periodic, "reset", new Class<?>[0], new Object[0]);
		int n = l.fired.get();
		java.lang.Thread.sleep(200);
		assertEquals("reset stops a periodic timer", n, l.fired.get());

		t.quit();
		assertTrue(l.ended.await(2, TimeUnit.SECONDS));
		assertEquals(1, l.quits.get());
		// After threadEnd the thread must refuse new calls with IOException instead of queuing
		// them.
		try {
			t.invokeAsync(l, "where", new Class<?>[] { String.class }, new Object[] { "x" });
			fail("a quit thread takes no more messages");
		} catch (java.io.IOException expected) {
		}
	}

	/**
	 * Called reflectively through invokeSync; both timers get 20 as the last Timer argument and
	 * differ only in the periodic flag.
	 */
	public Timer newTimer(Thread t, Listener l, boolean periodic) {
		return new Timer(t, l, periodic, 20);
	}

	/** A call with no target (and no listener to stand in), and a call queued as the thread quits, are answered null. */
	@Test
	public void everySyncCallerGetsAReply() throws Exception {
		Thread bare = Thread.create(null, "bare");
		// With no listener and a null target the call has nothing to run, yet the waiting caller
		// must get null within two seconds.
		assertNull(syncCall(bare, null).get(2, TimeUnit.SECONDS));
		bare.quit();

		List<FutureTask<Object>> late = new ArrayList<FutureTask<Object>>();
		Listener l = new Listener() {
			// Runs syncCall from inside threadQuit, on the managed thread itself, so the request
			// is queued while the thread is shutting down.
			@Override public boolean threadQuit(Thread thread) { late.add(syncCall(thread, this)); return true; }
		};
		Thread.create(l, "quitting").quit();
		assertNull(late.get(0).get(2, TimeUnit.SECONDS));
	}

	/** Calls target.where("x") through t from a thread of its own; returns once the call waits or is answered. */
	static FutureTask<Object> syncCall(Thread t, Object target) {
		// Wrapping invokeSync in a FutureTask lets a separate thread block on the call while the
		// test keeps control and reads the answer with a timeout.
		FutureTask<Object> reply = new FutureTask<Object>(() -> t.invokeSync(target, "where", new Class<?>[] { String.class }, new Object[] { "x" }));
		java.lang.Thread caller = new java.lang.Thread(reply);
		// Daemon, so a caller that is never answered cannot keep the JVM running.
		caller.setDaemon(true);
		caller.start();
		while (caller.getState() != java.lang.Thread.State.WAITING && !reply.isDone()) java.lang.Thread.yield();
		return reply;
	}

	@Test
	public void failingThreadBeginIsReportedAndEndsTheThread() throws Exception {
		Listener l = new Listener() {
			@Override public void threadBegin(Thread thread) { throw new IllegalStateException("no"); }
		};
		Thread t = Thread.create(l, "failing");
		// create still returns when threadBegin throws, and getTBE hands back the thrown
		// exception.
		assertTrue(t.getTBE() instanceof IllegalStateException);
		assertTrue(l.ended.await(2, TimeUnit.SECONDS));
		assertEquals("threadQuit is skipped", 0, l.quits.get());
	}
}
