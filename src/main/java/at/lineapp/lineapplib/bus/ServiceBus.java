package at.lineapp.lineapplib.bus;

import com.squareup.otto.Bus;

public class ServiceBus extends Bus {
	private static Bus bus;

	/**
	 * Lazily creates the shared service bus. The null check has no lock.
	 */
	public static Bus instance() {
		if (bus == null) {
			bus = BusFactory.create();
		}
		return bus;
	}

}
