/*
 * JNI side of at.lineapp.lineapplib.audio.codec.opus.OpusEncoder and OpusDecoder over libopus.
 * PCM is 16-bit little-endian in Java byte arrays; handles are pointers to the structs below.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <opus/opus.h>

typedef struct {
    OpusEncoder *encoder;
    int channels;
} Encoder;

typedef struct {
    OpusDecoder *decoder;
    int channels;
} Decoder;

JNIEXPORT jlong JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusEncoder_createOpusEncoder(
        JNIEnv *env, jobject self, jint sampleRate, jint channels, jint application) {
    int error = OPUS_OK;
    Encoder *handle = malloc(sizeof(Encoder));
    if (handle == NULL) return 0;
    handle->encoder = opus_encoder_create(sampleRate, channels, application, &error);
    handle->channels = channels;
    if (error != OPUS_OK) {
        free(handle);
        return 0;
    }
    return (jlong) (intptr_t) handle;
}

JNIEXPORT void JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusEncoder_destroyOpusEncoder(
        JNIEnv *env, jobject self, jlong encHandle) {
    Encoder *handle = (Encoder *) (intptr_t) encHandle;
    if (handle == NULL) return;
    opus_encoder_destroy(handle->encoder);
    free(handle);
}

JNIEXPORT jint JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusEncoder_encodeOpusEncoder(
        JNIEnv *env, jobject self, jlong encHandle, jbyteArray frame, jint frameLen,
        jbyteArray packet, jint packetLen) {
    Encoder *handle = (Encoder *) (intptr_t) encHandle;
    if (handle == NULL) return OPUS_BAD_ARG;
    int frameSize = frameLen / (2 * handle->channels);
    jbyte *pcm = (*env)->GetByteArrayElements(env, frame, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, packet, NULL);
    int result = opus_encode(handle->encoder, (const opus_int16 *) pcm, frameSize,
                             (unsigned char *) out, packetLen);
    (*env)->ReleaseByteArrayElements(env, frame, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, packet, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusEncoder_getComplexityOpusEncoder(
        JNIEnv *env, jobject self, jlong encHandle) {
    Encoder *handle = (Encoder *) (intptr_t) encHandle;
    opus_int32 complexity = -1;
    if (handle == NULL || opus_encoder_ctl(handle->encoder, OPUS_GET_COMPLEXITY(&complexity)) != OPUS_OK) {
        return -1;
    }
    return complexity;
}

JNIEXPORT void JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusEncoder_setComplexityOpusEncoder(
        JNIEnv *env, jobject self, jlong encHandle, jint complexity) {
    Encoder *handle = (Encoder *) (intptr_t) encHandle;
    if (handle != NULL) opus_encoder_ctl(handle->encoder, OPUS_SET_COMPLEXITY(complexity));
}

JNIEXPORT jint JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusEncoder_setPacketLossPercOpusEncoder(
        JNIEnv *env, jobject self, jlong encHandle, jint packetLossPerc) {
    Encoder *handle = (Encoder *) (intptr_t) encHandle;
    if (handle == NULL) return OPUS_BAD_ARG;
    return opus_encoder_ctl(handle->encoder, OPUS_SET_PACKET_LOSS_PERC(packetLossPerc));
}

JNIEXPORT jlong JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusDecoder_createOpusDecoder(
        JNIEnv *env, jobject self, jint sampleRate, jint channels) {
    int error = OPUS_OK;
    Decoder *handle = malloc(sizeof(Decoder));
    if (handle == NULL) return 0;
    handle->decoder = opus_decoder_create(sampleRate, channels, &error);
    handle->channels = channels;
    if (error != OPUS_OK) {
        free(handle);
        return 0;
    }
    return (jlong) (intptr_t) handle;
}

JNIEXPORT void JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusDecoder_destroyOpusDecoder(
        JNIEnv *env, jobject self, jlong decHandle) {
    Decoder *handle = (Decoder *) (intptr_t) decHandle;
    if (handle == NULL) return;
    opus_decoder_destroy(handle->decoder);
    free(handle);
}

/*
 * The last two arguments are OpusDecoder.decode's decodeFec, then its channels (a caller may pass
 * the packet's sample count there). The output size follows from frameLen and the channel count
 * given at create.
 */
JNIEXPORT jint JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusDecoder_decodeOpusDecoder(
        JNIEnv *env, jobject self, jlong decHandle, jbyteArray packet, jint packetLen,
        jbyteArray frame, jint frameLen, jint decodeFec, jint callerChannels) {
    Decoder *handle = (Decoder *) (intptr_t) decHandle;
    if (handle == NULL) return OPUS_BAD_ARG;
    int frameSize = frameLen / (2 * handle->channels);
    jbyte *in = (*env)->GetByteArrayElements(env, packet, NULL);
    jbyte *pcm = (*env)->GetByteArrayElements(env, frame, NULL);
    int result = opus_decode(handle->decoder, (const unsigned char *) in, packetLen,
                             (opus_int16 *) pcm, frameSize, decodeFec != 0);
    (*env)->ReleaseByteArrayElements(env, packet, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, frame, pcm, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusDecoder_decodeLostOpusDecoder(
        JNIEnv *env, jobject self, jlong decHandle, jbyteArray frame, jint frameLen,
        jint decodeFec, jint callerChannels) {
    Decoder *handle = (Decoder *) (intptr_t) decHandle;
    if (handle == NULL) return OPUS_BAD_ARG;
    int frameSize = frameLen / (2 * handle->channels);
    jbyte *pcm = (*env)->GetByteArrayElements(env, frame, NULL);
    int result = opus_decode(handle->decoder, NULL, 0, (opus_int16 *) pcm, frameSize, decodeFec != 0);
    (*env)->ReleaseByteArrayElements(env, frame, pcm, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_at_lineapp_lineapplib_audio_codec_opus_OpusDecoder_getNumberOfSamples(
        JNIEnv *env, jobject self, jbyteArray packet, jint packetLen, jint sampleRate) {
    jbyte *in = (*env)->GetByteArrayElements(env, packet, NULL);
    int result = opus_packet_get_nb_samples((const unsigned char *) in, packetLen, sampleRate);
    (*env)->ReleaseByteArrayElements(env, packet, in, JNI_ABORT);
    return result;
}
