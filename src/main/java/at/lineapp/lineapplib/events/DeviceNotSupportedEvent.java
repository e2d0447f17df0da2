/*
 * Event built without arguments, so its get() always returns Boolean true.
 */
package at.lineapp.lineapplib.events;

public class DeviceNotSupportedEvent extends BaseEvent<Boolean> {

    public DeviceNotSupportedEvent() {
        super(true);
    }

}
