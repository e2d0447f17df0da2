package at.lineapp.lineapplib.client.messages;

import com.google.gson.annotations.Expose;

/**
 * Base class that holds the subtypes of the action packets and their gson representation necessary to decode
 * them.
 * <p>
 * Based on this class the following classes are defined:
 * <ul>
 * <li> {@link AvailableMessage}
 * <li> {@link AddAuthMessage}
 * <li> {@link DenyAuthMessage}
 * <li> {@link ActiveMessage}
 * <li> {@link PttMessage}
 * <li> {@link HelloMessage}
 * <li> {@link AddPermaMessage}
 * <li> {@link DenyPermaMessage}
 * <li> {@link InfoMessage}
 * <li> {@link LogMessage}
 * </ul>
 * <p>
 * In order to decode Gson packets into one of the subtypes, use {@link ActionMessageFactory}.
 */
public class ActionMessage {

    /**
     * Only this field and subclass fields marked with Expose are written by toJson, because the
     * shared Gson excludes unannotated fields; action and metaData never appear in the JSON.
     */
    @Expose
    private long remoteHelloChecksum = 0;
    private int metaData = 0;

    protected int action = 0;

    public ActionMessage(int action, int metaData) {
        this.action = action;
        this.metaData = metaData;
    }

    /**
     * DEFAULT and hello share the value 0, so 0 alone cannot tell the two apart.
     */
    public static final int DEFAULT = 0; // initial state
    public static final int active = 150;
    public static final int addAuth = 130;
    public static final int addPerma = 170;
    public static final int available = 120;
    public static final int denyAuth = 140;
    public static final int denyPerma = 180;
    /**
     * hello, info and log are not in the factory map, so getStateMessage returns null for 0, 2 and
     * 3.
     */
    public static final int hello = 0;
    public static final int info = 2;
    public static final int log = 3;
    public static final int ptt = 160;

    public int getAction() {
        return this.action;
    }

    public int getMetaData() {
        return this.metaData;
    }

    public long getRemoteHelloChecksum() {
        return this.remoteHelloChecksum;
    }

    /**
     * Valid only when the stored checksum equals the one given; a message whose checksum was never
     * set holds 0.
     */
    public boolean isValid(long remoteChecksum) {
        return this.remoteHelloChecksum == remoteChecksum;
    }

    public void setChecksum(long remoteHelloChecksum) {
        this.remoteHelloChecksum = remoteHelloChecksum;
    }

    public void setMetaData(int metaData) {
        this.metaData = metaData;
    }

    public String toJson() {
        return ActionMessageFactory.gson.toJson(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (meta = " + getMetaData() + ")";
    }
}
