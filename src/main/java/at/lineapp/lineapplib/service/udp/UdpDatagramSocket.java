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
		// Counts one byte less than the packet length, so a 10-byte datagram is reported as 9.
		Traffic.reportBytesReceived(p.getLength() - 1);
	}

	@Override
	public void send(DatagramPacket p) throws IOException {
		super.send(p);
		// Reported only after a successful send; if super.send throws, nothing is counted.
		Traffic.reportBytesSent(p.getLength() - 1);
	}

}
