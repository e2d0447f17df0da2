package at.lineapp.lineapplib.service;

import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.messages.HelloMessage;
import at.lineapp.lineapplib.discovery.DiscoveredClient;
import at.lineapp.lineapplib.service.health.Traffic;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The network handler is the implementation of the underlying transport medium. For
 * example, the {@link at.lineapp.lineapplib.service.udp.UdpNetworkHandler} transports packets based on UDP.
 * Furthermore, it also contains the reception and parsing logic for packets.
 */
public abstract class NetworkHandler extends Thread implements IService {
	protected ConnectionManager manager;
	/**
	 * UUIDs whose hello message is being handled right now, guarded by helloLock.
	 */
	private LinkedHashSet<UUID> handlingUuids = new LinkedHashSet<>();
	private LinkedHashSet<UUID> connectingUuids = new LinkedHashSet<>();

	private final Object helloLock = new Object();
	private final Object connectLock = new Object();

	private final ExecutorService executor;

	private PacketHandler<?, ?> packetHandler;

	/**
	 * Instantiates a new Network handler.
	 *
	 * @param manager       the manager
	 * @param packetHandler the packet handler
	 */
	public NetworkHandler(ConnectionManager manager, PacketHandler<?, ?> packetHandler) {
		this.manager = manager;
		// Both hello and connect tasks run on this cached pool, so they may run in parallel.
		this.executor = Executors.newCachedThreadPool();

		this.packetHandler = packetHandler;
	}

	/**
	 * Before the receation loop is started, this (utility) method is invoked.
	 */
	protected abstract void beforeStarted();

	/**
	 * Called whenever the network handler has to stop.
	 */
	public abstract void close();

	/**
	 * Connects to a {@link DiscoveredClient}.
	 * <p>
	 * This method is being invoked by the {@link NetworkManager} for discovered
	 * devices.
	 *
	 * @param client the client
	 */
	public void connectTo(DiscoveredClient client) {
		// Returns at once; the client is created or connected later on a pool thread.
		executor.execute(new ConnectTask(client));
	}

	/**
	 * Creates a new client instance from the given info.
	 *
	 * @param address     the IP address
	 * @param controlPort the control port
	 * @param uuid        the uuid
	 * @return the implementation-specific {@link Client}
	 */
	protected abstract Client createNewClient(InetAddress address, int controlPort, UUID uuid);

	/**
	 * Returns the required buffer size for the data packet.
	 *
	 * @return the buffer size
	 */
	protected abstract int getBufferSize();

	/**
	 * Returns the used server port.
	 * @return the used server port
	 */
	public abstract int getServerPort();

	/**
	 * Receives an incoming packet into the given buffer.
	 *
	 * @param buffer the incoming byte buffer
	 * @return the result as a {@link Result}, or null if nothing was received
	 */
	protected abstract Result onReceive(byte[] buffer);

