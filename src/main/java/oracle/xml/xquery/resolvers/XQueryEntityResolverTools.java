package oracle.xml.xquery.resolvers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.util.ObjectIterator;
import oracle.xml.xquery.xqjimpl.OXQCCloseable;

import org.xml.sax.InputSource;

/**
 * Helpers for reading the entities resolvers return.
 */
public final class XQueryEntityResolverTools {
    private XQueryEntityResolverTools() {
    }

    /**
     * The resources enlisted with the entity, to be closed when the engine is done with it, or
     * null when there are none.
     */
    public static CloseableResource[] getResources(OXQEntity entity) {
        Object[] closeables = entity.getCloseables();
        // Null rather than an empty array, the form parser resource arrays use for "none".
        if (closeables.length == 0) {
            return null;
        }
        CloseableResource[] resources = new CloseableResource[closeables.length];
        for (int i = 0; i < closeables.length; i++) {
            // Wrapped in the order the entity lists its closeables.
            resources[i] = OXQCCloseable.createCloseableResource(closeables[i]);
        }
        return resources;
    }

    /**
     * Closes the resources enlisted with the entity; all are closed even when one fails, and the
     * first failure is thrown.
     */
    public static void closeResources(OXQEntity entity) throws XQueryException {
        XQueryException first = null;
        for (Object closeable : entity.getCloseables()) {
            try {
                OXQCCloseable.closeCloseable(closeable);
            } catch (XQueryException e) {
                // Later failures are dropped; the first one is thrown only after every closeable
                // has been tried.
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }

    /**
     * The system id of the entity's data (a Source, an InputSource, a URI, URL or File), or null.
     */
    public static String getSystemId(OXQEntity entity) {
        Object data = entity.getData();
        // A StreamSource is a Source and is handled here.
        if (data instanceof Source) {
            return ((Source) data).getSystemId();
        } else if (data instanceof InputSource) {
            return ((InputSource) data).getSystemId();
        } else if (data instanceof URI || data instanceof URL) {
            return data.toString();
        } else if (data instanceof File) {
            // A relative file is made absolute against the working directory, giving a "file:"
            // URI.
            return ((File) data).toURI().toString();
        }
        return null;
    }

    /**
     * The entities an entity stands for: when its data is an Iterator, one entity per element
     * (an element that is itself an entity is taken as it is), else the entity itself. The
     * iterator returns null at the end.
     */
    public static ObjectIterator unnest(final OXQEntity entity) {
        // The underlying iterator is consumed, so iterator data can be unnested only once.
        if (entity.getData() instanceof Iterator) {
            final Iterator<?> elements = (Iterator<?>) entity.getData();
            return new ObjectIterator() {
                public Object next() {
                    if (!elements.hasNext()) {
                        // Null marks the end; a null element of the underlying iterator is wrapped
                        // in an entity, not taken as the end.
                        return null;
                    }
                    Object element = elements.next();
                    // A wrapped element takes the parent's media type.
                    return element instanceof OXQEntity ? element : new OXQEntity(element, entity.getMediaType());
                }
            };
        }
        return new ObjectIterator() {
            private boolean m_done;

            public Object next() {
                // The entity is returned once, then null on every later call.
                if (m_done) {
                    return null;
                }
                m_done = true;
                return entity;
            }
        };
    }

    /**
     * The data as bytes: an InputStream, the byte stream of a StreamSource or InputSource, a
     * byte array, or the content of a file or URL; a StreamSource with neither stream nor reader
     * is read from its system id. Null when the data is not one of these.
     */
    public static InputStream asByteStream(Object data) throws IOException {
        if (data instanceof InputStream) {
            return (InputStream) data;
        } else if (data instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) data);
        } else if (data instanceof StreamSource) {
            StreamSource source = (StreamSource) data;
            // Example: a StreamSource with only a system id is opened from that URL; one with only
            // a reader yields null here and is read through asCharacterStream instead.
            if (source.getInputStream() == null && source.getReader() == null && source.getSystemId() != null) {
                // A stream opened here is not enlisted with any entity; the caller must close it.
                return new URL(source.getSystemId()).openStream();
            }
            return source.getInputStream();
        } else if (data instanceof InputSource) {
            return ((InputSource) data).getByteStream();
        } else if (data instanceof File) {
            return new FileInputStream((File) data);
        } else if (data instanceof URL) {
            return ((URL) data).openStream();
        } else if (data instanceof URI && ((URI) data).isAbsolute()) {
            return ((URI) data).toURL().openStream();
        }
        return null;
    }

    /**
     * The data as characters: a Reader, a String, or the character stream of a StreamSource or
     * InputSource. Null when the data is not one of these.
     */
    public static Reader asCharacterStream(Object data) {
        if (data instanceof Reader) {
            return (Reader) data;
        } else if (data instanceof String) {
            // The string is the content itself, not a location.
            return new StringReader((String) data);
        } else if (data instanceof StreamSource) {
            return ((StreamSource) data).getReader();
        } else if (data instanceof InputSource) {
            return ((InputSource) data).getCharacterStream();
        }
        return null;
    }
}
