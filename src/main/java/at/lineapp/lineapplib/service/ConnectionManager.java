/*
 * Holds the library's settings and owns a ClientManager, NetworkManager and AudioManager. The
 * nested Builder fills in defaults and calls the private constructor, which registers on both
 * buses and creates only the ClientManager. The network and audio managers are created inside
 * start(), so their getters return null before the first start. start() starts network, audio and
 * client services in that order, then has the client manager resurrect stored clients through the
 * network manager and posts a started event. Any DeviceNotSupportedEvent this instance receives,
 * including the one start() posts on failure, makes it call stop().
 */
package at.lineapp.lineapplib.service;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.AudioLine;
import at.lineapp.lineapplib.audio.AudioManager;
import at.lineapp.lineapplib.audio.MediaPlayer;
import at.lineapp.lineapplib.audio.behaviours.DefaultAudioControlBehaviour;
import at.lineapp.lineapplib.audio.java.JavaMediaPlayer;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.PersonalInfo;
import at.lineapp.lineapplib.client.messages.HelloMessage;
import at.lineapp.lineapplib.client.storage.EmptyDao;
import at.lineapp.lineapplib.client.storage.IClientDAO;
import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.DiscoveryMode;
import at.lineapp.lineapplib.events.ConnectionManagerStartedEvent;
import at.lineapp.lineapplib.events.DeviceNotSupportedEvent;
import at.lineapp.lineapplib.licensing.License;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;
import at.lineapp.lineapplib.service.behaviours.DefaultConnectionBehaviour;
import at.lineapp.lineapplib.service.behaviours.DefaultResurrectionBehaviour;
import at.lineapp.lineapplib.service.behaviours.ResurrectionBehaviour;
import at.lineapp.lineapplib.service.health.DefaultNetworkHealthBehaviour;
import at.lineapp.lineapplib.service.health.NetworkHealthBehaviour;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;

/** The ConnectionManager is the main part of the library.
 *
 * It is comprised of a {@link ClientManager}, {@link NetworkManager} and a {@link AudioManager}.
 * In order to create a ConnectionManager see {@link Builder}. After the ConnectionManager has been
 * created and {@link #start() started} it initializes all required managers, see {@link
 * IService}.
 * <p>
 * After being successfully started,
 * the {@link #isRunning() running status} is going to change and a
 * new{@link ConnectionManagerStartedEvent started event} is fired. In case of an error,
 * a {@link DeviceNotSupportedEvent} will be fired.
 * In order to retreive the state of the {@link ConnectionManager}, register yourself on the
 * {@link at.lineapp.lineapplib.bus.ServiceBus ServiceBus}. */
public class ConnectionManager {
	private License license;
	private PersonalInfo personalInfo;
	private ArrayList<String> capabilities;
	private DiscoveryConfig discoveryConfig;
	private MediaPlayer mediaPlayer;
	private NetworkHealthBehaviour networkHealthBehaviour;
	private String version;

	private ClientManager clientManager;
	private NetworkManager networkManager;
	private AudioManager audioManager;

	/**
	 * running turns true only after every service has started without an exception. started guards
	 * against a second start() and is the flag createNewHelloMessage checks.
	 */
	private boolean running = false;
	private boolean startRequested = false;
	private boolean started;

	/**
	 * Registering on both buses here means the instance already reacts to DeviceNotSupportedEvent
	 * before start(). The client manager built below does not open its DAO until start().
	 */
	private ConnectionManager(License license, IClientDAO clientDao, PersonalInfo personalInfo, DiscoveryConfig discoveryConfig,
							  MediaPlayer mediaPlayer, ConnectionBehaviour connectionBehaviour, ArrayList<String> capabilities, NetworkHealthBehaviour networkHealthBehaviour,
							  ResurrectionBehaviour resurrectionBehaviour, String version) {
		this.license = license;

		ServiceBus.instance().register(this);
		ClientBus.instance().register(this);

		this.personalInfo = personalInfo; this.capabilities = capabilities;
		this.discoveryConfig = discoveryConfig; this.mediaPlayer = mediaPlayer;
		this.networkHealthBehaviour = networkHealthBehaviour;
		this.version = version;

//		Start component managers
		this.clientManager = new ClientManager(clientDao, connectionBehaviour, resurrectionBehaviour);
	}

