package at.lineapp.lineapplib.audio.behaviours;

/**
 * Default Audio Control Directive Enables Audio Recording and sending
 *
 */
public class DefaultAudioControlBehaviour extends AudioControlBehaviour {

  /* (non-Javadoc)
   * @see at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour#enableSendingAudio()
   */
  @Override
  public boolean enableSendingAudio() {
    // Always true, so audio is both recorded and sent.
    return true;
  }
}
