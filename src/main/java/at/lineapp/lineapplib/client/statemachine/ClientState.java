package at.lineapp.lineapplib.client.statemachine;

/**
 * Enum of possible states of the statemachine to maintain the global state of the remote client.
 */
public enum ClientState {
    /**
     * Constant names are used as written, so renaming one changes its name() text.
     */
    IDLE,
    REQUESTING_PERMANET,
    PERMANENT_ESTABLISHED,
    PERMANENT_INTERRUPTED,
    PTT,
    DENYING_PERMANENTREQUEST
}
