/*
 * Holds one process-wide Otto bus for user interface events, built by the library's factory on
 * first request.
 */
package at.lineapp.cast.utils.bus;

import at.lineapp.lineapplib.bus.BusFactory;

import com.squareup.otto.Bus;

public class UserInterfaceBus extends Bus {

    private static Bus bus;

    /**
     * Lazily creates the shared user interface bus.
     */
    public static synchronized Bus instance() {
        if (bus == null) {
            bus = BusFactory.create();
        }
        return bus;
    }
}
