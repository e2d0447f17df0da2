/*
 * Shows the permanent-request overlay only for requests coming from the remote side, whether
 * permanent or listen-only; every other state returns false.
 */
package at.lineapp.cast.ui.client.actions;

public class RequestingPermaUiAction extends BaseUiAction<Boolean> {

	@Override
	public Boolean disabled() {
		return false;
	}

	@Override
	public Boolean localPushToTalk() {
		return false;
	}

	@Override
	public Boolean remotePushToTalk() {
		return false;
	}

	@Override
	public Boolean duplexPushToTalk() {
		return false;
	}

	@Override
	public Boolean permanentEstablished() {
		return false;
	}

	@Override
	public Boolean remoteRequestingPerma() {
		return true;
	}

	@Override
	public Boolean localRequestingPerma() {
		return false;
	}

	@Override
	public Boolean idle() {
		return false;
	}

	@Override
	public Boolean localRequestingListenOnly() {
		return false;
	}

	@Override
	public Boolean remoteRequestingListenOnly() {
		return true;
	}

	@Override
	public Boolean listenOnlyEstablished() {
		return false;
	}

}
