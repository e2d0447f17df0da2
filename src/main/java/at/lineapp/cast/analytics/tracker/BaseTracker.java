package at.lineapp.cast.analytics.tracker;

import at.lineapp.cast.analytics.Event;
import at.lineapp.cast.analytics.Property;

/**
 * <p>
 * Base class of a tracker, offering the required tracking
 * functions common to all subclasses.
 *
 */
public abstract class BaseTracker {

    /**
     * Initialize the tracker.
     */
    public abstract void init();

    /**
     * Identify the user by an ID.
     *
     * @param identifier
     */
    public abstract void identify(String identifier);

    /**
     * Alias an ID to another.
     *
     * @param originalId the old ID
     * @param aliasedId  the new ID
     */
    public abstract void alias(String originalId, String aliasedId);

    /**
     * Queue an {@link Event} to be send at a later time.<br>
     *
     * @param e the queued event
     */
    public abstract void queue(Event e);

    /**
     * Start timing an {@link Event}.
     *
     * @param e the timed event
     */
    public abstract void timed(Event e);

    /**
     * Send a required or optional set of data to the server consisting of the data.
     *
     * @param d the data set
     */
    public abstract void user(Property d);

    /**
     * Send a required or optional set of data to the server consisting of the data.<br>
     * If <i>once</i> equals true, an already stored value is not overwritten.
     *
     * @param d    the data set
     * @param once the flag to determine if the data set is only send once
     */
    public abstract void user(Property d, boolean once);

    /**
     * Send an event to the server consisting of the required or optional meta-data.
     *
     * @param e the event
     */
    public abstract void track(Event e);

    /**
     * Flush all stored events to analytics and don't wait for the queue to trigger.
     */
    public abstract void flush();
}
