/*
 * TrafficEvent subtype carrying a Float, set apart from OutgoingTrafficEvent only by its class.
 */
package at.lineapp.lineapplib.events;

public class IncomingTrafficEvent extends TrafficEvent {

    public IncomingTrafficEvent(Float value) {
        super(value);
    }

}
