/*
 * Abstract switch a media setup consults to decide whether captured audio may be sent.
 */
package at.lineapp.lineapplib.audio.behaviours;

public abstract class AudioControlBehaviour {

  public abstract boolean enableSendingAudio();
}
