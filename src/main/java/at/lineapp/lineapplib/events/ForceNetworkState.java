/*
 * Event wrapping a single NetworkState value, returned by the inherited get().
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.statemachine.NetworkState;

public class ForceNetworkState extends BaseEvent<NetworkState> {

    public ForceNetworkState(NetworkState value) {
        super(value);
    }

}
