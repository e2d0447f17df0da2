package at.lineapp.lineapplib.bus;

import com.squareup.otto.Bus;

public class AudioBus extends Bus {
	private static Bus bus;

	/**
	 * Lazily creates a bus shared by the whole process; synchronized, so all threads get the same one.
	 */
	public static synchronized Bus instance() {
		if (bus == null) {
			bus = BusFactory.create();
		}
		return bus;
	}

}
