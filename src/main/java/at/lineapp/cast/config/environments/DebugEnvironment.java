/*
 * Turns on debug mode, UDP and ten debug clients. Keeps forced plus, main skipping and settings
 * opening off, and sets its own tracking key.
 */
package at.lineapp.cast.config.environments;

public class DebugEnvironment extends BaseEnvironment{

    public DebugEnvironment() {

        this.debugMode = true;

        this.debugClients = 10;

        this.debugForcePlus = false;
        this.debugUseUdp = true;

        this.trackingEnabled = true;
        this.trackingMixpanelKey = "YOUR_MIXPANEL_TOKEN_DEBUG";

        this.debugSkipMain = false;
        this.debugOpenSettings = false;
    }
}
