/*
 * Holds a timestamped log text as a log action message, and toString turns the time into a
 * readable line followed by the level and the text.
 */
package at.lineapp.lineapplib.client.messages;

import java.util.Calendar;

/**
 * Subtype of {@link ActionMessage} representing the log packet type
 */
public class LogMessage extends ActionMessage {

    public Long time;
    public String log;
    public String level;

    public LogMessage(Long time, String log) {
        super(ActionMessage.log, 0);
        this.time = time;
        this.log = log;
        this.level = "(not implemented)";
    }

    @Override
    public String toString() {
        Calendar cal = Calendar.getInstance();
        // time must be non-null here, since unboxing it to long would throw; fields are not
        // zero-padded, so 14:05:09.007 prints as 14:5:9-7.
        cal.setTimeInMillis(this.time);
        return cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "-" + cal
                        .get(Calendar.MILLISECOND) + " - " + this.level + " - "
                        + this.log;
    }
}
