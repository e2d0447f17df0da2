/*
 * A UDP client for cast connections that adds no behaviour of its own and passes the socket,
 * connection manager, cast UUID and remote address straight to UdpClient.
 */
package at.lineapp.lineapplib.client.cast;

import at.lineapp.lineapplib.client.udp.UdpClient;
import at.lineapp.lineapplib.service.ConnectionManager;
import at.lineapp.lineapplib.service.udp.UdpDatagramSocket;

import java.net.InetSocketAddress;
import java.util.UUID;

/**
 * Empty child class of {@link UdpClient}
 */
public class CastClient extends UdpClient {


    public CastClient(UdpDatagramSocket socket, ConnectionManager conManager, UUID castUUID,
                      InetSocketAddress address) {
        super(socket, conManager, castUUID, address);
    }
}
