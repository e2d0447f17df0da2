/*
 * Event wrapping an Integer value, returned by the inherited get().
 */
package at.lineapp.lineapplib.events;

public class PacketsPerSecondChangedEvent extends BaseEvent<Integer> {

    public PacketsPerSecondChangedEvent(Integer value) {
        super(value);
    }

}
