/*
 * Abstract holder that ties together the shared AudioConfig, the recording soundcard, an
 * audio-control behaviour and the AudioPlayer class used for playback. AudioManager reads the
 * config and soundcard from here and calls newPlayer once for each line it opens.
 */
package at.lineapp.lineapplib.audio;

import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;
import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;
import at.lineapp.lineapplib.audio.soundcard.AudioRecorder;

import java.lang.reflect.InvocationTargetException;

public abstract class MediaPlayer {

	private AudioConfig config;
	private AudioControlBehaviour audioControl;
	private AudioRecorder soundcard;

	private Class<? extends AudioPlayer> playerClass;

	public MediaPlayer(AudioConfig config, AudioRecorder soundcard, AudioControlBehaviour audioControl, Class<? extends AudioPlayer> playerClass) {
		this.config = config;
		this.soundcard = soundcard;
		this.playerClass = playerClass;
		this.audioControl = audioControl;
	}
	
	public AudioControlBehaviour audioControl() {
		return this.audioControl;
	}
	
	public AudioConfig config() {
		return this.config;
	}
	
	public AudioPlayer newPlayer() {
		AudioPlayer player = null;

		try {
			// Uses reflection, so the player class must declare a constructor taking exactly an
			// AudioConfig.
			player = playerClass.getDeclaredConstructor(AudioConfig.class).newInstance(this.config);

		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException e) {
			// On any reflection failure the trace is printed and null is returned to the caller.
			e.printStackTrace();
		}

		return player;
	}

	public AudioRecorder soundcard() {
		return this.soundcard;
	}

}
