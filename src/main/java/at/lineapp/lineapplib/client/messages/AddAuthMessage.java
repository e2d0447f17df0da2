package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the addAuth packet type
 */
public class AddAuthMessage extends ActionMessage {
    public AddAuthMessage() {
        // Must match ActionMessage.addAuth so the factory key and the message agree.
        super(130, 0);
    }
}
