/*
 * Captures audio through a subclass callback and measures its level. A CaptureThread calls
 * readCallback for each pass, turns the bytes into 16-bit samples as floats, and keeps a slowly
 * decaying peak level. A LevelNotifierThread posts that level on the AudioBus about every 100 ms.
 * Capture passes and config changes both lock the recorder object, so buffers are reallocated only
 * between passes. Captured data leaves through put to the AudioSender set with setAudioSender.
 */
package at.lineapp.lineapplib.audio.soundcard;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.AudioSender;
import at.lineapp.lineapplib.bus.AudioBus;
import at.lineapp.lineapplib.events.AudioConfigChangedEvent;
import at.lineapp.lineapplib.events.InputLevelChangedEvent;

import com.squareup.otto.Subscribe;

public abstract class AudioRecorder {

	/**
	 * Replaced by each config-changed event; the buffer size for new threads is read from it.
	 */
	private AudioConfig config;

	private AudioSender audioSender;

	/**
	 * Set by start only when the capture thread is actually launched, and cleared by stop.
	 */
	protected boolean isStarted;

	private CaptureThread captureThread;

	private LevelNotifierThread levelThread;

	public AudioRecorder(AudioConfig config) {
		this.config = config;
		config.register(this);
		// The threads are only built here and are run by start; their buffers take the config's
		// buffer size.
		this.captureThread = new CaptureThread(getBufferSize());
		this.levelThread = new LevelNotifierThread(100);
	}

	public AudioConfig config() {
		return config;
	}

	public abstract void flush();

	public int getBufferSize() {
		return config.bufferSize();
	}

	public abstract void initRecord();

	@Subscribe
	public void onAudioConfigChanged(AudioConfigChangedEvent e) {
		// The new config is stored before the lock, then the buffers are resized from it and the
		// subclass resets inside the lock.
		config = e.get();
		// Locked like one pass of the capture loop, so buffers and line are never swapped under a
		// read.
		synchronized (this) {
			captureThread.allocate(config().bufferSize());
			onReset();
		}
	}

	public abstract void onReset();

	public void pause() {

	}

	/**
	 * Forwards to the sender when one is set; an exception from send is printed and yields false.
	 */
	public boolean put(int seq, byte[] data) {
		if (audioSender != null)
			try {
				audioSender.send(seq, data);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		return false;
	}

	public abstract int readCallback(byte[] pcmData, float[] floatData);

	public void resume() {

	}

	public void setAudioSender(AudioSender send) {
		this.audioSender = send;
	}

	public void start() {

		// A Java thread can only be started once, so stop leaves fresh threads for this start.
		if (!captureThread.isAlive()) {
			captureThread.start();
			isStarted = true;
		}

		if (!levelThread.isAlive()) {
			levelThread.start();
		}

	}

	public void stop() {
		// The old threads end when their loops next see the interrupt; fresh, unstarted ones sized
		// from the current config replace them for the next start.
		captureThread.interrupt();
		levelThread.interrupt();
		isStarted = false;
		captureThread = new CaptureThread(getBufferSize());
		levelThread = new LevelNotifierThread(100);
	}

	/**
	 * Owns the byte buffer that readCallback fills and a float buffer half its length, since each
	 * sample takes two bytes, e.g. 1024 bytes give 512 floats.
	 */
	abstract class BufferedThread extends Thread {

		protected byte[] pcmBuffer;
		protected float[] floatBuffer;
		protected boolean running = false;

		public BufferedThread(int bufferSize) {
			this.allocate(bufferSize);
		}

		public abstract void init();

		final public void allocate(int bufferSize) {
			pcmBuffer = new byte[bufferSize];
			floatBuffer = new float[bufferSize / 2];
		}

		public abstract void readLoop();

		@Override
		public void run() {
			super.run();
			// init runs on the new thread itself, so the subclass's recording setup happens there
			// before any read.
			init();
			running = true;
			readLoop();
		}

	}

	final class CaptureThread extends BufferedThread {

		private AudioRecorder recorder;
		private float level = 0f;

		public CaptureThread(int bufferSize) {
			super(bufferSize);
			this.recorder = AudioRecorder.this;
		}

		@Override
		final public void init() {
			recorder.initRecord();
		}

		final public float getLevel() {
			return level;
		}

		@Override
		final public void readLoop() {
			while (running && !this.isInterrupted()) {
				synchronized (recorder) {
					// count is taken as a byte count: the conversion below consumes two bytes per
					// sample; a pass that reads nothing skips the rest.
					int count = recorder.readCallback(pcmBuffer, floatBuffer);
					if (count == 0) {
						continue;
					}

					// create floats
					int j = 0;
					// Joins each little-endian byte pair into a signed 16-bit sample scaled to
					// -1..1; i advances twice per pass, e.g. bytes 0xFF,0x7F give 32767/32768 and
					// 0x00,0x80 give -1.
					for (int i = 0; i < count; i++) {
						int k = pcmBuffer[i++] & 0xff; // avoid unwanted sign
														// extensions
						k |= (pcmBuffer[i] << 8);
						floatBuffer[j++] = (float) k / 32768;
					}

					// calculate level
					float peak = 0;
					float sum = 0;
					// Scans the whole float buffer, not just the count/2 samples converted in this
					// pass.
					for (float f : floatBuffer) {
						float a = Math.abs(f);
						if (a > peak) {
							peak = a;
						}

						sum += f * f;
					}

					float levelFloat = (float) Math.sqrt(sum / floatBuffer.length);

					// decay slowly from the previous level
					if (level > peak) {
						peak = 0.875f * level;
					}
					level = peak;
				}
			}
		}
	}

	final class LevelNotifierThread extends Thread {

		private AudioRecorder recorder;
		/**
		 * Time slept between level posts, giving about ten updates per second.
		 */
		private int intervalMillis = 100;

		public LevelNotifierThread(int intervalMillis) {
			this.recorder = AudioRecorder.this;
		}

		@Override
		public final void run() {
			while (!this.interrupted()) {
				try {
					Thread.sleep(this.intervalMillis);
					// Goes through the recorder's current captureThread field, so after stop and
					// start it reads the replacement thread's level.
					AudioBus.instance().post(new InputLevelChangedEvent(recorder.captureThread.getLevel()));
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					// restore the flag so the loop ends
					Thread.currentThread().interrupt();
				}

			}

		}

	}
}
