/*
 * Pairs a local state with an integer metadata value and turns the pair into the action message
 * that reports a local change to a remote client. Each State constant carries the action code that
 * ActionMessageFactory uses as its lookup key.
 */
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
     * Returns the factory's single shared instance for that code with its metadata overwritten, so
     * a later call for the same code also changes an earlier result; SETUP has code 0, which the
     * factory has no entry for, so it yields null.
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
         * Each value must equal an ActionMessage constant; for example, PTT carries 160, which
         * getMessage turns into a PttMessage.
         */
        SETUP(ActionMessage.DEFAULT), AVAILABLE(ActionMessage.available), ADDAUTH(ActionMessage.addAuth), DENYAUTH(ActionMessage.denyAuth),
        ACTIVE(ActionMessage.active), ADDPERMA(ActionMessage.addPerma), DENYPERMA(ActionMessage.denyPerma), PTT(ActionMessage.ptt);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }
}
