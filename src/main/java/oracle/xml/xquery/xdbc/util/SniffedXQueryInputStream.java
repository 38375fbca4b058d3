package oracle.xml.xquery.xdbc.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 *  Input stream that detects the character encoding of a query, by looking at the byte order marker
 *  and at the encoding given in the xquery declaration
 */
public class SniffedXQueryInputStream extends BufferedInputStream  {

  /**
   * Also the mark limit for sniffForXQueryDecl; one read of the query's start must fit within it,
   * or reset() cannot rewind the buffer.
   */
  public static final int MAX_SNIFFED_BYTES = 500;  // maximum number of bytes that sniffer will inspect
  private String _encoding;

  public SniffedXQueryInputStream(InputStream underlying) throws IOException {
    this(underlying, null);
  }

  public SniffedXQueryInputStream(InputStream underlying, String defaultEncoding) throws IOException {
    super(underlying);

    // sniff four bytes to detect the encoding
    _encoding = sniffFourBytes();

    // if the first bytes look like EBCDIC, decode them as "IBM037" and prefer an encoding
    // declared in the xquery declaration, if there is one
    if ("IBM037".equals(_encoding)) {
      String encoding2 = sniffForXQueryDecl(_encoding);
      if (encoding2!=null)  _encoding = encoding2;
    }

    // if we haven't yet discovered a charset yet, sniff characters as UTF8
    if (_encoding==null)
      _encoding = sniffForXQueryDecl("UTF-8");

    // if we still haven't discovered an encoding, then default to whatever the user-provided encoding is.
    if (_encoding==null)  _encoding = (defaultEncoding!=null? defaultEncoding : "UTF-8");
  }

  /** Returns our best guess at the encoding */
  public String getEncoding() {
    return _encoding;
  }


  /**
   *  Read the first four bytes, and determine the encoding from the UCS4, UTF16, UTF8 byte order marker,
   *   or from the way the leading "x" of "xquery" is encoded in UCS4BE, UCS4LE, UTF16BE, UTF16LE or EBCDIC.
   *   The goal here is to "smartly" handle common cases in the byte-order marker, rather than to correctly handle
   *   all possible encodings.
   *   Returns null if we weren't able to determine the encoding.
   */
  private String sniffFourBytes() throws IOException {
    // Every read below is undone by reset(), so the caller still sees the byte order mark and the
    // declaration.
    mark(4);
    try {
      byte front[] = new byte[4];  // we take the 'int' value of these four bytes so we catch negative values
      // A query shorter than four bytes gives no answer here, and the constructor goes on to the
      // UTF-8 sniff.
      if (readAsMuchAsPossible(front, 0, 4) < 4) return null;
      // Masks each byte with 0xff so sign extension cannot spill into the higher bits; for example
      // bytes EF BB BF 78 give 0xEFBBBF78.
      long v32BE = ((long)(((front[0] & 0xff) << 24) | ((front[1] & 0xff) << 16) | ((front[2] & 0xff) << 8) | (front[3] & 0xff))) & 0xffffffff;
      if (v32BE==0xFEFF) return "UCS-4";
      if (v32BE==0xFFFE0000) return "UCS-4";
      if (v32BE==0x00000078) return "UCS-4BE";
      if (v32BE==0x78000000) return "UCS-4LE";
      // Only the top two bytes are compared here, since the two after a UTF-16 byte order mark are
      // the first character.
      if ((v32BE&~0xFFFFL)==0xFEFF0000) return "UTF-16";
      if ((v32BE&~0xFFFFL)==0xFFFE0000) return "UTF-16";
      if (v32BE==0x00780071) return "UTF-16BE";
      if (v32BE==0x78007100) return "UTF-16LE";
      // Only the top three bytes are compared, because the fourth is already part of the query.
      if ((v32BE&~0xFFL)==0xEFBBBF00) return "UTF-8";
      if (v32BE==0xA7948473)   return "IBM037";

      return null;
    }
    finally {
      reset();
    }
  }

  /**
   *  Decode the characters of this XQuery, assuming them to be in the given encoding, and look for an encoding declaration.
   *  "extractXQueryDeclEncoding" looks for an explicit encoding provided in the xquery declaration.
   *   bytes read are pushed back onto the input stream afterwards.
   */
  private String sniffForXQueryDecl(String tryFirstEncoding) throws IOException {
    // The mark limit matches the buffer size read below, so reset() can always return to the
    // start.
    mark(MAX_SNIFFED_BYTES);
    try {
      byte bytes[] = new byte[MAX_SNIFFED_BYTES];
      int bytesRead = readAsMuchAsPossible(bytes, 0, MAX_SNIFFED_BYTES);
      Charset charset = Charset.forName(tryFirstEncoding);
      Reader decoder = new InputStreamReader(new ByteArrayInputStream(bytes, 0, bytesRead), charset);
      // Decoding never yields more chars than bytes for the charsets tried here, so bytesRead
      // chars is enough room.
      char chars[] = new char[bytesRead];
      int totalRead = 0;
      // The reader may return fewer chars than asked for, so this loops until the bytes are used
      // up or it reaches end of input.
      while (totalRead < bytesRead) {
        int lenRead = decoder.read(chars, totalRead, bytesRead-totalRead);
        if (lenRead < 0) break;
        totalRead += lenRead;
      }
      return extractXQueryDeclEncoding(chars, 0, totalRead);
    }
    finally {
      reset();
    }
  }

