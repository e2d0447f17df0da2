package at.lineapp.lineapplib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.lineapp.cast.CastServers;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.PersonalInfo;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;

import org.junit.Test;

import java.util.UUID;

public class PeerToPeerTest {

    @Test
    public void theBuildersDefaultsFindAndPairWithAPeer() throws Exception {
        ConnectionManager manager = new ConnectionManager.Builder()
                .personalInfo(new PersonalInfo("Desk", "client", UUID.randomUUID(), "desktop", "java"))
                .version("1.0.0")
                .build();
        try (CastServers peers = new CastServers().start("Booth", "--p2p")) {
            manager.start();
            assertTrue(manager.isRunning());

            long end = System.currentTimeMillis() + 30000;
            Client peer = null;
            while (System.currentTimeMillis() < end && (peer == null || peer.getState() != ConnectionState.PAIRED
                    || !peers.printed("Booth:", "line Desk connection=PAIRED"))) {
                Thread.sleep(200);
                peer = manager.getClientManager().getAllClients().stream().findFirst().orElse(null);
            }
            assertTrue("peer: " + peer, peer != null && peer.getState() == ConnectionState.PAIRED);
            assertEquals("Booth", peer.getName());
            assertTrue(peers.printed("Booth:", "line Desk connection=PAIRED"));
        } finally {
            manager.stop();
        }
    }
}
