/*
 * Keeps a local and a remote client in step for pairing, push-to-talk and permanent connections.
 * It tracks each side's network state, each side's client state and an overall connection state.
 * Remote changes arrive through setRemoteNetworkState, and local actions through requestAuth,
 * denyAuth and setLocalClientState. Both paths end in runStateMachine, which picks a reaction from
 * the remote network state and then the local one. Subclasses supply audio switching, the
 * auto-connect and auto-permanent policies, persistence and change notifications, and these are
 * called from inside transitions, often re-entrantly.
 */
package at.lineapp.lineapplib.client.statemachine;

import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;
import at.lineapp.lineapplib.client.RessurectionClient;
import at.lineapp.lineapplib.client.messages.ActionMessage;
import at.lineapp.lineapplib.client.messages.AddPermaMessage;
import at.lineapp.lineapplib.client.statemachine.NetworkState.State;
import at.lineapp.lineapplib.service.health.NetworkHealth;
import at.lineapp.lineapplib.service.health.NetworkHealthBehaviour;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StateMachine {
	private static final Logger logger = LoggerFactory.getLogger(StateMachine.class);

	/**
	 * Read only by isDisabled and isPairedAndActive; runStateMachine does not check it, so
	 * transitions keep running while it is set.
	 */
	private boolean disabled = false;

	/**
	 * Set by the first setSetup(true) and cleared only by reset, so setSetup(false) alone does not
	 * re-arm the saved-state replay.
	 */
	private boolean setup = false;

	private NetworkHealth networkHealth;

	/**
	 * Copy of the last local network state that changed through updateLocalNetworkState, null
	 * until then; requestAuth and setSetup read it.
	 */
	protected NetworkState savedNetworkState = null;
	/**
	 * Both sides start in SETUP, and runStateMachine has no branch for a remote SETUP, so nothing
	 * reacts until the remote reports another state.
	 */
	protected NetworkState localNetworkState = new NetworkState(NetworkState.State.SETUP);
	protected NetworkState remoteNetworkState = new NetworkState(NetworkState.State.SETUP);

	protected ClientState localClientState = ClientState.IDLE;
	protected ClientState remoteClientState = ClientState.IDLE;

	/**
	 * Changed through setConnectionState, which notifies only on a real change.
	 */
	protected ConnectionState connectionState = ConnectionState.NONE;

	private AudioControlBehaviour audioControlBehaviour;

	public abstract void disableAudio();

	public abstract void enableAudio();

	public ConnectionState getConnectionState() {
		return connectionState;
	}

	public ClientState getLocalClientState() {
		return localClientState;
	}

	public NetworkState getLocalNetworkState() {
		return localNetworkState;
	}

	public ActionMessage getMessage () {
		return localNetworkState.getMessage();
	}
	
	/**
	 * networkHealth answers from the mode that updateLocalNetworkState last chose, user-action or
	 * normal.
	 */
	public int getReceivingTimeout() {
		return networkHealth.getReceivingTimeout();
	}
	
	public ClientState getRemoteClientState() {
		return remoteClientState;
	}

	public NetworkState getRemoteNetworkState() {
		return remoteNetworkState;
	}

	public int getSendingPacketRate() {
		return networkHealth.getSendingPacketRate();
	}

	public abstract boolean isAutoConnectAllowed();

	public abstract boolean isAutoPermanentAllowed();

	public boolean isDisabled() {
		return disabled;
	}
	/**
	 * PAIRED is set only in runStateMachine, when the remote is ACTIVE or ADDPERMA.
	 */
	public boolean isPairedAndActive() {
		return connectionState == ConnectionState.PAIRED && !isDisabled();
	}

	public boolean isSetup() {
		return setup;
	}

	public abstract void notifyClientStateChanged();

	public abstract void notifyConnectionStateChanged();
	/**
	 * persist all values necessary to resurrect this client later
	 */
	public abstract void onPersist();

	/**
	 * Enters ADDAUTH and runs the machine unless the saved state's value is already at or above
	 * ACTIVE. Example: with no saved state and remote AVAILABLE, the machine keeps ADDAUTH and
	 * sets the connection to LOCAL_REQUESTING. If local is already ADDAUTH, nothing happens.
	 */
	public void requestAuth() {
		if (savedNetworkState == null) {
			updateLocalNetworkState(State.ADDAUTH, true, 0);
		} else if (savedNetworkState.getState().getValue() < State.ACTIVE.getValue()) {
			updateLocalNetworkState(State.ADDAUTH, true, 0);
		}

	}

	/**
	 * When the remote is in ADDAUTH, the machine keeps DENYAUTH and sets the connection to NONE.
	 */
	public void denyAuth() {
		updateLocalNetworkState(State.DENYAUTH, true, 0);
	}

	public void reset() {
		setup = false;
	}

	/**
	 * Replays the client's stored state and metadata through the full transition path, so it is
	 * persisted and the machine runs. A null client is ignored.
	 */
	public void resurrect(RessurectionClient client) {
		if (client != null) {
			updateLocalNetworkState(client.getNetworkState().getState(), true, client.getNetworkState().getMessage().getMetaData());
		}
	}

	/**
	 * Passing false keeps the network state, but a real client-state change still runs the
	 * machine. Both notifications fire even when nothing changed.
	 */
	public void setDisabled(boolean d) {
		disabled = d;
		updateLocalClientState(ClientState.IDLE, 0, false);
		notifyClientStateChanged();
		notifyConnectionStateChanged();
	}

	protected void setConnectionState(ConnectionState connectionState) {
		if (!this.connectionState.equals(connectionState)) {
			logger.debug("changing connection state from {} to {}", this.connectionState, connectionState);
			this.connectionState = connectionState;
			notifyConnectionStateChanged();
		}
	}

	public void setLocalClientState(ClientState state) {
		updateLocalClientState(state, 0, true);
	}


	public void setLocalClientState(ClientState state, int metadata) {
		updateLocalClientState(state, metadata, true);
	}

	public void setRemoteNetworkState(State state) {
		setRemoteNetworkState(state, 0);
	}

	/**
	 * Metadata is stored only together with a state change; a repeat of the same state with new
	 * metadata is dropped.
	 */
	public void setRemoteNetworkState(State state, int metadata) {
		if (!this.remoteNetworkState.getState().equals(state)) {
			logger.debug("changing remote network state from {} to {}", remoteNetworkState, state);
			this.remoteNetworkState.setState(state);
			this.remoteNetworkState.setMetadata(metadata);
			runStateMachine();
		}
	}

	/**
	 * Only the first enable acts. It restores the saved state, or else moves to AVAILABLE. Disable
	 * always forces SETUP.
	 */
	public void setSetup(boolean enabled) {

		if (enabled) {
			if (this.setup != enabled) {
				// first time
				this.setup = true;

				if (savedNetworkState != null) {
					//get back the savedstate
					this.updateLocalNetworkState(savedNetworkState.getState(), true, savedNetworkState.getMessage().getMetaData());
					notifyConnectionStateChanged();
					notifyClientStateChanged();
				} else {
					// Direct setState skips persistence, the saved copy, the health mode and the
					// machine run.
					this.localNetworkState.setState(State.AVAILABLE);
				}
			}
		} else {
			// The saved copy is left untouched, so a later first-time enable can restore it.
			this.localNetworkState.setState(State.SETUP);
		}
	}

	/**
	 * Acts only on a change. When updateNetworkStates is true, it maps the client state to the
	 * network state to send. It then switches audio, runs the machine and notifies. Audio is
	 * enabled only if audioControlBehaviour allows sending.
	 */
	private void updateLocalClientState(ClientState localClientState, int metadata, boolean updateNetworkStates) {
		if (!this.localClientState.equals(localClientState)) {
			logger.debug("changing local client state from {} to {}; updateNetworkStates = {}", this.localClientState, localClientState, updateNetworkStates);
			this.localClientState = localClientState;
			switch (this.localClientState) {
			case PTT:
				if (updateNetworkStates) {
					updateLocalNetworkState(State.PTT, false, 0);
				}
				if (audioControlBehaviour.enableSendingAudio()) {
					enableAudio();
				}
				break;
			case REQUESTING_PERMANET:
				if (updateNetworkStates) {
					updateLocalNetworkState(State.ADDPERMA, false, metadata);
				}
				disableAudio();
				break;

			case PERMANENT_ESTABLISHED:
				// Remote metadata counts only while the remote is in ADDPERMA; otherwise 0 takes
				// the non-listen-only path.
				int metaDataToUse = 0;
				if (this.remoteNetworkState.getState() == State.ADDPERMA) {
					metaDataToUse = this.remoteNetworkState.getMessage().getMetaData();
				}
				if (metaDataToUse == AddPermaMessage.LISTEN_ONLY) {
					// In listen-only mode, sending audio is allowed only when the remote asked
					// from ADDPERMA while local is still ACTIVE; any other combination mutes.
					if (this.remoteNetworkState.getState() == State.ADDPERMA && this.localNetworkState.getState() == State.ACTIVE) {
						if (audioControlBehaviour.enableSendingAudio()) {
							enableAudio();
						}
					} else {
						disableAudio();
					}
					if (updateNetworkStates) {
						// Acknowledges with the remote's 1. If local is already ADDPERMA, this call
						// changes nothing, because updates apply only on a state change.
						updateLocalNetworkState(State.ADDPERMA, false, this.localNetworkState.getState() != State.ADDPERMA ? AddPermaMessage.LISTEN_ONLY : 0);
					}
				} else {
					if (updateNetworkStates) {
						updateLocalNetworkState(State.ADDPERMA, false, 0);
					}
					if (audioControlBehaviour.enableSendingAudio()) {
						enableAudio();
					}
				}
				break;
			case DENYING_PERMANENTREQUEST:
				if (updateNetworkStates) {
					updateLocalNetworkState(State.DENYPERMA, false, 0);
				}
				disableAudio();
				break;

			// Covers IDLE and any client state not listed, falling back to ACTIVE and muted audio.
			default:
				if (updateNetworkStates) {
					updateLocalNetworkState(State.ACTIVE, false, 0);
				}
				disableAudio();
				break;
			}

			// The network state above was updated without running the machine, so this single run
			// reacts to both changes.
			runStateMachine();
			notifyClientStateChanged();

		}
	}

	/**
	 * Nested calls pass runMachine false, so the only re-entry is through setLocalClientState.
	 * Nothing in this class's transitions changes remoteNetworkState, so at most one of the blocks
	 * below applies per call.
	 */
	private void runStateMachine() {
		logger.debug("running statemachine, local = {}, remote = {}/", localNetworkState, remoteNetworkState);
		// A remote in AVAILABLE has no pairing. Local drops back to AVAILABLE unless it holds its
		// own pending ADDAUTH, which becomes LOCAL_REQUESTING.
		if (this.remoteNetworkState.getState() == State.AVAILABLE) {
			switch (localNetworkState.getState()) {
			case SETUP:
				updateLocalNetworkState(State.AVAILABLE, false, 0);
				setConnectionState(ConnectionState.NONE);
				break;
			case ADDAUTH:
				updateLocalNetworkState(State.ADDAUTH, false, 0);
				setConnectionState(ConnectionState.LOCAL_REQUESTING);
				break;
			default:
				updateLocalNetworkState(State.AVAILABLE, false, 0);
				setLocalClientState(ClientState.IDLE);
				updateRemoteClientState(ClientState.IDLE);
				setConnectionState(ConnectionState.NONE);
				break;
			}
		}
		// Two ADDAUTH requests meet and local becomes ACTIVE. From AVAILABLE, auto-connect answers
		// at once; otherwise the connection shows REMOTE_REQUESTING until requestAuth or denyAuth.
		if (this.remoteNetworkState.getState() == State.ADDAUTH) {
			switch (localNetworkState.getState()) {
			case ADDAUTH:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				break;
			case DENYAUTH:
				updateLocalNetworkState(State.DENYAUTH, false, 0);
				setConnectionState(ConnectionState.NONE);
				break;
			case AVAILABLE:
				if (isAutoConnectAllowed()) {
					updateLocalNetworkState(State.ADDAUTH, false, 0);
				} else {
					setConnectionState(ConnectionState.REMOTE_REQUESTING);
				}
				break;
			default:
				setLocalClientState(ClientState.IDLE);
				updateRemoteClientState(ClientState.IDLE);
				break;
			}
		}
		// A remote refusal resets local network, both client states and the connection, whatever
		// the local state.
		if (this.remoteNetworkState.getState() == State.DENYAUTH) {
			updateLocalNetworkState(State.AVAILABLE, false, 0);
			setLocalClientState(ClientState.IDLE);
			updateRemoteClientState(ClientState.IDLE);
			setConnectionState(ConnectionState.NONE);
		}

		// A remote ACTIVE finishes or keeps the pairing and maps each local state onto a client
		// state. Example: local ADDAUTH becomes ACTIVE and the connection becomes PAIRED.
		if (remoteNetworkState.getState() == State.ACTIVE) {
			switch (localNetworkState.getState()) {
			case ADDAUTH:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				setConnectionState(ConnectionState.PAIRED);
				break;
			case AVAILABLE:
				setConnectionState(ConnectionState.REMOTE_REQUESTING);
				updateLocalNetworkState(State.ADDAUTH, false, 0);
				break;
			case ACTIVE:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				setConnectionState(ConnectionState.PAIRED);
				setLocalClientState(ClientState.IDLE);
				updateRemoteClientState(ClientState.IDLE);
				break;
			case PTT:
				// we clicked while the other side got ACTIVE
				// pairing wasn't finished
				// pressing PTT again
				updateLocalNetworkState(State.PTT, false, 0);
				setLocalClientState(ClientState.PTT);
				updateRemoteClientState(ClientState.IDLE);
				break;
			case ADDPERMA:
				setConnectionState(ConnectionState.PAIRED);
				updateLocalNetworkState(State.ADDPERMA, false, 0);
				// we got an automatic permanent enabling and 'repair' our local state
				setLocalClientState(ClientState.REQUESTING_PERMANET);
				updateRemoteClientState(ClientState.IDLE);
				break;
			case DENYPERMA:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				setLocalClientState(ClientState.DENYING_PERMANENTREQUEST);
				updateRemoteClientState(ClientState.IDLE);
				break;
			default:
				setConnectionState(ConnectionState.NONE);
				setLocalClientState(ClientState.IDLE);
				updateRemoteClientState(ClientState.IDLE);
				updateLocalNetworkState(State.AVAILABLE, false, 0);
				break;
			}
		}

		// The remote is talking. A paired ACTIVE local becomes a listener, with local IDLE and
		// remote PTT; an unpaired AVAILABLE local answers with ADDAUTH.
		if (remoteNetworkState.getState() == State.PTT) {
			switch (localNetworkState.getState()) {
			case ADDAUTH:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				break;
			case AVAILABLE:
				setConnectionState(ConnectionState.REMOTE_REQUESTING);
				updateLocalNetworkState(State.ADDAUTH, false, 0);
				break;
			case ACTIVE:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				setLocalClientState(ClientState.IDLE);
				updateRemoteClientState(ClientState.PTT);
				break;
			case PTT:
				updateLocalNetworkState(State.PTT, false, 0);
				setLocalClientState(ClientState.PTT);
				updateRemoteClientState(ClientState.PTT);
				break;
			case ADDPERMA:
				updateLocalNetworkState(State.ADDPERMA, false, 0);
				break;
			case DENYPERMA:
				//remoteNetwork should be active with denyPerma
				updateLocalNetworkState(State.ACTIVE, false, 0);
				break;
			default:
				updateLocalNetworkState(State.AVAILABLE, false, 0);
				setLocalClientState(ClientState.IDLE);
				updateRemoteClientState(ClientState.IDLE);
				break;
			}
		}

		// A remote permanent request. A still-authorising local treats it as pairing plus request;
		// an ACTIVE local decides via isAutoPermanentAllowed.
		if (remoteNetworkState.getState() == State.ADDPERMA) {
			switch (localNetworkState.getState()) {
			case ADDAUTH:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				setConnectionState(ConnectionState.PAIRED);
				// we got an automatic permanent enabling and 'repair' our local state
				setLocalClientState(ClientState.IDLE);
				updateRemoteClientState(ClientState.REQUESTING_PERMANET);
				break;
			case AVAILABLE:
				setConnectionState(ConnectionState.REMOTE_REQUESTING);
				updateLocalNetworkState(State.ADDAUTH, false, 0);
				break;
			case ACTIVE:
				setConnectionState(ConnectionState.PAIRED);
				// should we create permanent ?
				if (isAutoPermanentAllowed()) {
					// With auto-permanent on, a listen-only request leaves local IDLE and marks
					// the remote as requesting; any other metadata establishes permanent on both
					// sides.
					if (remoteNetworkState.getState() == State.ADDPERMA && remoteNetworkState.getMessage().getMetaData() == AddPermaMessage.LISTEN_ONLY) {
						setLocalClientState(ClientState.IDLE);
						updateRemoteClientState(ClientState.REQUESTING_PERMANET);
					} else {
						// we create ourself
						setLocalClientState(ClientState.PERMANENT_ESTABLISHED);
						updateRemoteClientState(ClientState.PERMANENT_ESTABLISHED);
					}
				} else {
					setLocalClientState(ClientState.IDLE);
					updateRemoteClientState(ClientState.REQUESTING_PERMANET);
				}
				break;
			case PTT:
				updateLocalNetworkState(State.PTT, false, 0);
				break;
			// Both sides asked for permanent, so it is established without checking the policy.
			case ADDPERMA:
				setConnectionState(ConnectionState.PAIRED);
				setLocalClientState(ClientState.PERMANENT_ESTABLISHED);
				updateRemoteClientState(ClientState.PERMANENT_ESTABLISHED);
				break;
			case DENYPERMA:
				updateLocalNetworkState(State.DENYPERMA, false, 0);
				break;
			default:
				updateLocalNetworkState(State.AVAILABLE, false, 0);
				setLocalClientState(ClientState.IDLE);
				updateRemoteClientState(ClientState.IDLE);
				break;
			}
		}

		// A remote refusal of permanent returns an ADDAUTH, ACTIVE, ADDPERMA or DENYPERMA local to
		// ACTIVE and keeps PTT. Any other local state resets.
		if (remoteNetworkState.getState() == State.DENYPERMA) {
			switch (localNetworkState.getState()) {
			case ADDAUTH:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				break;
			case ACTIVE:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				break;
			case PTT:
				updateLocalNetworkState(State.PTT, false, 0);
				break;
			case ADDPERMA:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				break;
			case DENYPERMA:
				updateLocalNetworkState(State.ACTIVE, false, 0);
				break;
			default:
				setLocalClientState(ClientState.IDLE);
				updateRemoteClientState(ClientState.IDLE);
				updateLocalNetworkState(State.AVAILABLE, false, 0);
				break;
			}
		}
	}

	/**
	 * networkHealth is created here and never replaced, so the timeout and packet-rate getters
	 * rely on this constructor having run.
	 */
	public StateMachine(NetworkHealthBehaviour behaviour, AudioControlBehaviour audioControlBehaviour) {
		this.networkHealth = new NetworkHealth(behaviour);
		this.audioControlBehaviour = audioControlBehaviour;
	}

	/**
	 * Records and notifies only; unlike the local updates it never runs the machine.
	 */
	private void updateRemoteClientState(ClientState remoteClientState) {
		if (!this.remoteClientState.equals(remoteClientState)) {
			logger.debug("changing remote clientstate from {} to {}", this.remoteClientState, remoteClientState);
			this.remoteClientState = remoteClientState;
			notifyClientStateChanged();
		}
	}

	/**
	 * Acts only on a change. It persists, keeps a saved copy, chooses the health mode and, if
	 * asked, runs the machine.
	 */
	private void updateLocalNetworkState(State state, boolean runMachine, int metadata) {
		if (!this.localNetworkState.getState().equals(state)) {
			logger.debug("changing local network state from {} to {}", localNetworkState, state);
			this.localNetworkState.setState(state);
			this.localNetworkState.setMetadata(metadata);
			// update saved NetworkStated to be persisted
			onPersist();
			// A copy, so the SETUP that setSetup(false) gives the local state leaves it for the
			// replay. onPersist runs before this line, so it still sees the previous saved state,
			// which is null on the first change.
			this.savedNetworkState = new NetworkState(state);
			this.savedNetworkState.setMetadata(metadata);
			// States valued above AVAILABLE count as user activity. Example: ADDAUTH switches
			// networkHealth to setUserAction, and dropping back to AVAILABLE or SETUP returns it
			// to setNormal.
			if (localNetworkState.getState().getValue() > NetworkState.State.AVAILABLE.getValue()) {
				networkHealth.setUserAction();
			} else {
				networkHealth.setNormal();
			}
			// Public entry points pass true. runStateMachine and updateLocalClientState pass
			// false, so they do not start another run here.
			if (runMachine) {
				runStateMachine();
			}
		}
	}
}
