package oracle.xml.binxml;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for an encoded document stream of the outside binary XML library: read through its
 * decoder, written through its encoder.
 */
public class BinXMLStream {

    private final InputStream m_in;
    private final OutputStream m_out;

    BinXMLStream(InputStream in, OutputStream out) {
        m_in = in;
        m_out = out;
    }

    public BinXMLDecoder getDecoder() throws BinXMLException {
        if (m_in == null) {
            throw new BinXMLException("the stream was made for writing", null);
        }
        return new BinXMLDecoder(m_in);
    }

    public BinXMLEncoder getEncoder() throws BinXMLException {
        if (m_out == null) {
            throw new BinXMLException("the stream was made for reading", null);
        }
        return new BinXMLEncoder(m_out);
    }
}
