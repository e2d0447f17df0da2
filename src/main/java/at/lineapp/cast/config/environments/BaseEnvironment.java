/*
 * Defines per-build switches and limits as public mutable fields with defaults, which subclasses
 * override in their constructors. Every debug flag starts off and tracking starts on.
 */
package at.lineapp.cast.config.environments;

public abstract class BaseEnvironment {

	public boolean isPlus = false;

	public boolean debugMode = false;

	public boolean debugSkipMain = false;
    public boolean debugOpenSettings = false;

	public boolean debugForcePlus = false;
	public boolean debugUseUdp = false;

	public int debugClients = 0;
	
	public int maxLinesOnScreen = 6;
	public int maxGroups = 2;
	public int maxPerma = 6;
	
	public int lineCountFixTimeout = 5;

    public boolean trackingEnabled = true;
    public int trackingFlushTime = 10;
    public String trackingMixpanelKey = "";

	public String iapKey = "YOUR_IAP_PUBLIC_KEY";
}
