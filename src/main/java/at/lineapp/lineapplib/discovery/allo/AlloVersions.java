/*
 * Protocol version bytes; AlloSender writes standardVersion as each packet's first byte.
 */
package at.lineapp.lineapplib.discovery.allo;

public class AlloVersions
{
	public static final int standardVersion = 0x02;
	public static final int serverVersion = 0x0A;
}
