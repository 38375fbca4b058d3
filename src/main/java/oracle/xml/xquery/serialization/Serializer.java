package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySerializationException;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCSerializationParameters;

/**
 * Encapsulates a Token stream and serializes that data.
 * A Serializer object holds a Token stream until it is serialized, returning a string
 * containing the result.
 * 
 * Instances of the Serializer class may be streaming. They must not be used to serialize
 * more than one document.
 */
public class Serializer extends OXQCSerializationParameters {
  public Serializer() {}
  
  public Serializer(Properties properties) throws XQException {
    super(properties);
  }

  /**
   * Serializes this Serializer into a string.
   * 
   * @param document the document to serialize.
   * 
   * @return the resulting serialized document
   */
  public String serialize(TokenIterator document) throws XQueryException, IOException {
    StringBuilder sb = new StringBuilder();
    serialize(document, sb);
    return sb.toString();
  }

  /**
   * Serializes this Serializer into the specified output.
   *
   * @param document the document to serialize.
   * @param target the target to write to.
   */
  public void serialize(TokenIterator document, Appendable target) throws XQueryException, IOException {
    // The properties are checked before any output is written, so an invalid setting leaves the
    // target untouched.
    validateProperties();
    TokenIterator normalizedDocument = new SequenceNormalizer(document);
    MethodSerializer method;
    OXQCSerializationParameters props = this;
    QName methodName = getMethod();

    if (METHOD_TEXT.equals(methodName)) {
      method = TextOutputSerializer.create(normalizedDocument, target, props);
    } else if (METHOD_XML.equals(methodName)) {
      method = new XMLOutputSerializer(normalizedDocument, target, props);
    } else if (METHOD_ORACLE_CSX.equals(methodName) || METHOD_ORACLE_XDM.equals(methodName)) {
      // The binary methods produce bytes and can only go to serialize(TokenIterator,
      // OutputStream).
      throw XQuerySerializationException.BINARY_METHOD_TO_CHARACTERS.create(getMethod().toString());
    } else {
      throw new IllegalStateException(getMethod().toString());
    }

    method.all();
  }

  /**
   * Serializes this Serializer into the specified output stream, obeying any specified
   * encoding parameter.
   *
   * @param document the document to serialize.
   * @param os the streaming output.
   */
  public void serialize(TokenIterator document, OutputStream os) throws XQException, IOException {
    QName methodName = getMethod();

    if (METHOD_ORACLE_CSX.equals(methodName)) {
      // XDM output takes the raw document; CSX and the character methods are fed the normalized
      // one.
      new CSXOutputSerializer(new SequenceNormalizer(document), os).all();
    } else if (METHOD_ORACLE_XDM.equals(methodName)) {
      new XDMOutputSerializer(document, os, getDocumentURI()).all();
    } else {    
      // Characters are encoded with the configured encoding. The flush is needed because the
      // writer may buffer bytes that would otherwise never reach os.
      OutputStreamWriter osw = new OutputStreamWriter(os, getEncoding());
      serialize(document, osw);
      osw.flush();
    }
  }

  /**
   * Returns an InputStream from which serialized data can be read.
   * @param document
   * @return
   */
  public SerializerInputStream getInputStream(TokenIterator document) throws XQueryException, IOException {
    // The stream takes a copy of these parameters, so later changes to this Serializer do not
    // affect it.
    return new SerializerInputStream(document, this);
  } 
 
  /**
   * Interface for method serializers
   */
  interface MethodSerializer {
    /**
     * Serializes the next node or attribute.
     * The call may produce more than 0 bytes of output. next() must be called until it returns false before another MethodSerializer is used for the same normalized document.
     * @return
     * @throws IllegalStateException
     * @throws IOException
     */
    boolean next() throws XQueryException, IOException;

    /**
     * Closes the Result.
     * When this is called, no further calls can be made to next() or all().
     * @throws IllegalStateException
     * @throws IOException
     */
    void close() throws XQueryException;

    /**
     * Serializes the Madura XDM to the serializer's output.
     * @throws IllegalStateException
     * @throws IOException
     */
    void all() throws XQueryException, IOException;
  }
}
