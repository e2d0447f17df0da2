/*
 * Callback that AudioLine uses to report a change in its sending state, passing the line itself.
 */
package at.lineapp.lineapplib.audio;

public interface AudioStateChangedListener {
	
	void onAudioStateChanged(AudioLine line);

}
