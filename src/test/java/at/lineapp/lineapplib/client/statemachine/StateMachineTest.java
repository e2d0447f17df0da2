/*
 * Runs the client state machine with no network. A test subclass supplies the default health
 * behaviour and the listen-only audio behaviour, no-op callbacks, and permission for automatic
 * connect and permanent. Each test feeds remote network states in and reads the local and remote
 * states the machine answers with. paired() brings a machine through setup, the auth request and
 * active, which is the starting point for the permanent, listen-only, reset and denial cases.
 */
package at.lineapp.lineapplib.client.statemachine;

import static org.junit.Assert.assertEquals;

import at.lineapp.lineapplib.audio.behaviours.ListenOnlyAudioControlBehaviour;
import at.lineapp.lineapplib.client.statemachine.NetworkState.State;
import at.lineapp.lineapplib.service.health.DefaultNetworkHealthBehaviour;

import org.junit.Test;

public class StateMachineTest {

    /** The cast client's machine, with the auto-accept of its DefaultConnectionBehaviour. */
    static final class CastClientMachine extends StateMachine {
        CastClientMachine() {
            super(new DefaultNetworkHealthBehaviour(), new ListenOnlyAudioControlBehaviour());
        }

        @Override public void disableAudio() { }
        @Override public void enableAudio() { }
        @Override public boolean isAutoConnectAllowed() { return true; }
        @Override public boolean isAutoPermanentAllowed() { return true; }
        @Override public void notifyClientStateChanged() { }
        @Override public void notifyConnectionStateChanged() { }
        @Override public void onPersist() { }
    }

    /**
     * Setup has to come first; the machine only stands at AVAILABLE once setSetup(true) has been
     * called.
     */
    static CastClientMachine paired() {
        CastClientMachine machine = new CastClientMachine();
        machine.setSetup(true);
        machine.setRemoteNetworkState(State.ADDAUTH);
        machine.setRemoteNetworkState(State.ACTIVE);
        return machine;
    }

    @Test
    public void aRemoteAuthRequestIsAcceptedUpToPaired() {
        CastClientMachine machine = new CastClientMachine();
        machine.setSetup(true);
        assertEquals(State.AVAILABLE, machine.getLocalNetworkState().getState());

        // The machine mirrors the remote auth request in its own local network state.
        machine.setRemoteNetworkState(State.ADDAUTH);
        assertEquals(State.ADDAUTH, machine.getLocalNetworkState().getState());

        machine.setRemoteNetworkState(State.ACTIVE);
        assertEquals(State.ACTIVE, machine.getLocalNetworkState().getState());
        // Reaching ACTIVE makes the connection PAIRED.
        assertEquals(ConnectionState.PAIRED, machine.getConnectionState());
        assertEquals(true, machine.isPairedAndActive());
    }

    @Test
    public void aRemotePermanentRequestIsEstablished() {
        CastClientMachine machine = paired();

        // The second argument is metadata. 0 asks for a normal permanent, which is established at
        // once on both sides.
        machine.setRemoteNetworkState(State.ADDPERMA, 0);

        assertEquals(ClientState.PERMANENT_ESTABLISHED, machine.getLocalClientState());
        assertEquals(ClientState.PERMANENT_ESTABLISHED, machine.getRemoteClientState());
        assertEquals(State.ADDPERMA, machine.getLocalNetworkState().getState());
    }

    @Test
    public void aRemoteListenOnlyRequestWaitsAsARequest() {
        CastClientMachine machine = paired();

        // Metadata 1 is not taken on at once: the local side stays IDLE, and only the remote side
        // shows the request.
        machine.setRemoteNetworkState(State.ADDPERMA, 1);

        assertEquals(ClientState.IDLE, machine.getLocalClientState());
        assertEquals(ClientState.REQUESTING_PERMANET, machine.getRemoteClientState());

        // accepted, it is acknowledged as listen-only
        machine.setLocalClientState(ClientState.PERMANENT_ESTABLISHED);
        assertEquals(State.ADDPERMA, machine.getLocalNetworkState().getState());
        // The local ADDPERMA then carries metadata 1, which marks the acknowledgement as
        // listen-only.
        assertEquals(1, machine.getLocalNetworkState().getMetadata());
    }

    @Test
    public void setupAgainReplaysTheStateSavedBeforeTheReset() {
        CastClientMachine machine = paired();

        // Setup is switched off before the reset. Switching it on again brings back ACTIVE, not
        // the AVAILABLE a new machine would show.
        machine.setSetup(false);
        machine.reset();
        machine.setSetup(true);

        assertEquals(State.ACTIVE, machine.getLocalNetworkState().getState());
    }

    @Test
    public void aRemoteDenialReturnsToIdle() {
        CastClientMachine machine = paired();
        machine.setRemoteNetworkState(State.ADDPERMA, 0);

        // A remote denial, even with a permanent established, clears both client states and drops
        // the connection to NONE.
        machine.setRemoteNetworkState(State.DENYAUTH);

        assertEquals(State.AVAILABLE, machine.getLocalNetworkState().getState());
        assertEquals(ClientState.IDLE, machine.getLocalClientState());
        assertEquals(ClientState.IDLE, machine.getRemoteClientState());
        assertEquals(ConnectionState.NONE, machine.getConnectionState());
    }
}
