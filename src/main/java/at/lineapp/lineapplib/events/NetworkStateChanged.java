/*
 * Event holding a pair of NetworkState values, local and remote, read through local() and
 * remote(). The base value is set to null, so the inherited get() always returns null for this
 * event.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.statemachine.NetworkState;

public class NetworkStateChanged extends BaseEvent<NetworkState> {

    private NetworkState localState;
    private NetworkState remoteState;

    public NetworkStateChanged(NetworkState localState, NetworkState remoteState) {
        super(null);

        this.localState = localState;
        this.remoteState = remoteState;
    }

    public NetworkState local() {
        return this.localState;
    }

    public NetworkState remote() {
        return this.remoteState;
    }

}
