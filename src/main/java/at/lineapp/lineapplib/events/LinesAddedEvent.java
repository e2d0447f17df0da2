/*
 * Event wrapping a list of Client instances, passed through as the same list reference.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.Client;

import java.util.List;

public class LinesAddedEvent extends BaseEvent<List<Client>> {

    public LinesAddedEvent(List<Client> value) {
        super(value);
    }

}
