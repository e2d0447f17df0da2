package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the ptt packet type
 */
public class PttMessage extends ActionMessage {

    public PttMessage() {
        super(ptt, 0);
    }
}
