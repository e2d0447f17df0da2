/*
 * UDP network handler that differs from UdpNetworkHandler only in building CastClient instances
 * for new peers. Socket setup, receiving and the UdpPacketHandler pairing are inherited unchanged.
 */
package at.lineapp.lineapplib.service.cast;

import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.cast.CastClient;
import at.lineapp.lineapplib.service.ConnectionManager;
import at.lineapp.lineapplib.service.udp.UdpDatagramSocket;
import at.lineapp.lineapplib.service.udp.UdpNetworkHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

public class CastNetworkHandler extends UdpNetworkHandler {

	public CastNetworkHandler(ConnectionManager connectionManager) throws IOException {
		super(connectionManager);
	}

	@Override
	protected Client createNewClient(InetAddress clientInetAddress, int clientPort, UUID id) {
		CastClient client = null;
		try {
			// Each client gets its own socket on port 0, so the system picks a free local port per
			// client.
			UdpDatagramSocket socket = new UdpDatagramSocket(0);
			InetSocketAddress address = new InetSocketAddress(clientInetAddress, clientPort);
			client = new CastClient(socket, manager, id, address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when creating the socket or the client threw; the exception is only printed.
		return client;
	}

}
