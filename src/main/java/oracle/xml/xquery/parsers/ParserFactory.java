package oracle.xml.xquery.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.resolvers.XQueryEntityResolverTools;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.IOCloseableResource;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.xml.sax.InputSource;

/**
 * Parses XML documents into token streams, with the JDK's StAX parser, keeping what the static
 * context (or the entity's properties) says to keep: namespaces, comments and whitespace.
 */
public class ParserFactory {
    private final Context m_staticContext;
    private final XMLInputFactory m_inputFactory;

    public ParserFactory(Context staticContext) {
        m_staticContext = staticContext;
        // One StAX factory per ParserFactory, set up once and reused for every parser it creates.
        m_inputFactory = XMLInputFactory.newInstance();
        // Names are reported with their namespace URIs, and namespace declarations are reported
        // too.
        m_inputFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
        // Adjacent text and CDATA sections come as separate events rather than merged into one.
        m_inputFactory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
    }

    /**
     * The factory for the static context, kept by the runtime context.
     */
    public static ParserFactory getParserFactory(Context runtime, Context staticContext) {
        // Without a runtime context a new factory is built on every call; with one, the runtime
        // supplies it.
        if (runtime == null) {
            return new ParserFactory(staticContext);
        }
        return runtime.getXMLParserFactory(staticContext);
    }

    /**
     * A parser of the document the input source gives.
     */
    public TokenIterator createParser(InputSource input, Context runtime) throws XQueryException, IOException {
        try {
            // StAX failures become a parse error naming the system id, which reads "null" when
            // there is none.
            return createParser(null, input, null, runtime, BasicTokenFactory.INSTANCE, null, null, false);
        } catch (XMLStreamException e) {
            throw XQueryDynamicException.PARSE_ERROR.create((XQuerySourceLocation) null, e,
                    String.valueOf(input.getSystemId()), e.getMessage());
        }
    }

    /**
     * A parser of the reader's document, or, when the reader is null, of the input source's.
     *
     * @param resources resources the parser closes when it is closed, or null
     */
    public TokenIterator createParser(XMLStreamReader reader, InputSource input, CloseableResource[] resources,
            Context runtime, TokenFactory tokenFactory, XQuerySourceLocation sourceLoc, OXQEntity entity,
            boolean generateThinNodeIds) throws XQueryException, XMLStreamException, IOException {
        // Preference is character stream, then byte stream, then a stream opened from the system
        // id.
        if (reader == null) {
            InputStream opened = null;
            if (input.getCharacterStream() != null) {
                // The input source's encoding is not used for a character stream, since it is
                // already decoded.
                reader = m_inputFactory.createXMLStreamReader(input.getSystemId(), input.getCharacterStream());
            } else {
                InputStream in = input.getByteStream();
                if (in == null) {
                    in = new URL(input.getSystemId()).openStream();
                    // Only a stream opened here is handed to the parser to close; streams given by
                    // the caller stay the caller's.
                    opened = in;
                }
                reader = input.getEncoding() != null
                        ? m_inputFactory.createXMLStreamReader(in, input.getEncoding())
                        : m_inputFactory.createXMLStreamReader(input.getSystemId(), in);
            }
            if (opened != null) {
                resources = append(resources, new IOCloseableResource(opened));
            }
        }
        return createParserImpl(reader, input, resources, runtime, m_staticContext, tokenFactory, sourceLoc, entity,
                generateThinNodeIds);
    }

    /**
     * Returns a new array and leaves the old one untouched; null counts as empty. Example: two
     * resources give three, the new one last.
     */
    private static CloseableResource[] append(CloseableResource[] resources, CloseableResource resource) {
        if (resources == null) {
            return new CloseableResource[] {resource};
        }
        CloseableResource[] all = new CloseableResource[resources.length + 1];
        System.arraycopy(resources, 0, all, 0, resources.length);
        all[resources.length] = resource;
        return all;
    }

    /**
     * The input source for the entity's data (an InputSource, a StreamSource, bytes or characters,
     * a file or URL), with the given character set, or null when the data is none of these.
     */
    public InputSource createInputSource(OXQEntity entity, String charset) throws IOException {
        Object data = entity.getData();
        InputSource source;
        // An InputSource is used as it is, keeping its own system id; every other kind gets the
        // entity's system id.
        if (data instanceof InputSource) {
            source = (InputSource) data;
        } else {
            // Characters are tried before bytes, so a StreamSource holding both a reader and a
            // stream is read from the reader.
            Reader chars = XQueryEntityResolverTools.asCharacterStream(data);
            if (chars != null) {
                source = new InputSource(chars);
            } else {
                InputStream bytes = XQueryEntityResolverTools.asByteStream(data);
                if (bytes == null) {
                    return null;
                }
                source = new InputSource(bytes);
            }
            source.setSystemId(XQueryEntityResolverTools.getSystemId(entity));
        }
        // The charset only fills a missing encoding; one already set wins. An InputSource from the
        // entity is changed in place.
        if (charset != null && source.getEncoding() == null) {
            source.setEncoding(charset);
        }
        return source;
    }

    /**
     * A parser over the reader.
     */
    public static TokenIterator createParserImpl(XMLStreamReader reader, InputSource input,
            CloseableResource[] resources, Context runtime, Context staticContext, TokenFactory tokenFactory,
            XQuerySourceLocation sourceLoc, OXQEntity entity, boolean generateThinNodeIds) throws XQueryException {
        // The infoset settings are looked up for this entity, so its properties can override the
        // static context's.
        return new StAXCursorAdaptor(runtime, staticContext, reader, input, resources, tokenFactory,
                generateThinNodeIds,
                staticContext.getInfosetNamespaces(entity),
                staticContext.getInfosetComments(entity),
                staticContext.getInfosetInsignificantWhitespace(entity),
                staticContext.getInfosetSignificantWhitespace(entity));
    }

    /** The system id of the reader's document, or null. */
    public static String getSystemId(XMLStreamReader reader) {
        // The reader may give no location, and then there is no system id.
        return reader.getLocation() != null ? reader.getLocation().getSystemId() : null;
    }

    /** The document URI token for the URI, or null when there is none. */
    public static URIToken createDocumentURIToken(String uri) throws XQueryException {
        // A null URI yields null without validation; an invalid one throws from the validation.
        return uri == null ? null : BasicTokenFactory.INSTANCE.createURI(AnyURI.validate(uri));
    }

    /** As {@link #createDocumentURIToken}, but null when the URI is not valid. */
    public static URIToken createDocumentURITokenSuppressError(String uri) {
        try {
            return createDocumentURIToken(uri);
        } catch (XQueryException e) {
            return null;
        }
    }
}
