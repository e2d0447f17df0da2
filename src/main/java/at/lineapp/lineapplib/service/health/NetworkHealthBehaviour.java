/*
 * Supplies the timeout and the two sending rates that NetworkHealth chooses between by state.
 */
package at.lineapp.lineapplib.service.health;

public abstract class NetworkHealthBehaviour {
	public abstract int getReceivingTimeout();

	public abstract int getNormalRate();

	public abstract int getUserActionRate();
}
