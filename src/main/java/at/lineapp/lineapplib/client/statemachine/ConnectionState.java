package at.lineapp.lineapplib.client.statemachine;

/**
 * Enum of possible states of a connection during pairing or an active call.
 */
public enum ConnectionState {
    /**
     * Order matters to any code that compares ordinals.
     */
    NONE,
    REMOTE_REQUESTING,
    LOCAL_REQUESTING,
    DENIED,
    PAIRED
}
