package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the active packet type
 */
public class ActiveMessage extends ActionMessage {
    public ActiveMessage() {
        super(active, 0);
    }
}
