/*
 * Sequence-keyed buffer contract: put stores an entry under an integer key, and take returns the
 * next entry and may wait or time out.
 */
package at.lineapp.lineapplib.audio.jitter;

import java.util.concurrent.TimeoutException;

public interface IJitterBuffer<T> {
	void flush();

	int getSize();

	public void put(Integer key, T value);

	public void reset();

	public T take() throws InterruptedException, TimeoutException;
}
