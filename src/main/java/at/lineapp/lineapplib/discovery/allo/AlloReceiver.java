/*
 * Decodes each 19-byte announcement into a UUID and a port. It drops packets from its own id or
 * the nil id, then posts a ServiceDiscoveredEvent on ServiceBus.instance() only when that UUID is
 * new or its port has changed.
 */
package at.lineapp.lineapplib.discovery.allo;

import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.discovery.DiscoveredClient;
import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.multicast.MulticastReceiver;
import at.lineapp.lineapplib.events.ServiceDiscoveredEvent;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.UUID;

/** Default receiver implementation that parses the allo packet header and fires service
 * 	discovered events from the service bus.
 * */
public class AlloReceiver extends MulticastReceiver
{

	/**
	 * Packets carrying this UUID are dropped along with those carrying the node's own id.
	 */
	private UUID nilUuid = new UUID(0, 0);
	/**
	 * Last port reported per peer; it only grows, since entries are never removed.
	 */
	private HashMap<UUID, Integer> portsByUuid = new HashMap<UUID, Integer>();

	public AlloReceiver(DiscoveryConfig config)
	{
		super(config);
	}

	@Override
	public int getPacketLength()
	{
		// 1 version byte + 8 + 8 UUID bytes + 2 port bytes = 19, the layout AlloSender writes.
		return 19;
	}

	@Override
	public void parsePacket(byte[] packet, String packetHost)
	{
		ByteBuffer buf = ByteBuffer.wrap(packet);
		// skip the version byte
		buf.get();
		long msb = buf.getLong(), lsb = buf.getLong();
		UUID uuid = new UUID(msb, lsb);
		if (uuid.equals(config.id()) || uuid.equals(this.nilUuid)) return;

		// Big-endian unsigned port; masking undoes sign extension, e.g. bytes 0x1F,0x90 give
		// 31*256+144 = 8080, where 0x90 unmasked would be -112. Port 0 means the peer has nothing
		// to report.
		int port = ((buf.get() & 0xFF) << 8) + (buf.get() & 0xFF);

		if(port != 0) 
		{
			// Repeated identical announcements post nothing; a peer that moves hosts but keeps its
			// port is not reported again.
			if(!(portsByUuid.containsKey(uuid) && portsByUuid.get(uuid) == port))
			{
				portsByUuid.put(uuid, port);
				DiscoveredClient client = new DiscoveredClient();
				client.setHost(packetHost);
				client.setPort(port);
				client.setUuid(uuid);
				ServiceBus.instance().post(new ServiceDiscoveredEvent(client));
			}
		}
	}
}
