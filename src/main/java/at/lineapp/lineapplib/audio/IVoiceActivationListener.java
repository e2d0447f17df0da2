/*
 * Callback pair signalling that voice activity has started or stopped.
 */
package at.lineapp.lineapplib.audio;

public interface IVoiceActivationListener {

	void activate();

	void deactivate();
}
