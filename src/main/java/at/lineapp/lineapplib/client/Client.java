/*
 * Abstract base for a remote device. It keeps the device's hello data (name, role, capabilities,
 * uuid) and delegates connection, network and talk states to a StateMachine. Every state change
 * can be posted to the global ClientBus and to buses registered on the client. Subclasses supply
 * the transport: connecting, accepting, sockets and the audio line. Neither constructor sets
 * stateMachine, so a subclass must assign it before any state method runs. Persisting and
 * resurrecting go through the ConnectionManager and do nothing without one.
 */
package at.lineapp.lineapplib.client;

import at.lineapp.lineapplib.audio.AudioLine;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.client.messages.AddPermaMessage;
import at.lineapp.lineapplib.client.messages.HelloMessage;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.client.statemachine.StateMachine;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.service.ConnectionManager;

import com.squareup.otto.Bus;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to represent a device connected or discovered by the server
 */
public abstract class Client {
	private static Logger log = LoggerFactory.getLogger(Client.class);

	/**
	 * Acts only while paired and active; pushToTalk is unboxed, so it must not be null.
	 */
	public void togglePushToTalk(Boolean pushToTalk) {
		if (isPairedAndActive()) {
			if (pushToTalk) {
				// Pressing enters PTT only from local IDLE and only if the remote side is IDLE or
				// already in PTT, so a remote permanent session blocks it.
				if (getLocalState() == ClientState.IDLE
						&& (getRemoteState() == ClientState.IDLE || getRemoteState() == ClientState.PTT)) {
					setLocalState(ClientState.PTT);
				}

			} else {
				ClientState local = getLocalState();
				ClientState remote = getRemoteState();
				// Releasing returns to IDLE unless either side is requesting or in a permanent
				// session, so letting go cannot end a permanent link.
				if (local != ClientState.REQUESTING_PERMANET && local != ClientState.PERMANENT_ESTABLISHED
						&& remote != ClientState.REQUESTING_PERMANET && remote != ClientState.PERMANENT_ESTABLISHED) {
					setLocalState(ClientState.IDLE);
				}
			}
		}
	}

	protected byte[] avatarBytes;

	/**
	 * Every state getter and setter here dereferences it.
	 */
	protected StateMachine stateMachine;

	protected boolean outputOK = false;

	protected boolean inputOK = false;

	protected boolean closed = false;

	protected boolean localListenOnly = false;

	protected boolean remoteListenOnly = false;

	protected boolean enabled = false;

	protected boolean isTryingToReconnect = false;

	/**
	 * Copy-on-write lists: a notify loop iterates a snapshot and is not disturbed by concurrent
	 * register or unregister calls.
	 */
	protected CopyOnWriteArrayList<Bus> clientStateChangedBuses = new CopyOnWriteArrayList<>();

	protected CopyOnWriteArrayList<Bus> connectionStateChangedBuses = new CopyOnWriteArrayList<>();

	protected HelloMessage helloMessage;

	protected UUID uuid;

	protected ConnectionManager manager;

	/**
	 * Leaves helloMessage and uuid null, so getName returns null and equals is false until a
	 * subclass sets them.
	 */
	protected Client(ConnectionManager manager) {
		this.manager = manager;
	}

	protected Client(HelloMessage helloMessage) {
		this.helloMessage = helloMessage;
		try {
			// A deviceId that is not a valid UUID string is logged and leaves uuid null; manager
			// stays null on this path.
			this.uuid = UUID.fromString(helloMessage.deviceId);
		} catch (Exception e) {
			log.error("exception", e);
		}
	}

	public abstract void accept();

	public abstract void close();

	public abstract void connect(InetSocketAddress addr, boolean isProxy);

	public abstract void deny();

	public void disableClient() {

		// setDisabled is called only when the flag actually flips.
		if (!stateMachine.isDisabled()) {
			stateMachine.setDisabled(true);
		}

	}

