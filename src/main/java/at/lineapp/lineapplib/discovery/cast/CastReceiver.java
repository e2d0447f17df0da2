/*
 * Receives AlloReceiver's format unchanged; only CAST_CLIENT mode starts it.
 */
package at.lineapp.lineapplib.discovery.cast;

import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.allo.AlloReceiver;

public class CastReceiver extends AlloReceiver {

	public CastReceiver(DiscoveryConfig config) {
		super(config);
	}

}
