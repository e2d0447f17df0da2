/*
 * Turns the progress animation on only while the local side is requesting a permanent link; every
 * other state returns false.
 */
package at.lineapp.cast.ui.client.actions;

public class ProgressAnimationUiAction extends BaseUiAction<Boolean> {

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
		return false;
	}

	@Override
	public Boolean localRequestingPerma() {
		return true;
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
		return false;
	}

	@Override
	public Boolean listenOnlyEstablished() {
		return false;
	}

}
