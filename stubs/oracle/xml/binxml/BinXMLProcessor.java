package oracle.xml.binxml;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the processor of the outside binary XML library. The stand-in's encoding is XML
 * text in UTF-8: what its encoder writes, its decoder reads back.
 */
public class BinXMLProcessor {

    BinXMLProcessor() {
    }

    /** A stream to decode the encoded document in. */
    public BinXMLStream createBinXMLStream(InputStream in) throws BinXMLException {
        return new BinXMLStream(in, null);
    }

    /** A stream to encode a document into out. */
    public BinXMLStream createBinXMLStream(OutputStream out) throws BinXMLException {
        return new BinXMLStream(null, out);
    }
}
