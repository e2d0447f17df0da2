/*
 * Chooses discovery roles: P2P both sends and receives; each cast mode does only one.
 */
package at.lineapp.lineapplib.discovery;

public enum DiscoveryMode
{
	P2P,
	CAST_SERVER,
	CAST_CLIENT;
}
