/*
 * Keeps one Line per client for the life of the process, so repeated requests reuse the same line,
 * gesture detector and cell bindings.
 */
package at.lineapp.cast.ui.client;

import android.content.Context;

import at.lineapp.lineapplib.client.Client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LineFactory {

	/**
	 * Keyed by Client, so lookups rely on Client's equals and hashCode.
	 */
	private static Map<Client, Line> clients = new ConcurrentHashMap<>();

	private LineFactory() {
		
	}

	/**
	 * A cached line keeps the context it was built with; the context passed here is only used for
	 * the first call.
	 */
	public static Line createLine(Context context, Client _client) {
		Line localLine = clients.get(_client);
		
		if (localLine != null)
			return localLine;
		else {
			localLine = new Line(context, _client.getUUID());
			localLine.setListeners();
			clients.put(_client, localLine);
			return localLine;
		}
	}

}
