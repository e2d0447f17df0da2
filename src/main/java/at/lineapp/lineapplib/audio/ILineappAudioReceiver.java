/*
 * Lifecycle contract for a per-line receiver: init before start, then close to release its socket
 * and decoder.
 */
package at.lineapp.lineapplib.audio;

public interface ILineappAudioReceiver {

	void close();
	
	void flushBuffer();
	
	int getLocalPort();
	
	void init();
	
	boolean isClosed();
	
	boolean popAudio(int buffersize, byte[] buffer);
	
	void start();
	
	void stop();

}
