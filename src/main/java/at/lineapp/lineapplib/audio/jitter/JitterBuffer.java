/*
 * Reorders items by integer sequence key. Producers put into a sorted concurrent map and signal
 * once enough items are buffered. Take blocks until more than a threshold of items are held, then
 * removes the lowest key. Keys below the last taken key are dropped. Flush empties the buffer, and
 * reset also forgets the last taken key.
 */
package at.lineapp.lineapplib.audio.jitter;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class JitterBuffer<T> implements IJitterBuffer<T> {

	/**
	 * Key of the last item taken, or null before the first take and after reset; put drops lower
	 * keys, e.g. after key 7 is taken, put(5) is ignored but put(7) and put(8) are stored.
	 */
	private volatile Integer nextSequence;
	/**
	 * Sorted by key, so firstKey in take always yields the lowest pending sequence number.
	 */
	private ConcurrentSkipListMap<Integer, T> buffer;
	/**
	 * lock and notEmpty let take sleep until put signals; syncLock separately keeps flush and
	 * reset from clearing the map in the middle of take's removal.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition notEmpty = lock.newCondition();
	private final Object syncLock = new Object();
	/**
	 * Count kept beside the map, since ConcurrentSkipListMap.size() walks every entry; take waits
	 * on this value, not on the map.
	 */
	private AtomicInteger size;
	private int prefillCount, timeoutMillis;
	private int takeThreshold;

	/**
	 * Negative prefillCount becomes 1 and negative takeThreshold becomes 0; a timeoutMillis of
	 * zero or less makes take wait with no time limit.
	 */
	public JitterBuffer(int takeThreshold, int prefillCount, int timeoutMillis) {
		this.buffer = new ConcurrentSkipListMap<>();
		this.size = new AtomicInteger();
		if (prefillCount < 0)
			prefillCount = 1;
		this.prefillCount = prefillCount;

		if (takeThreshold < 0)
			takeThreshold = 0;
		this.takeThreshold = takeThreshold;

		this.timeoutMillis = timeoutMillis;
	}

	public void flush() {
		synchronized (syncLock) {
			buffer.clear();
			size.set(0);
		}
	}

	public int getSize() {
		return size.get();
	}

	public void put(Integer key, T value) {
		if (nextSequence == null || key.intValue() >= nextSequence.intValue()) {
			buffer.put(key, value);
			// Wakes a waiting take only once the count reaches prefillCount, e.g. with
			// prefillCount 3 the first two puts into an empty buffer send no signal.
			if (size.incrementAndGet() >= prefillCount) {
				lock.lock();
				try {
					notEmpty.signal();
				} finally {
					lock.unlock();
				}
			}

		}

	}

	public void reset() {
		synchronized (syncLock) {
			buffer.clear();
			size.set(0);
			this.nextSequence = null;
		}

	}

	public T take() throws InterruptedException, TimeoutException {

		Integer nextKey;
		T value = null;
		do {
			lock.lockInterruptibly();
			try {
				try {
					// Waits while the count is at or below takeThreshold, so with threshold 2 a
					// take proceeds only when three or more items are held.
					while (size.get() <= takeThreshold) {
						if (timeoutMillis > 0) {
							// When the wait runs out with still too few items, nextSequence is
							// raised by one, e.g. from 7 to 8, so a late key 7 is then refused,
							// and the caller gets a TimeoutException.
							if (!notEmpty.await(timeoutMillis, TimeUnit.MILLISECONDS) && size.get() <= takeThreshold) {
								if (nextSequence != null)
									nextSequence++;
								throw new TimeoutException();
							}
						} else {
							notEmpty.await();
						}
					}
				} catch (InterruptedException ex) {
					// Passes on a signal this thread may have consumed, so another waiting take is
					// not left asleep, then rethrows.
					notEmpty.signal();
					throw ex;
				}

				// Holds syncLock so flush or reset cannot clear the map between reading the first
				// key and removing it.
				synchronized (syncLock) {
					try {

						size.decrementAndGet();
						// On an empty map firstKey throws NoSuchElementException, which is
						// swallowed; value stays null and the outer loop waits again.
						nextKey = buffer.firstKey();
						// Records the taken key so that put rejects anything older.
						nextSequence = nextKey;
						value = buffer.remove(nextSequence);

					} catch (NoSuchElementException e) {

					}
				}
			} finally {
				lock.unlock();
			}

		} while (value == null);
		return value;
	}
}
