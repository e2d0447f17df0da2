/*
 * Callback that AudioLine uses to push each requested volume to listeners such as players.
 */
package at.lineapp.lineapplib.audio;

public interface AudioVolumeChangedListener {

	void onVolumeChanged(float volume);

}
