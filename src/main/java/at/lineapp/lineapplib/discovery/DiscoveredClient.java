/*
 * Plain holder for one discovered peer: AlloReceiver fills host, port and UUID from each
 * announcement and carries it to listeners inside a ServiceDiscoveredEvent.
 */
package at.lineapp.lineapplib.discovery;

import java.util.UUID;

/**
 * Basic holder for information regarding a discovered client. 
 * 
 */
public class DiscoveredClient 
{
    private int port;
    private String name;
    private String host;
    private UUID uuid;
    
    public String getHost() { return host; }
    public String getName() { return name; }
    public int getPort() { return port; }
    public UUID getUuid() { return uuid; }
    
	public void setHost(String host) { this.host = host; }
	public void setName(String name) { this.name = name; }
	public void setPort(int port) { this.port = port; }
	public void setUuid(UUID uuid) { this.uuid = uuid; }
	
	@Override
	public String toString()
	{
	    return uuid + " " + name + " @ " + host + ":" + port;
	}
	    
}
