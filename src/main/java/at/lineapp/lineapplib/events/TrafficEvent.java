/*
 * Concrete event carrying a Float, and also the shared base of the incoming and outgoing traffic
 * events.
 */
package at.lineapp.lineapplib.events;

public class TrafficEvent extends BaseEvent<Float> {

    public TrafficEvent(Float value) {
        super(value);
    }

}
