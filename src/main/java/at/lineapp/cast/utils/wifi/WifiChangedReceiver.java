/*
 * Tracks Wi-Fi connectivity from network-state broadcasts and posts a NetworkChangedEvent on the
 * service bus only when connectedness flips. The last seen state lives in a static flag that
 * starts as connected and that isEnabled exposes to the rest of the app.
 */
package at.lineapp.cast.utils.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.events.NetworkChangedEvent;

public class WifiChangedReceiver extends BroadcastReceiver {

	private static boolean enabled = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		String action = intent.getAction();
		if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) &&  info != null) {
			boolean networkEnabled = info.isConnected();
			// Comparing against the static flag drops repeated broadcasts of the same state, so
			// subscribers see only transitions.
			if(networkEnabled != enabled) {
				enabled = networkEnabled;
				ServiceBus.instance().post(new NetworkChangedEvent(enabled));
			}
		}
	}
	
	public static boolean isEnabled() {
		return enabled;
	}

}
