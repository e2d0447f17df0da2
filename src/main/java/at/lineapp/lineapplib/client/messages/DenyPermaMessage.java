package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the denyPerma packet type
 */
public class DenyPermaMessage extends ActionMessage {
    public DenyPermaMessage() {
        // Must match ActionMessage.denyPerma so the factory key and the message agree.
        super(180, 0);
    }
}
