package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the addAuth packet type
 */
public class AddAuthMessage extends ActionMessage {
    public AddAuthMessage() {
        super(addAuth, 0);
    }
}
