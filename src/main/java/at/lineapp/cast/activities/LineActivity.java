/*
 * Runs the main screen. It starts the main service and binds to it while the screen is visible,
 * lays out a grid of lines sized to the screen, and shows the current WiFi name. After the grid
 * view's first layout, a one-shot listener works out the number of columns and the item height and
 * builds the GridAdapter. onStart and onStop then restart or stop that adapter and bind or unbind
 * the service around each visible period. On connection, the service's clients are reposted on the
 * client bus. Bus subscriptions made in onCreate deliver service exceptions and network changes
 * until onDestroy.
 */
package at.lineapp.cast.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import at.lineapp.cast.R;
import at.lineapp.cast.analytics.TrackingEvents;
import at.lineapp.cast.config.LineappSettings;
import at.lineapp.cast.config.environments.Environment;
import at.lineapp.cast.service.LineappMainService;
import at.lineapp.cast.service.OnDestroyService;
import at.lineapp.cast.ui.client.grid.GridAdapter;
import at.lineapp.cast.ui.client.grid.MyGridView;
import at.lineapp.cast.utils.LogUtils;
import at.lineapp.cast.utils.bus.UserInterfaceBus;
import at.lineapp.cast.utils.images.ImageHandler;
import at.lineapp.cast.utils.images.ReusableImages;
import at.lineapp.cast.utils.network.NetworkUtils;
import at.lineapp.cast.utils.threading.ThreadUtils;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.discovery.MulticastBlockedException;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.events.LinesAddedEvent;
import at.lineapp.lineapplib.events.NetworkChangedEvent;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;

import com.squareup.otto.Subscribe;

import java.util.List;

import org.slf4j.Logger;

@SuppressLint("ClickableViewAccessibility")
public class LineActivity extends Activity implements ServiceConnection {

    private static Logger Log = LogUtils.create(LineActivity.class);

    /**
     * Request codes for activities started from this screen; onActivityResult switches on the
     * returned code, so each must stay distinct.
     */
    public static final int BOOKING_ACTIVITY_ID = 1;
    public static final int QR_CODE_SCAN_ACTIVITY_ID = 2;
    public static final int INSTALL_TTS_DATA_ACTIVITY_ID = 3;

    public static final String MIC_ACTION = "MIC_ACTION";

    /**
     * Set when the first MulticastBlockedException arrives on the bus and stays true for the rest
     * of this screen's life.
     */
    private boolean multicastExceptionShown = false;

    private LineappMainService.LocalBinder binder;
    /**
     * Static so other classes can reach the bound service through getMainService; it is null
     * before the first connection and after a disconnect, so callers have to check it.
     */
    private static LineappMainService lineappMainService;

    public static LineappMainService getMainService() {
        return lineappMainService;
    }

    private static boolean close = false;

    private TextView txtBadgeRequestingLines;
    private Animation animBadgeResize;

    private View lineGrid;

    private GridAdapter gridAdapter;
    /**
     * Stays -1 until the first global layout computes the real row height.
     */
    private int gridItemHeight = -1;

    private Bitmap headerAvatar;

    private AudioManager audio;

    /**
     * linesInRow is the column count given to the grid, and linesInColumn is the number of rows
     * that share the grid height; both are set in the layout listener and swapped in landscape.
     */
    private int linesInRow;
    private int linesInColumn;

