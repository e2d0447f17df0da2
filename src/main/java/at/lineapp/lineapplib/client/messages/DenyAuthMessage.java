package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the denyAuth packet type
 */
public class DenyAuthMessage extends ActionMessage {
    public DenyAuthMessage() {
        // Must match ActionMessage.denyAuth so the factory key and the message agree.
        super(140, 0);
    }
}
