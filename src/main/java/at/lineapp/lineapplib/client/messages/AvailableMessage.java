package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the available packet type
 */
public class AvailableMessage extends ActionMessage {

    public AvailableMessage() {
        // Must match ActionMessage.available so the factory key and the message agree.
        super(120, 0);
    }
}
