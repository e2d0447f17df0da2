/*
 * Connection behaviour that auto-accepts both ordinary and permanent connections.
 */
package at.lineapp.lineapplib.service.behaviours;

public class DefaultConnectionBehaviour extends ConnectionBehaviour {
	
	public DefaultConnectionBehaviour () {
		autoAcceptConnections = true;
		autoAcceptPermanentConnections = true;
	}
}
