package com.normetro.core;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest {
	public static class Listener implements ThreadListener, TimerListener {
		volatile java.lang.Thread begunOn;
		final CountDownLatch ended = new CountDownLatch(1);
		final AtomicInteger quits = new AtomicInteger();
		final AtomicInteger fired = new AtomicInteger();
		final CountDownLatch firedTwice = new CountDownLatch(2);

		public void threadBegin(Thread thread) { begunOn = java.lang.Thread.currentThread(); }
		public boolean threadQuit(Thread thread) { quits.incrementAndGet(); return true; }
		public void threadEnd(Thread thread) { ended.countDown(); }
		public void timerEvent(Timer timer) { fired.incrementAndGet(); firedTwice.countDown(); }
		public String where(String s) { return s + java.lang.Thread.currentThread().getName().equals(begunOn.getName()); }
	}

	@Test
	public void threadRunsItsListenerTimersAndMessagesUntilQuit() throws Exception {
		Listener l = new Listener();
		Thread t = Thread.create(l, "test");
		assertNotNull("create returns after threadBegin", l.begunOn);
		assertNotSame(java.lang.Thread.currentThread(), l.begunOn);

		assertEquals("xtrue", t.invokeSync(l, "where", new Class<?>[] { String.class }, new Object[] { "x" }));
		assertNull("a missing method gives null", t.invokeSync(l, "nothing", new Class<?>[0], new Object[0]));
		CountDownLatch ran = new CountDownLatch(1);
		t.invokeAsync(ran, "countDown", new Class<?>[0], new Object[0]);
		assertTrue(ran.await(2, TimeUnit.SECONDS));

		Timer once = (Timer) t.invokeSync(this, "newTimer", new Class<?>[] { Thread.class, Listener.class, boolean.class },
				new Object[] { t, l, false });
		java.lang.Thread.sleep(300);
		assertEquals(1, l.fired.get());
		assertFalse(once.isSet());

		Timer periodic = (Timer) t.invokeSync(this, "newTimer", new Class<?>[] { Thread.class, Listener.class, boolean.class },
				new Object[] { t, l, true });
		assertTrue(l.firedTwice.await(2, TimeUnit.SECONDS));
		t.invokeSync(periodic, "reset", new Class<?>[0], new Object[0]);
		int n = l.fired.get();
		java.lang.Thread.sleep(200);
		assertEquals("reset stops a periodic timer", n, l.fired.get());

		t.quit();
		assertTrue(l.ended.await(2, TimeUnit.SECONDS));
		assertEquals(1, l.quits.get());
		try {
			t.invokeAsync(l, "where", new Class<?>[] { String.class }, new Object[] { "x" });
			fail("a quit thread takes no more messages");
		} catch (java.io.IOException expected) {
		}
	}

	public Timer newTimer(Thread t, Listener l, boolean periodic) {
		return new Timer(t, l, periodic, 20);
	}

	@Test
	public void failingThreadBeginIsReportedAndEndsTheThread() throws Exception {
		Listener l = new Listener() {
			@Override public void threadBegin(Thread thread) { throw new IllegalStateException("no"); }
		};
		Thread t = Thread.create(l, "failing");
		assertTrue(t.getTBE() instanceof IllegalStateException);
		assertTrue(l.ended.await(2, TimeUnit.SECONDS));
		assertEquals("threadQuit is skipped", 0, l.quits.get());
	}
}
