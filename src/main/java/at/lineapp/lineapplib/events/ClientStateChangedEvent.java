/*
 * Event wrapping a Client instance, which get() returns unchanged.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.Client;

public class ClientStateChangedEvent extends BaseEvent<Client> {

    public ClientStateChangedEvent(Client value) {
        super(value);
    }

}
