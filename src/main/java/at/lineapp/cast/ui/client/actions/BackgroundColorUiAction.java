/*
 * Gives the background colour resource for each client display state: light gray when disabled,
 * green for talking and permanent states, blue for idle and pending requests, and its own colour
 * for listen-only.
 */
package at.lineapp.cast.ui.client.actions;

import at.lineapp.cast.R;

public class BackgroundColorUiAction extends BaseUiAction<Integer> {

	@Override
	public Integer disabled() {
		return R.color.light_gray;
	}

	@Override
	public Integer localPushToTalk() {
		return R.color.ptt_green;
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
		return localPushToTalk();
	}

	@Override
	public Integer idle() {
		return R.color.idle_blue;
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
		return R.color.listen_only;
	}

}
