package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the denyPerma packet type
 */
public class DenyPermaMessage extends ActionMessage {
    public DenyPermaMessage() {
        super(denyPerma, 0);
    }
}
