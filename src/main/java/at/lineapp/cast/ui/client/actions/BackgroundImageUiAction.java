/*
 * Chooses a state icon for each client display state as a pair of string key and drawable resource
 * id. Permanent and duplex states share the incoming icon, and every request state and idle show
 * the circle.
 */
package at.lineapp.cast.ui.client.actions;

import at.lineapp.cast.R;

import java.util.AbstractMap;

public class BackgroundImageUiAction extends BaseUiAction<AbstractMap.SimpleEntry<String, Integer>> {

	/**
	 * Shared static entries, so every instance returns the same pair objects.
	 */
	public static AbstractMap.SimpleEntry<String, Integer> DISABLED = new AbstractMap.SimpleEntry<>("state_disabled", R.drawable.grid_icons_ptt_disabled);
	public static AbstractMap.SimpleEntry<String, Integer> PTT_OUTGOING = new AbstractMap.SimpleEntry<>("state_ptt_outgoing", R.drawable.grid_icons_ptt_outgoing);
	public static AbstractMap.SimpleEntry<String, Integer> PTT_INCOMING = new AbstractMap.SimpleEntry<>("state_ptt_incoming", R.drawable.grid_icons_ptt_incoming);
	public static AbstractMap.SimpleEntry<String, Integer> PERMA = new AbstractMap.SimpleEntry<>("state_perma", R.drawable.grid_icons_ptt_duplex);
	public static AbstractMap.SimpleEntry<String, Integer> IDLE = new AbstractMap.SimpleEntry<>("state_idle", R.drawable.grid_icons_circle);

	@Override
	public AbstractMap.SimpleEntry<String, Integer> disabled() {
		return DISABLED;
	}

	@Override
	public AbstractMap.SimpleEntry<String, Integer> localPushToTalk() {
		return PTT_OUTGOING;
	}

	@Override
	public AbstractMap.SimpleEntry<String, Integer> remotePushToTalk() {
		return PTT_INCOMING;
	}

	@Override
	public AbstractMap.SimpleEntry<String, Integer> duplexPushToTalk() {
		return permanentEstablished();
	}

	@Override
	public AbstractMap.SimpleEntry<String, Integer> permanentEstablished() {
		return PTT_INCOMING;
	}

	@Override
	public AbstractMap.SimpleEntry<String, Integer> remoteRequestingPerma() {
		return idle();
	}

	@Override
	public AbstractMap.SimpleEntry<String, Integer> localRequestingPerma() {
		return idle();
	}

	@Override
	public AbstractMap.SimpleEntry<String, Integer> idle() {
		return IDLE;
	}

	@Override
	public AbstractMap.SimpleEntry<String, Integer> localRequestingListenOnly() {
		return idle();
	}

	@Override
	public AbstractMap.SimpleEntry<String, Integer> remoteRequestingListenOnly() {
		return idle();
	}

	@Override
	public AbstractMap.SimpleEntry<String, Integer> listenOnlyEstablished() {
		// Reads the client set through setClient, so setClient must be called first or this
		// throws. Example: when the client is locally listen-only it returns the incoming icon,
		// otherwise the outgoing one.
		return c.isLocalListenOnly() ? remotePushToTalk() : localPushToTalk();
	}

}
