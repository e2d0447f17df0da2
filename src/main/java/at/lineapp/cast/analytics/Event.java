package at.lineapp.cast.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * A Event with a event name, and optional properties for it.
 */
public class Event {

    /*
     * Categories for each component
     */
    private static final String COMPONENT_GENERAL = "General";
    /**
     * Each category is attached to its events as the "Component" property.
     */
    private static final String COMPONENT_PROFILE = "Profile";
    private static final String COMPONENT_MAIN = "Main";
    private static final String COMPONENT_CAROLINE = "CaroLINE";
    private static final String COMPONENT_SETTINGS = "Settings";
    private static final String COMPONENT_LINE = "Line";

    /*
     * Events during profile registration
     */
    public static final Event PROFILE_PHOTO_TAKEN = Event.profile("Photo Taken");
    public static final Event PROFILE_GALLERY_USED = Event.profile("Gallery Used");
    public static final Event PROFILE_SETUP_DURATION = Event.profile("Setup Duration");

    /*
     * Main view
     */
    public static final Event MAIN_VIEW_DURATION = Event.main("Main View Seen");
    public static final Event MAIN_MGMT_CLICK = Event.main("Management Menu Discovered");

    /*
     * CaroLine events
     */
    public static final Event CAROLINE_COMPLETED = Event.caro("CaroLINE Completed");
    public static final Event CAROLINE_CANCELLED = Event.caro("CaroLINE Cancelled");

    /*
     * Settings
     */
    public static final Event SETTINGS_GETMORELINES = Event.settings("Get More Lines Pressed");
    public static final Event SETTINGS_SCAN_QR = Event.settings("Scan QR Code Pressed");
    public static final Event SETTINGS_LINEAPP_ACC = Event.settings("LINEAPP Accessories Pressed");
    public static final Event SETTINGS_MANUAL = Event.settings("LINEAPP Manual Pressed");
    public static final Event SETTINGS_FAQ = Event.settings("FAQ Pressed");

    /*
     * Lines
     */
    public static final Event MGMT_LINE_CHANGED = Event.line("Line Changed");
    public static final Event MGMT_PERMA_DURATION = Event.line("Permanent Used");
    public static final Event MGMT_PTT_DURATION = Event.line("PTT Used");

    /*
     * General
     */
    public static final Event GENERAL_APP_STARTED = Event.general("App Started");
    /**
     * Each constant is one shared instance, so properties added to its list stay for all later
     * users of that constant.
     */
    public static final Event GENERAL_APP_DURATION = Event.general("App Duration");

    /*
     * Event
     */

    private ArrayList<Property> props = new ArrayList<Property>();
    /**
     * Event name as passed to the trackers. It is never changed after construction.
     */
    private String event;

    /**
     * Constructs a Event object with the given event name.
     *
     * @param event A name of the event.
     */
    public Event(String event) {

        this.event = event;
    }

    /**
     * Constructs a Event object with the given event name, and some properties. If any null
     * properties are included, they will be skipped.
     *
     * @param event A name of the event.
     * @param props The array of properties for the event.
     */
    public Event(String event, Property... props) {

        this(event);

        // Null entries are skipped. A null array itself would throw.
        for (Property p : props) {

            if (p != null) {

                this.props.add(p);
            }
        }
    }

    /**
     * Returns the name of the event.
     *
     * @return A name of the event.
     */
    public String name() {

        return event;
    }

    /**
     * Returns the properties of the event.
     *
     * @return A list of properties for the event.
     */
    public List<Property> properties() {

        // Returns the live list. Adding to it changes this event for everyone who holds it.
        return props;
    }


    //Method to create Events for each behaviour with a category
    private static Event create(String event, String category) {

        return new Event(event, new Property("Component", category));
    }

    private static Event profile(String event) {

        return Event.create(event, COMPONENT_PROFILE);
    }

    private static Event main(String event) {

        return Event.create(event, COMPONENT_MAIN);
    }

    private static Event caro(String event) {

        return Event.create(event, COMPONENT_CAROLINE);
    }

    private static Event settings(String event) {

        return Event.create(event, COMPONENT_SETTINGS);
    }

    private static Event line(String event) {

        return Event.create(event, COMPONENT_LINE);
    }

    private static Event general(String event) {

        return Event.create(event, COMPONENT_GENERAL);
    }
}
