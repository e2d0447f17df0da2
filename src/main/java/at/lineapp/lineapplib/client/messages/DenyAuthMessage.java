package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the denyAuth packet type
 */
public class DenyAuthMessage extends ActionMessage {
    public DenyAuthMessage() {
        super(denyAuth, 0);
    }
}
