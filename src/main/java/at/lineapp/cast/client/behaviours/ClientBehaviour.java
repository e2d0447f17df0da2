/*
 * Holds permission flags for permanent, permanent request and its cancel, incoming, outgoing and
 * duplex PTT, and listen-only, all true by default. Subclasses change them in their constructors,
 * and callers read them through the is...Allowed getters.
 */
package at.lineapp.cast.client.behaviours;

public class ClientBehaviour {

    private static ClientBehaviour instance;

    protected boolean allowPermanent = true;

    protected boolean allowPermanentRequest = true;

    protected boolean allowPermanentRequestCancel = true;

    protected boolean allowPttIncoming = true;

    protected boolean allowPttOutgoing = true;

    protected boolean allowPttDuplex = true;

    protected boolean allowListenOnly = true;

    /**
     * Creates the shared instance of the base class on first call, so it carries the all-true
     * defaults, never a subclass's settings.
     */
    public static ClientBehaviour getInstance() {
        if (instance == null) {
            instance = new ClientBehaviour();
        }

        return instance;
    }

    public boolean isPttIncomingAllowed() {
        return allowPttIncoming;
    }

    public boolean isPttOutgoingAllowed() {
        return allowPttOutgoing;
    }

    public boolean isPermanentAllowed() {
        return allowPermanent;
    }

    public boolean isPermanentRequestAllowed() {
        return allowPermanentRequest;
    }

    public boolean isPermanentRequestCancelAllowed() {
        return allowPermanentRequestCancel;
    }

    public boolean isPttDuplexAllowed() {
        return allowPttDuplex;
    }

    public boolean isListenOnlyAllowed() {
        return allowListenOnly;
    }
}
