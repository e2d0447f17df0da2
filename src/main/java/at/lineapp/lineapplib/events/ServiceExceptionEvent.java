/*
 * Event carrying an Exception as its value, available through get().
 */
package at.lineapp.lineapplib.events;

public class ServiceExceptionEvent extends BaseEvent<Exception> {

    public ServiceExceptionEvent(Exception value) {
        super(value);
    }

}
