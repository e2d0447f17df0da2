/*
 * Event wrapping a Client instance, set apart from other Client events only by its type.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.Client;

public class HelloMessageReceivedEvent extends BaseEvent<Client> {

    public HelloMessageReceivedEvent(Client value) {
        super(value);
    }

}
