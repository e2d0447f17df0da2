package at.lineapp.lineapplib.client.messages;

import at.lineapp.lineapplib.utils.network.NetworkUtils;
import at.lineapp.lineapplib.utils.text.Base64;

import com.google.gson.annotations.Expose;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Subtype of {@link ActionMessage} representing the hello packet type and holding information about the local hello
 * packet gson representation
 */
public class HelloMessage extends ActionMessage {

    @Expose
    public String appversion;
    @Expose
    public String avatar;
    @Expose
    public String bookingId;
    @Expose
    public List<String> capabilities;
    @Expose
    public int controlPort;
    @Expose
    public String deviceId;
    @Expose
    public String name;
    @Expose
    public String platform;
    @Expose
    public int protocol;
    @Expose
    public String role;
    /**
     * Excluded from both directions of JSON conversion and transient, so it is never sent or read
     * from the wire.
     */
    @Expose(deserialize = false, serialize = false)
    public transient long thisPackageChecksum;
    @Expose
    public String type;
    @Expose
    public int voicePort;

    public HelloMessage() {
        super(hello, 0);
    }

    /**
     * Helper method that concatenates the capabilities of the device to a string used for checksum calculation
     *
     * @return the string representation of the capabilities, sorted, each item concatenated without any delimiters
     */
    private String joinCapabilities() {
        String ret = "";
        // A null list contributes an empty string, the same as an empty list.
        if (capabilities != null) {
            Collections.sort(capabilities);
            for (String s : capabilities) {
                ret += s;
            }
        }

        return ret;
    }

    /**
     * Returns null when decoding fails; the error is only printed.
     */
    public byte[] getAvatar() {
        byte[] avatar = null;
        try {
            avatar = Base64.decode(this.avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return avatar;
    }

    /**
     * Each field is prefixed with its lower-case name so values land in a fixed order; null fields
     * appear as the text "null". The avatar is left out, so changing it does not change the
     * checksum. Both peers must build this string identically, as any added field, reordering or
     * rename changes the result.
     */
    public long getChecksum() {
        String helloMessage = "";

        helloMessage += "appversion" + this.appversion;
        helloMessage += "bookingid" + this.bookingId;
        helloMessage += "capabilities" + this.joinCapabilities();
        helloMessage += "controlport" + this.controlPort;
        helloMessage += "deviceid" + this.deviceId;
        helloMessage += "name" + this.name;
        helloMessage += "platform" + this.platform;
        helloMessage += "protocol" + this.protocol;
        helloMessage += "role" + this.role;
        helloMessage += "type" + this.type;
        helloMessage += "voiceport" + this.voicePort;

        // Locale-neutral case folding and UTF-8, so every device builds the same bytes.
        helloMessage = helloMessage.toLowerCase(Locale.ROOT);
        return NetworkUtils.getAdler32Checksum(helloMessage.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return "hello " + this.deviceId + " " + this.name + " ";
    }
}
