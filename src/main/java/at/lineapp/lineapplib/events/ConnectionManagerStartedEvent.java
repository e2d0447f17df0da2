/*
 * Event wrapping a Boolean value, returned by the inherited get().
 */
package at.lineapp.lineapplib.events;

public class ConnectionManagerStartedEvent extends BaseEvent<Boolean> {

    public ConnectionManagerStartedEvent(Boolean value) {
        super(value);
    }

}
