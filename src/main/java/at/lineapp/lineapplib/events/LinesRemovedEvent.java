/*
 * Event carrying a list of Client instances, built either from a given list or as a new
 * one-element list holding a single client.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.Client;

import java.util.ArrayList;
import java.util.List;

public class LinesRemovedEvent extends BaseEvent<List<Client>> {

    public LinesRemovedEvent(Client client) {
        super(new ArrayList<Client>() {{
            add(client);
        }});
    }

    public LinesRemovedEvent(List<Client> value) {
        super(value);
    }

}
