/*
 * Receives UDP datagrams for one UdpClient on its own thread, parses each through the shared
 * packet handler and dispatches the resulting message to the client. Every parsed message first
 * goes through the client's hello checksum check and re-enables the client; hello messages then
 * update the peer data, while the other known actions set the remote network state along with the
 * message's metadata. A receive timeout disables the client but keeps the loop going. The thread
 * ends on interrupt, on a failed socket setup, or once the socket is closed.
 */
package at.lineapp.lineapplib.client.udp;

import at.lineapp.lineapplib.client.messages.ActionMessage;
import at.lineapp.lineapplib.client.messages.HelloMessage;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.service.udp.UdpDatagramSocket;
import at.lineapp.lineapplib.service.udp.UdpPacketHandler;

import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpIncomingHandler extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(UdpIncomingHandler.class);

	private UdpDatagramSocket socket;
	private int timeout;
	private UdpClient client;
	private UdpPacketHandler packetHandler;

	public UdpIncomingHandler(UdpDatagramSocket sock, UdpClient client, UdpPacketHandler packetHandler, int timeout) {
		socket = sock;
		this.timeout = timeout;
		this.client = client;
		this.packetHandler = packetHandler;
	}

    @Override
    public void run() {

        byte[] buffer;
        try {
            // One buffer, sized to the socket's receive buffer, is allocated here and reused for
            // every datagram.
            buffer = new byte[socket.getReceiveBufferSize()];
            // The timeout is applied only once, before the loop, so a later call to
            // setIncomingMessageTimeout does not change the socket's timeout.
            socket.setSoTimeout(timeout);
        } catch (SocketException e) {
            // Without a buffer and timeout the thread ends before receiving anything.
            return;
        }
        while (!isInterrupted()) {

            // A new packet is built each pass because receive shrinks the packet length to the
            // last datagram, which would cut off larger datagrams that follow.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            try {
                // try to receive the next message from remote
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    client.disableClient(); // disable the client after socket timeout.
                    // Looping on means the next parsed packet re-enables the client.
                    continue;
                }


                // The length is passed with the data because the reused buffer may still hold
                // bytes of an earlier, longer datagram; a null result skips the packet.
                ActionMessage message = packetHandler.parsePacket(packet.getData(), packet.getLength());
                if(message != null) {
                	// check message hello message checksum
                	client.checkHelloMessageChecksum(message);
                	// The checksum check runs first so that a reply acknowledging the own hello
                	// lets the sender switch from hello to state machine messages.
                	client.enableClient();
                	// save remote state
                    switch (message.getAction()) {
                    case ActionMessage.hello:
                    	// If the parsed message is not a HelloMessage, the cast throws and the
                    	// catch below drops the packet.
                    	client.handleHelloMessage((HelloMessage)message);
                        break;
                    case ActionMessage.active:
                        client.setRemoteNetworkState(NetworkState.State.ACTIVE, message.getMetaData());
                        break;
                    case ActionMessage.available:
                        client.setRemoteNetworkState(NetworkState.State.AVAILABLE, message.getMetaData());
                        break;
                    case ActionMessage.addPerma:
                        client.setRemoteNetworkState(NetworkState.State.ADDPERMA, message.getMetaData());
                        break;
                    case ActionMessage.denyPerma:
                        client.setRemoteNetworkState(NetworkState.State.DENYPERMA, message.getMetaData());
                        break;
                    case ActionMessage.addAuth:
                        client.setRemoteNetworkState(NetworkState.State.ADDAUTH, message.getMetaData());
                        break;
                    case ActionMessage.denyAuth:
                        client.setRemoteNetworkState(NetworkState.State.DENYAUTH, message.getMetaData());
                        break;
                    case ActionMessage.ptt:
                        client.setRemoteNetworkState(NetworkState.State.PTT, message.getMetaData());
                        break;
                    // Unknown actions still enabled the client above but change no remote state.
                    default:
                        break;
                    }
                }
            } catch (Exception e) {
                // A closed socket ends the loop; any other failure drops only this packet.
                if (socket.isClosed()) {
                    return;
                }
                logger.warn("incoming packet dropped: {}", e.toString());
            }
        }
    }

	public int getIncomingMessageTimeout() {
		return timeout;
	}

	/**
	 * Only the stored value changes here; the running loop keeps the timeout set when it started.
	 */
	public void setIncomingMessageTimeout(int timeout) {
		this.timeout = timeout;
	}

}
