/*
 * Gives the foreground colour resource for each client display state: white only when the client
 * is disabled, black in every other state.
 */
package at.lineapp.cast.ui.client.actions;

import at.lineapp.cast.R;

public class ForegroundColorUiAction extends BaseUiAction<Integer> {

	@Override
	public Integer disabled() {
		return R.color.white;
	}

	@Override
	public Integer localPushToTalk() {
		return R.color.black;
	}

	@Override
	public Integer remotePushToTalk() {
		return localPushToTalk();
	}

	@Override
	public Integer duplexPushToTalk() {
		return localPushToTalk();
	}

	@Override
	public Integer permanentEstablished() {
		return R.color.black;
	}

	@Override
	public Integer idle() {
		return R.color.black;
	}

	@Override
	public Integer remoteRequestingPerma() {
		return idle();
	}

	@Override
	public Integer localRequestingPerma() {
		return idle();
	}

	@Override
	public Integer localRequestingListenOnly() {
		return idle();
	}

	@Override
	public Integer remoteRequestingListenOnly() {
		return idle();
	}

	@Override
	public Integer listenOnlyEstablished() {
		return R.color.black;
	}

}
