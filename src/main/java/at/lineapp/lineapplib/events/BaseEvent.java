/*
 * Generic base for the events here, holding one value set by the constructor and returned by
 * get().
 */
package at.lineapp.lineapplib.events;

public abstract class BaseEvent<T> {

    private T value;

    public BaseEvent(T value) {
        this.value = value;
    }

    public T get() {
        return this.value;
    }

}
