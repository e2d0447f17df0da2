package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the active packet type
 */
public class ActiveMessage extends ActionMessage {
    public ActiveMessage() {
        // Must match ActionMessage.active so the factory key and the message agree.
        super(150, 0);
    }
}
