/*
 * Turns a client's connection state into UI values: background and foreground colours, a state
 * image, and two flags for the progress animation and the requesting-permanent view. Each public
 * getter lazily creates its own static action object and passes it to decideState. decideState
 * walks a fixed order of state checks and asks the action for the matching value. A behaviour's
 * permission flags decide which states may show. The same action instance is reused on every call
 * and is given the current client through setClient before it is asked.
 */
package at.lineapp.cast.ui.client;

import android.widget.ImageView;

import at.lineapp.cast.R;
import at.lineapp.cast.client.behaviours.ClientBehaviour;
import at.lineapp.cast.ui.client.actions.BackgroundColorUiAction;
import at.lineapp.cast.ui.client.actions.BackgroundImageUiAction;
import at.lineapp.cast.ui.client.actions.BaseUiAction;
import at.lineapp.cast.ui.client.actions.ForegroundColorUiAction;
import at.lineapp.cast.ui.client.actions.ProgressAnimationUiAction;
import at.lineapp.cast.ui.client.actions.RequestingPermaUiAction;
import at.lineapp.cast.utils.images.ImageHandler;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ClientState;

import java.util.AbstractMap;

public class ClientUiHandler
{
    private static BackgroundColorUiAction colorAction;
    private static ForegroundColorUiAction foregroundColorAction;
    private static BackgroundImageUiAction imageAction;
    private static ProgressAnimationUiAction progressAction;
    private static RequestingPermaUiAction requestingAction;

    public static int getBackgroundColor(final Client client, final ClientBehaviour behaviour)
    {
        if(colorAction == null)
        {
            colorAction = new BackgroundColorUiAction();
        }
        // A null client gets a fixed idle colour without consulting the action.
        return client == null ? R.color.idle_blue : decideState(client, colorAction, behaviour);
    }

    public static int getForegroundColor(final Client client, final ClientBehaviour behaviour)
    {
        if(foregroundColorAction == null)
        {
            foregroundColorAction = new ForegroundColorUiAction();
        }
        return client == null ? R.color.white : decideState(client, foregroundColorAction, behaviour);
    }

    public static Boolean getProgressAnimationEnabled(final Client client, final ClientBehaviour behaviour)
    {
        if(progressAction == null)
        {
            progressAction = new ProgressAnimationUiAction();
        }
        // Unlike the colour getters, a null client is passed on, and decideState then answers with
        // the action's idle value.
        return decideState(client, progressAction, behaviour);
    }

    public static Boolean getRequestingPermaViewEnabled(final Client client, final ClientBehaviour behaviour)
    {
        if(requestingAction == null)
        {
            requestingAction = new RequestingPermaUiAction();
        }
        return decideState(client, requestingAction, behaviour);
    }

    public static void setStateImage(final Client client, ImageView imageView, final ClientBehaviour behaviour)
    {
        if(imageAction == null)
        {
            imageAction = new BackgroundImageUiAction();
        }
        // The key of the returned pair is passed to setImageAsync as the image key, and the value
        // as a drawable resource id.
        AbstractMap.SimpleEntry<String, Integer> image = decideState(client, imageAction, behaviour);
        ImageHandler.getImageHandler(null).setImageAsync(image.getKey(), image.getValue(), imageView);
    }

    /**
     * Starts from the idle value, and later matching checks overwrite earlier ones, so the last
     * match wins. Any exception thrown by the client, the behaviour or the action ends the
     * evaluation and returns the value reached so far.
     */
    @SuppressWarnings("unchecked")
    private static <T> T decideState(Client client, BaseUiAction<T> action, final ClientBehaviour behaviour)
    {
        T returnValue = action.idle();

        try
        {
            if(client == null)
            {
                returnValue = action.idle();
            }
            else
            {
                action.setClient(client);

                if(client.isDisabled())
                {
                    returnValue = action.disabled();
                }
                else
                {
                    ClientState remote = client.getRemoteState();
                    ClientState local = client.getLocalState();

                    // These one-sided checks apply only while the other side is idle. If both
                    // sides are PTT, neither block matches and only the duplex check below can
                    // change the value.
                    if(remote == ClientState.IDLE)
                    {
                        if(local == ClientState.PTT)
                        {
                            if(behaviour.isPttOutgoingAllowed())
                            {
                                returnValue = action.localPushToTalk();
                            }
                        }
                        if(local == ClientState.REQUESTING_PERMANET)
                        {
                            if(behaviour.isPermanentRequestAllowed())
                            {
                                returnValue = action.localRequestingPerma();
                            }
                        }
                    }
                    if(local == ClientState.IDLE)
                    {
                        if(remote == ClientState.PTT)
                        {
                            if(behaviour.isPttIncomingAllowed())
                            {
                                returnValue = action.remotePushToTalk();
                            }
                        }
                        // A remote permanent request shows only when the remote side is
                        // listen-only and listen-only is allowed. Otherwise it falls back to idle,
                        // and when permanent requests are not allowed the value is left as it is.
                        if(remote == ClientState.REQUESTING_PERMANET)
                        {
                            if(behaviour.isPermanentRequestAllowed())
                            {
                                if(client.isRemoteListenOnly() && behaviour.isListenOnlyAllowed())
                                {
                                    returnValue = action.remoteRequestingListenOnly();
                                }
                                else
                                {
                                    returnValue = action.idle();
                                }
                            }
                        }
                    }
                    // Example: local PTT, remote PTT and duplex allowed give duplexPushToTalk.
                    // With duplex not allowed, the value stays idle.
                    if(behaviour.isPttDuplexAllowed() && local == ClientState.PTT && remote == ClientState.PTT)
                    {
                        returnValue = action.duplexPushToTalk();
                    }
                    if(local == ClientState.PERMANENT_ESTABLISHED && remote == ClientState.PERMANENT_ESTABLISHED)
                    {
                        if(behaviour.isPermanentAllowed())
                        {
                            // If either side is listen-only, the established connection shows as
                            // listen-only instead of as a full permanent connection.
                            if((!client.isRemoteListenOnly()) && (!client.isLocalListenOnly()))
                            {
                                returnValue = action.permanentEstablished();
                            }
                            else
                            {
                                returnValue = action.listenOnlyEstablished();
                            }
                        }
                    }
                    // Both sides idle always end as idle, whatever the earlier checks set.
                    if(local == ClientState.IDLE && remote == ClientState.IDLE)
                    {
                        returnValue = action.idle();
                    }
                }
            }
        }
        catch(Exception e)
        {
        }

        return returnValue;
    }
}
