package at.lineapp.cast.service.behaviours;

import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;

/**
 * Default connection behaviour that accepts every connection request automatically.
 */
public class DefaultConnectionBehaviour extends ConnectionBehaviour
{
    /**
     * This will automatically accept all connection requests regardless of user feedback.
     *
     * @return trust in every connection request
     */
    @Override
    public boolean autoAcceptConnections()
    {
        // Both overrides return a constant true, so this behaviour never declines a request,
        // whether ordinary or permanent, and never waits for user input.
        return true;
    }

    /**
     * This will automatically accept all permanent connections requests regardless of user feedback.
     *
     * @return trust in every permanent connection request
     */
    @Override
    public boolean autoAcceptPermanent()
    {
        return true;
    }
}
