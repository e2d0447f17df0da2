// Stand-in for a cast server, which is another program: a small main that runs this project's own
// library as one. Its name comes from the command line and its UUID from that name, so a
// restarted server is the same line; everything else is the ConnectionManager.Builder's default,
// so its audio goes through JavaMediaPlayer (and the stand-in sound card). It prints each line's
// state changes. With --p2p it runs in the Builder's default P2P mode instead of CAST_SERVER.
package at.lineapp.stubs.castserver;

import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.PersonalInfo;
import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.DiscoveryMode;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.service.ConnectionManager;

import com.squareup.otto.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class CastServer {

    private static final String GROUP = "239.192.1.2";
    private static final int PORT = 5055;

    private final String name;

    CastServer(String name) {
        this.name = name;
    }

    private static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("cast server " + name).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        boolean p2p = Arrays.asList(args).contains("--p2p");
        String name = args.length > 0 && !args[0].startsWith("--") ? args[0] : "Stage";
        UUID uuid = uuidOf(name);

        ConnectionManager.Builder builder = new ConnectionManager.Builder()
                .personalInfo(new PersonalInfo(name, "server", uuid, "cast", "java"))
                .version("1.0.0");
        if (!p2p) {
            builder.discoveryConfig(new DiscoveryConfig(null, GROUP, PORT, uuid, DiscoveryMode.CAST_SERVER, 1000));
        }
        final ConnectionManager manager = builder.build();
        ClientBus.instance().register(new CastServer(name));
        manager.start();
        System.out.println(name + ": " + (p2p ? "P2P" : "cast server") + " " + uuid + " running="
                + manager.isRunning() + " control port " + manager.getNetworkManager().getServerPort());

        Runtime.getRuntime().addShutdownHook(new Thread(manager::stop));
        // runs until stdin closes or the process is ended
        while (System.in.read() >= 0) {
        }
        System.exit(0);
    }

    @Subscribe
    public void onConnectionStateChanged(ConnectionStateChangedEvent event) {
        print("connection", event.get());
    }

    @Subscribe
    public void onClientStateChanged(ClientStateChangedEvent event) {
        print("state", event.get());
    }

    private void print(String what, Client client) {
        System.out.println(name + ": " + what + " line " + client + " connection=" + client.getState()
                + " local=" + client.getLocalState() + " remote=" + client.getRemoteState()
                + (client.isDisabled() ? " disabled" : ""));
    }
}
