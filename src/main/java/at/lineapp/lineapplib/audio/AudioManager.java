/*
 * Coordinates audio for all lines. It owns one AudioSender, wired into the recording soundcard,
 * and a map of AudioReceivers keyed by local UDP port. start must run before openNewLine, which
 * otherwise returns null; each new line gets a receiver thread with its own player. As a state
 * listener, it resumes capture and adds the line's endpoint to the sender when sending is enabled,
 * and it removes the endpoint otherwise, pausing capture once no destination remains.
 */
package at.lineapp.lineapplib.audio;

import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;
import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;
import at.lineapp.lineapplib.client.Client;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;

public class AudioManager implements AudioStateChangedListener {
	
	private MediaPlayer player;
	/**
	 * Keyed by the receiver's local port, which is also the AudioLine's receiving port, so
	 * closeLine can find it.
	 */
	private LinkedHashMap<Integer, AudioReceiver> receivers;
	private AudioSender sender;
	private boolean started = false;
	
	public AudioManager(MediaPlayer player) {
		this.player = player;
		
    	this.sender = new AudioSender(this.player.config());
    	this.player.soundcard().setAudioSender(this.sender);
		
    	this.receivers = new LinkedHashMap<Integer, AudioReceiver>();		
	}
	
	public void addVoiceActivationListener(IVoiceActivationListener listener) {
	}
	
	public void closeLine(int id) {
		AudioReceiver receiver = receivers.get(id);
		if(receiver != null) {
			receiver.close();
			receivers.remove(id);
		}
	}

	public void connectAudioLine(Client client) {
		client.getAudioLine().addAudioStateChangedListener(this);
	}
	
	public AudioControlBehaviour getAudioControlBehaviour() {
		return player.audioControl();
	}
	
	public AudioConfig getConfig() {
		return player.config();
	}
	
	public boolean isMicrophoneOn() {
		return sender.sendingEnabled();
	}
	
	@Override
	public void onAudioStateChanged(AudioLine line) {
		// A closed line always takes the disconnect branch, even if its sending flag is still set.
		if(!line.isClosed() && line.isSendingEnabled()) {		
			this.player.soundcard().resume();
			this.sender.connect(new InetSocketAddress(line.getRemoteAddr(), line.getOutgoingPort()));
		}
		else {
			// disconnect returns true only when no active destination is left, so capture pauses
			// after the last one goes.
			if(this.sender.disconnect(new InetSocketAddress(line.getRemoteAddr(), line.getOutgoingPort())))
				this.player.soundcard().pause();
		}
	}
	
	public AudioLine openNewLine() {
		if(!started) return null;
		
		// Each line gets its own AudioPlayer instance.
		AudioPlayer player = this.player.newPlayer();
		
		AudioReceiver audioReceiver = new AudioReceiver(player, this.player.config());
		// init creates the socket, so the port read below is only valid after this call.
		audioReceiver.init();
		audioReceiver.start();
		
		receivers.put(audioReceiver.getLocalPort(), audioReceiver);
		AudioLine line = new AudioLine(this, audioReceiver.getLocalPort(), audioReceiver);
		audioReceiver.setLine(line);
				
		return line;
	}

	public void removeVoiceActivationListener(IVoiceActivationListener l) {
	}
	
	/**
	 * Guarded by started, unlike startSoundCard, which starts the soundcard unconditionally.
	 */
	public void start() {
		if(!started) {
			this.player.soundcard().start();
			started = true;
		}
	}
	
	public void startSoundCard() {
		this.player.soundcard().start();
	}
	
	/**
	 * Resetting started makes openNewLine return null until start runs again.
	 */
	public void stop() {
		this.player.soundcard().stop();
		started = false;
	}
	
	public void stopSoundCard() {
		this.player.soundcard().stop();
	}

	public void toggleMicrophone(Boolean isSendingEnabled) {
		sender.sendingEnabled(isSendingEnabled);
	}
}
