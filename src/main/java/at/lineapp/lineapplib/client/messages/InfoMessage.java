/*
 * Holds a device's details as an info action message. Fields marked @Expose are written and read
 * by the shared Gson instance in ActionMessageFactory, which ignores every field without that
 * annotation.
 */
package at.lineapp.lineapplib.client.messages;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Subtype of {@link ActionMessage} representing the info packet type
 */
public class InfoMessage extends ActionMessage {

    @Expose
    public String additionalCommands;
    @Expose
    public String appversion;
    @Expose
    public String bookingId;
    @Expose
    public List<String> capabilities;
    @Expose
    public int controlPort;
    @Expose
    public String deviceId;
    public boolean isRequest;
    @Expose
    public String name;
    @Expose
    public String platform;
    @Expose
    public int protocol;
    @Expose
    public String role;
    @Expose
    public String type;
    @Expose
    public int voicePort;

    public InfoMessage() {
        super(info, 0);
    }
}
