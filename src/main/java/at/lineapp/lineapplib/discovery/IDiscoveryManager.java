/*
 * Discovery managers add config access to the service lifecycle; the nested interfaces type their
 * senders and receivers.
 */
package at.lineapp.lineapplib.discovery;

import at.lineapp.lineapplib.service.IService;

public interface IDiscoveryManager extends IService
{

	DiscoveryConfig getConfig();

	interface IDiscoveryReceiver extends IService
	{
	}

	interface IDiscoverySender extends IService
	{
	}
}
