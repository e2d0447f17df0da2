/*
 * Receives one remote stream over UDP on its own port, parses each datagram into a packet for a
 * jitter buffer, and plays the decoded PCM through its AudioPlayer. init must run before start,
 * because it creates the decoder and the socket. run starts a playback thread that takes packets,
 * decodes them with Opus and plays them, while the calling thread loops on socket.receive. Both
 * loops end once close sets the volatile flag.
 */
package at.lineapp.lineapplib.audio;

import at.lineapp.lineapplib.audio.codec.opus.OpusDecoder;
import at.lineapp.lineapplib.audio.jitter.IJitterBuffer;
import at.lineapp.lineapplib.audio.jitter.JitterBuffer;
import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;
import at.lineapp.lineapplib.service.udp.UdpDatagramSocket;
import at.lineapp.lineapplib.utils.network.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class AudioReceiver extends Thread implements ILineappAudioReceiver {
	
	/**
	 * Fields parsed from the 7-byte header that AudioSender writes: ssrc, sequence, a flag byte
	 * holding the marker, then payload length.
	 */
	class Packet {
	    public Integer sequenceNumber;
	    public byte[] payload;

		public boolean marker;
		public int payloadLength;
		public int ssrc;
	}

	private AudioPlayer player;
	private IJitterBuffer<Packet> jitterBuffer;
	
	private UdpDatagramSocket socket;
	private OpusDecoder decoder;
	
	private Integer ssrc;
	private Integer lastSequence;
	
	private AudioConfig config;
	private volatile boolean closed = false;

	private AudioLine line;
	
	public AudioReceiver(AudioPlayer player, AudioConfig config) {
		this.config = config;
		this.player = player;

		this.decoder = new OpusDecoder(config.path());
		this.jitterBuffer = new JitterBuffer<Packet>(1, 3, config.framesize());
	}
	
	@Override
	public void close() {
		closed = true;
		// Closing the socket ends the blocking receive; both threads stop once they see closed.
		socket.close();
		decoder.destroy();
	}
	
	@Override
	public void flushBuffer() {
		player.flush();
	}
	
	public int getLocalPort() {
		// Returns -1 until init has created a bound socket.
		return (socket != null && socket.isBound()) ? socket.getLocalPort() : -1;
	}
	
	@Override
	public void init() {
		decoder.create(this.config.quality().sampleRate(), this.config.channels().size());
		// The socket is created only once, so a repeated init keeps the port and only resets the
		// decoder and buffer.
		if (socket == null) {
			try {
			    socket = new UdpDatagramSocket();
			} catch (SocketException exc) {
			}
		}
		this.jitterBuffer.reset();
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	@Override
	public boolean popAudio(int buffer, byte[] data) {
		return false;
	}
	
	@Override
	public void run() {
		// decoding and playback run on a separate thread
		new Thread() {
			private byte[] pcmBuffer;
			@Override
			public final void run() {
				try {
					while (!closed && !isInterrupted()) {
						try {
							Packet packet = jitterBuffer.take();
							int numSamples = decoder.getNumberOfSamples(packet.payload);
							// skip empty frames and marked packets while the buffer is over its limit
							if (numSamples > 0 && (jitterBuffer.getSize() <= config.jitterSize() || !packet.marker)) {
								// Two bytes per 16-bit sample, so 960 samples (20 ms at 48 kHz
								// mono) need 1920 bytes. A fresh array is allocated each frame.
								pcmBuffer = new byte[numSamples << 1];
								decoder.decode(packet.payload, this.pcmBuffer, numSamples, 0);
							} else
								continue;
						}
						catch (TimeoutException e) {
							// A timeout only retries, which lets the loop recheck closed.
							continue;
						}
						// Reached only after a successful decode, because every skip path
						// continues first.
						player.play(pcmBuffer);
					}	
				
				} catch (InterruptedException e) {
				}
			}
		}.start();
		
		try {
			// One receive array is reused for every datagram; the payload is copied out below so
			// queued packets are not overwritten.
			byte[] receiveData = new byte[socket.getReceiveBufferSize()];
			while (!closed && !isInterrupted()) {
				DatagramPacket receivePacket =  new DatagramPacket(receiveData, receiveData.length);
				try {
					socket.receive(receivePacket);
					ByteBuffer buffer = ByteBuffer.wrap(receivePacket.getData(), 0, receivePacket.getLength());
					((Buffer) buffer).position(0);
					// Datagrams shorter than the 7-byte header are dropped.
					if (buffer.remaining() < 7)
						continue;
					
					Packet packet = new Packet();
					packet.ssrc = NetworkUtils.getUInt16(buffer.getChar());
					packet.sequenceNumber = NetworkUtils.getUInt16(buffer.getChar());				
					packet.marker = NetworkUtils.getBit(buffer.get(), 0);
					packet.payloadLength = NetworkUtils.getUInt16(buffer.getChar());
					// A declared length larger than the bytes left in the datagram drops the
					// packet.
					if (packet.payloadLength < 0 || packet.payloadLength > buffer.remaining())
						continue;
					
					byte[] payload = new byte[packet.payloadLength];
					buffer.get(payload);
					packet.payload = payload;
					
					// The buffer resets on the first packet, on a new ssrc, or when the sequence
					// falls more than 1000 below the last one. For example, a jump from 65535 to 0
					// gives 64535 > 0 and resets.
					if(lastSequence == null || lastSequence - 1000 > packet.sequenceNumber
							|| ssrc == null || (int)ssrc != packet.ssrc) {
						this.ssrc = packet.ssrc;
						this.jitterBuffer.reset();
					}
					this.lastSequence = packet.sequenceNumber;
							
					// The sequence number is passed as the key alongside the packet.
					this.jitterBuffer.put(packet.sequenceNumber, packet);
				}
				catch(IOException exc) {
				}
			}
		}
		catch(SocketException exc) {
		}
	}
	
	/**
	 * Registering the player as a volume listener lets setVolume on the line reach playback.
	 */
	public void setLine(AudioLine line) {
		this.line = line;
		this.line.addAudioVolumeChangedListener(player);
	}
}
