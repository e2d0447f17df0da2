package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the ptt packet type
 */
public class PttMessage extends ActionMessage {

    public PttMessage() {
        // Must match ActionMessage.ptt so the factory key and the message agree.
        super(160, 0);
    }
}
