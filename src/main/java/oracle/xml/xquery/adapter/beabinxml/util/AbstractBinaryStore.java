/*
 * Encodes every multi-byte value big-endian through an eight-byte scratch buffer, so each typed
 * write becomes one byte write. Each typed read becomes a loop over the subclass's read until the
 * needed count arrives. A string is a four-byte length followed by that many UTF-8 bytes. The
 * scratch buffer is shared by the whole instance, so a typed call must finish with it before the
 * next one begins.
 */
package oracle.xml.xquery.adapter.beabinxml.util;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Builds the typed reads and writes of a BinaryStore on its byte reads and writes; subclasses
 * supply the byte access, positioning and size.
 */
public abstract class AbstractBinaryStore implements BinaryStore {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] m_scratch = new byte[8];

    public AbstractBinaryStore() {
    }

    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public void writeBoolean(boolean val) throws IOException {
        write(val ? 1 : 0);
    }

    public void writeShort(short val) throws IOException {
        // The most significant byte goes first: 0x1234 is written as 0x12 then 0x34.
        m_scratch[0] = (byte) (val >>> 8);
        m_scratch[1] = (byte) val;
        write(m_scratch, 0, 2);
    }

    public void writeInt(int val) throws IOException {
        m_scratch[0] = (byte) (val >>> 24);
        m_scratch[1] = (byte) (val >>> 16);
        m_scratch[2] = (byte) (val >>> 8);
        m_scratch[3] = (byte) val;
        write(m_scratch, 0, 4);
    }

    public void writeLong(long val) throws IOException {
        for (int i = 0; i < 8; i++) {
            m_scratch[i] = (byte) (val >>> (56 - 8 * i));
        }
        write(m_scratch, 0, 8);
    }

    public void writeFloat(float val) throws IOException {
        writeInt(Float.floatToIntBits(val));
    }

    public void writeDouble(double val) throws IOException {
        writeLong(Double.doubleToLongBits(val));
    }

    public void writeString(String val) throws IOException {
        // The prefix counts UTF-8 bytes, not chars, so "é" is written with length 2.
        byte[] bytes = val.getBytes(UTF8);
        writeInt(bytes.length);
        write(bytes, 0, bytes.length);
    }

    public boolean readBoolean() throws IOException {
        return readFully(1)[0] != 0;
    }

    public short readShort() throws IOException {
        byte[] b = readFully(2);
        // The & 0xff masks stop sign extension: without them byte 0xFE would become 0xFFFFFFFE and
        // overwrite the higher bytes when ORed.
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }

    public int readInt() throws IOException {
        byte[] b = readFully(4);
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public long readLong() throws IOException {
        byte[] b = readFully(8);
        long val = 0;
        for (int i = 0; i < 8; i++) {
            val = (val << 8) | (b[i] & 0xff);
        }
        return val;
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    public String readString() throws IOException {
        int len = readInt();
        if (len < 0) {
            throw new IOException("Invalid string length '" + len + "' encountered ");
        }
        // Lengths up to eight reuse the scratch buffer; longer strings get a new array of exactly
        // len bytes.
        byte[] bytes = len <= m_scratch.length ? readFully(len) : readFully(new byte[len]);
        return new String(bytes, 0, len, UTF8);
    }

    private byte[] readFully(int len) throws IOException {
        int done = 0;
        while (done < len) {
            // read may return fewer bytes than asked, so the loop keeps reading, and a negative
            // count means the data ended early, which becomes an EOFException. The returned array
            // is the shared scratch buffer, valid only until the next call.
            int got = read(m_scratch, done, len - done);
            if (got < 0) {
                throw new EOFException();
            }
            done += got;
        }
        return m_scratch;
    }

    private byte[] readFully(byte[] buf) throws IOException {
        int done = 0;
        while (done < buf.length) {
            int got = read(buf, done, buf.length - done);
            if (got < 0) {
                throw new EOFException();
            }
            done += got;
        }
        return buf;
    }
}
