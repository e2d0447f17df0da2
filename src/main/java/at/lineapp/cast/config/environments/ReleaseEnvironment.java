/*
 * Leaves every base debug flag off, raises the tracking flush time from 10 to 60 and sets its own
 * tracking key.
 */
package at.lineapp.cast.config.environments;

public class ReleaseEnvironment extends BaseEnvironment{

    public ReleaseEnvironment() {
        super();
        this.trackingFlushTime = 60;
        this.trackingMixpanelKey = "YOUR_MIXPANEL_TOKEN_RELEASE";
    }

}
