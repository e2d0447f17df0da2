/*
 * Wraps platform multicast locking and the default network interface; MulticastReceiver holds a
 * lock while receiving and listens on that interface.
 */
package at.lineapp.lineapplib.discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;

public interface IWifiManager
{

	interface IMulticastLock
	{
		void acquire();

		void release();
	}

	IMulticastLock createMulticastLock(String tag);

	InetAddress getDefaultInterface() throws UnknownHostException;
}
