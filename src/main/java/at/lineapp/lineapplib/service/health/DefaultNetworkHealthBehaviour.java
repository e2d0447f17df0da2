/*
 * Constant health values: NetworkHealth uses rate 2 in NORMAL state, 10 in USER_ACTION state, and
 * timeout 2.
 */
package at.lineapp.lineapplib.service.health;

/**
 * Implementation of <b>NetworkHealthBehaviour</b>. Contains generic health-measurement values.
 * 
 *
 */
public class DefaultNetworkHealthBehaviour extends NetworkHealthBehaviour {

	@Override
	public int getNormalRate() {
		return 2;
	}

	@Override
	public int getReceivingTimeout() {
		return 2;
	}

	@Override
	public int getUserActionRate() {
		return 10;
	}
}
