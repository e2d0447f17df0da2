/*
 * Holds two connection-acceptance flags, which default to false until a subclass constructor sets
 * them, plus one static sending switch shared by every instance.
 */
package at.lineapp.lineapplib.service.behaviours;

public abstract class ConnectionBehaviour {
	private static boolean sendingAllowed = true;
	
	protected boolean autoAcceptConnections;
	protected boolean autoAcceptPermanentConnections;
	
	public static void allowSending(boolean allow) {
		sendingAllowed = allow;
	}
	
	public static boolean allowSending() {
		return sendingAllowed;
	}
	
	public boolean autoAcceptConnections() {
		return autoAcceptConnections;
	}
	
	public boolean autoAcceptPermanent() {
		return autoAcceptPermanentConnections;
	}
}