	/**
	 * Main method. After calling {@link #beforeStarted()} and creating the data buffer
	 * of the specified buffer size, it repeatedly invokes {@link #onReceive(byte[])}, parses
	 * each received packet and queues a {@link HelloMessageTask} for every parsed message,
	 * until the thread is interrupted.
	 *
	 * @see #createNewClient(InetAddress, int, UUID)
	 */
	@Override
	public void run() {
		try {
			beforeStarted();

			byte[] buffer = new byte[getBufferSize()];
			// Loops until interrupted; NetworkManager.stop interrupts this thread.
			while (!isInterrupted()) {
				try {
					Result result = onReceive(buffer);

					if (result != null) {
						byte[] payload = result.getData();
						// The cast assumes every parsed packet is a HelloMessage; any other type
						// throws and is logged inside the loop.
						HelloMessage message = (HelloMessage) packetHandler.parsePacket(payload, result.getLength());

						if (message != null) {
							executor.execute(new HelloMessageTask(message, result.getHost()));
							// The ACK sequence is reset after each parsed message.
							packetHandler.resetAck();
						}
					}
				} catch (Exception e) {
					// Errors on one packet are logged so the receive loop keeps running.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Once the loop ends, no further hello or connect tasks are accepted.
				executor.shutdown();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public synchronized void start() {
		super.start();
		// Starts traffic listening only after the receive thread is running.
		Traffic.listen();
	}

	/**
	 * This task class handles a received {@link HelloMessage}. If a client with the
	 * message's device id already exists, it is connected to the sender; otherwise a new
	 * client is created, added to the {@link ClientManager} and started.
	 */
	final class HelloMessageTask implements Runnable {
		private NetworkHandler handler = NetworkHandler.this;
		private HelloMessage message;
		private int controlPort;
		private InetAddress host;

		HelloMessageTask(HelloMessage message, InetAddress host) {
			this.message = message;
			this.host = host;
		}

		@Override
		public final void run() {
			UUID uuid = null;
			boolean handling = false;

			try {
				if (message == null) {
					return;
				}

				uuid = UUID.fromString(this.message.deviceId);
				controlPort = message.controlPort;

				synchronized (handler.helloLock) {
					// A second hello for a UUID already in progress is dropped instead of waiting,
					// so one client is never created twice at once.
					if (handler.handlingUuids.contains(uuid)) {
						return;
					} else {
						handling = handler.handlingUuids.add(uuid);
					}
				}

				try {
					// The same lock as ConnectTask, so a hello and a discovery for one device never
					// both create a client.
					synchronized (handler.connectLock) {
						Client client = handler.manager.getClientManager().getClient(uuid);

						if (client == null) {
							client = createNewClient(host, controlPort, uuid);
							handler.manager.getClientManager().addClient(client);
							client.start();
						} else {
							// An existing client reconnects to the sender's host and control port;
							// the true flag separates this path from ConnectTask.
							client.connect(new InetSocketAddress(host, controlPort), true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				synchronized (handler.helloLock) {
					// Only the task that added the UUID removes it, so a dropped second hello
					// leaves the first one's marker in place.
					if (handling) {
						handler.handlingUuids.remove(uuid);
					}
				}
			}
		}
	}

	/**
	 * This task is run whenever a ConnectionManager wants to connect to a {@link at.lineapp.lineapplib.discovery.DiscoveredClient}.
	 * <p>
	 * If a client matching the discovered client's UUID already exists ({@link ClientManager#getClient(UUID)}),
	 * it is connected instead of creating a new one.
	 */
	final class ConnectTask implements Runnable {
		private NetworkHandler handler = NetworkHandler.this;
		private DiscoveredClient client;

		public ConnectTask(DiscoveredClient client) {
			this.client = client;
		}

		@Override
		public final void run() {
			// Incomplete discoveries are ignored: a port of zero or less, or a missing UUID or
			// host.
			if (client == null || client.getPort() <= 0 || client.getUuid() == null || client.getHost() == null) {
				return;
			}

			try {
				// Serializes lookup and creation so two connect tasks for the same UUID cannot
				// both create a client.
				synchronized (handler.connectLock) {
					Client existingClient = handler.manager.getClientManager().getClient(client.getUuid());
					if (existingClient == null) {
						// The host is resolved inside the lock, so a slow name lookup delays every
						// other connect task.
						existingClient = createNewClient(InetAddress.getByName(client.getHost()), client.getPort(), client.getUuid());
						handler.manager.getClientManager().addClient(existingClient);
						existingClient.start();
					} else {
						existingClient.connect(new InetSocketAddress(InetAddress.getByName(client.getHost()), client.getPort()), false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.connectingUuids.remove(client.getUuid());
			}
		}
	}

	/**
	 * Holds result data from incoming packets.
	 */
	public class Result {
		private byte[] data;
		private InetAddress host;
		private int length;

		/**
		 * Instantiates the result.
		 *
		 * @param data   the data buffer with read content
		 * @param length the actual payload length (do not rely on the buffers length!)
		 * @param host   the original host
		 */
		public Result(byte[] data, int length, InetAddress host) {
			this.data = data;
			this.host = host;
			this.length = length;
		}

		public byte[] getData() {
			return data;
		}

		public InetAddress getHost() {
			return host;
		}

		public int getLength() {
			return length;
		}
	}
}
