package at.lineapp.lineapplib.utils.network;

import java.nio.ByteBuffer;
import java.util.zip.Adler32;

/**
 * Unsigned reads and big-endian writes for the wire formats, and their Adler-32 checksums.
 */
public class NetworkUtils {

    public static int getUInt8(byte value) {
        // Drops the sign extension: (byte) -1 gives 255.
        return value & 0xFF;
    }

    public static int getUInt16(char value) {
        // A char is already unsigned, 0 to 65535.
        return value;
    }

    public static long getUInt32(int value) {
        // -1 gives 4294967295.
        return value & 0xFFFFFFFFL;
    }

    /**
     * The low 16 bits of value as 2 big-endian bytes.
     */
    public static byte[] getUnsignedShort(int value) {
        // ByteBuffer writes big-endian by default; 0x12345 gives 0x23, 0x45.
        return ByteBuffer.allocate(2).putChar((char) value).array();
    }

    /**
     * The low 32 bits of value as 4 big-endian bytes.
     */
    public static byte[] getUnsignedInt(long value) {
        // Higher bits are cut: 0x100000001L gives 00 00 00 01.
        return ByteBuffer.allocate(4).putInt((int) value).array();
    }

    public static long getAdler32Checksum(byte[] data) {
        return getAdler32Checksum(data, 0, data.length);
    }

    public static long getAdler32Checksum(byte[] data, int offset, int length) {
        Adler32 adler = new Adler32();
        adler.update(data, offset, length);
        // Adler-32 starts at 1, so empty data gives 1.
        return adler.getValue();
    }

    /**
     * Bit index 0 is the lowest bit.
     */
    public static boolean getBit(byte value, int index) {
        // The byte is sign-extended first, so an index of 8 to 31 reads the sign bit.
        return ((value >> index) & 1) == 1;
    }
}
