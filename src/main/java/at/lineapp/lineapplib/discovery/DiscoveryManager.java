/*
 * Chooses the discovery implementation once, in the constructor, from the config's mode, then
 * forwards getConfig, start and stop to it. Both cast modes get a CastDiscoveryManager. P2P, and
 * also a null mode (both comparisons fail), get an AlloDiscoveryManager, which both announces and
 * listens.
 */
package at.lineapp.lineapplib.discovery;

import at.lineapp.lineapplib.discovery.allo.AlloDiscoveryManager;
import at.lineapp.lineapplib.discovery.cast.CastDiscoveryManager;

import java.net.UnknownHostException;

public class DiscoveryManager implements IDiscoveryManager
{
    private IDiscoveryManager delegate;

    public DiscoveryManager(DiscoveryConfig config) throws UnknownHostException
    {
        if (config.mode() == DiscoveryMode.CAST_SERVER || config.mode() == DiscoveryMode.CAST_CLIENT)
        {
            delegate = new CastDiscoveryManager(config);
        }
        else
        {
            delegate = new AlloDiscoveryManager(config);
        }
    }

    @Override
    public DiscoveryConfig getConfig()
    {
        return delegate.getConfig();
    }
    @Override
    public void start()
    {
        delegate.start();
    }

    @Override
    public void stop()
    {
        delegate.stop();
    }
}
