/*
 * TrafficEvent subtype carrying a Float, set apart from IncomingTrafficEvent only by its class.
 */
package at.lineapp.lineapplib.events;

public class OutgoingTrafficEvent extends TrafficEvent {

    public OutgoingTrafficEvent(Float value) {
        super(value);
    }

}
