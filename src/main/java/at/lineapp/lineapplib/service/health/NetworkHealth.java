package at.lineapp.lineapplib.service.health;

/**
 * Class for handling network ping - values. <br>
 * On a user action the rate is taken from the user-action value of NetworkHealthBehaviour,
 * otherwise from its normal value.
 * 
 *
 */
public class NetworkHealth {

	public enum State {
		NORMAL,
		USER_ACTION
	}

	private State state = State.NORMAL;
	private NetworkHealthBehaviour behaviour;

	/**
	 * The behaviour is read on every call, so its values may change at runtime.
	 */
	public NetworkHealth(NetworkHealthBehaviour behaviour) {
		this.behaviour = behaviour;
	}

	/**
	 * Returns the receiving timeout of the behaviour.
	 * 
	 * @return the receiving timeout.
	 */
	public int getReceivingTimeout() {
		return behaviour.getReceivingTimeout();
	}

	/**
	 * Returns the sending packet rate for the current state.
	 * 
	 * @return the user-action rate in state USER_ACTION, otherwise the normal rate.
	 */
	public int getSendingPacketRate() {
		int value;
		// Any state other than USER_ACTION falls back to the normal rate.
		switch (state) {
			case USER_ACTION:
				value = behaviour.getUserActionRate();
				break;
			default:
				value = behaviour.getNormalRate();
				break;

		}
		return value;
	}

	public State getState() {
		return state;
	}

	public void setNormal() {
		state = State.NORMAL;
	}

	public void setUserAction() {
		state = State.USER_ACTION;
	}
}
