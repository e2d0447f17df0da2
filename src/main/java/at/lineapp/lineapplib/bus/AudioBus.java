package at.lineapp.lineapplib.bus;

import com.squareup.otto.Bus;

public class AudioBus extends Bus {
	private static Bus bus;

	/**
	 * Lazily creates a bus shared by the whole process. The null check has no lock.
	 */
	public static Bus instance() {
		if (bus == null) {
			bus = BusFactory.create();
		}
		return bus;
	}

}
