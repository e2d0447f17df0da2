/*
 * Lazily creates one process-wide bus, on which Client posts its state-change events.
 */
package at.lineapp.lineapplib.bus;

import com.squareup.otto.Bus;

public class ClientBus extends Bus {

	private static Bus bus;

	public static synchronized Bus instance() {
		if (bus == null) {
			bus = BusFactory.create();
		}
		return bus;
	}

}
