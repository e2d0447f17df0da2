package at.lineapp.lineapplib.discovery;

/**
 * Exception class to carry information regarding blocked multicast addresses in the local network
 * 
 */
public class MulticastBlockedException extends Exception
{
	/**
	 * Fixed serial version so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 8986369279910053140L;

}
