/*
 * Event wrapping a Client, set apart from ClientStateChangedEvent only by its type.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.Client;

public class ConnectionStateChangedEvent extends BaseEvent<Client> {

    public ConnectionStateChangedEvent(Client value) {
        super(value);
    }

}
