package at.lineapp.lineapplib.service;

import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.discovery.DiscoveredClient;
import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.DiscoveryManager;
import at.lineapp.lineapplib.discovery.DiscoveryMode;
import at.lineapp.lineapplib.events.ServiceDiscoveredEvent;
import at.lineapp.lineapplib.service.cast.CastNetworkHandler;
import at.lineapp.lineapplib.service.health.NetworkHealthBehaviour;
import at.lineapp.lineapplib.service.udp.UdpNetworkHandler;

import com.squareup.otto.Subscribe;

import java.io.IOException;

/**
 * The {@link NetworkManager} is the main instance for using the underlying {@link #discoveryManager
 * discovery engine}.
 * <p>
 * This instance is also responsible for instantiating any required {@link NetworkHandler} according to
 * the chosen {@link DiscoveryConfig#mode() discovery mode}.
 */
public class NetworkManager implements IService {
	private DiscoveryManager discoveryManager;
	private NetworkHealthBehaviour networkHealthBehaviour;
	private NetworkHandler networkHandler;

	/**
	 * Instantiates a new {@link NetworkManager}.
	 *
	 * @param manager                the manager
	 * @param config                 the config
	 * @param networkHealthBehaviour the network health behaviour
	 */
	public NetworkManager(ConnectionManager manager, DiscoveryConfig config, NetworkHealthBehaviour networkHealthBehaviour) throws IOException {
		this.networkHealthBehaviour = networkHealthBehaviour;

		if (config.mode() == DiscoveryMode.CAST_CLIENT || config.mode() == DiscoveryMode.CAST_SERVER) {
			this.networkHandler = new CastNetworkHandler(manager);
		} else {
			this.networkHandler = new UdpNetworkHandler(manager);
		}

		// The discovery config gets the handler's port before discovery starts, so the port
		// advertised is the one actually used.
		config.clientPort(getServerPort());

		this.discoveryManager = new DiscoveryManager(config);
		// Discovery runs from construction on, before start, so discovery events can arrive before
		// the handler thread runs.
		this.discoveryManager.start();

		ServiceBus.instance().register(this);
		ClientBus.instance().register(this);
	}

	/**
	 * Connects to a {@link DiscoveredClient}.
	 * <p>See {@link #onServiceDiscovered(ServiceDiscoveredEvent)} for more
	 * details.
	 *
	 * @param client the client
	 */
	public void connectTo(DiscoveredClient client) {
		networkHandler.connectTo(client);
	}

	/** Returns the registered and active {@link DiscoveryManager}. */
	public DiscoveryManager getDiscoveryManager() {
		return discoveryManager;
	}

	public NetworkHealthBehaviour getNetworkHealthBehaviour() {
		return networkHealthBehaviour;
	}

	/**
	 * Gets server port.
	 * <p>
	 * Acts as a wrapper method for {@link #networkHandler}.
	 *
	 * @return the server port
	 */
	public int getServerPort() {
		return networkHandler.getServerPort();
	}

	/**
	 * Whenever a client has been discovered, a connection to it is queued on the
	 * {@link NetworkHandler}.
	 */
	@Subscribe
	public void onServiceDiscovered(ServiceDiscoveredEvent event) {
		// Every discovery event is passed on; duplicates are handled by ConnectTask's lookup of
		// existing clients.
		connectTo(event.get());
	}

	@Override public void start() {
		networkHandler.start();
	}

	@Override public void stop() {
		// Interrupting ends the receive loop, which shuts down the handler's executor.
		networkHandler.interrupt();
		// Discovery and its events end with the manager; a second stop finds nothing left.
		if (discoveryManager != null) {
			discoveryManager.stop();
			discoveryManager = null;
			ServiceBus.instance().unregister(this);
			ClientBus.instance().unregister(this);
		}
	}
}