  /**
   *  Dummy code that simply forces the existence of the frequently used charsets
   */
  private static Charset dummy1 = Charset.forName("UTF-8");
  private static Charset dummy2 = Charset.forName("UTF-16");
  private static Charset dummy3 = Charset.forName("UTF-16BE");
  private static Charset dummy4 = Charset.forName("UTF-16LE");
  private static Charset dummy5 = Charset.forName("ISO-8859-1");
  private static Charset dummy6 = Charset.forName("US-ASCII");
  private static Charset dummy7 = Charset.forName("Cp1252");

  /**
   *  Read until we've read "max" bytes or reached the end of the stream; as this is an InputStream, this could read less.
   */
  private int readAsMuchAsPossible(byte bytes[], int offs, int max) throws IOException {
    int totalRead = 0;
    while (totalRead < max) {
      int lenRead = read(bytes, offs+totalRead, max-totalRead);
      if (lenRead < 0) break;
      totalRead += lenRead;
    }
    return totalRead;
  }


  /**
   *  Looks for a declared encoding in an XQuery string.
   *   This implements an extremely dumbed down version of an XML pull parser,
   *   which parses the 'xquery version "1.0" encoding "..."', and attempts to exit
   *   quickly if the input string isn't recognized as an XQuery.
   */
  public static String extractXQueryDeclEncoding(char chars[], int current, int last) {

    // Look for the lowercase word "xquery"
    int pos1 = firstIndexOf("xquery", chars, current, last);
    if (pos1 < 0)
      return null;

    // scan for declared encoding
    current = pos1 + "xquery".length();
    ScannedAttribute attrib = new ScannedAttribute();
    while (current < last) {
      // Each call moves past one name "value" pair; -1 means the text did not parse, so the scan
      // stops.
      current = scanAttribute(chars, current, last, attrib);
      if (current < 0)  return null;
      if (attrib.name.equals("encoding"))  return attrib.value;
    }

    return null;
  }

  /**
   *  Finds the first index of 'findText' in 'chars'.  Returns -1 if not found.
   */
  private static int firstIndexOf(String findText, char chars[], int current, int last) {
    assert findText.length() > 0;
    char findChars[] = findText.toCharArray();
    char firstChar = (char)findChars[0];
    last -= findChars.length;
    for ( ; current < last; ++current) {
      if (chars[current] != firstChar)
        continue;

      int k;
      for (k = 1; k < findChars.length; ++k)
        if (chars[current+k] != findChars[k])
          break;

      if (k >= findChars.length)
        return current;
    }
    return -1;
  }

  /**
   *  Scans for the next character that does NOT match one of the characters in the provided array.
   */
  private static int nextNonmatchingByte(char limitCharSet[], char chars[], int current, int end) {
    outer: while (current < end) {
      char c = chars[current];
      for (int i=0; i < limitCharSet.length; ++i)
        if (c==limitCharSet[i]) {
          ++current;
          continue outer;
        }
      return current;
    }
    return -1;
  }

  /**
   *  Scans for the next character that DOES match one of the characters in the provided array.
   */
  private static int nextMatchingByte(char limitCharSet[], char chars[], int current, int end) {
    while (current < end) {
      char c = chars[current];
      for (int i=0; i < limitCharSet.length; ++i)
        if (c==limitCharSet[i])
          return current;
      ++current;
    }
    return -1;
  }

  /**
   *  Scans for the next occurrence of the provided character.
   */
  private static int nextMatchingByte(char limitChar, char chars[], int current, int end) {
    while (current < end) {
      if (chars[current]==limitChar)
        return current;
      ++current;
    }
    return -1;
  }

  private static char WHITESPACE[]  = {' ', '\r', '\t', '\n'};
  private static char NOTNAME[] = {'=', ' ', '\r', '\t', '\n', '?', '>', '<', '\'', '"' };

  private static class ScannedAttribute {
    public String name;
    public String value;
  }


  /**
   *  Scans through a single attribute name "value"
   */
  private static int scanAttribute(char chars[], int current, int last, ScannedAttribute found) {
    current = nextNonmatchingByte(WHITESPACE, chars, current, last);
    if (current < 0)  return -1;
    int endName = nextMatchingByte(NOTNAME, chars, current, last);
    if (endName < 0)  return -1;
    // XQuery puts the opening quote straight after the name, with no '='
    int nextQuote = nextNonmatchingByte(WHITESPACE, chars, endName, last);
    if (nextQuote < 0)  return -1;
    // The closing quote must be the same kind of quote as the opening one, as in XML attributes.
    if (chars[nextQuote] != '\'' && chars[nextQuote] != '"')  return -1;
    int endValue = nextMatchingByte(chars[nextQuote], chars, nextQuote+1, last);
    if (endValue < 0) return -1;

    found.name = new String(chars, current, endName-current);  // found attribute name
    found.value = new String(chars, nextQuote+1, endValue-nextQuote-1);   // found attribute value
    return endValue+1;
  }

}
