/*
 * Holds one token and, optionally, the sequence it came from plus a static context. Each read or
 * write first calls read(), which checks for closure and then builds a fresh one-item sequence
 * over the token. That sequence is stepped onto its only item, and the call is handed to the
 * sequence's matching method. No read position is kept between calls, so reads are independent.
 * Closure combines the item's own flag with the parent sequence's state and is checked on every
 * read.
 */
package oracle.xml.xquery.xqjimpl;

import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.util.Properties;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;

import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

/**
 * An item held as one token (an atomic value or a whole node). An item taken from a sequence is
 * closed when that sequence is closed. Each read goes through a one-item sequence over the token,
 * so items and sequences convert values the same way; an item can be read any number of times.
 */
public class OXQCItem implements XQItem {
    private final Token m_token;
    private final OXQCSequence m_sequence;
    private final Context m_context;
    /**
     * Volatile so that a close() made in one thread is seen by isClosed() in another.
     */
    private volatile boolean m_closed;

    OXQCItem(Token token, Context context) {
        // An item with no parent sequence; only its own close() can close it.
        this(token, null, context);
    }

    OXQCItem(Token token, OXQCSequence sequence, Context context) {
        m_token = token;
        m_sequence = sequence;
        m_context = context;
    }

    public Token getToken() {
        return m_token;
    }

    /** The sequence this item was taken from, or null for an item of its own. */
    OXQCSequence getSequence() {
        return m_sequence;
    }

    Context getStaticContextXDBC() {
        return m_context;
    }

    public void close() throws XQException {
        m_closed = true;
    }

    public boolean isClosed() {
        // Closing the item only sets its flag, so the parent sequence stays open; closing the
        // parent closes every item taken from it.
        return m_closed || (m_sequence != null && m_sequence.isClosed());
    }

    /**
     * A forward-only sequence positioned on this item, for one read.
     */
    private OXQCSequence read() throws XQException {
        if (isClosed()) {
            // The check runs before any sequence is built, so a closed item raises XQJ-0627 for
            // every accessor and writer that goes through read().
            throw OXQCUtils.createXQException("XQJ-0627");
        }
        // A new sequence per call, over m_token with the static context of the item, so no
        // position or state is shared between reads.
        OXQCSequence seq = new OXQCSequence(new ConstantIterator(m_token), m_context, false);
        // Moves onto the single item; the sequence's get and write methods act on the current
        // item, so without this step there would be none to read.
        seq.next();
        return seq;
    }

    public String getAtomicValue() throws XQException {
        return read().getAtomicValue();
    }

    public boolean getBoolean() throws XQException {
        return read().getBoolean();
    }

    public byte getByte() throws XQException {
        return read().getByte();
    }

    public double getDouble() throws XQException {
        return read().getDouble();
    }

    public float getFloat() throws XQException {
        return read().getFloat();
    }

    public int getInt() throws XQException {
        return read().getInt();
    }

    public long getLong() throws XQException {
        return read().getLong();
    }

    public short getShort() throws XQException {
        return read().getShort();
    }

    public XQItemType getItemType() throws XQException {
        return read().getItemType();
    }

    public Node getNode() throws XQException {
        return read().getNode();
    }

    public URI getNodeUri() throws XQException {
        return read().getNodeUri();
    }

    public Object getObject() throws XQException {
        return read().getObject();
    }

    public Duration getDurationValue() throws XQException {
        return read().getDurationValue();
    }

    public XMLGregorianCalendar getXMLGregorianCalendarValue() throws XQException {
        // Goes through getObject() rather than a sequence getter, so a value whose object form is
        // not an XMLGregorianCalendar (null included, since instanceof is false for null) raises
        // XQJ-0612.
        Object value = getObject();
        if (!(value instanceof XMLGregorianCalendar)) {
            throw OXQCUtils.createXQException("XQJ-0612");
        }
        return (XMLGregorianCalendar) value;
    }

    /** The item as an XMLBeans object. */
    public XmlObject getXmlObject() throws XQException {
        return read().getXmlObject();
    }

    public XMLStreamReader getItemAsStream() throws XQException {
        return read().getItemAsStream();
    }

    public String getItemAsString(Properties props) throws XQException {
        return read().getItemAsString(props);
    }

    public boolean instanceOf(XQItemType type) throws XQException {
        return read().instanceOf(type);
    }

    public void writeItem(OutputStream os, Properties props) throws XQException {
        // Checked before read(), so a null stream raises XQJ-0655 even on a closed item.
        if (os == null) {
            throw OXQCUtils.createXQException("XQJ-0655");
        }
        read().writeItem(os, props);
    }

    public void writeItem(Writer w, Properties props) throws XQException {
        // Same order as the stream variant: a null writer raises XQJ-0656 before the closure
        // check.
        if (w == null) {
            throw OXQCUtils.createXQException("XQJ-0656");
        }
        read().writeItem(w, props);
    }

    public void writeItemToSAX(ContentHandler handler) throws XQException {
        // The handler is passed on unchecked; any null handling is left to the sequence.
        read().writeItemToSAX(handler);
    }

    public void writeItemToResult(Result result) throws XQException {
        read().writeItemToResult(result);
    }
}
