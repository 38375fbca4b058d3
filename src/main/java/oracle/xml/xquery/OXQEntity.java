package oracle.xml.xquery;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;

/**
 * An entity handed to or returned by the engine: a query text, a document, a collection, a
 * module or an external function implementation. Its data is any object the engine can read
 * (a String, Reader, InputStream, Source, XMLStreamReader, DOM document, item, iterator, Class,
 * Method, ...); the media type, when given, tells how to read it. Numbered properties tune how a
 * document is read (0 document URI mode, 1 detect encoding, 2 validating, 3 comments,
 * 4 namespaces, 5 significant whitespace, 6 insignificant whitespace, 7 unique collection
 * members, 9 page manager). Resources enlisted with the entity are closed when the engine is done
 * with it.
 */
public class OXQEntity implements OXQCloseable {
    private Object m_data;
    private String m_mediaType;
    /**
     * Made on the first non-null setProperty, so an entity without properties holds no map.
     */
    private Map<Integer, Object> m_properties;
    /**
     * Kept in enlistment order; null is never added.
     */
    private final List<Object> m_closeables = new ArrayList<Object>();

    public OXQEntity(Object data) {
        this(data, null);
    }

    public OXQEntity(Object data, String mediaType) {
        m_data = data;
        m_mediaType = mediaType;
    }

    public Object getData() {
        return m_data;
    }

    public void setData(Object data) {
        m_data = data;
    }

    /** The media type, as "type/subtype" with parameters, or null. */
    public String getMediaType() {
        return m_mediaType;
    }

    /** The property of the given number, or null when it is not set. */
    public Object getProperty(int key) {
        return m_properties == null ? null : m_properties.get(key);
    }

    /** Sets the property of the given number; null removes it. */
    public void setProperty(int key, Object value) {
        // Removing from an absent map does nothing; the map is never made just to remove a key.
        if (value == null) {
            if (m_properties != null) {
                m_properties.remove(key);
            }
        } else {
            if (m_properties == null) {
                m_properties = new HashMap<Integer, Object>();
            }
            m_properties.put(key, value);
        }
    }

    public void enlistCloseable(Closeable closeable) throws XQException {
        enlist(closeable);
    }

    public void enlistCloseable(XMLStreamReader reader) throws XQException {
        enlist(reader);
    }

    public void enlistCloseable(XQSequence sequence) throws XQException {
        enlist(sequence);
    }

    /** The enlisted resources, in the order they were enlisted. */
    public Object[] getCloseables() {
        // toArray returns a new array on each call, so changing it does not change the enlisted
        // list.
        return m_closeables.toArray();
    }

    /**
     * All three overloads end here, so a null resource throws when it is enlisted, not later when
     * the resources are closed.
     */
    private void enlist(Object closeable) {
        if (closeable == null) {
            throw new NullPointerException();
        }
        m_closeables.add(closeable);
    }
}
