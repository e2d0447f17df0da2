/*
 * Encodes captured frames with Opus and sends each one over a single UDP socket to every active
 * destination, each with its own ssrc and sequence counter. connect and disconnect move
 * destinations between the active and idle maps, so a reconnect reuses the entry with a bumped
 * ssrc. The constructor registers this object on the audio bus, so a quality change rebuilds the
 * encoder and buffers. AudioManager hands this sender to the soundcard, which supplies the raw
 * frames.
 */
package at.lineapp.lineapplib.audio;

import at.lineapp.lineapplib.audio.codec.opus.OpusEncoder;
import at.lineapp.lineapplib.events.AudioConfigChangedEvent;
import at.lineapp.lineapplib.service.udp.UdpDatagramSocket;
import at.lineapp.lineapplib.utils.network.NetworkUtils;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class AudioSender {
	
	/**
	 * Per-remote state written into the first four header bytes of every packet.
	 */
	final class Destination {
		public int sequence;
		public int ssrc;
	}
	
	private OpusEncoder encoder;
	/**
	 * When false, send still emits packets, but with an empty payload.
	 */
	private boolean sendingEnabled = true;
	private byte[] encodedFrame;
	private int encodedLength;
	
	private byte[] packetData;
	private int packetCapacity = 0;
	/**
	 * Layout: ssrc (2 bytes), sequence (2), flag byte (1), payload length (2), matching
	 * AudioReceiver's parser.
	 */
	private int headerSize = 7;
	private ByteBuffer packetBuffer;
	
	private UdpDatagramSocket socket;
	private ConcurrentHashMap<InetSocketAddress, Destination> destinations;
	private ConcurrentHashMap<InetSocketAddress, Destination> idleDestinations;
		
	
	
	public AudioSender(AudioConfig config) {
		config.register(this);
		
		destinations = new ConcurrentHashMap<InetSocketAddress, Destination>();
		idleDestinations = new ConcurrentHashMap<InetSocketAddress, Destination>();
		
		configure(config);

		try {
			socket = new UdpDatagramSocket();
			// Sets the IP type-of-service low-delay bit on outgoing datagrams.
			socket.setTrafficClass(0b00010000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	private void configure(AudioConfig config) {
		// Sets the initial packet size from the raw frame size. For example, 1920 / 12 + 7 = 167
		// bytes; send grows it when an encoded frame needs more.
		this.packetCapacity = config.bufferSize()/12 + headerSize;

		// Sized to one raw frame, for example 1920 bytes at HIGH mono.
		encodedFrame = new byte[config.bufferSize()];
		packetData = new byte[packetCapacity];

		// The previous native encoder is destroyed before it is replaced.
		if(encoder != null)
			encoder.destroy();
		
		encoder = new OpusEncoder(config.path());
		encoder.create(config.quality().sampleRate(), config.channels().size(), config.mode().getValue());
	}

	public void connect(InetSocketAddress remoteAddress) {
		if(!destinations.containsKey(remoteAddress)) {
			if (idleDestinations.containsKey(remoteAddress)) {
				Destination destination = idleDestinations.remove(remoteAddress);
				// Bumping the ssrc makes the receiver treat the resumed stream as new and reset
				// its jitter buffer.
				destination.ssrc = (destination.ssrc + 1);
				destination.sequence = 64534;
				destinations.put(remoteAddress, destination);
			}
			else {
				Destination destination = new Destination();
				// A fresh destination gets a random ssrc and a sequence starting at 0.
				destination.ssrc = (int)(Math.random()* Integer.MAX_VALUE);
				destinations.put(remoteAddress, destination);
			}
		}
	}
	
	/**
	 * The entry is kept in the idle map so a later connect can reuse it; the return value tells
	 * AudioManager whether to pause capture.
	 */
	public boolean disconnect(InetSocketAddress remoteAddress) {
		Destination destination = destinations.remove(remoteAddress);		
		if(destination != null)
			idleDestinations.put(remoteAddress, destination);
		
		return destinations.isEmpty();
	}
	
	@Subscribe
	public synchronized void onAudioConfigChanged(AudioConfigChangedEvent event) {
		configure(event.get());
	}
	
	/**
	 * Synchronized because encoder state and the shared packet buffer are reused for every call,
	 * and a config change replaces them.
	 */
	public synchronized boolean send(int sequenceNumber, byte[] data) {
		// With nobody connected, nothing is encoded and the frame counts as handled.
		if(destinations.isEmpty())
			return true;
		
		else if(sendingEnabled) {
			encodedLength = encoder.encode(data, encodedFrame);
		}
		else {
			// Muted frames still go out as header-only packets with length 0, which keeps sequence
			// numbers advancing.
			encodedLength = 0;
			Arrays.fill(encodedFrame, (byte)0);
		}
		
		// An enabled encoder returning 0 or less sends nothing and makes send return false.
		if(encodedLength > 0 || !sendingEnabled) {						
			// Checked again because connect and disconnect are not synchronized and may empty the
			// concurrent map meanwhile.
			if(destinations.isEmpty())
				return true;
			
			// For example, a 200-byte frame needs 207 bytes, which exceeds 167, so a 208-byte
			// array replaces the old one.
			if(encodedLength + headerSize > packetCapacity) {
				packetCapacity = (encodedLength + headerSize + 1);
				packetData = new byte[packetCapacity];
			}
			
			// The flag byte, length and payload are written once from offset 4; each destination
			// then rewrites only the first four bytes.
			packetBuffer = ByteBuffer.wrap(packetData);
			((Buffer) packetBuffer).position(4);
			packetBuffer.put((byte)1);
			packetBuffer.putChar((char)encodedLength);
			packetBuffer.put(encodedFrame,0, encodedLength);
			
			Iterator<InetSocketAddress> enumeration = ((AbstractMap<InetSocketAddress, Destination>) destinations).keySet().iterator();			
			while(enumeration.hasNext()) {				
				InetSocketAddress address = enumeration.next();
				try {
					((Buffer) packetBuffer).position(0);
					Destination destination = destinations.get(address);

					packetBuffer.put(NetworkUtils.getUnsignedShort(destination.ssrc));
					packetBuffer.put(NetworkUtils.getUnsignedShort(destination.sequence));
					// Each destination keeps its own sequence counter, which advances once per
					// packet.
					destination.sequence = (destination.sequence + 1);

					// The whole array is sent, including any bytes past the payload; the receiver
					// reads only payloadLength bytes.
					DatagramPacket packet = new DatagramPacket(packetData, packetData.length, address.getAddress(), address.getPort());
					try {
						socket.send(packet);	
					}
					catch(IOException exc) {
						
					}
				}
				catch(Exception e) {
					// A failure for one destination does not stop sending to the others.
					e.printStackTrace();
				}
			}

			return true;
		}
		
		return false;
	}
	
	public void sendingEnabled(boolean sendingEnabled) {
		this.sendingEnabled = sendingEnabled;
	}

	public boolean sendingEnabled() {
		return this.sendingEnabled;
	}
}
