/*
 * Announces this node by sending the subclass's buildPacket bytes to the config's multicast group
 * and port from a background thread, once per config delay, until stopped or a send fails. start
 * launches the current thread if it is not running. stop interrupts it and installs an unstarted
 * thread for the next start. Once created, the socket belongs to the thread, which closes it on
 * every way out of run.
 */
package at.lineapp.lineapplib.discovery.multicast;

import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.IDiscoveryManager;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/** Abstract multicast sender implementation that subclasses are supposed to subclass */
public abstract class MulticastSender implements IDiscoveryManager.IDiscoverySender
{

    protected DiscoveryConfig config;
    protected SenderThread thread;
    /**
     * Applied only when non-null; if setInterface fails, the error is ignored and the socket keeps
     * the system's choice.
     */
    protected InetAddress socketInterface;

    public MulticastSender(DiscoveryConfig config)
    {
        this.config = config;
        this.thread = new SenderThread();
    }

    /** returns a byte array that constitutes a discovery packet */
    public abstract byte[] buildPacket();

    @Override
    public void start()
    {
        if (!this.thread.isAlive())
        {
            this.thread.start();
        }
    }

    @Override
    public void stop()
    {
        if (this.thread != null)
        {
            // An interrupt during sleep ends run through InterruptedException, and one during send
            // sets the flag the loop checks next. Interrupting a thread that never started has no
            // effect.
            this.thread.interrupt();
        }
        // A Java thread runs only once, so a later start gets a fresh one.
        this.thread = new SenderThread();
    }

    public class SenderThread extends Thread
    {
        private MulticastSocket socket;
        private MulticastSender sender = MulticastSender.this;

        @Override
        public void run()
        {
            try
            {
                // Left unbound, since it only sends: the destination travels with each
                // DatagramPacket.
                this.socket = new MulticastSocket();
                if (this.sender.socketInterface != null)
                {
                    try
                    {
                        this.socket.setInterface(this.sender.socketInterface);
                    }
                    catch (Exception e)
                    {
                        // noop
                    }
                }

                while (!isInterrupted())
                {
                    // Sleeping first means the first packet leaves one delay after start; with
                    // delay 500, packets go at about 500, 1000, 1500 ms. A negative delay makes
                    // sleep throw IllegalArgumentException, which the general catch reports.
                    Thread.sleep(this.sender.config.delay());

                    // Rebuilt each round, so a client port set after start goes out in the next
                    // packet.
                    byte[] packet = this.sender.buildPacket();
                    DatagramPacket p = new DatagramPacket(packet, packet.length, this.sender.config.serverGroup(),
                            this.sender.config.serverPort());
                    this.socket.send(p);
                }
            }
            catch (InterruptedException e)
            {
                // stopped
            }
            catch (Exception e)
            {
                // announcing ends here, so the failure is reported
                e.printStackTrace();
            }
            finally
            {
                if (this.socket != null)
                {
                    this.socket.close();
                }
            }
        }
    }

}
