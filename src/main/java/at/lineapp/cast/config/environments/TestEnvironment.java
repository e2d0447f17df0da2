/*
 * Enables debug mode, sets the tracking flush time to 30 instead of 10 and sets its own tracking
 * key.
 */
package at.lineapp.cast.config.environments;

public class TestEnvironment extends BaseEnvironment{

    public TestEnvironment() {
        this.debugMode = true;
        this.trackingFlushTime = 30;
        this.trackingMixpanelKey = "YOUR_MIXPANEL_TOKEN_TEST";
    }
}
