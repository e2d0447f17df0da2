/*
 * Android service that owns the app's ConnectionManager and the system hooks around it. The first
 * onStartCommand publishes the instance in a static field, takes voice-call audio focus and
 * registers a WiFi state receiver. It then builds and starts the manager, and finally a call-state
 * listener. Later starts do nothing until stopLineapp undoes these steps and clears the flag. Code
 * in the same process reaches the instance through LocalBinder or the static getClientProvider.
 */
package at.lineapp.cast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import at.lineapp.cast.AppMode;
import at.lineapp.cast.audio.CustomPhoneStateListener;
import at.lineapp.cast.utils.LogUtils;
import at.lineapp.cast.utils.wifi.WifiChangedReceiver;
import at.lineapp.lineapplib.service.ClientManager;
import at.lineapp.lineapplib.service.ConnectionManager;

import java.util.UUID;

import org.slf4j.Logger;

public class LineappMainService extends android.app.Service {

    private static Logger Log = LogUtils.create(LineappMainService.class);
    private ConnectionManager manager;

    /**
     * Set by the first start and cleared by stopLineapp.
     */
    private static LineappMainService service;

    private boolean serviceStarted;
    private WifiChangedReceiver wifiChangedReceiver;

    private AudioManager am;
    private CustomPhoneStateListener teleListener;

    /**
     * Returns null unless a started instance is published. Otherwise it returns the client manager
     * of that instance's ConnectionManager.
     */
    public static ClientManager getClientProvider() {

        ClientManager provider = null;
        if (service != null) {
            provider = service.getManager().getClientManager();
        }

        return provider;
    }

    /**
     * Null before the first start.
     */
    public ConnectionManager getManager() {
        return manager;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // registerAudio sets am too, so a bind that comes before any start call works as well.
        registerAudio();

        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Makes repeated start intents harmless. Without this check, each one would build and
        // start another ConnectionManager and telephony listener.
        if (!serviceStarted) {
            Log.debug("starting service");

            service = this;

            registerAudio();
            registerWiFiChangedReceiver();

            // The manager must exist before registerTelephonyListener, which passes its audio
            // manager to the listener.
            manager = AndroidConnectionManagerBuilder.get(AppMode.get(), this);

            manager.start();

            registerTelephonyListener();

            addDebugClients();

            serviceStarted = true;
        }

        // With START_NOT_STICKY, the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    /**
     * Undoes the start steps: call-state listening is switched off and the manager is stopped.
     * Then the service stops itself and clears the static instance and the flag, so a later start
     * builds everything anew.
     */
    public void stopLineapp() {
        if (teleListener != null) {
            TelephonyManager teleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            teleManager.listen(teleListener, PhoneStateListener.LISTEN_NONE);
        }

        if (manager != null) {
            manager.stop();
        }
        // Hands audio focus and the WiFi broadcasts back; a later start takes them again.
        if (am != null) {
            am.abandonAudioFocus(focusListener);
        }
        if (wifiChangedReceiver != null) {
            unregisterReceiver(wifiChangedReceiver);
            wifiChangedReceiver = null;
        }
        this.stopSelf();
        service = null;
        serviceStarted = false;
    }

    /**
     * Gives the same stored id the builder uses, so LineappSettings.preferences must already be
     * set.
     */
    public static UUID myUUID() {
        return AndroidConnectionManagerBuilder.getMyUUID();
    }

    /**
     * Does nothing while the manager or its audio manager is missing.
     */
    public void toggleMicrophone(Boolean enable) {
        if (manager != null && manager.getAudioManager() != null) {
            manager.getAudioManager().toggleMicrophone(enable);
        }
    }

    public boolean isMicrophoneOn() {

        if (manager != null && manager.getAudioManager() != null) {
            return manager.getAudioManager().isMicrophoneOn();
        }
        else {
            return false;
        }
    }

    /**
     * Returned by every onBind; getService hands callers in the same process this instance.
     */
    IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public LineappMainService getService() {
            return LineappMainService.this;
        }
    }

    /**
     * Does nothing, so losing focus later is ignored; kept so stopLineapp can abandon the focus.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * Asks for full focus on the voice-call stream. am must already be set, which registerAudio
     * does just before calling this.
     */
    private void requestAudio() {
        // A denial is only logged.
        if (am.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.debug("AudioFocus denied");
        }
    }

    private void registerWiFiChangedReceiver() {
        // Registers only once per start; stopLineapp unregisters it.
        if (wifiChangedReceiver == null) {
            wifiChangedReceiver = new WifiChangedReceiver();

            IntentFilter wifiFilter = new IntentFilter();
            wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            this.registerReceiver(wifiChangedReceiver, wifiFilter);
        }
    }

    private void registerAudio() {

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        requestAudio();
    }

    private void addDebugClients() {
    }

    /**
     * Needs manager set. Listens for call state until stopLineapp switches the listener to
     * LISTEN_NONE.
     */
    private void registerTelephonyListener() {
        teleListener = new CustomPhoneStateListener(manager.getAudioManager());
        TelephonyManager teleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        teleManager.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
