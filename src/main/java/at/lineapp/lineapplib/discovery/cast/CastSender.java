/*
 * Sends AlloSender's packet unchanged; only CAST_SERVER mode starts it.
 */
package at.lineapp.lineapplib.discovery.cast;

import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.allo.AlloSender;

public class CastSender extends AlloSender {

	public CastSender(DiscoveryConfig config) {
		super(config);
	}

}
