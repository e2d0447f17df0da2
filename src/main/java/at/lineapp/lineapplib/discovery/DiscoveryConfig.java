/*
 * Holds the settings the discovery senders and receivers read: multicast group and port, this
 * node's UUID, the mode, the send interval and the port announced to peers. The group name is
 * resolved once, in the constructor. A missing IWifiManager is replaced with a do-nothing one, so
 * wifi() never returns null.
 */
package at.lineapp.lineapplib.discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

/** Configuration class that is used by the discovery module for initialization of the discovery
 *  senders and receiver.
 * */
public class DiscoveryConfig
{
	private IWifiManager wifi;
	/**
	 * clientPort stays -1 until clientPort(int) sets it, and AlloSender sends whatever value it
	 * holds at that moment.
	 */
	private int clientPort = -1, serverPort, delay;
	private InetAddress serverGroup;
	private DiscoveryMode mode;
	private UUID id;

	public DiscoveryConfig(IWifiManager wifi, String serverGroup, int serverPort, UUID id, DiscoveryMode mode, int delay)
	{
		try
		{
			this.serverGroup = InetAddress.getByName(serverGroup);
		}
		catch (UnknownHostException e)
		{
			// If the group name can't be resolved, the trace is printed and serverGroup stays
			// null.
			e.printStackTrace();
		}
		this.wifi = wifi;
		this.serverPort = serverPort;
		this.id = id;
		this.mode = mode;
		this.delay = delay;

		// With no platform manager, locks do nothing and the default interface is
		// InetAddress.getLocalHost(), so the receiver still picks an interface to listen on.
		if (this.wifi == null)
		{
			this.wifi = new IWifiManager()
			{

				final class NoOpMulticastLock implements IWifiManager.IMulticastLock
				{
					@Override public final void acquire() { }
					@Override public final void release() { }
				}

				@Override public final IWifiManager.IMulticastLock createMulticastLock(String tag) { return new NoOpMulticastLock(); }
				@Override public final InetAddress getDefaultInterface() throws UnknownHostException { return InetAddress.getLocalHost(); }
			};
		}
	}

	/**
	 * Milliseconds MulticastSender sleeps before each packet it sends.
	 */
	public int delay()
	{
		return this.delay;
	}

	public UUID id()
	{
		return this.id;
	}

	public DiscoveryMode mode()
	{
		return this.mode;
	}

	public InetAddress serverGroup()
	{
		return this.serverGroup;
	}

	public int serverPort()
	{
		return this.serverPort;
	}

	public int clientPort()
	{
		return this.clientPort;
	}

	public void clientPort(int clientPort)
	{
		this.clientPort = clientPort;
	}

	public IWifiManager wifi()
	{
		return this.wifi;
	}
}
