/*
 * Tests how Segments runs Segment tasks: dependencies first whatever the add order, even on a
 * one-thread pool; execute(false) returning early with a later await; failures and timeouts naming
 * the segment in brackets; and a shared latch reaching zero even when one segment throws. The
 * helpers build segments from lambdas and wait on latches with a time bound.
 */
package com.al.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.Test;

public class SegmentsTest
{
	private static <V> Segment<V> segment(String name, Supplier<V> body)
	{
		return new Segment<V>(name)
		{
			@Override
			public V todo()
			{
				return body.get();
			}
		};
	}

	private static void await(CountDownLatch latch)
	{
		try
		{
			// The 30-second bound keeps a broken test from hanging forever.
			latch.await(30, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void executeRunsDependencyFirstWhateverTheOrder() throws Exception
	{
		AtomicInteger order = new AtomicInteger();
		// Each run takes the next counter value, so running first then second gives first=1 and
		// second=2.
		Segment<Integer> first = segment("first", order::incrementAndGet);
		Segment<Integer> second = segment("second", order::incrementAndGet);
		second.depends(first);
		Segments segments = new Segments();
		segments.add(second, first);
		segments.execute();
		segments.shutdown();
		assertEquals(Integer.valueOf(1), first.get());
		assertEquals(Integer.valueOf(2), second.get());

		// 单线程池: 排在前面的依赖方不能占住唯一线程空等
		first = segment("first", () -> 1);
		second = segment("second", () -> 2);
		second.depends(first);
		segments = new Segments(1);
		segments.add(second, first);
		segments.execute();
		segments.shutdown();
		assertEquals(Integer.valueOf(2), second.get());
	}

	@Test
	public void executeWithoutSyncReturnsBeforeTasksEnd()
	{
		CountDownLatch release = new CountDownLatch(1);
		AtomicInteger ran = new AtomicInteger();
		// Two threads let both tasks block on release at the same time.
		Segments segments = new Segments(2);
		segments.add(segment("a", () -> { await(release); return ran.incrementAndGet(); }),
			segment("b", () -> { await(release); return ran.incrementAndGet(); }));
		// Both tasks wait on release, so the counter must still be 0 when execute(false) returns.
		segments.execute(false);
		assertEquals(0, ran.get());
		release.countDown();
		segments.shutdown();
		// After release both tasks finish, so await sees ran at 2.
		segments.await();
		assertEquals(2, ran.get());
	}

	@Test
	public void executeNamesTheSegmentThatFailsOrTimesOut()
	{
		Segments segments = new Segments();
		segments.add(segment("broken", () -> { throw new IllegalStateException("boom"); }));
		assertFailureNames(segments, "broken");
		segments.shutdown();

		CountDownLatch release = new CountDownLatch(1);
		// slow blocks on release, which is only counted down after the assertion, so execute is
		// expected to give up and name "[slow]".
		segments = new Segments(1, 1);
		segments.add(segment("slow", () -> { await(release); return null; }));
		assertFailureNames(segments, "slow");
		// Releasing the blocked task lets its thread end before shutdown.
		release.countDown();
		segments.shutdown();
	}

	private static void assertFailureNames(Segments segments, String name)
	{
		try
		{
			segments.execute();
			fail("execute should throw");
		}
		catch (RuntimeException e)
		{
			// The message must contain the name in square brackets, e.g. "[broken]".
			assertTrue(e.getMessage(), e.getMessage().contains("[" + name + "]"));
		}
	}

	@Test
	public void latchIsCountedDownByEverySegmentEvenOnFailure() throws Exception
	{
		// One count per segment; b throws, so reaching zero shows a failing segment still counts
		// down.
		CountDownLatch latch = new CountDownLatch(3);
		List<Segment<?>> list = Arrays.asList(segment("a", () -> 1),
			segment("b", () -> { throw new IllegalStateException("boom"); }), segment("c", () -> 3));
		for (Segment<?> s : list)
		{
			s.setCountDownLatch(latch);
		}
		Segments segments = new Segments();
		// Runs the given list without waiting; the latch await below is the only sync point.
		segments.execute(false, list);
		assertTrue(latch.await(30, TimeUnit.SECONDS));
		segments.shutdown();
	}
}
