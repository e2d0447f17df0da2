/*
 * Represents one connection's audio channel: the receiving port and receiver created by
 * AudioManager, the remote address and outgoing port to send to, a sending flag, and volume
 * levels. Enabling or disabling sending notifies state listeners, and AudioManager registers
 * itself as one in connectAudioLine to add or drop the remote endpoint in its sender. Volume
 * changes go to volume listeners, which include the receiver's player.
 */
package at.lineapp.lineapplib.audio;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioLine {

	/**
	 * Upper bound accepted by setVolume, twice the default of 1.
	 */
	public static final float MAX_VOLUME = 2.0f;

	private static Logger logger = LoggerFactory.getLogger(AudioLine.class);

	private AudioManager audioManager;
	private boolean closed;

	private float groupVolume;
	
	private int outgoingPort;

	private int receivingPort;
	private ILineappAudioReceiver receiver;

	private String remoteAddr;
	private boolean sendingEnabled;

	private ArrayList<AudioStateChangedListener> stateListeners;
	private ArrayList<AudioVolumeChangedListener> volumeListeners;


	private float volume;

	public AudioLine(AudioManager audioManager, int receivingPort, ILineappAudioReceiver receiver) {
		this.sendingEnabled = false;
		this.volume = 1f;
		this.groupVolume = 1f;

		this.stateListeners = new ArrayList<AudioStateChangedListener>();
		this.volumeListeners = new ArrayList<AudioVolumeChangedListener>();
		
		this.receiver = receiver;

		this.audioManager = audioManager;
		this.receivingPort = receivingPort;
	}

	/**
	 * Adding the same listener again has no effect.
	 */
	public void addAudioStateChangedListener(AudioStateChangedListener listener) {
		if (!stateListeners.contains(listener))
			stateListeners.add(listener);
	}
	public void addAudioVolumeChangedListener(AudioVolumeChangedListener listener) {
		if (!volumeListeners.contains(listener))
			volumeListeners.add(listener);
	}

	/**
	 * Only the first call does anything. closed is set before disableSending, so a listener that
	 * checks isClosed takes its disconnect path; the manager then closes and forgets the receiver
	 * for this port.
	 */
	public void close() {
		if(!closed) {
			closed = true;
			disableSending();
			audioManager.closeLine(receivingPort);
		}
	}

	/**
	 * Listeners are called only on a real change from enabled to disabled, and each one receives
	 * this line.
	 */
	public void disableSending() {
		if(sendingEnabled) {
			logger.info("STOP SENDING");
			sendingEnabled = false;
			for (AudioStateChangedListener listener : stateListeners)
				listener.onAudioStateChanged(this);
		}
	}

	public void enableSending() {
		if(!sendingEnabled) {
			logger.info("SENDING");
			sendingEnabled = true;
			for (AudioStateChangedListener listener : stateListeners)
				listener.onAudioStateChanged(this);
		}
	}

	public void flushIncomingBuffer() {
		if (receiver != null) {
			receiver.flushBuffer();
		}
	}

	public float getGroupVolume() {
		return groupVolume;
	}

	public int getOutgoingPort() {
		return outgoingPort;
	}

	public ILineappAudioReceiver getReceiver() {
		return receiver;
	}

	public int getReceivingPort() {
		return receivingPort;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public float getVolume() {
		return volume;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isSendingEnabled() {
		return sendingEnabled;
	}

	public void removeAudioStateChangedListener(AudioStateChangedListener listener) {
		stateListeners.remove(listener);
	}
	
	/**
	 * Values outside 0 to 1 are ignored without notice.
	 */
	public void setGroupVolume(float volume) {
		if(volume >= 0 && volume <= 1)
			this.groupVolume = volume;
	}

	public void setOutgoingPort(int outgoingPort) {
		this.outgoingPort = outgoingPort;
	}

	public void setReceiver(ILineappAudioReceiver receiver) {
		this.receiver = receiver;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	/**
	 * Values outside 0 to MAX_VOLUME leave the stored volume unchanged; listeners are called with
	 * the argument either way.
	 */
	public void setVolume(float volume) {
		if(volume <= MAX_VOLUME && volume >= 0)
			this.volume = volume;
		
		for (AudioVolumeChangedListener listener : volumeListeners)
			listener.onVolumeChanged(volume);
	}

}
