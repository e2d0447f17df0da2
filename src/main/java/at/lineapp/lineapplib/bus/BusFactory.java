/*
 * Builds Otto event buses; the no-argument form lets any thread post and register.
 */
package at.lineapp.lineapplib.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusFactory {

	public static Bus create() {
		return create(ThreadEnforcer.ANY);
	}

	public static Bus create(ThreadEnforcer enforcer) {
		return new Bus(enforcer);
	}

}
