/*
 * Lazily creates one process-wide bus, and the private constructor stops outside code from
 * instantiating NetworkBus itself.
 */
package at.lineapp.lineapplib.bus;

import com.squareup.otto.Bus;

public class NetworkBus extends Bus {
	private static Bus bus;

	private NetworkBus() {
	}

	public static synchronized Bus instance() {
		if (bus == null) {
			bus = BusFactory.create();
		}
		return bus;
	}
}
