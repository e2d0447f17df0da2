package at.lineapp.lineapplib.service;

import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.RessurectionClient;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.client.storage.IClientDAO;
import at.lineapp.lineapplib.discovery.DiscoveredClient;
import at.lineapp.lineapplib.events.HelloMessageReceivedEvent;
import at.lineapp.lineapplib.events.LinesAddedEvent;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;
import at.lineapp.lineapplib.service.behaviours.ResurrectionBehaviour;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ClientManager manages all current {@link Client Clients} and inactive {@link
 * at.lineapp.lineapplib.client.storage.IClientDAO DAO} clients (see {@link #resurrect(NetworkManager)
 * resurrection}).
 */
public class ClientManager implements IService {
	/**
	 * Read and written from several threads (hello and connect tasks, bus subscribers), so a
	 * concurrent map; getAllClientsConcurrent hands this same instance out.
	 */
	private ConcurrentHashMap<UUID, Client> liveClients = new ConcurrentHashMap<>();
	/**
	 * Holds clients whose hello message has not arrived yet; they are promoted to liveClients by
	 * onClientHelloMessageReceived. Concurrent, as it is used from the same threads.
	 */
	private ConcurrentHashMap<UUID, Client> pendingClients = new ConcurrentHashMap<>();

	private IClientDAO clientDao;
	private ConnectionBehaviour connectionBehaviour;
	private ResurrectionBehaviour resurrectionBehaviour;

	/**
	 * Instantiates a new Client manager.
	 *
	 * @param clientDao             the client dao
	 * @param connectionBehaviour   the connection behaviour
	 * @param resurrectionBehaviour the resurrection behaviour
	 */
	public ClientManager(IClientDAO clientDao, ConnectionBehaviour connectionBehaviour, ResurrectionBehaviour resurrectionBehaviour) {
		this.clientDao = clientDao;
		this.connectionBehaviour = connectionBehaviour;
		this.resurrectionBehaviour = resurrectionBehaviour;

		// Registering on both buses lets onClientHelloMessageReceived receive hello events posted
		// on either.
		ServiceBus.instance().register(this);
		ClientBus.instance().register(this);
	}

	/**
	 * Adds a client.
	 * <p>
	 * Clients without a hello message are kept pending and are moved to the
	 * {@link #liveClients} once a {@link HelloMessageReceivedEvent} for them arrives.
	 *
	 * @param client the client to be added
	 */
	public void addClient(Client client) {
		// Null clients and clients without a UUID are dropped, because the UUID is the key in both
		// maps.
		if (client != null && client.getUUID() != null) {
			if (client.getHelloMessage() == null) {
				// A client with the same UUID replaces the earlier pending entry.
				pendingClients.put(client.getUUID(), client);
			} else {
				liveClients.put(client.getUUID(), client);
				ArrayList<Client> list = new ArrayList<>();
				list.add(client);

				// Only clients that become live are announced; pending ones are announced later on
				// promotion.
				ClientBus.instance().post(new LinesAddedEvent(list));
			}
		}
	}