	/** Creates a new {@link HelloMessage}, requesting a new {@link AudioLine} from the
	 * {@link #audioManager AudioManager} if {@link Client#getAudioLine()} is null or closed.
	 * Returns null if the manager has not been started. */
	public HelloMessage createNewHelloMessage(Client client) {
		HelloMessage message;
		// Before start() the network and audio managers are still null, so no message can be built
		// and null is returned.
		if (!started) {
			message = null;
		} else {
			message = new HelloMessage();

			AudioLine line;
			// An open line already on the client is reused, so repeated hellos for that client
			// advertise the same line. Otherwise a fresh line is opened and stored on the client
			// for the next call.
			if (client.getAudioLine() != null && !client.getAudioLine().isClosed()) {
				line = client.getAudioLine();
			} else {
				line = audioManager.openNewLine();
				client.setAudioLine(line);
			}

			message.avatar = getPersonalInfo().getAvatarBase64();
			message.name = personalInfo.getName();
			message.role = personalInfo.getRole();
			message.controlPort = networkManager.getServerPort();
			// controlPort comes from the network handler's server socket, while voicePort comes
			// from the client's own audio line.
			message.voicePort = line.getReceivingPort();
			message.protocol = 1;
			message.type = personalInfo.getType();
			message.platform = personalInfo.getPlatform();
			message.appversion = version;
			message.deviceId = personalInfo.getUuid().toString();
			message.bookingId = personalInfo.getBookingId();
			message.capabilities = new ArrayList<>();
			// Copied into a new list, so later changes to the message's list leave the manager's
			// capabilities unchanged.
			message.capabilities.addAll(capabilities);
		}

		return message;
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public ClientManager getClientManager() {
		return clientManager;
	}

	public License getLicense() {
		return license;
	}

	public NetworkManager getNetworkManager() {
		return networkManager;
	}

	public PersonalInfo getPersonalInfo() {
		return personalInfo;
	}

	public String getVersion() {
		return version;
	}

	/** Returns whether the {@link ConnectionManager} is up'n'running. */
	public boolean isRunning() {
		return running;
	}

	/**
	 * This also catches the event start() posts on failure, so a failed start tears down whatever
	 * services were already built.
	 */
	@Subscribe
	public void onDeviceNotSupportedReceived(DeviceNotSupportedEvent event) {
		stop();
	}

	/** Starts the {@link ConnectionManager}.
	 *
	 * Initializes all instances of {@link IService IServices}. */
	public void start() {
		if (!started) {
			startRequested = true;
			// started is set before any service is built, so a second start() is ignored even if
			// this one fails; only stop() clears it.
			started = true;

			try {
				// The NetworkManager constructor can throw IOException, which lands in the catch
				// below; audio and client services are then never started.
				this.networkManager = new NetworkManager(this, discoveryConfig, networkHealthBehaviour);
				this.networkManager.start();

				this.audioManager = new AudioManager(mediaPlayer);
				this.audioManager.start();

				this.clientManager.start();

//				Resurrect all possible paired clients
				clientManager.resurrect(networkManager);

				if (startRequested) {
					running = true;
				}

				ServiceBus.instance().post(new ConnectionManagerStartedEvent(true));
			} catch (ExceptionInInitializerError | IOException e) {
				// This instance is registered on the ServiceBus, so posting here reaches
				// onDeviceNotSupportedReceived, which calls stop().
				ServiceBus.instance().post(new DeviceNotSupportedEvent());
			}
		}
	}

	/** Stops the {@link ConnectionManager} and all {@link IService IServices}.*/
	public void stop() {
		// Flags are cleared first, so createNewHelloMessage returns null while shutdown runs. The
		// null checks cover a stop before start or after a start that failed part way. The manager
		// fields are kept, and a later start() builds new network and audio managers.
		started = false;
		running = false;
		if (networkManager != null) {
			networkManager.stop();
		}

		if (audioManager != null) {
			audioManager.stop();
		}

		if (clientManager != null) {
			clientManager.stop();
		}
	}

	public static class Builder {
		private License license;
		private IClientDAO clientDao;
		private PersonalInfo personalInfo;
		private ConnectionBehaviour connectionBehaviour;
		private ArrayList<String> capabilities;
		private NetworkHealthBehaviour networkHealthBehaviour;
		private String version;
		private ResurrectionBehaviour resurrectionBehaviour;
		private DiscoveryConfig discoveryConfig;
		/**
		 * Only read when no mediaPlayer is given, to build the default JavaMediaPlayer.
		 */
		private AudioConfig audioConfig;
		private MediaPlayer mediaPlayer;

		public Builder() {
		}

		public Builder audioConfig(AudioConfig audioConfig) {
			this.audioConfig = audioConfig;
			return this;
		}

		/**
		 * Each missing part gets a default. audioConfig is defaulted before mediaPlayer because
		 * the default player is built from it. license, personalInfo and version get no default
		 * and are passed on as given.
		 */
		public ConnectionManager build() {
			if (connectionBehaviour == null) {
				connectionBehaviour = new DefaultConnectionBehaviour();
			}

			if (networkHealthBehaviour == null) {
				networkHealthBehaviour = new DefaultNetworkHealthBehaviour();
			}

			if (clientDao == null) {
				clientDao = new EmptyDao();
			}

			if (resurrectionBehaviour == null) {
				resurrectionBehaviour = new DefaultResurrectionBehaviour();
			}

			// An empty list counts as none, so the four default capability strings are used in
			// both cases.
			if (capabilities == null || capabilities.size() == 0) {
				capabilities = new ArrayList<String>() {
					{
						add("ptt");
						add("permanent");
						add("avatar");
						add("management");
					}
				};
			}

			if (discoveryConfig == null) {
				// Without a discovery config, personalInfo must be set before build(), since its
				// UUID is read here. The default uses P2P mode with a fixed multicast group and
				// port.
				discoveryConfig = new DiscoveryConfig(null, "239.192.1.1", 5055, personalInfo.getUuid(), DiscoveryMode.P2P, 1000);
			}

			if (audioConfig == null) {
				audioConfig = new AudioConfig();
			}

			if (mediaPlayer == null) {
				mediaPlayer = new JavaMediaPlayer(audioConfig, new DefaultAudioControlBehaviour());
			}

			return new ConnectionManager(license, clientDao, personalInfo, discoveryConfig, mediaPlayer, connectionBehaviour, capabilities, networkHealthBehaviour, resurrectionBehaviour, version);
		}

		public Builder capabilities(ArrayList<String> capabilities) {
			this.capabilities = capabilities;
			return this;
		}

		public Builder clientDao(IClientDAO clientDao) {
			this.clientDao = clientDao;
			return this;
		}

		public Builder connectionBehaviour(ConnectionBehaviour behaviour) {
			this.connectionBehaviour = behaviour;
			return this;
		}

		public Builder discoveryConfig(DiscoveryConfig discoveryConfig) {
			this.discoveryConfig = discoveryConfig;
			return this;
		}

		public Builder license(License license) {
			this.license = license;
			return this;
		}

		public Builder mediaPlayer(MediaPlayer mediaPlayer) {
			this.mediaPlayer = mediaPlayer;
			return this;
		}

		public Builder networkHealthBehaviour(NetworkHealthBehaviour behaviour) {
			this.networkHealthBehaviour = behaviour;
			return this;
		}

		public Builder personalInfo(PersonalInfo personalInfo) {
			this.personalInfo = personalInfo;
			return this;
		}

		public Builder resurrectionBehaviour(ResurrectionBehaviour behaviour) {
			this.resurrectionBehaviour = behaviour;
			return this;
		}

		public Builder version(String s) {
			this.version = s;
			return this;
		}

	}
}
