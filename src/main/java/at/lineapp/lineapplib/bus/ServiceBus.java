package at.lineapp.lineapplib.bus;

import com.squareup.otto.Bus;

public class ServiceBus extends Bus {
	private static Bus bus;

	/**
	 * Lazily creates the shared service bus; synchronized, so all threads get the same one.
	 */
	public static synchronized Bus instance() {
		if (bus == null) {
			bus = BusFactory.create();
		}
		return bus;
	}

}
