package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base of the URI escaping functions: characters are escaped as the %HH sequences of their UTF-8
 * bytes, with upper-case hex digits.
 */
public abstract class URIEncoder extends FunctionIterator
  {
    protected URIEncoder(Context sf, Context cf, TokenIterator[] subs)
    {
      super(sf, cf, subs);
    }

    /**
     * Escapes the string of the single argument; an empty argument gives the empty string. With
     * escapeReserved (fn:encode-for-uri) every character but the unreserved ones (letters,
     * digits, "-", "_", "." and "~") is escaped; without it (fn:iri-to-uri) only the characters
     * that may not appear in a URI are: those outside printable ASCII, the space and
     * the characters &lt; &gt; " { } | \ ^ `.
     */
    protected Token exec(TokenIterator arg, boolean escapeReserved) throws XQueryException
    {
      Token t=arg.next();
      if(t==null)return BasicTokenFactory.EMPTY_STRING;
      String s=((AtomicToken)t).serialize();
      StringBuilder sb=new StringBuilder(s.length()+16);
      for(int i=0;i<s.length();)
        {
          int cp=s.codePointAt(i);
          // Advances past both chars of a surrogate pair, so the pair is escaped as one code
          // point.
          i+=Character.charCount(cp);
          boolean keep=escapeReserved ? isUnreserved(cp) : isAllowedInURI(cp);
          // Both tests accept only ASCII code points, so the cast to char loses nothing.
          if(keep)sb.append((char)cp);
          else appendUTF8EncodedChar(cp, sb);
        }
      return m_tokenFactory.createString(sb);
    }

    private static boolean isUnreserved(int c)
    {
      return (c>='A' && c<='Z') || (c>='a' && c<='z') || (c>='0' && c<='9') ||
        c=='-' || c=='_' || c=='.' || c=='~';
    }

    private static boolean isAllowedInURI(int c)
    {
      // Accepts '!' through '~': printable ASCII without the space.
      return c>' ' && c<='~' && "<>\"{}|\\^`".indexOf(c)<0;
    }

    /**
     * Appends the %HH escapes of the UTF-8 bytes of one character (a code point; a lone
     * surrogate is written as its three-byte form).
     */
    protected static void appendUTF8EncodedChar(int c, StringBuilder sb)
    {
      if(c<0x80)
        appendByte(c, sb);
      else if(c<0x800)
        {
          // Example: U+00E9 gives the bytes C3 and A9, written "%C3%A9".
          appendByte(0xC0|(c>>6), sb);
          appendByte(0x80|(c&0x3F), sb);
        }
      else if(c<0x10000)
        {
          appendByte(0xE0|(c>>12), sb);
          appendByte(0x80|((c>>6)&0x3F), sb);
          appendByte(0x80|(c&0x3F), sb);
        }
      else
        {
          // For the highest code point, 0x10FFFF, this gives the byte F4.
          appendByte(0xF0|(c>>18), sb);
          appendByte(0x80|((c>>12)&0x3F), sb);
          appendByte(0x80|((c>>6)&0x3F), sb);
          appendByte(0x80|(c&0x3F), sb);
        }
    }

    private static void appendByte(int b, StringBuilder sb)
    {
      sb.append('%');
      // The high nibble comes first, in upper-case hex.
      sb.append(HEX[(b>>4)&0xF]);
      sb.append(HEX[b&0xF]);
    }

    private static final char[] HEX="0123456789ABCDEF".toCharArray();
  }
