package at.lineapp.lineapplib.client.messages;

/**
 * Subtype of {@link ActionMessage} representing the addPerma packet type
 */
public class AddPermaMessage extends ActionMessage {

    /**
     * Listen-only holds only when the metadata equals this value exactly, not when the bit is
     * merely set.
     */
    public static final int LISTEN_ONLY = 0x00000001;

    public AddPermaMessage(int metaData) {
        super(addPerma, metaData);
    }

    public boolean isListenOnly() {
        return this.getMetaData() == LISTEN_ONLY;
    }
}
