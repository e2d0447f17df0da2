/*
 * Event wrapping a Float value, returned by the inherited get().
 */
package at.lineapp.lineapplib.events;

public class InputLevelChangedEvent extends BaseEvent<Float> {

    public InputLevelChangedEvent(Float value) {
        super(value);
    }

}
