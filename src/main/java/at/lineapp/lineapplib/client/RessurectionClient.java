/*
 * Plain record of a client's last known state (uuid, network state, timestamp, host, port and
 * volume), which Client.resurrect uses to restore volume and state.
 */
package at.lineapp.lineapplib.client;

import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.discovery.DiscoveredClient;

import java.util.Calendar;
import java.util.UUID;

public class RessurectionClient {

	private UUID uuid;

	private NetworkState networkState;

	private Calendar timeStamp;

	private String host;

	private int port;

	private float volume;

	public String getHost() {
		return host;
	}

	public NetworkState getNetworkState() {
		return networkState;
	}

	public int getPort() {
		return port;
	}

	public Calendar getTimeStamp() {
		return timeStamp;
	}

	public UUID getUuid() {
		return uuid;
	}

	public float getVolume() {
		return volume;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setNetworkState(NetworkState networkState) {
		this.networkState = networkState;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setTimeStamp(Calendar timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	/**
	 * Copies only host, port and uuid; network state, timestamp and volume are not carried over.
	 */
	public DiscoveredClient toDiscoveredClient() {
		DiscoveredClient client = new DiscoveredClient();
		client.setHost(getHost());
		client.setPort(getPort());
		client.setUuid(getUuid());
		return client;
	}

	@Override
	public String toString() {
		// Requires uuid to be set.
		return uuid.toString();
	}

}
