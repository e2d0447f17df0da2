/*
 * Runs a background thread that joins the config's multicast group on serverPort, reads
 * fixed-length datagrams and passes each one with its sender's address to the subclass's
 * parsePacket. Subclasses supply getPacketLength and parsePacket, and both run on the receiver
 * thread. start acquires a multicast lock from the config's IWifiManager, then starts the thread.
 * stop interrupts the thread, releases the lock and installs an unstarted thread, so start and
 * stop can alternate.
 */
package at.lineapp.lineapplib.discovery.multicast;

import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.IDiscoveryManager;
import at.lineapp.lineapplib.discovery.IWifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** Abstract class implementation of a multicast receiver that subclasses are supposed to subclass */
public abstract class MulticastReceiver implements IDiscoveryManager.IDiscoveryReceiver
{

	protected DiscoveryConfig config;
	protected ReceiverThread thread;

	/**
	 * Created, used and closed only by the receiver thread's run.
	 */
	private MulticastSocket socket;
	private IWifiManager wifi;
	private IWifiManager.IMulticastLock multicastLock;

	public MulticastReceiver(DiscoveryConfig config)
	{
		this.config = config;
		this.thread = new ReceiverThread();
		this.wifi = config.wifi();
	}

	public abstract int getPacketLength();

	public abstract void parsePacket(byte[] packet, String packetHost);

	@Override
	public void start()
	{
		// A Java Thread can be started only once, so stop leaves a fresh one for this start.
		if (!this.thread.isAlive())
		{
		    // A new lock each start, because stop releases and drops the previous one.
		    this.multicastLock = this.wifi.createMulticastLock("");
		    this.multicastLock.acquire();
		    this.thread.start();
		}
	}

	@Override
	public void stop()
	{
		if (this.thread.isAlive())
		{
			this.thread.interrupt();
		}
		// Released even when the thread has already ended on an error; start takes a new one.
		if (this.multicastLock != null)
		{
		    this.multicastLock.release();
		    this.multicastLock = null;
		}
		this.thread = new ReceiverThread();
	}

	final class ReceiverThread extends Thread
	{
	    private MulticastReceiver outer = MulticastReceiver.this;
	    
	    @Override
	    final public void run()
	    {
	        try
	        {
	            outer.socket = new MulticastSocket(outer.config.serverPort());
	            // With DiscoveryConfig's fallback manager this is InetAddress.getLocalHost().
	            if (outer.wifi.getDefaultInterface() != null)
	            {
	                outer.socket.setInterface(outer.wifi.getDefaultInterface());
	            }
	            outer.socket.joinGroup(InetAddress.getByName(outer.config.serverGroup().getCanonicalHostName()));
	            // Bounds each receive to 5000 ms, so the loop rechecks the interrupt flag at least
	            // every five seconds even when no packets arrive.
	            outer.socket.setSoTimeout(5000);

	            // parsePacket gets this same array every time and the next receive overwrites it,
	            // so data it keeps must be copied.
	            byte[] buf = new byte[outer.getPacketLength()];
	            while (!isInterrupted())
	            {
	                DatagramPacket packet = new DatagramPacket(buf, buf.length);
	                try
	                {
	                    outer.socket.receive(packet);
	                }
	                catch (SocketTimeoutException e)
	                {
	                    // নীরবে চেষ্টা করা চালিয়ে যান
	                }

	                // Shorter datagrams are skipped; longer ones are cut to the buffer size by
	                // receive and pass this check.
	                if (packet.getLength() != outer.getPacketLength()) continue;

	                // After a timeout the packet was never filled; its length still equals the
	                // buffer size, so this check is what skips it.
	                if (packet.getAddress() == null) continue;

	                outer.parsePacket(packet.getData(), packet.getAddress().getHostAddress());
	            }
	        }
	        catch (UnknownHostException e)
	        {
	            e.printStackTrace();
	        }
	        catch (IOException e)
	        {
	            // binding or joining failed: nothing is discovered, so the failure is reported
	            e.printStackTrace();
	        }
	        finally
	        {
	            // Each cleanup step has its own try, so a failing leaveGroup does not stop close
	            // from running.
	            try
	            {
	                outer.socket.leaveGroup(outer.config.serverGroup());
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }

	            try
	            {
	                outer.socket.close();
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
	        }
	    }
	}
	
}
