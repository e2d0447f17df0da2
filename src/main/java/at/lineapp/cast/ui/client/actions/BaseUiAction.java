/*
 * Maps each client display state to a value of type T, one abstract method per state. Subclasses
 * give colours, icons or on/off flags, and setClient supplies a client for answers that depend on
 * more than the state.
 */
package at.lineapp.cast.ui.client.actions;

import at.lineapp.lineapplib.client.Client;

public abstract class BaseUiAction<T> {

	/**
	 * Null until setClient is called; only implementations that read it need it.
	 */
	protected Client c;

	public void setClient(final Client client) {
		c = client;
	}

	public abstract T disabled();
	
	public abstract T localPushToTalk();

	public abstract T remotePushToTalk();

	public abstract T duplexPushToTalk();

	public abstract T permanentEstablished();

	public abstract T remoteRequestingPerma();

	public abstract T localRequestingPerma();

	public abstract T idle();

	public abstract T localRequestingListenOnly();

	public abstract T remoteRequestingListenOnly();

	public abstract T listenOnlyEstablished();
}
