/*
 * Feeds PCM frames through a native Opus encoder and writes the encoded bytes into a
 * caller-supplied packet buffer. The caller constructs it, calls create to obtain the native
 * handle, then calls encode and may tune complexity or expected packet loss, and finally calls
 * destroy. All public methods check the shared int state first, so before create or after destroy
 * they return -10 or -1, or do nothing. Native error codes are named only for the log and are
 * returned unchanged.
 */
package at.lineapp.lineapplib.audio.codec.opus;

import at.lineapp.lineapplib.audio.AudioConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to pipe <em>pcm</em> data through the native Opus encoder.
 *
 */
public class OpusEncoder {
  private static Logger logger = LoggerFactory.getLogger(OpusEncoder.class);

  private long encoderHandle = 0L;
  private int state = EncoderState.UNINITIALIZED;

  private native long createOpusEncoder(int smpRate, int channels, int application);

  private native void destroyOpusEncoder(long encHandle);

  private native int encodeOpusEncoder(long encHandle, byte[] frame, int frameLen,
      byte[] packet,
      int packetLen);

  private native int getComplexityOpusEncoder(long encHandle);

  private native void setComplexityOpusEncoder(long encHandle, int complexity);

  private native int setPacketLossPercOpusEncoder(long encHandle, int packetLossPerc);

  public void create(int sampleRate, int channels, int application)
      throws IllegalArgumentException, IllegalStateException {
    // Only CREATED is rejected, so, unlike the decoder, an encoder in DESTROYED state can be
    // created again with a new handle.
    if (state == EncoderState.CREATED) {
      throw new IllegalStateException("create already called before");
    }

    // Not synchronized, unlike destroy and encode. If the native call throws, state is left
    // unchanged.
    encoderHandle = createOpusEncoder(sampleRate, channels, application);
    state = EncoderState.CREATED;
  }

  public synchronized void destroy() {
    if (state != EncoderState.CREATED) {
      return;
    }

    try {
      // On an exception the error is logged, the handle is kept, and state stays CREATED.
      destroyOpusEncoder(encoderHandle);
      encoderHandle = 0;
      state = EncoderState.DESTROYED;
    } catch (Exception e) {
      logger.error("error while destroing opusEncoder");
    }
  }

  public synchronized int encode(byte[] frame, byte[] packet) {
    if (state != EncoderState.CREATED) {
      // -10 marks an encoder that is not created.
      return -10;
    }

    if (frame == null || packet == null || encoderHandle == 0) {
      // The same value that the native path reports as OPUS_BAD_ARG.
      return -1;
    }

    // Both lengths come from the arrays themselves, so the frame must hold exactly the PCM to
    // encode, and the packet array's size is the output capacity.
    int result = encodeOpusEncoder(encoderHandle, frame, frame.length, packet, packet.length);

    // Zero also enters this branch and is logged as UNKNOWN. Positive results are returned as they
    // are.
    if (result <= 0) {
      String message = null;

      switch (result) {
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

    return result;
  }

  /** Complexity of the encoding, -1 if the encoder is not created */
  public int getComplexity() {
    if (state != EncoderState.CREATED) {
      return -1;
    }

    return getComplexityOpusEncoder(encoderHandle);
  }

  /** Complexity of the encoding */
  public void setComplexity(int value) {
    if (state != EncoderState.CREATED) {
      return;
    }

    // The value goes to native code unchecked, and nothing reports whether it was accepted.
    setComplexityOpusEncoder(encoderHandle, value);
    return;
  }

  /** Expected packet loss in percent */
  public void setExpectedPacketLoss(int percentage) {
    if (state != EncoderState.CREATED) {
      return;
    }

    // The first line logs the native return code, and the second logs the requested percentage
    // whether or not that call succeeded.
    logger.info("setting packet loss: " + setPacketLossPercOpusEncoder(encoderHandle, percentage));
    logger.info("packet loss set to " + percentage);
  }

  /**
   * States of the opus encoder implementation ...
   */

  static final class EncoderState {

    public static final int UNINITIALIZED = 0x0001;
    public static final int CREATED = 0x0002;
    public static final int DESTROYED = 0x0003;
  }

  /**
   * @param libName Absolute path of the lib name to be used. Or the name that is accessible via
   *        <code>System.loadLibrary</code>.
   */
  public OpusEncoder(String libName) {
    if (libName.equals(AudioConfig.libName)) {
      System.loadLibrary(libName);
    } else {
      System.load(libName);
    }
  }
}
