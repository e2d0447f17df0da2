/*
 * Builds the 19-byte announcement AlloReceiver expects: version byte, the config's UUID and its
 * client port. The packet is rebuilt on every send.
 */
package at.lineapp.lineapplib.discovery.allo;

import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.multicast.MulticastSender;

import java.nio.ByteBuffer;

public class AlloSender extends MulticastSender
{

	public AlloSender(DiscoveryConfig config) {
		super(config);
	}

	@Override
	public byte[] buildPacket()
	{
		byte[] packet = new byte[19];

		ByteBuffer buf = ByteBuffer.wrap(packet);
		buf.put((byte) AlloVersions.standardVersion);
		buf.putLong(this.config.id().getMostSignificantBits());
		buf.putLong(this.config.id().getLeastSignificantBits());
		// High then low byte, e.g. 8080 gives 0x1F,0x90. An unset -1 gives 0xFF,0xFF, which
		// receivers read as 65535. Values above 65535 lose their high bits.
		buf.put((byte) (this.config.clientPort() >>> 8));
		buf.put((byte) this.config.clientPort());

		return packet;
	}
}
