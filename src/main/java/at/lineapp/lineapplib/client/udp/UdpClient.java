package at.lineapp.lineapplib.client.udp;

import at.lineapp.lineapplib.audio.AudioLine;
import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.messages.ActionMessage;
import at.lineapp.lineapplib.client.messages.AddPermaMessage;
import at.lineapp.lineapplib.client.messages.HelloMessage;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.client.statemachine.StateMachine;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;
import at.lineapp.lineapplib.events.HelloMessageReceivedEvent;
import at.lineapp.lineapplib.service.ConnectionManager;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;
import at.lineapp.lineapplib.service.health.NetworkHealthBehaviour;
import at.lineapp.lineapplib.service.udp.UdpDatagramSocket;
import at.lineapp.lineapplib.service.udp.UdpPacketHandler;
import at.lineapp.lineapplib.utils.network.NetworkUtils;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpClient extends Client {
	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(UdpClient.class);

	/** The audio line of this client. */
	private AudioLine audioLine;

	/** The sender thread of this client. */
	private SenderThread sender;

	/** The incoming handler thread, receiving packets. */
	private UdpIncomingHandler incomingHandler;

	/** The timeout for incoming messages in milliseconds. */
	private int incomingTimeout = 4000;

	/** The hello message of the client used to initiates the connection. */
	private HelloMessage ownHelloMessage = null;

	/** Indicates whether the the own message was send correctly. */
	private boolean helloChecksumValid = false;

	private UdpDatagramSocket socket;

	private UUID clientUuid;

	private InetSocketAddress remoteAddress;

	private UdpPacketHandler packetHandler;

	private Bus eventBus;


	/**
	 * Instantiates a new udp client.
	 */
	public UdpClient(UdpDatagramSocket socket, ConnectionManager connectionManager, UUID uuid, InetSocketAddress remoteAddress) {
		super(connectionManager);
		this.socket = socket;
		clientUuid = uuid;
		this.remoteAddress = remoteAddress;
		// The state machine is an inner class, so it reads this client's audio line and manager
		// directly.
		stateMachine = new ClientStateMachine(connectionManager.getNetworkManager().getNetworkHealthBehaviour(),
				connectionManager.getAudioManager().getAudioControlBehaviour());
		packetHandler = new UdpPacketHandler();

		// A private bus with no thread enforcement, so state-change events posted from the sender
		// or receiver threads reach onClientStateChanged.
		eventBus = new Bus(ThreadEnforcer.ANY);
		eventBus.register(this);
		registerClientStateChanged(eventBus);
	}


	/**
	 * Creates the own hello message which is send to the client on startup.
	 */
	private void updateHelloMessage() {
		//TODO find out what potential exceptions could be
		try {
			// The hello message is created only once; later calls change its ports in place and
			// recompute the checksum after each change.
			if (ownHelloMessage == null) {
				ownHelloMessage = manager.createNewHelloMessage(this);
				updateChecksum();
			}

			// A port of zero or less means the socket or line is not bound yet, so the hello keeps
			// its previous port.
			if (socket != null && socket.getLocalPort() > 0) {
				ownHelloMessage.controlPort = socket.getLocalPort();
				updateChecksum();
			}
			if (audioLine != null && audioLine.getReceivingPort() > 0) {
				ownHelloMessage.voicePort = audioLine.getReceivingPort();
				updateChecksum();
			}
		} catch(Exception ex) {
		}
		// Any change to the hello means the remote has not acknowledged this version, so the
		// sender goes back to repeating the hello until a matching checksum arrives.
		helloChecksumValid = false;
		packetHandler.resetAck();
	}

	/**
	 * Reads four bytes starting at offset 5 of the serialized hello as an unsigned 32-bit value
	 * and stores it as the message's own checksum.
	 */
	private void updateChecksum() {
		ByteBuffer buffer = ByteBuffer.wrap(packetHandler.buildPayload(ownHelloMessage, null));
		buffer.position(UdpPacketHandler.payloadHeaderByteSize);
		ownHelloMessage.thisPackageChecksum = NetworkUtils.getUInt32(buffer.getInt());
	}


	@Override
	public void accept() {
		stateMachine.requestAuth();
	}

	/**
	 * Called for every parsed incoming message; a message that carries our current hello checksum
	 * counts as the acknowledgement, and the first one also marks setup and resurrects the client.
	 */
	public void checkHelloMessageChecksum(ActionMessage message) {
		// Throws if no hello exists yet; the receive loop swallows that exception, so the packet
		// is dropped.
		if (message.isValid(ownHelloMessage.thisPackageChecksum)) {
			helloChecksumValid = true;
			if (!stateMachine.isSetup()) {
				stateMachine.setSetup(true);
				logger.debug("resurrecting client");
				resurrect();
			}
		}
	}

	@Override
	public void close() {
		logger.debug("closing client");
		disableClient();
	}

	@Override
	public void connect(InetSocketAddress address, boolean isProxy) {
		logger.debug("connecting client to remote {}, remote = {}", address, isProxy);
		if (packetHandler == null) {
			packetHandler = new UdpPacketHandler();
		}
		remoteAddress = address;
		// Resetting the state machine together with the hello rebuild makes the connection start
		// from the hello exchange again.
		stateMachine.reset();
		updateHelloMessage();
	}

	@Override
	public void deny() {
		stateMachine.denyAuth();
	}

	@Override
	public AudioLine getAudioLine() {
		return audioLine;
	}

	@Override
	public InetSocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	@Override
	public UUID getUUID() {
		return clientUuid;
	}


	protected void handleHelloMessage(HelloMessage message) {
		if (message != null) {
			enabled = true;
			helloMessage = message;
			// The remote hello can acknowledge ours directly, which skips waiting for a separate
			// acknowledgement.
			if (message.isValid(ownHelloMessage.thisPackageChecksum)) {
				helloChecksumValid = true;
				stateMachine.setSetup(true);
			}


			avatarBytes = message.getAvatar();
			// The remote's advertised control port overrides the port the packet came from; only
			// the host address is kept.
			if (helloMessage.controlPort != remoteAddress.getPort()) {
				remoteAddress = new InetSocketAddress(remoteAddress.getAddress(), message.controlPort);
			}
			// The audio line is connected only once both it and the remote hello exist;
			// setAudioLine handles the opposite order.
			if (audioLine != null && remoteAddress != null) {
				audioLine.setRemoteAddr(remoteAddress.getAddress().getHostAddress());
				audioLine.setOutgoingPort(helloMessage.voicePort);
				manager.getAudioManager().connectAudioLine(this);
			}
			ClientBus.instance().post(new HelloMessageReceivedEvent(this));
		}
	}


	@Subscribe
	public void onClientStateChanged(ClientStateChangedEvent event) {
		try {
			// When the local state returns to IDLE, buffered incoming audio is dropped so stale
			// audio is not played later.
			if (event.get().getLocalState() == ClientState.IDLE) {
				if (audioLine != null && !audioLine.isClosed()) {
					audioLine.flushIncomingBuffer();
				}
			}
		} catch (Exception exception) {
			//don't know yet the stuff that could go wrong here.
		}
	}


	@Override
	public void sendAvatar() {
	}

	@Override
	public void setAudioLine(AudioLine line) {
		// A null line is ignored, so the previous line stays in place.
		if (line != null) {
			audioLine = line;
			if (helloMessage != null) {
				audioLine.setOutgoingPort(helloMessage.voicePort);
				audioLine.setRemoteAddr(getRemoteAddress().getAddress().getHostAddress());
				manager.getAudioManager().connectAudioLine(this);
				// The hello is rebuilt so it advertises the new line's receiving port, and this
				// resets the acknowledgement.
				updateHelloMessage();
			}
		}

	}

	@Override
	protected void setHelloMessage(HelloMessage message) throws IllegalArgumentException {

	}

	@Override
	public void setIncomingSocket(Socket sock, HelloMessage msg) {

		if (stateMachine == null) {
			stateMachine = new ClientStateMachine(
					manager.getNetworkManager().getNetworkHealthBehaviour(),
					manager.getAudioManager().getAudioControlBehaviour());
		}

	}

	protected void setRemoteNetworkState(NetworkState.State stateType, int metaData) {
		stateMachine.setRemoteNetworkState(stateType, metaData);
	}

	@Override
	public void start() {
		logger.debug("starting client..");
		/* Sending the hello and control messages to the remote client */
		sender = new SenderThread();
		// The sender starts before the hello exists; until remoteAddress is set it only sleeps.
		sender.start();
		incomingHandler = new UdpIncomingHandler(socket, this, packetHandler, incomingTimeout);
		incomingHandler.start();

		// Builds the hello after both threads are running, so it includes the bound control port.
		updateHelloMessage();
		accept();
	}

	/**
	 * Thread class responsible for sending packets to client.
	 */
	final class SenderThread extends java.lang.Thread {
		/** The outer class. */
		private UdpClient outer;

		/**
		 * Instantiates a new sender thread.
		 */
		public SenderThread() {
			super();
			outer = UdpClient.this;
			ServiceBus.instance().register(this);
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public final void run() {
			// Sends once per 1000 / getSendingPacketRate() ms, for example a rate of 4 gives 250
			// ms; a rate of zero throws ArithmeticException, which these catches do not handle, so
			// the thread ends.
			while (!isInterrupted()) {
				try {
					// With no remote address there is nowhere to send, so it polls once per
					// second.
					if (outer.remoteAddress == null) {
						Thread.sleep(1000);
						continue;
					}

					// until the own hello message is acknowledged, keep sending it
					ActionMessage msgToSend = (outer.helloChecksumValid) ?
							outer.stateMachine.getMessage() : outer.ownHelloMessage;


					// only send when the connection behaviour allows it
					if (ConnectionBehaviour.allowSending()) {
						outer.packetHandler.send(outer.socket, outer.remoteAddress, msgToSend, outer.helloMessage);
					}
					// IO errors are swallowed. An interrupt during sleep clears the interrupted
					// flag, so the catch sets it again and the loop ends.
					Thread.sleep(1000 / outer.stateMachine.getSendingPacketRate());
				} catch (InterruptedException e) {
					interrupt();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * State Machine which is responsible for the communication between the two clients.
	 */
	final class ClientStateMachine extends StateMachine {

		/** The outer class. */
		private UdpClient outer;

		/**
		 * Instantiates a new client state machine.
		 */
		public ClientStateMachine(NetworkHealthBehaviour networkHealthBehaviour, AudioControlBehaviour audioControlBehaviour) {
			super(networkHealthBehaviour, audioControlBehaviour);
			outer = UdpClient.this;
		}


		@Override
		public final void disableAudio() {
			if (outer.audioLine != null) {
				outer.audioLine.disableSending();
			}
		}


		@Override
		public final void enableAudio() {
			if (outer.audioLine != null) {
				outer.audioLine.enableSending();
			}
		}


		@Override
		public final boolean isAutoConnectAllowed() {
			if (outer.manager != null) {
				return outer.manager.getClientManager().getBehaviour().autoAcceptConnections();
			} else {
				return false;
			}
		}


		@Override
		public final boolean isAutoPermanentAllowed() {
			if (outer.manager != null) {
				return outer.manager.getClientManager().getBehaviour().autoAcceptPermanent();
			} else {
				return false;
			}
		}


		@Override
		public final void notifyClientStateChanged() {
			// if the remote client request or has a active permanent state
			if (getRemoteClientState() == ClientState.REQUESTING_PERMANET ||
					getRemoteClientState() == ClientState.PERMANENT_ESTABLISHED) {
				// set the listen only property of the line
				boolean listenOnly = remoteNetworkState.getMessage().getMetaData() == AddPermaMessage.LISTEN_ONLY;
				outer.setRemoteListenOnly(listenOnly);
			}

			// The local listen-only flag is applied only once the permanent state is established,
			// while the remote flag is already applied during the request.
			if (getLocalClientState() == ClientState.PERMANENT_ESTABLISHED) {
				boolean listenOnly = localNetworkState.getMessage().getMetaData() == AddPermaMessage.LISTEN_ONLY;
				outer.setLocalListenOnly(listenOnly);
			}
			outer.notifyClientStateChanged();
		}


		@Override
		public final void notifyConnectionStateChanged() {
			outer.notifyConnectionStateChanged();
		}


		@Override
		public final void onPersist() {
			logger.debug("persisting client = {} with state = {}", outer, outer.stateMachine.getLocalNetworkState());
			outer.persist();
		}

		@Override
		/** override to notify if connection state machine changes it's state */
		protected final void setConnectionState(ConnectionState state) {
			super.setConnectionState(state);
			notifyConnectionStateChanged();
		}

	} // ClientStateMachine


}
