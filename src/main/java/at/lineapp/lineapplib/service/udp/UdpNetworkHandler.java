/*
 * Receives raw datagrams on one UDP socket bound to a system-chosen port, optionally on a given
 * local address, and hands them to its NetworkHandler base as a Result, with a UdpPacketHandler
 * for encoding. It overrides the base hooks: beforeStarted sets a receive timeout, onReceive reads
 * one datagram per call, createNewClient builds a UdpClient with its own socket for each peer, and
 * close interrupts this handler and closes the socket.
 */
package at.lineapp.lineapplib.service.udp;

import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.udp.UdpClient;
import at.lineapp.lineapplib.service.ConnectionManager;
import at.lineapp.lineapplib.service.NetworkHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpNetworkHandler extends NetworkHandler {

	private static final Logger logger = LoggerFactory.getLogger(UdpNetworkHandler.class);

	private final UdpDatagramSocket socket;

	public UdpNetworkHandler(ConnectionManager connectionManager) throws IOException {
		this(connectionManager, null);
	}

	public UdpNetworkHandler(ConnectionManager connectionManager, InetAddress inetAddress) throws IOException {
		super(connectionManager, new UdpPacketHandler());
		if (inetAddress != null) {
			socket = new UdpDatagramSocket(0, inetAddress);
		} else {
			socket = new UdpDatagramSocket(0);
		}
	}

	@Override
	protected void beforeStarted() {
		try {
			// Receives give up after 5000 ms; the resulting SocketTimeoutException is swallowed in
			// onReceive, which then returns null.
			socket.setSoTimeout(5000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		interrupt();
		try {
			// Closing the socket also makes a receive in progress throw, so onReceive returns null
			// instead of blocking.
			socket.close();
		} catch (Exception e) {
		}
		logger.debug("Networkhandler stopped");
	}

	@Override
	protected Client createNewClient(InetAddress clientInetAddress, int clientPort, UUID id) {
		UdpClient client = null;
		try {
			UdpDatagramSocket socket = new UdpDatagramSocket(0);
			InetSocketAddress address = new InetSocketAddress(clientInetAddress, clientPort);
			client = new UdpClient(socket, manager, id, address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return client;
	}

	@Override
	protected int getBufferSize() {
		// Fallback if the socket's receive buffer size cannot be read
		int bufferSize = 1024;
		try {
			// This is the socket's receive buffer size (SO_RCVBUF), not a datagram size limit.
			bufferSize = socket.getReceiveBufferSize();
		} catch (SocketException e) {

		}
		return bufferSize;
	}

	@Override
	public int getServerPort() {
		// The socket was bound to port 0, so this reports the port the system actually chose.
		return socket.getLocalPort();
	}

	@Override
	protected Result onReceive(byte[] data) {
		Result result = null;
		try {
			// The packet spans the whole caller array; getLength afterwards gives the bytes
			// actually received, which Result carries with the array.
			DatagramPacket packet = new DatagramPacket(data, data.length);
			socket.receive(packet);
			result = new NetworkHandler.Result(packet.getData(), packet.getLength(), packet.getAddress());
		} catch (Exception e) {
		}
		// Null on timeout, after close, or on any other receive failure.
		return result;

	}
}