	public void enableClient() {
		if (stateMachine.isDisabled()) {
			stateMachine.setDisabled(false);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Client))
			return false;
		// Compares UUIDs only, so a client without a uuid never equals anything.
		return this.uuid != null && this.uuid.equals(((Client) o).getUUID());
	}

	public abstract AudioLine getAudioLine();

	/**
	 * Get the avatar bytes
	 * 
	 * @return The avatar bytes
	 */
	public byte[] getAvatarBytes() {
		return avatarBytes;
	}

	public HelloMessage getHelloMessage() {
		return helloMessage;
	}

	public ClientState getLocalState() {
		return this.stateMachine.getLocalClientState();
	}

	public String getName() {
		// Null-safe: without a hello message there is no name.
		return helloMessage != null ? helloMessage.name : null;
	}

	public NetworkState getNetworkState() {
		return this.stateMachine.getLocalNetworkState();

	}

	public abstract InetSocketAddress getRemoteAddress();

	public ClientState getRemoteState() {
		return this.stateMachine.getRemoteClientState();
	}

	public String getRole() {
		return helloMessage != null ? helloMessage.role : null;
	}

	public ConnectionState getState() {
		return stateMachine.getConnectionState();
	}

	public UUID getUUID() {
		return this.uuid;
	}

	public boolean hasPermanentCapabilities() {
		// False without a hello message; with one, its capabilities must be non-null.
		return helloMessage != null ? helloMessage.capabilities.contains("permanent") : false;

	}

	public boolean isClosed() {
		return this.closed;
	}

	public boolean isDisabled() {
		return this.stateMachine.isDisabled();
	}

	public boolean isInputOK() {
		return inputOK;
	}

	public boolean isLocalListenOnly() {
		return this.localListenOnly;
	}

	public boolean isOutputOK() {
		return outputOK;
	}

	public boolean isPairedAndActive() {
		return this.stateMachine.isPairedAndActive();
	}

	public boolean isRemoteListenOnly() {
		return this.remoteListenOnly;
	}

	public boolean isTryingToReconnect() {
		return this.isTryingToReconnect;
	}

	protected void notifyClientStateChanged() {
		// The same event object goes first to the global ClientBus, then to each registered bus.
		ClientStateChangedEvent event = new ClientStateChangedEvent(this);
		ClientBus.instance().post(event);
		for (Bus bus : this.clientStateChangedBuses) {
			bus.post(event);
		}
	}

	/**
	 * Synchronized on this client, so its connection-state events are posted one at a time.
	 */
	protected synchronized void notifyConnectionStateChanged() {
		ConnectionStateChangedEvent event = new ConnectionStateChangedEvent(this);
		ClientBus.instance().post(event);
		for (Bus bus : this.connectionStateChangedBuses) {
			bus.post(event);
		}
	}

	public void persist() {
		if (manager != null) {
			this.manager.getClientManager().persistClient(this);
		}

	}

	public void registerClientStateChanged(Bus bus) {
		// Skips a bus that is already present, so it is not posted to twice per change.
		if (!this.clientStateChangedBuses.contains(bus)) {
			this.clientStateChangedBuses.add(bus);
		}
	}

	public void registerConnectionStateChanged(Bus bus) {
		if (!this.connectionStateChangedBuses.contains(bus)) {
			this.connectionStateChangedBuses.add(bus);
		}
	}

	/**
	 * Looks up the saved record by uuid and restores the volume on the audio line before handing
	 * the record to the state machine; it does nothing without a manager, a state machine or a
	 * saved record.
	 */
	public void resurrect() {
		if (manager != null && stateMachine != null) {
			RessurectionClient rc = this.manager.getClientManager().getRessurectionClient(this.getUUID());
			if (rc != null) {
				// get last known audio settings
				if (getAudioLine() != null) {
					getAudioLine().setVolume(rc.getVolume());
				}
				stateMachine.resurrect(rc);
			}
		}
	}

	public abstract void sendAvatar();

	public abstract void setAudioLine(AudioLine audioLine);

	protected abstract void setHelloMessage(HelloMessage helloMessage) throws IllegalArgumentException;

	public abstract void setIncomingSocket(Socket socket, HelloMessage helloMessage);

	public void setLocalListenOnly(boolean localListenOnly) {
		this.localListenOnly = localListenOnly;
	}

	public void setLocalState(ClientState state) {
		// Only the two permanent-mode states carry the local listen-only flag as
		// AddPermaMessage.LISTEN_ONLY; e.g. PTT with localListenOnly true still passes 0.
		boolean listenOnly = false;
		switch (state) {
		case REQUESTING_PERMANET:
			listenOnly = isLocalListenOnly();
			break;
		case PERMANENT_ESTABLISHED:
			listenOnly = isLocalListenOnly();
			break;
		default:
			break;

		}
		this.stateMachine.setLocalClientState(state, listenOnly ? AddPermaMessage.LISTEN_ONLY : 0);
	}

	public void setRemoteListenOnly(boolean listenOnly) {
		this.remoteListenOnly = listenOnly;
	}

	public abstract void start();

	@Override
	public String toString() {
		// Prefers the hello name, then the uuid text, then a fixed placeholder.
		if (this.helloMessage == null) {
			if (this.uuid == null) {
				return "client without uuid";
			} else {
				return this.uuid.toString();
			}
		} else {
			return this.helloMessage.name;
		}
	}

	public void unregisterClientStateChanged(Bus bus) {
		this.clientStateChangedBuses.remove(bus);
	}

	public void unregisterConnectionStateChangedBus(Bus bus) {
		this.connectionStateChangedBuses.remove(bus);
	}

}
