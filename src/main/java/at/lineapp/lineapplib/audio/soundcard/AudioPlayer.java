/*
 * Base for audio output: subclasses play raw byte buffers and flush pending output using the
 * AudioConfig given at construction, and the class also implements the volume-change listener
 * interface.
 */
package at.lineapp.lineapplib.audio.soundcard;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.AudioVolumeChangedListener;

public abstract class AudioPlayer implements AudioVolumeChangedListener {
	protected AudioConfig config;

	public AudioPlayer(AudioConfig config) {
		this.config = config;
	}

	public abstract void flush();

	public abstract void play(byte[] audiodata);

}
