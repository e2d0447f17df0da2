/*
 * Resurrection behaviour that allows resurrecting inactive devices in every case.
 */
package at.lineapp.lineapplib.service.behaviours;

public class DefaultResurrectionBehaviour extends ResurrectionBehaviour {

	@Override
	public boolean isAllowedToResurrect() {
		return true;
	}

}
