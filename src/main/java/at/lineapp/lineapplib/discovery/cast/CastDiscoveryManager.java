/*
 * Reuses the Allo packet format but splits the roles: CAST_CLIENT only listens and CAST_SERVER
 * only announces. The inherited stop calls both, and stopping the idle one only swaps in a new
 * thread object.
 */
package at.lineapp.lineapplib.discovery.cast;

import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.allo.AlloDiscoveryManager;

import java.net.UnknownHostException;

public class CastDiscoveryManager extends AlloDiscoveryManager
{

    public CastDiscoveryManager(DiscoveryConfig config) throws UnknownHostException
    {
        super(config);

        // Replaces the Allo pair the super constructor built; those were never started.
        this.sender = new CastSender(this.config);
        this.receiver = new CastReceiver(this.config);
    }

    @Override
    public void start()
    {
        switch (this.config.mode()) 
        {
        case CAST_CLIENT:
            this.receiver.start();
            break;
        case CAST_SERVER:
            this.sender.start();
            break;
        // Reached for P2P or a null mode, e.g. when this class is built directly rather than
        // through DiscoveryManager.
        default:
            throw new IllegalArgumentException("cannot start cast discovery for mode = " + config.mode());
        }
    }
}
