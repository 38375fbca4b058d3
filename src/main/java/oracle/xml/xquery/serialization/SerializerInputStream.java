/*
 * Exposes serialized output as an InputStream by pulling the method serializer forward one step at
 * a time into an in-memory byte buffer and handing out bytes from a read index. The constructor
 * picks the serializer from the method parameter: XML and text go through a character writer over
 * the buffer, while CSX and XDM write bytes straight into it. Each read asks for more steps only
 * when unread bytes run short, and flushes the writer after each step so its characters reach the
 * buffer. Closing shuts the serializer, then the writer, then any XQSequence enlisted through the
 * view.
 */
package oracle.xml.xquery.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;

import oracle.xml.scalable.BinaryStream;
import oracle.xml.xquery.OXQSerializationParameters;
import oracle.xml.xquery.OXQView;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.HashResourceCloser;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCCloseable;
import oracle.xml.xquery.xqjimpl.OXQCSerializationParameters;
import oracle.xml.xquery.xqjimpl.OXQCUtils;

public class SerializerInputStream extends InputStream implements OXQView.OXQViewAccessor {
  /**
   * Exposes the backing array so bytes can be read and copied out without the extra copy that
   * toByteArray would make.
   */
  private static class BufferOutputStream extends ByteArrayOutputStream {
    byte[] getBuffer() {
      return buf;
    }
  }

  OXQCSerializationParameters props;
  BufferOutputStream buffer;
  Serializer.MethodSerializer serializer;
  int index = 0;
  int compactLimit;
  Writer writer;
  ResourceCloser closer;
  OXQCCloseable oxqView;
  
  public SerializerInputStream(TokenIterator document, OXQCSerializationParameters props) throws XQueryException, IOException {
    this.props = new OXQCSerializationParameters(props);
    buffer = new BufferOutputStream();

    QName method = this.props.getMethod();
    compactLimit = 0; // default; CSX uses a larger limit

    if (OXQSerializationParameters.METHOD_XML.equals(method)) {
      TokenIterator normalizedDocument = new SequenceNormalizer(document);
      writer = new OutputStreamWriter(buffer, this.props.getEncoding());
      serializer = new XMLOutputSerializer(normalizedDocument, writer, this.props);
    } else if (OXQSerializationParameters.METHOD_TEXT.equals(method)) {
      TokenIterator normalizedDocument = new SequenceNormalizer(document);
      writer = new OutputStreamWriter(buffer, this.props.getEncoding());
      serializer = TextOutputSerializer.create(normalizedDocument, writer, this.props);
    } else if (OXQSerializationParameters.METHOD_ORACLE_CSX.equals(method)) {
      TokenIterator normalizedDocument = new SequenceNormalizer(document);
      writer = null;
      compactLimit = BinaryStream.BUFSIZE;
      serializer = new CSXOutputSerializer(normalizedDocument, buffer);
    } else if (OXQCSerializationParameters.METHOD_ORACLE_XDM.equals(method)) {
      writer = null;
      // XDM receives the document as given, without SequenceNormalizer.
      serializer = new XDMOutputSerializer(document, buffer, this.props.getDocumentURI());
    }
    
    closer = new HashResourceCloser();
    closer.open(true);
    oxqView = new SerializerInputStreamOXQView();
  }


  public int read() throws IOException {
    if (index >= buffer.size()) {
      buffer.reset();

      try {
        // A step may emit no bytes, so steps repeat until something lands in the buffer or the
        // serializer reports the end.
        while (buffer.size() == 0) {
          if (serializer.next()) {
            if (writer != null) {
              writer.flush();
            }
            index = 0;
          } else {
            return -1;
          }
        }
      } catch (XQueryException e) {
        throw new IOException(e);
      }
    }
    
    // Masking maps the signed byte to 0 through 255, which keeps -1 free to mean end of stream.
    return buffer.getBuffer()[index++] & 0xFF;
  }

  
  public int read(byte[] output, int offset, int len) throws IOException {
    if (len < 0 || offset+len > output.length) {
      throw new IndexOutOfBoundsException();
    }

    try {
      while (buffer.size() - index < len) { // index will be 0 at start
        if (serializer.next()) {
          if (writer != null) {
            writer.flush();
          }
        } else {
          break;
        }            
      }
    } catch (XQueryException e) {
      throw new IOException(e);
    }

    if (index >= buffer.size()) {
      // EOF
      return -1;
    }
    
    // Example: with 100 buffered bytes, index 20 and len 50, lim2 is 70 and 50 bytes are copied;
    // with len 200, only the 80 remaining bytes are copied.
    int lim2 = Math.min(len+index, buffer.size());
    int len2 = lim2-index;
    System.arraycopy(buffer.getBuffer(), index, output, offset, len2);
    index = lim2;
    
    // A fully consumed buffer is reset. Otherwise, once index passes compactLimit, the unread tail
    // is moved to the front so the buffer does not keep growing. With a limit of 0 for XML and
    // text this happens after any partial read, while CSX waits until more than
    // BinaryStream.BUFSIZE bytes have been consumed.
    if (index >= buffer.size()) {
      buffer.reset();
      index = 0;
    } else if (index > compactLimit) {
      byte[] data = new byte[buffer.size()-index];
      System.arraycopy(buffer.getBuffer(), index, data, 0, data.length);
      buffer.reset();
      buffer.write(data);
      index = 0;
    }

    return len2;    
  }

  public void close() throws IOException {
    if (this.buffer == null) {
      return;
    }
    
    // A null buffer marks the stream as closed, so a second close returns at once.
    this.buffer = null;
    
    try {
      closeThis();
    } finally {
      // Runs in finally so enlisted resources are closed even when the serializer's close throws.
      if (closer != null) {
        closer.close();
      }
    }
  }
  
  private void closeThis() throws IOException {
    try {
      serializer.close();
    } catch (XQueryException e) {
      throw new IOException(e);
    } finally {
      if (this.writer != null) {
        Writer writer = this.writer;
        // Cleared before closing, so the writer is closed at most once.
        this.writer = null;
        writer.close();
      }
    }
  }
  
  void enlistCloseable(CloseableResource resource) throws XQException {
    closer.registerResource(resource);
  }

  final class SerializerInputStreamOXQView extends OXQCCloseable {
    private SerializerInputStreamOXQView() {}

    /**
     * Accepts only non-null XQSequence objects; each one is registered with the closer and closed
     * together with this stream.
     */
    protected void enlistCloseableImpl(Object c) throws XQException {
      // FIXME: is there a more reasonable way to share this logic
      if (c == null) {
        throw OXQCUtils.createXQException("XQJ-0653");
      }
      if (!(c instanceof XQSequence)) {
        // Only XQSequence is allow for enlisting on an InputStream
        throw OXQCUtils.createXQException("XQJ-0778");
      } 
      SerializerInputStream.this.enlistCloseable(createCloseableResource(c));
    }
  }

  /**
   * Casts the view to the requested class; a class the view does not match causes a
   * ClassCastException.
   */
  public <T> T getOXQView(Class<T> oxqViewClass) {
    return oxqViewClass.cast(this.oxqView);
  }

}
