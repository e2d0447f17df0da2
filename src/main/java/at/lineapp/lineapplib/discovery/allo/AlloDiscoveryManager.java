/*
 * Pairs an AlloSender and an AlloReceiver built on the same config, so a node both announces its
 * UUID and client port and hears other nodes. start and stop pass straight through to both, sender
 * first.
 */
package at.lineapp.lineapplib.discovery.allo;

import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.IDiscoveryManager;

import java.net.UnknownHostException;

public class AlloDiscoveryManager implements IDiscoveryManager
{
	protected DiscoveryConfig config;
	/**
	 * Protected so CastDiscoveryManager can replace both after this constructor has run.
	 */
	protected IDiscoverySender sender;
	protected IDiscoveryReceiver receiver;

	public AlloDiscoveryManager(DiscoveryConfig config) throws UnknownHostException
	{
		this.config = config;

		this.sender = new AlloSender(this.config);
		this.receiver = new AlloReceiver(this.config);
	}

	@Override
	public DiscoveryConfig getConfig()
	{
		return this.config;
	}

	@Override
	public void start()
	{
		this.sender.start();
		this.receiver.start();
	}

	@Override
	public void stop()
	{
		this.sender.stop();
		this.receiver.stop();
	}
}
