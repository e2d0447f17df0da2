package at.lineapp.lineapplib.service.behaviours;

/**
 * Decides whether the manager may resurrect inactive devices.
 */
public abstract class ResurrectionBehaviour {

	/**
	 * Returns if the manager is allowed to resurrect inactive devices.
	 * 
	 * @return <= true: resurrecting is allowed; <= false: resurrecting is not allowed.
	 */
	public abstract boolean isAllowedToResurrect();
}
