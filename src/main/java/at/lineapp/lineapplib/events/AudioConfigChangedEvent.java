/*
 * Event that carries an AudioConfig value, read back through the inherited get().
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.audio.AudioConfig;

public class AudioConfigChangedEvent extends BaseEvent<AudioConfig> {

    public AudioConfigChangedEvent(AudioConfig value) {
        super(value);
    }

}