	/**
	 * Calculates and returns the amount of paired/active clients.
	 *
	 * @return the amount of paired and active clients
	 */
	public int getAllActiveClientsCount() {
		int count = 0;

		for (Client client : liveClients.values()) {
			if (client.isPairedAndActive()) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Gets all live clients of the manager.
	 *
	 * @return the list of clients
	 */
	public List<Client> getAllClients() {
		return new ArrayList<>(liveClients.values());
	}

	/**
	 * Returns the live map itself rather than a copy, so changes made by the caller affect this
	 * manager.
	 */
	public ConcurrentHashMap<UUID, Client> getAllClientsConcurrent() {
		return liveClients;
	}

	/**
	 * Returns the number of live clients.
	 */
	public int getAllClientsCount() {
		return liveClients.size();
	}

	/**
	 * Calculates and returns the amount of paired/active/permanent clients.
	 *
	 * @return the amount of clients
	 */
	public int getAllPermanentClientsCount() {
		int count = 0;

		for (Client client : liveClients.values()) {
			if (client.isPairedAndActive() && client.getLocalState() == ClientState.PERMANENT_ESTABLISHED) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Gets the connection behaviour instance.
	 *
	 * @return the connection behaviour
	 */
	public ConnectionBehaviour getBehaviour() {
		return connectionBehaviour;
	}

	/**
	 * Parses the given string as a UUID and looks up the client ({@link #getClient(UUID)}).
	 * Returns null if the string cannot be parsed.
	 *
	 * @param uuid the uuid
	 * @return the client
	 */
	public Client getClient(String uuid) {
		Client result = null;

		if (uuid != null) {
			try {
				// A malformed string makes UUID.fromString throw IllegalArgumentException, which
				// is swallowed so the result stays null.
				result = getClient(UUID.fromString(uuid));
			} catch (IllegalArgumentException e) {
				// do nothing
			}
		}

		return result;
	}

	/**
	 * Queries both {@link #liveClients} and {@link #pendingClients} to retreive a
	 * {@link Client} with the specified UUID.
	 *
	 * @param uuid the uuid
	 * @return the client
	 */
	public Client getClient(UUID uuid) {
		// Live clients win over pending ones when both maps hold the same UUID.
		Client client = liveClients.get(uuid);
		if (client == null) {
			client = pendingClients.get(uuid);
		}

		return client;
	}

	/**
	 * Gets the dao client {@link IClientDAO storage manager}.
	 *
	 * @return the Dao client manager
	 */
	public IClientDAO getClientDao() {
		return clientDao;
	}

	/**
	 * Gets a stored client by UUID. It is returned only if it was saved less than 12 hours ago
	 * and resurrection is allowed; otherwise it is deleted and null is returned.
	 *
	 * @param uuid the uuid
	 * @return the client resurrection
	 */
	public RessurectionClient getRessurectionClient(UUID uuid) {
		RessurectionClient result = null;

		RessurectionClient client = clientDao.getClient(uuid);
		if (client != null) {
			// Age of the stored entry in milliseconds, measured against the current wall clock.
			long diffTime = Calendar.getInstance().getTimeInMillis() - client.getTimeStamp().getTimeInMillis();
			// 43200000 ms is 12 h (12 * 60 * 60 * 1000); an entry exactly 12 h old is already
			// rejected.
			if (diffTime < 43200000 && resurrectionBehaviour.isAllowedToResurrect()) {
				// Below 12 hours && allowed
				result = client;
			} else {
				// Expired entries, and entries refused by the resurrection behaviour, are removed,
				// so a later call finds nothing.
				clientDao.deleteClient(uuid);
			}
		}

		return result;
	}

	/**
	 * When a {@link HelloMessageReceivedEvent} has been {@link Subscribe subscribed} to fired
	 * in a pending client, it moves it to the {@link #liveClients}.
	 *
	 * @param event the event
	 */
	@Subscribe
	public void onClientHelloMessageReceived(HelloMessageReceivedEvent event) {
		Client client = event.get();
		if (client != null) {
			// pending > live
			if (!liveClients.containsKey(client.getUUID()) && client.getHelloMessage() != null) {
				pendingClients.remove(client.getUUID());
				liveClients.put(client.getUUID(), client);

				ArrayList<Client> list = new ArrayList<>();
				list.add(client);

				ClientBus.instance().post(new LinesAddedEvent(list));
			}

			if (client.isDisabled()) {
				client.isTryingToReconnect();
			}
		}
	}

	/**
	 * Persists a client.
	 * <p>
	 * Depending on whether the client's network state is above {@code AVAILABLE}, it will
	 * be either saved or deleted.
	 *
	 * @param client the client to be persisted
	 * @return 0 for null clients, 1 for {@link #getClientDao() saved clients}, 2 for {@link #getClientDao()
	 * deleted clients}
	 */
	public int persistClient(Client client) {
		int result;

		if (client == null) {
			result = 0;
		} else if (client.getNetworkState().getState().getValue() > NetworkState.State.AVAILABLE.getValue()) {
			// The save time recorded here is what getRessurectionClient later checks against the
			// 12 hour limit.
			clientDao.saveClient(client, Calendar.getInstance());
			result = 1;
		} else {
			clientDao.deleteClient(client.getUUID());
			result = 2;
		}

		return result;
	}

	/**
	 * Resurrects all possible saved clients by {@link #getClientDao()} and
	 * attemps a {@link NetworkHandler#connectTo(DiscoveredClient) connection} to each
	 * of them.
	 */
	public void resurrect(NetworkManager networkManager) {
		try {
			ArrayList<RessurectionClient> clients = clientDao.getAllClients();

			if (clients != null) {
				// Each client is tried on its own so that one failing conversion or connect does
				// not stop the rest.
				for (RessurectionClient client : clients) {
					try {
						DiscoveredClient clientDc = client.toDiscoveredClient();
						// This only queues a ConnectTask on the network handler; the connection
						// itself happens asynchronously.
						networkManager.connectTo(clientDc);
					} catch (Exception e) {
						// skip clients that cannot be connected
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void start() {
		// Opens storage before resurrect reads from it; ConnectionManager.start calls start first,
		// then resurrect.
		clientDao.open();
	}

	@Override public void stop() {
		// Pending clients are closed too, but neither map is cleared here.
		for (Client client : liveClients.values()) {
			client.close();
		}
		for (Client client : pendingClients.values()) {
			client.close();
		}
	}
}
