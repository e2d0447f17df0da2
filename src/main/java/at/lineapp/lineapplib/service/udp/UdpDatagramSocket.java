/*
 * DatagramSocket that counts traffic: each completed send or receive adds the packet length to
 * Traffic's static counters, which Traffic posts on NetworkBus once a second and then resets.
 */
package at.lineapp.lineapplib.service.udp;

import at.lineapp.lineapplib.service.health.Traffic;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpDatagramSocket extends DatagramSocket {
	public UdpDatagramSocket() throws SocketException {
		super();
	}

	public UdpDatagramSocket(int serverPort) throws SocketException {
		super(serverPort);
	}

	public UdpDatagramSocket(int port, InetAddress inetAddress) throws SocketException {
		super(port, inetAddress);
	}

	@Override
	public synchronized void receive(DatagramPacket p) throws IOException {
		super.receive(p);
		// Counted only after super.receive returns, so timeouts and errors add nothing; getLength
		// is the received size, not the buffer capacity.
		Traffic.reportBytesReceived(p.getLength());
	}

	@Override
	public void send(DatagramPacket p) throws IOException {
		super.send(p);
		Traffic.reportBytesSent(p.getLength());
	}

}
