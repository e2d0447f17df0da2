/*
 * Binds one client, found by UUID, to a grid tile with a name, an avatar, a volume bar and a state
 * display. The client is looked up through the service's client provider on each use rather than
 * being kept in a field. setListeners creates an event bus once, hooks it to the client's
 * state-change events and subscribes this tile, so that state changes refresh its display. Touch
 * events go to the base class together with the UUID. Tiles sort with enabled clients before
 * disabled ones.
 */
package at.lineapp.cast.ui.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.SeekBar;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.cast.client.behaviours.ClientBehaviour;
import at.lineapp.cast.service.LineappMainService;
import at.lineapp.cast.utils.images.ImageHandler;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("ResourceAsColor")
public class Line extends LineBase implements Comparable<Line>
{
    private UUID uuid;
    private Bus bus;

    protected Line(Context activity, UUID uuid)
    {
        this(activity, uuid, new ClientBehaviour());
    }

    protected Line(Context activity, UUID uuid, ClientBehaviour behaviour)
    {
        super(activity, behaviour);
        this.uuid = uuid;
    }

    @Override
    public void setListeners()
    {
        super.setListeners();

        // The bus is built only once; unregister sets it to null, so the next setListeners call
        // builds and registers a new one.
        if(bus == null)
        {
            bus = new Bus(ThreadEnforcer.ANY);

            Client client = LineappMainService.getClientProvider().getClient(uuid);
            if(client != null)
            {
                // When the client cannot be found, the bus is still created and subscribed to this
                // tile, but it carries no state events from a client.
                client.registerClientStateChanged(bus);
            }

            bus.register(this);
        }
    }

    public Client getClient()
    {
        return LineappMainService.getClientProvider().getClient(uuid);
    }

    public UUID getUUID()
    {
        return uuid;
    }

    public Bus getBus()
    {
        return bus;
    }

    /**
     * Requires a non-null client, because it is dereferenced before the bus is cleared.
     */
    public void unregister(Client client)
    {
        client.unregisterClientStateChanged(bus);
        bus = null;
    }

    @Subscribe
    public void onClientStateChanged(ClientStateChangedEvent state)
    {
        updateLineStateOnUiThread(state.get());

        sayRequestingPermanent(state.get());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only the user's moves set the volume; binding the tile sets the bar from the volume.
        Client client = LineappMainService.getClientProvider().getClient(getUUID());
        if (fromUser && (client != null) && (client.getAudioLine() != null))
        {
            // The bar position is squared: progress 50 gives 0.5, and then a volume of 0.25;
            // progress 100 gives 1.0. The persist call stores the changed volume with the client.
            float vol = (((float)progress) / 100.0f);
            client.getAudioLine().setVolume(vol * vol);
            client.persist();
        }
    }

    @Override
    protected void onActionUp()
    {
        super.resetClientState(uuid);
    }

    @Override
    protected void onActionCancel()
    {
        super.resetClientState(uuid);
        // A cancelled touch resets the state as a release does, and then also runs the base
        // class's cancel handling.
        super.fixCancelState(uuid);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    private void sayRequestingPermanent(Client client)
    {
        LineActivity.getMainService();
    }

    @Override
    protected void onSetListViewHolder()
    {

    }

    @Override
    protected void onSetGridViewHolder()
    {
        Client client = LineappMainService.getClientProvider().getClient(uuid);
        if(client != null)
        {
            gridViewHolder.name.setText(client.getName());
            if(client.getAudioLine() != null)
            {
                // This is the inverse of the squaring in onProgressChanged: a volume of 0.25 gives
                // sqrt 0.5, and so progress 50.
                gridViewHolder.volumebar.setProgress((int) (Math.sqrt(client.getAudioLine().getVolume()) * 100.0));
            }

            // The client's UUID string serves as the image key for the avatar.
            bitmapKey = client.getUUID().toString();
            // Without avatar bytes, a stock gallery icon is shown; otherwise the bytes are drawn
            // as a rounded image.
            if(client.getAvatarBytes() == null)
            {
                ImageHandler.getImageHandler(null).setImageAsync(bitmapKey, android.R.drawable.ic_menu_gallery, gridViewHolder.avatar);
            }
            else
            {
                ImageHandler.getImageHandler(null).setRoundedImageAsync(bitmapKey, client.getAvatarBytes(), gridViewHolder.avatar);
            }

            updateLineState(client);
        }
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // The base handler receives whether any client already holds or is requesting a permanent
        // connection.
        return onSingleTapConfirmed(uuid, e, hasReachedPermanentLimit());
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        // Double taps are consumed with no action.
        return true;
    }

    private boolean hasReachedPermanentLimit()
    {
        try
        {
            // Iterates over a copy of the client list, so changes made to the provider's list
            // during the loop do not affect it. Returns true at the first paired, active client
            // whose local state is established or requesting permanent. Any exception gives false.
            for (Client c : new CopyOnWriteArrayList<Client>(LineappMainService.getClientProvider().getAllClients()))
            {
                if (c != null)
                {
                    if (c.isPairedAndActive() && (c.getLocalState() == ClientState.PERMANENT_ESTABLISHED || c.getLocalState() == ClientState.REQUESTING_PERMANET))
                    {
                        return true;
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
        return false;
    }

    @Override
    public int compareTo(Line another)
    {
        Client thisClient = LineappMainService.getClientProvider().getClient(this.getUUID());
        Client anotherClient = LineappMainService.getClientProvider().getClient(another.getUUID());

        Boolean c1 = false;
        Boolean c2 = false;
        int compareTo = 0;

        // Boolean.compareTo puts false before true, so enabled clients sort first; if either
        // client is missing, the two tiles compare as equal.
        if ((thisClient != null) && (anotherClient != null))
        {
            c1 = thisClient.isDisabled();
            c2 = anotherClient.isDisabled();

            compareTo = c1.compareTo(c2);
        }

        return compareTo;
    }

    @Override
    public String getName()
    {
        return getClient().getName();
    }

    @Override
    public void togglePTT()
    {
    }
}
