/*
 * Declares two app modes; get always returns P2P.
 */
package at.lineapp.cast;

public class AppMode {

	public enum Mode {
		P2P,
		P2P_CLIENT
	}
	public static Mode get() {
		return Mode.P2P;
	}
}
