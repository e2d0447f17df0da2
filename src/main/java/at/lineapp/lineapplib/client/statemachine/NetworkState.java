package at.lineapp.lineapplib.client.statemachine;

import at.lineapp.lineapplib.client.messages.ActionMessage;
import at.lineapp.lineapplib.client.messages.ActionMessageFactory;

/**
 * The NetworkState class holds a state together with its metadata, enough information to build the action message
 * that informs a remote client in case something was locally changed.
 */
public class NetworkState {
    private int metadata = 0;
    private State state;

    public NetworkState(State state) {
        this.state = state;
    }

    /**
     * Returns null for SETUP, since 0 has no factory entry; otherwise it returns the shared
     * instance, so its metadata is overwritten on each call.
     */
    public ActionMessage getMessage() {
        return ActionMessageFactory.getStateMessage(this.state.getValue(), this.metadata);
    }

    public int getMetadata() {
        return this.metadata;
    }

    public State getState() {
        return this.state;
    }

    public void setMetadata(int metadata) {
        this.metadata = metadata;
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return state.name() + "(" + getMetadata() + ")";
    }

    public enum State {

        /**
         * Each value must equal the ActionMessage constant of the same name for the factory lookup
         * to find it.
         */
        SETUP(0), AVAILABLE(120), ADDAUTH(130), DENYAUTH(140), ACTIVE(150), ADDPERMA(170), DENYPERMA(180), PTT(160);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }
}
