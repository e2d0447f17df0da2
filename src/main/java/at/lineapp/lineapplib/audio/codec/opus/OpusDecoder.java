/*
 * Wraps a native Opus decoder behind a small state machine. The caller constructs it with a
 * library name or path, calls create once to get a native handle, then calls decode for each
 * packet, and finally destroy. Every public call checks the int state first, so calls before
 * create or after destroy return an error value instead of reaching native code. Native error
 * codes are mapped to readable names only for logging and are returned unchanged.
 */
package at.lineapp.lineapplib.audio.codec.opus;

import at.lineapp.lineapplib.audio.AudioConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opus decoder backed by a native library.
 *
 */
public class OpusDecoder {
  private static final Logger logger = LoggerFactory.getLogger(OpusDecoder.class);

  public static final int OPUS_APPLICATION_RESTRICTED_LOWDELAY = 2;

  private int sampleRate;
  /**
   * Moves only forward, from UNINITIALIZED to CREATED to DESTROYED, so a destroyed decoder cannot
   * be created again.
   */
  private int state = DecoderState.UNINITIALIZED;

  private long decoderHandle;

  private native long createOpusDecoder(int smpRate, int channels);

  private native void destroyOpusDecoder(long decHandle);

  private native int decodeOpusDecoder(long decHandle, byte[] packet, int packet_len, byte[] frame,
      int frameLen,
      int decodeFec, int channels);

  private native int decodeLostOpusDecoder(long decHandle, byte[] frame, int frameLen,
      int decodeFec, int channels);

  private native int getNumberOfSamples(byte[] packet, int packetLen, int smpRate);

  public void create(int sampleRate, int channels) throws IllegalStateException,
      IllegalArgumentException {
    if (state != DecoderState.UNINITIALIZED) {
      throw new IllegalStateException("already created");
    }

    this.sampleRate = sampleRate;
    // If the native call throws, state stays UNINITIALIZED and create may be retried.
    decoderHandle = createOpusDecoder(sampleRate, channels);
    state = DecoderState.CREATED;
  }

  public synchronized void destroy() {
    if (state != DecoderState.CREATED) {
      return;
    }

    try {
      // If the native destroy throws, the error is logged and state stays CREATED, so destroy can
      // be called again.
      destroyOpusDecoder(decoderHandle);
      decoderHandle = 0;
      state = DecoderState.DESTROYED;
    } catch (Exception e) {
      logger.error("error on destroyOpusDecoder " + e);
    }
  }

  public synchronized int decode(byte[] packet, byte[] frame, int channels, int decodeFec) {
    if (state != DecoderState.CREATED) {
      // -10 marks a decoder that is not created, which is distinct from every native code mapped
      // below.
      return -10;
    }

    // check if frame is null

    if (frame == null || decoderHandle == 0) {
      // This is the same value that the native path logs as OPUS_BAD_ARG.
      return -1;
    }

    int decodedSamples = 0;

    // A null packet means the packet was lost. The native side fills frame from decoder state, and
    // its result is not logged.
    if (packet == null) {
      // no packet: let the decoder handle the lost packet
      decodedSamples =
          decodeLostOpusDecoder(decoderHandle, frame, frame.length, decodeFec, channels);
    } else {
      decodedSamples =
          decodeOpusDecoder(decoderHandle, packet, packet.length, frame, frame.length,
              decodeFec, channels);

      // A result of 0 also lands here and is logged as UNKNOWN. For example, -4 logs
      // OPUS_INVALID_PACKET and -4 is returned.
      if (decodedSamples <= 0) {
        String message = null;

        switch (decodedSamples) {
          case -7:
            message = "OPUS_ALLOC_FAIL";
            break;
          case -6:
            message = "OPUS_INVALID_STATE";
            break;
          case -5:
            message = "OPUS_UNIMPLEMENTED";
            break;
          case -4:
            message = "OPUS_INVALID_PACKET";
            break;
          case -3:
            message = "OPUS_INTERNAL_ERROR";
            break;
          case -2:
            message = "OPUS_BUFFER_TOO_SMALL";
            break;
          case -1:
            message = "OPUS_BAD_ARG";
            break;
          default:
            message = "UNKNOWN";
        }
        logger.error(message);
      }
    }

    return decodedSamples;
  }

  public int getNumberOfSamples(byte[] packet) {
    if (state != DecoderState.CREATED) {
      return -1;
    }

    // Not synchronized. A null packet throws NullPointerException at packet.length.
    return getNumberOfSamples(packet, packet.length, sampleRate);
  }

  /**
   * States of the opus decoder implementation ...
   */
  static final class DecoderState {

    public static final int UNINITIALIZED = 0x0001;
    public static final int CREATED = 0x0002;
    public static final int DESTROYED = 0x0003;
  }

  /**
   * @param libName Absolute path of the lib name to be used or the name that is accessible via
   *        <code>System.loadLibrary</code>
   */
  public OpusDecoder(String libName) {
    // The configured default name is loaded by name from the library path, and any other string is
    // treated as a file path for System.load.
    if (libName.equals(AudioConfig.libName)) {
      System.loadLibrary(libName);
    } else {
      System.load(libName);
    }
  }
}
