/*
 * Writes only the text content of a normalized token stream to an Appendable, dropping every other
 * kind of token. Each next() call pulls tokens until it finds one text token, writes it (through
 * the character map if one is set) and returns true; it returns false once the stream ends. The
 * stream is opened in the constructor and closed by close(), which all() calls after draining it.
 * Text is checked against the output encoding before it is appended.
 */
package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.nio.charset.CharsetEncoder;
import java.util.Map;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCSerializationParameters;

/**
 * Writes the text tokens of a Token-XDM to the specified output in streaming text format.
 */
public class StreamingTextOutputSerializer implements Serializer.MethodSerializer {
  TokenIterator normalizedDocument;
  OXQCSerializationParameters params;
  Appendable writer;
  CharsetEncoder encoder;

  /**
   * Binds the token stream of the specified document to an appendable object.
   * 
   * @param normalizedDocument the normalized token stream to serialize
   * @param writer the writer to serialize to
   */
  public StreamingTextOutputSerializer(TokenIterator normalizedDocument,
      Appendable writer, OXQCSerializationParameters params)
          throws XQueryException, IOException {   
    super();
    this.params = params;
    this.writer = writer;
    this.normalizedDocument = normalizedDocument;
    this.normalizedDocument.open();

    // Unicode encodings can represent any text, so no encoder is kept and assertCanEncode returns
    // at once.
    if (!params.encodingIsUnicode()) {
      encoder = params.getEncoding().newEncoder();
    }
    
    if (XQRL.DEBUG_RUNTIME) {
      if (params.getNormalizationForm() != null) {
        // TODO: Implement unicode normalization
        throw new IllegalArgumentException();
      }
    }
  }

  public void close() throws XQueryException {
    normalizedDocument.close();
  }

  public boolean next() throws XQueryException, IOException {
    while (true) {
      // Non-text tokens are skipped by the loop, so one call may consume many tokens.
      Token token = normalizedDocument.next();

      if (token == null) {
        return false;
      }

      // 4100: text token kind
      if (token.getKind() == Token.Kind.TEXT) {
        TextToken textToken = (TextToken)token;

        if (params.getUseCharacterMaps() != null) {
          writeCharacterMapped(textToken);
        } else {
          assertCanEncode(textToken);
          writer.append(textToken);
        }

        return true;
      }
    }
  }

  public void all() throws XQueryException, IOException {
    while (next()) continue;
    close();
  }

  private void writeCharacterMapped(CharSequence s) throws XQueryException, IOException {    
    Map<Integer, String> characterMap = params.getUseCharacterMaps();
    int i = 0;    
    StringBuilder sb = new StringBuilder();

    // Walks by code point so that a surrogate pair is looked up as a single map key; for 'a'
    // followed by one supplementary character, i moves 0, 1, 3.
    while (i < s.length()) {
      int c = Character.codePointAt(s, i);

      i += Character.charCount(c);

      if (characterMap.containsKey(c)) {
        sb.append(characterMap.get(c));
      } else {
        sb.appendCodePoint(c);
      }
    }

    // The mapped text is checked and written as a whole, so a failed check writes nothing for this
    // token.
    assertCanEncode(sb);
    writer.append(sb);
  }

  public void assertCanEncode(CharSequence s) throws XQueryException {
    // common case
    if (encoder == null) {
      return;
    }
    
    // Unencodable text raises the error built by TextOutputSerializer.createEncodingError.
    if (!encoder.canEncode(s)) {
      throw TextOutputSerializer.createEncodingError(params, s);
    }
  }
}
