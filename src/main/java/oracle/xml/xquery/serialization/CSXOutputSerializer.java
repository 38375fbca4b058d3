package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

import oracle.xml.binxml.BinXMLException;
import oracle.xml.binxml.BinXMLProcessorFactory;
import oracle.xml.xquery.adapter.stax.TokenStreamReader;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCUtils;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Streams a Token-XDM to a CSX output stream using binxml APIs.
 */
public class CSXOutputSerializer implements Serializer.MethodSerializer {
  /**
   * The next flag stays true until the reader reports no further tokens, and then next() returns
   * false.
   */
  TokenStreamReader reader;
  ContentHandler handler;
  boolean next;

  /**
   * Binds the token stream of the specified normalized document to  
   * an output stream.
   * 
   * @param document the token stream to serialize
   * @param os the output stream to serialize to
   */
  CSXOutputSerializer(TokenIterator document, OutputStream os) 
      throws IOException, XQueryException {
    super();
    
    // Construction failures are translated: binxml errors become IOException and StAX errors
    // become XQueryException.
    try {
      reader = new TokenStreamReader(document, false);
      handler = BinXMLProcessorFactory.createProcessor().createBinXMLStream(os).getEncoder()
          .getContentHandler();
      next = true;
    } catch (BinXMLException e) {
      throw new IOException(e.getMessage(), e);
    } catch (XMLStreamException e) {
      throw toXQueryException(e);
    }
  }
  
  public void close() throws XQueryException {
    // everything is serialized in one shot from all(), so further state does
    // not have to be reset here.
    try {
      reader.close();
    } catch (XMLStreamException e) {
      throw toXQueryException(e);
    }
  }

  /**
   * Each call converts the reader's current StAX event to SAX and then advances. The last event is
   * written before the flag is cleared, so no token is skipped.
   */
  public boolean next() throws XQueryException, IOException {
    if (!next) {
      return false;
    }

    try {
      OXQCUtils.convertStAXEventToSAX(reader, handler);
      if (!reader.hasNext()) {
        // no next token: the stream is exhausted
        next = false;
      } else {
        // pull current token out
        reader.next();
      }

      return true;
    } catch (XMLStreamException e) {
      throw toXQueryException(e);
    } catch (SAXException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /**
   * Converts the whole remaining stream in one pass and then closes the reader. Do not mix this
   * with next() calls.
   */
  public void all() throws XQueryException, IOException {

    try {
      OXQCUtils.convertStAXToSAX(reader, handler);
      close();
    } catch (XMLStreamException e) {
      throw toXQueryException(e);
    } catch (SAXException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
  
  /**
   * Converts the specified XMLStreamException to XQueryException.
   * 
   * @param e the XMLStreamException to convert
   */
  private XQueryException toXQueryException(XMLStreamException e) 
      throws XQueryException {
    
    // TODO finish
    if (e.getCause() instanceof XQueryException) {
      // An XQueryException wrapped by the reader is returned for the caller to throw; any other
      // cause becomes an IllegalStateException.
      return (XQueryException) e.getCause();
    } else {
      throw new IllegalStateException(e);
    }
  }
}
