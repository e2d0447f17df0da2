package at.lineapp.lineapplib.service.health;

import at.lineapp.lineapplib.bus.NetworkBus;
import at.lineapp.lineapplib.events.IncomingTrafficEvent;
import at.lineapp.lineapplib.events.OutgoingTrafficEvent;
import at.lineapp.lineapplib.service.IService;

public class Traffic extends Thread implements IService {

	/**
	 * Static totals shared by all sockets; they are reset after each one-second report.
	 */
	private static float bytesSent = 0;
	private static float bytesReceived = 0;

	/**
	 * Calculates kilobytes from bytes. If bytes is equal or less than 0, the result will be 0 too.
	 * 
	 * @param bytes
	 * @return kilobytes
	 */
	private static float toKilobytes(float bytes) {
		float result = 0;
		if (bytes > 0) {
			// Divides by 1000, not 1024, so 2500 bytes become 2.5 kilobytes.
			result = bytes / 1000;
		}
		return result;
	}

	/**
	 * Starts listening to network traffic. On each end of a second the traffic will be reported
	 * through NetworkBus. Do not forget to call reportBytesReceived(float) and
	 * reportBytesSent(float).
	 */
	public static void listen() {
		// Each call starts another reporting thread, and every thread posts and resets the same
		// static totals.
		new Traffic().start();
	}

	public static void reportBytesReceived(float bytesReceived) {
		Traffic.bytesReceived += bytesReceived;
	}

	public static void reportBytesSent(float bytesSent) {
		Traffic.bytesSent += bytesSent;
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				// An interrupt during sleep throws, and the empty catch swallows it, which clears
				// the interrupt flag, so the loop keeps running.
				Thread.sleep(1000);
				NetworkBus.instance().post(new OutgoingTrafficEvent(toKilobytes(bytesSent)));
				NetworkBus.instance().post(new IncomingTrafficEvent(toKilobytes(bytesReceived)));
				// Bytes reported between the posts and these resets are lost from the totals.
				bytesSent = 0;
				bytesReceived = 0;
			} catch (Exception e) {
			}
		}
	}
}