    @Override
    protected void onDestroy() {

        Intent destroy = new Intent(this, OnDestroyService.class);
        startService(destroy);

        // A destroyed screen takes no more bus events.
        ClientBus.instance().unregister(this);
        ServiceBus.instance().unregister(this);
        UserInterfaceBus.instance().unregister(this);

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // set name of UI thread (useful for debugging purpose)
        ThreadUtils.nameUiThread(LineActivity.class);

        super.onCreate(savedInstanceState);

        // Registering on all three buses lets the @Subscribe methods below receive service
        // exceptions and network changes, until onDestroy unregisters.
        ClientBus.instance().register(this);
        ServiceBus.instance().register(this);
        UserInterfaceBus.instance().register(this);

        // The management-menu timer starts only while the track-first preference is false.
        if(!LineappSettings.preferences.getBoolean("track-first")) {
            TrackingEvents.main_mgmt_click_start();
        }


        // Kept for onKeyDown, which routes the volume keys to the music stream.
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Log.warn("onCreate");

        // On a fresh creation this logs null, because the adapter is built only in the layout
        // listener below.
        Log.debug((gridAdapter == null ? "null" : gridAdapter.toString()));

        setContentView(R.layout.activity_line);
        txtBadgeRequestingLines = (TextView) findViewById(R.id.txt_badge_requesting_lines);
        animBadgeResize = AnimationUtils.loadAnimation(this, R.anim.resize_txt_badge);

        // start lineapp mainservice
        Intent intent = new Intent(this, LineappMainService.class);
        // Started as well as bound in onStart, so the service keeps running after onStop unbinds
        // it.
        startService(intent);

        final MyGridView gridView = (MyGridView) findViewById(R.id.grid_lineGridView);
        lineGrid = gridView;

        // Large and extra-large screens get a maximum of 12 lines and follow the sensor
        // orientation; other screens keep Environment's existing maximum and the layout's
        // orientation.
        int currentSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (currentSize == Configuration.SCREENLAYOUT_SIZE_LARGE || currentSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

            Environment.instance().maxLinesOnScreen = 12;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        ViewTreeObserver vto = gridView.getViewTreeObserver();
        // The grid's width and height are zero until it has been laid out, so all sizing waits for
        // the first global layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                // Removed first so the listener runs only once; otherwise every later layout pass
                // would build a new adapter.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // More than 6 lines on screen gives 3 columns by 4 rows, otherwise 2 by 3, counted
                // for portrait.
                linesInRow = Environment.instance().maxLinesOnScreen > 6 ? 3 : 2;
                linesInColumn = Environment.instance().maxLinesOnScreen > 6 ? 4 : 3;

                int totalGridWidth = gridView.getWidth();
                int totalGridHeight = gridView.getHeight();

                // A grid wider than it is tall counts as landscape, so the counts swap: 3 by 4
                // becomes 4 columns by 3 rows.
                if (totalGridWidth > totalGridHeight) {

                    Log.warn("landscape");

                    int tmp = linesInRow;
                    linesInRow = linesInColumn;
                    linesInColumn = tmp;
                }

                Log.warn("linesInRow " + linesInRow + " linesInColumn " + linesInColumn);

                gridView.setNumColumns(linesInRow);

                // The horizontal spacing also serves as the gap between rows. Example: height
                // 1000, 3 rows and spacing 10 give (1000 - 2 * 10) / 3 = 326 after integer
                // division.
                gridItemHeight = (totalGridHeight - (linesInColumn - 1) * gridView.getHorizontalSpacing()) / linesInColumn;

                int columnWidth = gridView.getColumnWidth();

                gridAdapter = new GridAdapter(LineActivity.this, gridItemHeight, columnWidth);
                // Started here because the activity's own onStart ran before this adapter existed
                // and so skipped it.
                gridAdapter.onStart();

                gridView.setAdapter(gridAdapter);
                gridView.setMyAdapter(gridAdapter);
                gridAdapter.notifyDataSetChanged();
            }
        });

        // Fills the WiFi label at startup; onWifiChanged updates it whenever a NetworkChangedEvent
        // arrives.
        toggleWifiState(true);

        Log.debug("setAdapter");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.debug("onStart");

        TrackingEvents.main_screenDuration_start();

        Log.debug((gridAdapter == null ? "null" : gridAdapter.toString()));

        // Null on the first start, because the adapter appears only after layout; on later starts
        // the adapter stopped by onStop is restarted and attached again.
        if (gridAdapter != null) {
            gridAdapter.onStart();

            final MyGridView gridView = (MyGridView) findViewById(R.id.grid_lineGridView);
            gridView.setAdapter(gridAdapter);
            gridView.setMyAdapter(gridAdapter);

            gridAdapter.notifyDataSetChanged();
        }

        Intent intent = new Intent(this, LineappMainService.class);
        // Binding leads to onServiceConnected, which republishes the clients; onStop unbinds, so
        // each visible period gets its own connection.
        bindService(intent, this, Context.BIND_AUTO_CREATE);

        ReusableImages.preloadDefaultImages(this);

        // Allows sending while the screen is visible; onStop reverses this unless permanent
        // clients exist.
        changeLockscreenBehaviour(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.debug("onResume");

        Log.debug((gridAdapter == null ? "null" : gridAdapter.toString()));
    }

    @Override
    protected void onStop() {

        // Runs before unbindService because the permanent-client check reads lineappMainService.
        changeLockscreenBehaviour(false);

        TrackingEvents.main_screenDuration_end();

        if (gridAdapter != null) {
            gridAdapter.onStop();
        }

        ImageHandler.getImageHandler().clear();

        // Pairs with the bindService call in onStart.
        unbindService(this);


        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {

            case BOOKING_ACTIVITY_ID:
                // The line grid is made visible again after returning from booking or the QR scan.
                lineGrid.setVisibility(View.VISIBLE);
                // A cancelled booking that returns an intent shows that intent's error_msg extra
                // as a long toast.
                if (resultCode == RESULT_CANCELED && intent != null) {
                    Toast.makeText(this, intent.getStringExtra("error_msg"), Toast.LENGTH_LONG).show();
                }

                break;

            case QR_CODE_SCAN_ACTIVITY_ID:
                lineGrid.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Left empty so back never finishes the screen this way; onKeyDown handles BACK with the close
     * dialog instead.
     */
    @Override
    public void onBackPressed() {

        // do nothing
    }

    @Subscribe
    public void onServiceException(Exception ex) {

        // Compares the exact class, so a subclass of MulticastBlockedException does not match.
        if (ex.getClass() == MulticastBlockedException.class && !multicastExceptionShown) {

            multicastExceptionShown = true;
        }
    }

    /**
     * Keep a reference to the main service once it has been connected and announce the known lines.
     *
     * @param componentName name
     * @param iBinder       binder
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        // The cast only works with the service's own local binder, so the service has to run in
        // this process.
        binder = (LineappMainService.LocalBinder) iBinder;

        Log.debug("Service connected");

        lineappMainService = binder.getService();

        Log.debug("clients: " + LineappMainService.getClientProvider().getAllClients().size());

        // Posts all clients in one event and then one connection-state event per client, so
        // subscribers first add the lines and then show each line's state. With no clients, only
        // an empty LinesAddedEvent is posted.
        List<Client> clients = LineappMainService.getClientProvider().getAllClients();
        ClientBus.instance().post(new LinesAddedEvent(clients));

        for (Client client : clients) {
            ClientBus.instance().post(new ConnectionStateChangedEvent(client));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

        // Cleared so getMainService and changeLockscreenBehaviour see that no service is
        // connected.
        binder = null;
        lineappMainService = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            showCloseDialog();
        }

        // Returning true consumes every key press, not just these three.
        return true;
    }

    @Subscribe
    public void onWifiChanged(NetworkChangedEvent wifi) {

        toggleWifiState(wifi.get());
    }

    private void toggleWifiState(boolean wifiConnected) {

        TextView textViewWifiSSID = (TextView) findViewById(R.id.settings_wifi);

        Log.debug("wifi enabled = {}", wifiConnected);

        if (wifiConnected) {

            String ssid = NetworkUtils.getSSIDName(this);

            textViewWifiSSID.setText("WiFi: " + ssid.trim());

        } else {

            textViewWifiSSID.setText(getString(R.string.no_wifi_connected));
        }
    }


    private void showCloseDialog() {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        alertDialogBuilder.setMessage(R.string.dialog_close_app_check);

        // Add the buttons
        alertDialogBuilder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // On yes: close the app!
                TrackingEvents.main_screenDuration_end();
                // Choosing yes runs this screen's teardown, calls the service's stopLineapp if it
                // is bound, then finishes and ends the process.
                onDestroy();
                if (binder != null) {
                    binder.getService().stopLineapp();
                }

                finish(); // finish activity for sure!
                System.exit(0);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // Nothing to see here...
            }
        });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    public void toggleNoStreamsAvailableInfo() {

        View myView = findViewById(R.id.no_streams_available);

        // Shows the empty-state view when the adapter has no items. It reads gridAdapter, so it
        // works only after the first layout has built it.
        myView.setVisibility(gridAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * true allows sending. false turns sending off only when no permanent client is known, and
     * otherwise leaves the current setting as it is.
     */
    private void changeLockscreenBehaviour(boolean active) {

        if (active) {

            // sending is allowed while the activity is visible
            ConnectionBehaviour.allowSending(true);

        } else {

            // Without a connected service no permanent client is known. While at least one exists,
            // sending stays allowed even when the screen is hidden.
            boolean perma = lineappMainService != null
                    && lineappMainService.getManager().getClientManager().getAllPermanentClientsCount() != 0;

            //behave like lockscreen if no perma
            if (!perma) {

                // no perma, sending not allowed
                ConnectionBehaviour.allowSending(false);
            }
        }
    }
}
