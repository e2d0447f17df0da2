package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the available packet type
 */
public class AvailableMessage extends ActionMessage {

    public AvailableMessage() {
        super(available, 0);
    }
}
