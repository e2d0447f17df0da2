/*
 * Behaviour that forbids permanent, permanent requests and listen-only, while allowing request
 * cancellation and all PTT modes.
 */
package at.lineapp.cast.client.behaviours;

public class GroupBehaviour extends ClientBehaviour {
    public GroupBehaviour() {
        allowPermanent = false;
        allowPermanentRequest = false;
        allowPermanentRequestCancel = true;

        allowPttIncoming = true;
        allowPttOutgoing = true;
        allowPttDuplex = true;
        allowListenOnly = false;
    }
}
