package at.lineapp.lineapplib.client.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class that can be used by statically calling getHelloMessage(json) to parse json in HelloMessages or
 * getStateMessage(action, metadata) to get the action packet belonging to a packet type.
 * <p>
 * Internally the supported types are hold in a {@link HashMap} with key = action packet type and value an instance of
 * the {@link ActionMessage} class belonging to that.
 * <p>
 * In order to add a new packet type to the application the developer will need to add it to the according ActionMessage
 * class, add it to the hashmap and create a new ActionMessage class as needed.
 */
public class ActionMessageFactory {

    private final static Logger logger = LoggerFactory.getLogger(ActionMessageFactory.class);
    public final static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * Each action maps to one shared instance, so every getStateMessage call for the same action
     * returns the same object and overwrites its metadata.
     */
    private static HashMap<Integer, ActionMessage> messagesByState = new HashMap<Integer, ActionMessage>() {
        private static final long serialVersionUID = 3984613925215216701L;

        {
            put(ActionMessage.available, new AvailableMessage());
            put(ActionMessage.addAuth, new AddAuthMessage());
            put(ActionMessage.denyAuth, new DenyAuthMessage());
            put(ActionMessage.active, new ActiveMessage());
            put(ActionMessage.ptt, new PttMessage());
            // Built with metadata 0; getStateMessage replaces it with the caller's value before
            // returning.
            put(ActionMessage.addPerma, new AddPermaMessage(0));
            put(ActionMessage.denyPerma, new DenyPermaMessage());
        }
    };

    public static HelloMessage getHelloMessage(String json) {
        HelloMessage mes = null;
        // Null or empty input yields null without attempting a parse.
        if (json != null && !json.isEmpty()) {
            try {
                logger.debug("hello msg = {}", json);
                mes = gson.fromJson(json, HelloMessage.class);
            } catch (Exception e) {
                mes = null;
            }
        }

        return mes;
    }

    public static HelloMessage getHelloMessage(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // Decoded as UTF-8, the charset the hello is sent in.
        return getHelloMessage(new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * Returns null for an action with no map entry; callers must check. Not safe to use from
     * several threads at once, since the shared instance is mutated.
     */
    public static ActionMessage getStateMessage(int action, int metaData) {
        ActionMessage ret = messagesByState.get(action);
        if (ret != null) {
            ret.setMetaData(metaData);
        }
        return ret;
    }
}
