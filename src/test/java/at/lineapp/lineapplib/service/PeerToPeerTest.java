/*
 * Runs a connection manager, cast discovery and the desktop recorder against servers started
 * through CastServers. Everything works on its own threads, so the tests poll with sleeps. The
 * first test builds a manager from builder defaults, waits until both sides report the pairing,
 * then stops the manager and checks that a late discovery event is ignored. The second test
 * restarts cast discovery after a stop and expects a discovery event once a server starts. The
 * third test restarts the recorder and expects a positive input level on the audio bus.
 */
package at.lineapp.lineapplib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.lineapp.cast.CastServers;
import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.java.JavaAudioRecorder;
import at.lineapp.lineapplib.bus.AudioBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.PersonalInfo;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.client.udp.UdpClient;
import at.lineapp.lineapplib.discovery.DiscoveredClient;
import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.DiscoveryManager;
import at.lineapp.lineapplib.discovery.DiscoveryMode;
import at.lineapp.lineapplib.events.InputLevelChangedEvent;
import at.lineapp.lineapplib.events.ServiceDiscoveredEvent;
import at.lineapp.lineapplib.service.udp.UdpDatagramSocket;

import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerToPeerTest {

    /**
     * Polls every 100 ms until the condition holds or the time runs out, then returns one last
     * reading, so a condition met at the deadline still counts.
     */
    static boolean await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void theBuildersDefaultsFindAndPairWithAPeer() throws Exception {
        // Only personal info and version are set; everything else comes from the builder's
        // defaults.
        ConnectionManager manager = new ConnectionManager.Builder()
                .personalInfo(new PersonalInfo("Desk", "client", UUID.randomUUID(), "desktop", "java"))
                .version("1.0.0")
                .build();
        try (CastServers peers = new CastServers().start("Booth", "--p2p")) {
            manager.start();
            assertTrue(manager.isRunning());

            long end = System.currentTimeMillis() + 30000;
            Client peer = null;
            // Loops for up to 30 s until both sides agree: the local client must be PAIRED, and
            // the server's output must show its line for Desk as PAIRED. Each round takes the
            // first known client, which is null until one has been found.
            while (System.currentTimeMillis() < end && (peer == null || peer.getState() != ConnectionState.PAIRED
                    || !peers.printed("Booth:", "line Desk connection=PAIRED"))) {
                Thread.sleep(200);
                peer = manager.getClientManager().getAllClients().stream().findFirst().orElse(null);
            }
            assertTrue("peer: " + peer, peer != null && peer.getState() == ConnectionState.PAIRED);
            assertEquals("Booth", peer.getName());
            assertTrue(peers.printed("Booth:", "line Desk connection=PAIRED"));
            // a client without a uuid is no peer
            assertFalse(peer.equals(new UdpClient(new UdpDatagramSocket(0), manager, null, null)));

            // The manager is stopped before the late announcement, and it must report that it is
            // no longer running.
            manager.stop();
            assertFalse(manager.isRunning());
            // discovery ended with the manager: a peer announced now is not connected
            DiscoveredClient late = new DiscoveredClient();
            late.setUuid(UUID.randomUUID());
            late.setHost("127.0.0.1");
            late.setPort(40000);
            // Posts straight onto the service bus in the form discovery uses; after 500 ms, no
            // client may exist for that uuid.
            ServiceBus.instance().post(new ServiceDiscoveredEvent(late));
            Thread.sleep(500);
            assertNull(manager.getClientManager().getClient(late.getUuid()));
        } finally {
            // Stops again in finally, so a failed assertion still shuts the manager down; on the
            // normal path stop runs twice.
            manager.stop();
        }
    }

    @Test
    public void castDiscoveryStartsAgainAfterAStop() throws Exception {
        DiscoveryManager discovery = new DiscoveryManager(new DiscoveryConfig(null, "239.192.1.2", 5055,
                UUID.randomUUID(), DiscoveryMode.CAST_CLIENT, 1000));
        List<DiscoveredClient> found = new CopyOnWriteArrayList<>();
        // Collects every discovered client posted on the service bus.
        Object listener = new Object() {
            @Subscribe
            public void onServiceDiscovered(ServiceDiscoveredEvent event) {
                found.add(event.get());
            }
        };
        // Registered before discovery starts, so no event can be missed.
        ServiceBus.instance().register(listener);
        try {
            discovery.start();
            // Stopping straight after the start sets up the case under test, which is a start that
            // follows a stop.
            discovery.stop();
            // the receiver sees the stop at its next 5 s receive timeout
            Thread.sleep(5500);
            discovery.start();
            try (CastServers servers = new CastServers().start("Stage")) {
                // A result is only expected once the server is running: found must gain an entry
                // within 20 s.
                assertTrue(await(() -> !found.isEmpty(), 20000));
            }
        } finally {
            // Stops discovery and unregisters the listener even when an assertion fails.
            discovery.stop();
            ServiceBus.instance().unregister(listener);
        }
    }

    @Test
    public void aDesktopRecorderCapturesAgainAfterStop() throws Exception {
        JavaAudioRecorder recorder = new JavaAudioRecorder(new AudioConfig());
        List<Float> levels = new CopyOnWriteArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onInputLevel(InputLevelChangedEvent event) {
                levels.add(event.get());
            }
        };
        // Starts and stops once, then waits 300 ms before listening, so levels from the first run
        // are not counted.
        recorder.start();
        recorder.stop();
        Thread.sleep(300);
        AudioBus.instance().register(listener);
        try {
            recorder.start();
            // A level above zero shows that the restarted recorder is delivering input.
            assertTrue("levels: " + levels, await(() -> levels.stream().anyMatch(level -> level > 0), 5000));
        } finally {
            recorder.stop();
            AudioBus.instance().unregister(listener);
        }
    }
}
