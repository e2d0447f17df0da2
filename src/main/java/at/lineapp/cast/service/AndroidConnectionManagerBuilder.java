/*
 * Assembles the library's ConnectionManager from Android-side parts: personal info and UUID read
 * from LineappSettings.preferences, a client DAO on the given context, WiFi-backed multicast
 * discovery, an Android audio config and a listen-only media player. get builds each part through
 * the helpers, then passes them all to ConnectionManager.Builder with a fixed version string.
 * LineappSettings.preferences must already be set, because the UUID and name lookups dereference
 * it.
 */
package at.lineapp.cast.service;

import android.content.Context;
import android.net.wifi.WifiManager;

import at.lineapp.cast.AppMode;
import at.lineapp.cast.audio.AndroidAudioConfig;
import at.lineapp.cast.audio.AndroidMediaPlayer;
import at.lineapp.cast.client.storage.ClientDAO;
import at.lineapp.cast.config.LineappSettings;
import at.lineapp.cast.service.behaviours.DefaultConnectionBehaviour;
import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.MediaPlayer;
import at.lineapp.lineapplib.audio.behaviours.ListenOnlyAudioControlBehaviour;
import at.lineapp.lineapplib.client.PersonalInfo;
import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.DiscoveryMode;
import at.lineapp.lineapplib.service.ConnectionManager;
import at.lineapp.lineapplib.service.health.DefaultNetworkHealthBehaviour;
import at.lineapp.lineapplib.service.health.NetworkHealthBehaviour;

import java.util.UUID;

public class AndroidConnectionManagerBuilder {

    /**
     * The returned manager is not yet started; LineappMainService calls start on it.
     */
    public static ConnectionManager get(AppMode.Mode mode, Context context) {

        DefaultConnectionBehaviour behaviour = new DefaultConnectionBehaviour();
        PersonalInfo personal = getPersonalInfo(context);
        ClientDAO dao = new ClientDAO(context);

        NetworkHealthBehaviour netHealthBehaviour = getNetworkHealthBehaviour(mode);

        DiscoveryConfig discovery = getDiscoveryConfig(context);

        AudioConfig audio = getAudioConfig();

        MediaPlayer media = getMediaPlayer(audio);

        ConnectionManager manager = new ConnectionManager.Builder()
                .personalInfo(personal)
                .discoveryConfig(discovery)
                .audioConfig(audio)
                .mediaPlayer(media)
                .connectionBehaviour(behaviour)
                .networkHealthBehaviour(netHealthBehaviour)
                .clientDao(dao)
                .version("1.0.0")
                .build();

        return manager;
    }

    /**
     * Returns the stored UUID, creating and storing a random one on first use so later calls get
     * the same id. After writing, the value is read back from preferences. A stored string that is
     * not a valid UUID makes UUID.fromString throw IllegalArgumentException.
     */
    public static UUID getMyUUID() {

        String suuid = LineappSettings.preferences.getString(LineappSettings.sp_UUID);

        if (suuid == null) {
            LineappSettings.preferences.putString(LineappSettings.sp_UUID, UUID.randomUUID().toString());
            suuid = LineappSettings.preferences.getString(LineappSettings.sp_UUID);
        }

        UUID uuid = UUID.fromString(suuid);
        return uuid;
    }

    private static DiscoveryConfig getDiscoveryConfig(Context context) {
        // The WifiManager from the context's WIFI_SERVICE is wrapped so discovery can take
        // multicast locks through IWifiManager.
        AndroidWifiManager wifi = new AndroidWifiManager((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
        return new DiscoveryConfig(wifi, "239.192.1.2", 5055, getMyUUID(), DiscoveryMode.CAST_CLIENT, 1000);
    }

    private static AudioConfig getAudioConfig() {
        return new AndroidAudioConfig();
    }

    public static MediaPlayer getMediaPlayer(AudioConfig config) {
        // Each call creates a new player around the given config.
        MediaPlayer mp = new AndroidMediaPlayer(config, new ListenOnlyAudioControlBehaviour());
        return mp;
    }

    private static PersonalInfo getPersonalInfo(Context context) {
        // Name and role are whatever preferences returns for those keys. The other fields get an
        // empty byte array, zero, an empty string and "android" twice.
        PersonalInfo info = new PersonalInfo(
                LineappSettings.preferences.getString(LineappSettings.sp_Name),
                LineappSettings.preferences.getString(LineappSettings.sp_Role),
                getMyUUID(),
                new byte[]{},
                0,
                "",
                "android",
                "android");

        return info;
    }

    private static NetworkHealthBehaviour getNetworkHealthBehaviour(AppMode.Mode mode) {
        // Every mode, P2P and P2P_CLIENT included, ends with the same default behaviour.
        switch (mode) {
            case P2P:
            case P2P_CLIENT:
                break;
        }

        return new DefaultNetworkHealthBehaviour();
    }
}
