/*
 * Encodes ActionMessages into datagrams and decodes received datagrams back into them. Each packet
 * is a 22-byte header followed by a payload. send numbers outgoing packets, and each packet also
 * carries the number of the last accepted incoming packet. parsePacket drops incoming packets
 * whose number is behind that last accepted one, and resetAck restarts the tracking.
 */
package at.lineapp.lineapplib.service.udp;

import at.lineapp.lineapplib.client.messages.ActionMessage;
import at.lineapp.lineapplib.client.messages.ActionMessageFactory;
import at.lineapp.lineapplib.client.messages.HelloMessage;
import at.lineapp.lineapplib.service.PacketHandler;
import at.lineapp.lineapplib.utils.network.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpPacketHandler extends PacketHandler<DatagramPacket, UdpDatagramSocket> {
	/**
	 * Payload prefix: 4 bytes of hello checksum plus the 1-byte action.
	 */
	public static final int payloadHeaderByteSize = 5;
	/**
	 * Header: 4 checksum bytes, 1 version, 4 session id, 1 reserved, 2 packet number, 2 ack and 8
	 * timestamp bytes.
	 */
	public static final int udpHeaderByteSize = 22;
	public static final Logger log = LoggerFactory.getLogger(UdpPacketHandler.class);
	public static final int socketGroupNumber = 0;
	public static final int protocolVersion = 1;
	private final Random random = new Random();
	private final long sessionId = random.nextLong();
	private ActionMessage lastMessage = null;
	/**
	 * Random start from -1 to 16381; send advances it after each successful send.
	 */
	protected int sendingPacketNumber = new Random().nextInt(Short.MAX_VALUE / 2) - 1;
	/**
	 * 0 means no incoming packet has been accepted yet.
	 */
	private int lastAckNumber = 0;

	@Override
	public ActionMessage parsePacket(byte[] packet, int packetLength) {
		ActionMessage message = null;
		// 27 bytes is the least accepted length: a full header plus payload checksum and action.
		if (packet == null || packetLength < udpHeaderByteSize + payloadHeaderByteSize) {
			return null;
		}
		try {
			ByteBuffer buffer = ByteBuffer.wrap(packet);
			long groupId = NetworkUtils.getUInt32(buffer.getInt());
			byte protocolVersion = buffer.get();
			long sessionId = NetworkUtils.getUInt32(buffer.getInt());
			byte reserved = buffer.get();
			int packetNumber = NetworkUtils.getUInt16(buffer.getChar());
			// Accepts the same number again or one ahead by at most 32767 across the 16-bit wrap:
			// with 65000 last accepted, 10 counts as ahead; with 10 last accepted, 65000 counts as
			// behind and is dropped.
			if (lastAckNumber == 0) {
				lastAckNumber = packetNumber;
			} else if (lastAckNumber == packetNumber || (
					(packetNumber > lastAckNumber && packetNumber - lastAckNumber <= Short.MAX_VALUE) ||
							(lastAckNumber > packetNumber && lastAckNumber - packetNumber > Short.MAX_VALUE)
			)
					) {
				lastAckNumber = packetNumber;
			} else {
				return null;
			}

			int ack = NetworkUtils.getUInt16(buffer.getChar());
			long timestamp = buffer.getLong();

			// The buffer now sits at byte 22, so the payload runs to packetLength; extra bytes in
			// a larger receive array are ignored.
			byte[] payload = new byte[packetLength - udpHeaderByteSize];
			buffer.get(payload);
			ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);
			payloadBuffer.position(0);
			long thisPackageChecksum = NetworkUtils.getUInt32(payloadBuffer.getInt());
			int action = NetworkUtils.getUInt8(payloadBuffer.get());
			// A hello carries a JSON checksum and the JSON; other actions carry one metadata byte.
			if (action == ActionMessage.hello) {
				long checksum = NetworkUtils.getUInt32(payloadBuffer.getInt());
				byte[] helloDataBytes = new byte[payload.length - payloadBuffer.position()];
				payloadBuffer.get(helloDataBytes);

				HelloMessage helloMessage = ActionMessageFactory.getHelloMessage(helloDataBytes);
				// The JSON checksum becomes the hello's thisPackageChecksum, which buildPayload
				// echoes as the first field when this hello is passed in.
				helloMessage.thisPackageChecksum = checksum;
				message = helloMessage;
			} else {
				message = ActionMessageFactory.getStateMessage(action, payloadBuffer.get());
			}
			if (message != null) {
				message.setChecksum(thisPackageChecksum);
			}

		} catch (Exception e) {
			// A caught exception yields null, while lastAckNumber keeps the value set above; a
			// 27-byte non-hello packet lacks its metadata byte and ends here.
			log.debug("failed to parse packet", e);
		}

		return message;
	}

	@Override
	public byte[] buildPayload(ActionMessage message, HelloMessage hello) {
		byte[] payload = null;
		if (message != null) {

			Long checksum = null;
			byte[] data = null;
			int dataLength = 0;
			if (message.getAction() == ActionMessage.hello) {
				String json = message.toJson();
				data = json.getBytes(StandardCharsets.UTF_8);
				// JSON plus 4 hello-checksum bytes, 1 action byte and 4 JSON-checksum bytes; 100
				// JSON bytes give 109.
				dataLength = data.length + payloadHeaderByteSize + 4;
				checksum = NetworkUtils.getAdler32Checksum(data);
			} else {
				// 4 hello-checksum bytes, 1 action byte, 1 metadata byte.
				dataLength = 1 + 1 + 4;
			}

			ByteBuffer buffer = ByteBuffer.wrap(new byte[dataLength]);
			buffer.position(0);
			if (hello == null) {
				// Without a hello the first field holds 1 instead of an echoed checksum.
				buffer.put(NetworkUtils.getUnsignedInt(1L));
			} else {
				buffer.put(NetworkUtils.getUnsignedInt(hello.thisPackageChecksum));
			}
			buffer.put((byte) message.getAction());
			if (message.getAction() != ActionMessage.hello) {
				buffer.put((byte) message.getMetaData());
			}
			if (checksum != null) {
				buffer.put(NetworkUtils.getUnsignedInt(checksum));
			}

			if (data != null) {
				try {
					buffer.put(data);
				} catch (BufferOverflowException e) {
					log.error("buffer overflow: {}; payload length = {}; current pos = {}", e, data.length,
							buffer.position()
					);
				}
			}
			payload = buffer.array();
		}

		return payload;
	}

	@Override
	public DatagramPacket createPacket(ActionMessage message, HelloMessage hello) {
		DatagramPacket packet = null;
		if (message == null) {
			return null;
		} else {
			byte[] payload = buildPayload(message, hello);
			int packetLength = (payload == null ? 0 : payload.length) + udpHeaderByteSize;
			byte[] packetBytes = new byte[packetLength];

			ByteBuffer buffer = ByteBuffer.wrap(packetBytes);
			// Bytes 0 to 3 stay empty until the checksum, which must cover everything written
			// after them.
			buffer.position(4);
			buffer.put((byte) protocolVersion);
			buffer.put(NetworkUtils.getUnsignedInt(sessionId));
			buffer.put((byte) 0);
			buffer.put(NetworkUtils.getUnsignedShort(sendingPacketNumber));
			buffer.put(NetworkUtils.getUnsignedShort(lastAckNumber));
			// The timestamp field is written as the constant 1.
			buffer.putLong(1L);
			buffer.put(payload);

			// build checksum
			buffer.position(0);
			// Adler-32 over every byte from offset 4 to the end, stored in the first 4 bytes.
			buffer.put(NetworkUtils.getUnsignedInt(NetworkUtils.getAdler32Checksum(packetBytes, 4,
					packetBytes.length - 4
			)));

			packet = new DatagramPacket(packetBytes, packetBytes.length);
		}
		return packet;
	}

	@Override
	public void resetAck() {
		// Lets parsePacket accept the next incoming packet whatever its number.
		lastAckNumber = 0;
	}

	@Override
	public DatagramPacket send(UdpDatagramSocket socket,
	                           InetSocketAddress address,
	                           ActionMessage actionMessage, HelloMessage hello) throws IOException {

		DatagramPacket packet = null;
		if (actionMessage == null) {
			return null;
		} else {
			try {
				if (lastMessage == null) {
					lastMessage = actionMessage;
				}
				packet = createPacket(actionMessage, hello);
				if (packet != null) {
					packet.setSocketAddress(address);
					// The number advances only after socket.send returns, so a failed send leaves
					// it unchanged.
					socket.send(packet);
					lastMessage = actionMessage;
					sendingPacketNumber++;
					// Numbers cycle through 0 to 65533: after sending 65533 the counter reaches
					// 65534 and resets to 0.
					if (sendingPacketNumber >= Short.MAX_VALUE * 2) {
						sendingPacketNumber = 0;
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return packet;
	}
}
