/*
 * Behaviour that allows everything except cancelling a permanent request and listen-only.
 */
package at.lineapp.cast.client.behaviours;

public class EchoBehaviour extends ClientBehaviour {

    public EchoBehaviour() {
        allowPermanent = true;
        allowPermanentRequest = true;
        allowPermanentRequestCancel = false;

        allowPttIncoming = true;
        allowPttOutgoing = true;
        allowPttDuplex = true;
        allowListenOnly = false;
    }
}
