package at.lineapp.lineapplib.audio.behaviours;

/**
 * Enables only listening mode
 *
 */
public class ListenOnlyAudioControlBehaviour extends AudioControlBehaviour {

  /* (non-Javadoc)
   * @see at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour#enableSendingAudio()
   */
  @Override
  public boolean enableSendingAudio() {
    // Always false, so audio is only played back and never sent.
    return false;
  }
}
