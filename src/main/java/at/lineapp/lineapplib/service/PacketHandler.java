package at.lineapp.lineapplib.service;

import at.lineapp.lineapplib.client.messages.ActionMessage;
import at.lineapp.lineapplib.client.messages.HelloMessage;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The packet handler takes control over the the underlying transport mechanisms
 * for reading and sending packets.
 *
 * @param <T> the packet type
 * @param <V> the socket type
 */
public abstract class PacketHandler<T, V> {
	/**
	 * Parses an incoming packet.
	 *
	 * @param payload the payload
	 * @param length  the payload length
	 * @return the parsed message, or null
	 */
	public abstract ActionMessage parsePacket(byte[] payload, int length);

	/**
	 * Resets the ACK sequence.
	 */
	public abstract void resetAck();

	/**
	 * Sends any given payload to a remote machine.
	 *
	 * @param to      the transport socket
	 * @param address the target {@link InetSocketAddress address}
	 * @param action  the wrapped action to be sent
	 * @param message the wrapped message to be sent
	 * @return the sent packet
	 * @throws IOException occurred whenever the underlying transport medium cannot be accessed
	 */
	public abstract T send(V to, InetSocketAddress address, ActionMessage action, HelloMessage message) throws IOException;

	/**
	 * Creates a new packet that fits the current class' requirement.
	 *
	 * @param action  the wrapped action to be sent
	 * @param message the wrapped message to be sent
	 * @return the T
	 */
	public abstract T createPacket(ActionMessage action, HelloMessage message);

	/**
	 * Builds the message's payload and returns it as a byte array.
	 *
	 * @param action  the wrapped action to be sent
	 * @param message the wrapped message to be sent
	 * @return the payload bytes
	 */
	public abstract byte[] buildPayload(ActionMessage action, HelloMessage message);
}
