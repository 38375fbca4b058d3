package oracle.xml.xquery.adapter.beabinxml.util;

import java.io.IOException;

/**
 * A random access byte store with a current position, read and written in the big-endian layout
 * that TokenByteWriter and TokenByteReader share. Reads return -1 (or a short count) at the end
 * of the stored bytes.
 */
public interface BinaryStore {

    long position() throws IOException;

    /**
     * Moves the current position; the next read or write starts there.
     */
    void position(long pos) throws IOException;

    /**
     * The number of stored bytes; reads at or past it reach the end.
     */
    long size() throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    void write(byte[] buffer) throws IOException;

    /** Writes the low 8 bits of val. */
    void write(int val) throws IOException;

    /**
     * Returns the number of bytes read, which may be fewer than length, or -1 at the end.
     */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /** The next byte as 0 to 255, or -1 at the end. */
    int read() throws IOException;

    int read(byte[] buffer) throws IOException;

    /** Drops every stored byte. */
    void clear() throws IOException;

    void writeBoolean(boolean val) throws IOException;

    void writeShort(short val) throws IOException;

    void writeInt(int val) throws IOException;

    void writeLong(long val) throws IOException;

    void writeFloat(float val) throws IOException;

    void writeDouble(double val) throws IOException;

    /** Writes the UTF-8 byte count as an int, then the bytes. */
    void writeString(String val) throws IOException;

    boolean readBoolean() throws IOException;

    short readShort() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    float readFloat() throws IOException;

    double readDouble() throws IOException;

    /**
     * Reads what writeString wrote: an int byte count, then that many UTF-8 bytes.
     */
    String readString() throws IOException;
}
