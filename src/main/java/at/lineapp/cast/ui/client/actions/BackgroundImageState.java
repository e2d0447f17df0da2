/*
 * Pairs a string key with an integer resource id, both fixed in the constructor and only readable
 * afterwards.
 */
package at.lineapp.cast.ui.client.actions;

public class BackgroundImageState {

	private String key;
	private int resource;

	public BackgroundImageState(String key, int resource) {
		this.key = key;
		this.resource = resource;
	}

	public String getKey() {
		return key;
	}

	public int getResource() {
		return resource;
	}
}
