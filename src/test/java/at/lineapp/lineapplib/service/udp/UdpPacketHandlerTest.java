/*
 * Round-trips control messages between two packet handlers, one for each side, with no sockets: a
 * packet created by one handler is parsed by the other. The tests check the packet's leading
 * checksum, the JSON checksum that a hello carries and its answer echoes, the rule on packet
 * numbers, and that the checksum does not change with the default locale. The last test checks
 * that an incoming handler thread ends once its socket closes.
 */
package at.lineapp.lineapplib.service.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.lineapp.lineapplib.client.messages.ActionMessage;
import at.lineapp.lineapplib.client.messages.AddPermaMessage;
import at.lineapp.lineapplib.client.messages.HelloMessage;
import at.lineapp.lineapplib.client.udp.UdpIncomingHandler;

import org.junit.Test;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.Adler32;

public class UdpPacketHandlerTest {

    /**
     * Fills the hello with fixed values, so two calls give the same JSON and therefore the same
     * checksum.
     */
    static HelloMessage hello(String name) {
        HelloMessage hello = new HelloMessage();
        hello.name = name;
        hello.deviceId = "c1a880a4-051a-303b-8149-5192ba2f5d02";
        hello.controlPort = 40000;
        hello.voicePort = 40001;
        hello.capabilities = new ArrayList<>();
        hello.capabilities.add("permanent");
        return hello;
    }

    static ActionMessage parse(UdpPacketHandler parser, DatagramPacket packet) {
        return parser.parsePacket(packet.getData(), packet.getLength());
    }

    @Test
    public void helloAndStatePacketsParseBackWithTheirChecksums() {
        UdpPacketHandler server = new UdpPacketHandler();
        UdpPacketHandler client = new UdpPacketHandler();

        // null means there is no seen hello for the packet to echo.
        DatagramPacket helloPacket = server.createPacket(hello("Stage"), null);
        byte[] bytes = helloPacket.getData();
        Adler32 whole = new Adler32();
        // The first four bytes hold an Adler-32 of the rest of the packet, read as a big-endian
        // int; the mask turns it into the unsigned value that Adler32 returns.
        whole.update(bytes, 4, bytes.length - 4);
        assertEquals(whole.getValue(), ByteBuffer.wrap(bytes).getInt() & 0xFFFFFFFFL);

        HelloMessage parsed = (HelloMessage) parse(client, helloPacket);
        assertEquals("Stage", parsed.name);
        assertEquals(40001, parsed.voicePort);
        Adler32 json = new Adler32();
        // Recomputes the checksum over the hello's JSON, to compare with the value the parsed
        // message records for itself.
        json.update(hello("Stage").toJson().getBytes());
        assertEquals(json.getValue(), parsed.thisPackageChecksum);
        assertTrue("no hello seen yet stands as checksum 1", parsed.isValid(1));

        // the answer echoes the checksum of the hello it has seen, and carries its metadata
        ActionMessage state = parse(server, client.createPacket(new AddPermaMessage(1), parsed));
        assertNotNull(state);
        assertEquals(ActionMessage.addPerma, state.getAction());
        assertEquals(1, state.getMetaData());
        assertTrue(state.isValid(json.getValue()));
    }

    @Test
    public void aStalePacketNumberIsDroppedAndAWrappedOneAccepted() {
        UdpPacketHandler sender = new UdpPacketHandler();
        UdpPacketHandler receiver = new UdpPacketHandler();

        // After 65530 the receiver drops 65529 as stale, but accepts 5, which lies far below and
        // so counts as a number that has wrapped around. The receiver must keep the last number it
        // accepted.
        sender.sendingPacketNumber = 65530;
        assertNotNull(parse(receiver, sender.createPacket(new AddPermaMessage(0), null)));
        sender.sendingPacketNumber = 65529;
        assertNull(parse(receiver, sender.createPacket(new AddPermaMessage(0), null)));
        sender.sendingPacketNumber = 5;
        assertNotNull(parse(receiver, sender.createPacket(new AddPermaMessage(0), null)));
    }

    @Test
    public void theHelloChecksumIsTheSameInEveryLocale() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ROOT);
            long root = hello("INFO DESK").getChecksum();
            Locale.setDefault(Locale.forLanguageTag("tr-TR"));
            assertEquals(root, hello("INFO DESK").getChecksum());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void anIncomingHandlerEndsWhenItsSocketCloses() throws Exception {
        UdpDatagramSocket socket = new UdpDatagramSocket(0);
        UdpIncomingHandler handler = new UdpIncomingHandler(socket, null, new UdpPacketHandler(), 4000);
        handler.start();
        // Gives the thread time to block in its receive before the socket closes.
        Thread.sleep(200);

        // Closing the socket must end the blocked receive and the thread along with it; the 2 s
        // join bounds the wait.
        socket.close();
        handler.join(2000);

        assertFalse(handler.isAlive());
    }
}
