/*
 * Event wrapping a Boolean value, returned by the inherited get().
 */
package at.lineapp.lineapplib.events;

public class NetworkChangedEvent extends BaseEvent<Boolean> {

    public NetworkChangedEvent(Boolean value) {
        super(value);
    }

}
