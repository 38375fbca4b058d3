package oracle.xdb;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the database's XML value. One is made from a binary image (a 9-byte preamble and
 * item records, as the client writes them), from a DOM document or fragment, or, for query
 * results, from a text and a flag word telling how the text is to be parsed.
 */
public class XMLType {

    /** length of the preamble: version byte, 4-byte format mask, four null flags */
    public static final int PREAMBLE_LENGTH = 9;

    private final Connection m_conn;
    private final byte[] m_image;
    private final Node m_node;
    private final String m_text;
    private final int m_flag;

    public XMLType(Connection conn, byte[] image) {
        m_conn = conn;
        m_image = image;
        m_node = null;
        m_text = null;
        m_flag = 0;
    }

    public XMLType(Connection conn, Node fragment) {
        m_conn = conn;
        m_image = null;
        m_node = fragment;
        m_text = null;
        m_flag = 0;
    }

    /** a result value: its text and the flag word for parsing it back */
    public XMLType(Connection conn, String text, int flag) {
        m_conn = conn;
        m_image = null;
        m_node = null;
        m_text = text;
        m_flag = flag;
    }

    public static XMLType createXML(Connection conn, Document doc) {
        return new XMLType(conn, doc);
    }

    /** the binary image this value was made from, or null */
    public byte[] getImage() {
        return m_image;
    }

    /** the document or fragment this value was made from, or null */
    public Node getNode() {
        return m_node;
    }

    public int getThinFlag() {
        return m_flag;
    }

    /** the item record of an image, without its preamble; null for other values */
    public byte[] getXQDMBytes() {
        if (m_image == null || m_image.length <= PREAMBLE_LENGTH)
            return null;
        byte[] out = new byte[m_image.length - PREAMBLE_LENGTH];
        System.arraycopy(m_image, PREAMBLE_LENGTH, out, 0, out.length);
        return out;
    }

    /** the text of the first item record: the value of an atomic record, the markup of a node */
    public String getXQDMString() throws SQLException {
        byte[] rec = getXQDMBytes();
        if (rec == null)
            return getStringVal();
        int flags = ((rec[0] & 0xFF) << 8) | (rec[1] & 0xFF);
        if ((flags & 0x04) != 0) // node: length, RS flag, 4-byte flag word, markup
            return decode(rec, 11, int4(rec, 2) - 5);
        if ((flags & 0x08) != 0) // attribute: type, RS flag, then the value
            return decode(rec, 8, int4(rec, 4));
        return decode(rec, 8, int4(rec, 4));
    }

    /** the QName of the first item record, a QName or an attribute */
    public QName getXQDMQName() throws SQLException {
        byte[] rec = getXQDMBytes();
        int flags = ((rec[0] & 0xFF) << 8) | (rec[1] & 0xFF);
        int pos;
        if ((flags & 0x08) != 0) {
            pos = 4;
            pos += 4 + int4(rec, pos); // value
        } else {
            pos = 8; // after the total length
        }
        String[] parts = new String[3];
        for (int i = 0; i < 3; i++) {
            int len = int4(rec, pos);
            parts[i] = decode(rec, pos + 4, len);
            pos += 4 + len;
        }
        return new QName(parts[0], parts[1], parts[2]);
    }

    public String getStringVal() throws SQLException {
        if (m_text != null)
            return m_text;
        if (m_node != null)
            return serialize(m_node);
        return getXQDMString();
    }

    public Document getDocument() throws SQLException {
        if (m_node instanceof Document)
            return (Document) m_node;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(getStringVal())));
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    private String decode(byte[] b, int off, int len) throws SQLException {
        short id = ((oracle.jdbc.internal.OracleConnection) m_conn).getDbCsId();
        return oracle.sql.CharacterSet.make(id).toString(b, off, len);
    }

    private static int int4(byte[] b, int pos) {
        return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
    }

    private static String serialize(Node node) throws SQLException {
        try {
            StringWriter w = new StringWriter();
            if (node instanceof XMLNode) {
                ((XMLNode) node).print(w);
                return w.toString();
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
