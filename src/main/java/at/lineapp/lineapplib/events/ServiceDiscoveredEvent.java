/*
 * Event wrapping a DiscoveredClient value, which the inherited get() accessor returns unchanged.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.discovery.DiscoveredClient;

public class ServiceDiscoveredEvent extends BaseEvent<DiscoveredClient> {

    public ServiceDiscoveredEvent(DiscoveredClient value) {
        super(value);
    }

}
