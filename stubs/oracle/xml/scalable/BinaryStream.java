package oracle.xml.scalable;

/**
 * Stand-in for the binary stream class of the outside scalable-DOM library; only its buffer size
 * is used here.
 */
public class BinaryStream {

    /** Size in bytes of the stream buffers. */
    public static final int BUFSIZE = 32 * 1024;

    private BinaryStream() {
    }
}
