/*
 * Turns a stream of encoded tokens, read through a TokenByteReader over an InputStream, into
 * XQuery tokens one fetch at a time. fetchNext advances the reader and maps each kind code to a
 * token. For string, boolean, decimal, double, float, binary and URI kinds it returns one shared
 * LiteToken whose getters read the reader's current value. Other kinds get a token built by the
 * token factory or by the reader. The shared token only describes the current value, so
 * materialize() must be called to keep one. The static createTokenIterator methods build and
 * configure an instance, open() must run before fetching to create the lite token, and close()
 * releases the reader.
 */
package oracle.xml.xquery.streams;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import oracle.xml.util.XMLUtil;
import oracle.xml.xquery.adapter.beabinxml.TokenByteReader;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.iterators.TokenCreatingIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.BasicExtendedTokenFactory;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.ExtendedTokenFactory;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.common.BEA_DecimalToken;
import oracle.xml.xquery.tokens.common.BEA_DoubleToken;
import oracle.xml.xquery.tokens.common.BEA_FloatToken;
import oracle.xml.xquery.tokens.common.BEA_HexBinaryToken;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * This class represents a Materializer producing XQuery tokens from a byte stream.
 * Use the public static methods <pre>createTokenIterator</pre> to create and configure an instance.
 * 
 * <p> The <pre>Materializer</pre> makes use of a <pre>LiteToken</pre> object.  That
 * object is created in <pre>open()</pre> and used to create light-weight tokens.  The same
 * lite token is reassigned for each such item, so its contents are only valid until the
 * next token is fetched.  A standalone token can be obtained by calling
 * <pre>
 *    LiteToken#materialize()
 * </pre>
 * </p>
 */
public class Materializer extends GenericIterator
{
  /**
   * Static and not final, so this is one field shared by the whole class rather than a
   * per-iterator setting.
   */
  static TokenFactory TF = BasicTokenFactory.INSTANCE;
  /**
   * 32 KiB (32 * 1024 = 32768 bytes), passed on as the buffer size by the overloads that take
   * none.
   */
  public static final int DEFAULT_BUFSIZE = 32*1024;

  /**
   * Wraps the stream in a stream reader, builds the iterator, then applies the source location and
   * token factory; the iterator comes back unopened, and open() must be called before fetching.
   */
  public static TokenCreatingIterator createTokenIterator(Context statcxt, Context dyncxt, TokenFactory tf, InputStream is, int bufsiz, XQuerySourceLocation sourceloc)
    throws IOException, XQueryException
  {
    TokenByteReader tbr;
    tbr = TokenByteReader.createStreamReader(is);
    Materializer mat = new Materializer(statcxt, dyncxt, tbr);
    mat.setSourceLocation(sourceloc);
    mat.setTokenFactory(tf);
    return mat;
  }

  /**
   * Same as the full form with no source location.
   */
  public static TokenCreatingIterator createTokenIterator(Context statcxt, Context dyncxt, TokenFactory tf, InputStream is, int bufsiz)
    throws IOException, XQueryException
  {
    return createTokenIterator(statcxt, dyncxt, tf, is, bufsiz, null);
  }

  public static TokenCreatingIterator createTokenIterator(Context statcxt, Context dyncxt, TokenFactory tf, InputStream is, XQuerySourceLocation sourceloc)
    throws IOException, XQueryException
  {
    return createTokenIterator(statcxt, dyncxt, tf, is, DEFAULT_BUFSIZE, sourceloc);
  }
  
  /**
   * Uses DEFAULT_BUFSIZE and no source location.
   */
  public static TokenCreatingIterator createTokenIterator(Context statcxt, Context dyncxt, TokenFactory tf, InputStream is)
    throws IOException, XQueryException
  {
    return createTokenIterator(statcxt, dyncxt, tf, is, DEFAULT_BUFSIZE, null);
  }

	public void close() throws XQueryException
	{
		super.close();
    // open() does not restore the reader, so a closed instance cannot fetch again.
    m_tbr = null;
	}

  /**
   * Keeps the extended factory in step with the plain one: a factory that also implements
   * ExtendedTokenFactory is used for both, and any other falls back to the basic extended
   * singleton.
   */
  public void setTokenFactory(TokenFactory tf)
  {
    super.setTokenFactory(tf);
    if (tf instanceof ExtendedTokenFactory)
    {
      m_extTokenFactory = (ExtendedTokenFactory)tf;
    }
    else
    {
      m_extTokenFactory = BasicExtendedTokenFactory.INSTANCE;
    }
  }
  
  // Token kind codes as delivered by the token byte reader.
  protected Token fetchNext() throws XQueryException
  {
    // Each call moves the reader on by one token, and the getters used in the cases below read the
    // value of that token, so they must run before the next call.
    switch (m_tbr.nextToken())
    {
      // The reader's UNKNOWN kind yields a null result rather than an exception.
      case Token.Kind.UNKNOWN: return null;

      // Lite kinds build no new object: the shared lite token only takes the kind, and its getters
      // read the reader's current value when called.
      case Token.Kind.BASE64BINARY:
        return this.m_litetoken.reassign(Token.Kind.BASE64BINARY);
      case Token.Kind.BOOLEAN:
        return this.m_litetoken.reassign(Token.Kind.BOOLEAN);
      case Token.Kind.DECIMAL:
        return this.m_litetoken.reassign(Token.Kind.DECIMAL);
      case Token.Kind.DOUBLE:
        return this.m_litetoken.reassign(Token.Kind.DOUBLE);

      case Token.Kind.FLOAT:
	    return this.m_litetoken.reassign(Token.Kind.FLOAT);
      case Token.Kind.HEXBINARY:
	    return this.m_litetoken.reassign(Token.Kind.HEXBINARY);
      case Token.Kind.INTEGER:
        // Integers and untyped atomics are built by the factory from the current value instead of
        // going through the lite token.
        return m_tokenFactory.createInteger(m_tbr.getIntegerValue(), m_tbr.getTypeProfile());
      case Token.Kind.QNAME:
        return m_tbr.getNodeQName();
	  case Token.Kind.STRING:
		return this.m_litetoken.reassign(Token.Kind.STRING);
      case Token.Kind.ANYURI:
        return this.m_litetoken.reassign(Token.Kind.ANYURI);
      case Token.Kind.UNTYPEDATOMIC:
        return m_tokenFactory.createUntypedAtomic(m_tbr.getCurrentString());
 
      case Token.Kind.DATE:
      case Token.Kind.DATETIME:
      case Token.Kind.DURATION:
      case Token.Kind.GDAY:
      case Token.Kind.GMONTH:
      case Token.Kind.GMONTHDAY:
      case Token.Kind.GYEAR:
      case Token.Kind.GYEARMONTH:
      case Token.Kind.TIME:
      case Token.Kind.NOTATION:
        // Date, time, duration, gregorian and notation kinds are left to the reader to build as
        // complete atomic tokens.
        return m_tbr.createAtomicToken();
        
      case Token.Kind.END_ATTRIBUTE: return m_tokenFactory.createEndAttribute();
      case Token.Kind.END_DOCUMENT: return m_tokenFactory.createEndDocument();
      case Token.Kind.END_ELEMENT: return m_tokenFactory.createEndElement();
      case Token.Kind.BEGIN_ATTRIBUTE:
		  {
			  // The attribute type is optional; a null type gives a null type token instead of a
			  // string token built from null.
			  String type = m_tbr.getCurrentAttributeType();
			  StringToken stringType = (type == null) ? null : m_tokenFactory.createString(type);
			  return m_tokenFactory.createBeginAttribute(m_tbr.getNodeQName(), m_tbr.getTypeProfile(), null, stringType);
		  }
      case Token.Kind.BEGIN_DOCUMENT:
		  {
			  // Either URI may be absent, and each is wrapped only when the reader supplies it.
			  URIToken baseURI = null;
			  URIToken documentURI = null;
			  if(m_tbr.getBaseUri() != null)
			  {
				  baseURI = m_tokenFactory.createURI(m_tbr.getBaseUri());
			  }
			  if(m_tbr.getDocumentUri() != null)
			  {
				  documentURI = m_tokenFactory.createURI(m_tbr.getDocumentUri());
			  }
			  return m_tokenFactory.createBeginDocument(baseURI, documentURI, null);
		  }
      case Token.Kind.BEGIN_ELEMENT: return m_tokenFactory.createBeginElement(m_tbr.getNodeQName(), m_tbr.getTypeProfile(), m_tbr.getAuxNamespaces());
      case Token.Kind.COMMENT: return m_tokenFactory.createComment(m_tokenFactory.createString(m_tbr.getCurrentString()), null);
      // Namespace tokens are not materialized here; the message carries the source location, or
      // the text null when none was set.
      case Token.Kind.NAMESPACE: throw new IllegalStateException(String.valueOf(m_sourceLoc));
      case Token.Kind.PI: return m_tokenFactory.createPI(m_tokenFactory.createQName(m_tbr.getProcInstTarget()), m_tokenFactory.createString(m_tbr.getCurrentString()));
      case Token.Kind.TEXT: return m_tokenFactory.createText(m_tokenFactory.createString(m_tbr.getCurrentString()), null);

      default:
        // Any kind code not listed above ends the fetch with an exception.
        throw new IllegalStateException();
    }
  }

	public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException
  {
    // Always refused; the message is the runtime class name.
    throw new CloneNotSupportedException(this.getClass().getName());
  }

  /**
   * Opens the iterator and creates the reusable lite token.
   */
	public void open() throws XQueryException
  {
    super.open();
    // Must run before the first fetchNext, which reassigns this token for every lite kind.
    this.m_litetoken = new LiteToken(m_tokenFactory);
	}

	/**
	 * Starting with the basic extended factory keeps m_extTokenFactory non-null even if
	 * setTokenFactory is never called.
	 */
	public Materializer(Context dyncxt, Context statcxt, TokenByteReader tbr)
  {
		super(dyncxt, statcxt);
    m_tbr = tbr;
    m_extTokenFactory = BasicExtendedTokenFactory.INSTANCE;
	}

	/**
	 * One mutable object stands for every lite atomic kind. Only the kind is stored, and each
	 * getter reads the enclosing iterator's reader. A caller that keeps it past the next fetch
	 * therefore sees the next token's data.
	 */
	class LiteToken implements Base64Token, BooleanToken, DecimalToken, DoubleToken, FloatToken, HexBinaryToken, IntegerToken, StringToken, URIToken, UntypedAtomicToken
	{
		/**
		 * Set by reassign; selects the branch that hashCode, equals and serialize take.
		 */
		private short m_kind;

		public LiteToken(TokenFactory tf)
		{
			// Writes the factory into the enclosing iterator's field rather than keeping a copy in
			// the lite token.
			Materializer.this.m_tokenFactory = tf;
		}
	
		protected LiteToken reassign(short kind)
		{
			// Returns itself so fetchNext hands back the same object for every lite token.
			m_kind = kind;
			return this;
		}

		/**
		 * STRING adds 1 to the text hash, so a string and an untyped atomic with the same text
		 * hash apart. Binary kinds fold the bytes as hash = 37 * hash + b; for example, bytes {1,
		 * 2} give 37 * 1 + 2 = 39.
		 */
		public final int hashCode()
		{
			int hash = 0;
			final byte[] ba;
			switch (m_kind) 
			{
				case Token.Kind.STRING: return getStringValue().hashCode() + 1;
				case Token.Kind.UNTYPEDATOMIC: return getStringValue().hashCode();

				case Token.Kind.ANYURI: return (getURIValue() != null ? getURIValue().hashCode() : 0) + 1;
				case Token.Kind.BASE64BINARY:
						for (int i = 0; i < getBase64Value().length; ++i)
							hash = (37 * hash) + getBase64Value()[i];
						return hash;
				case Token.Kind.BOOLEAN: return getBooleanValue() ? 1 : 0;
				// Decimal and integer both truncate to a long, so 2.0 and 2 both hash to 2, which
				// matches equals treating them as equal.
				case Token.Kind.DECIMAL: return (int)getDecimalValue().longValue();
				// Double and float truncate toward zero and then add 1; for example, 2.9 gives 3.
				case Token.Kind.DOUBLE: return (int)getDoubleValue() + 1;
				case Token.Kind.FLOAT: return (int)getFloatValue() + 1;
				case Token.Kind.HEXBINARY:
						ba = getHexBinaryValue();
						for (int i = 0; i < ba.length; ++i)
							hash = (37 * hash) + ba[i];
						return hash;
				case Token.Kind.INTEGER: return (int)longValue();
				default: throw new UnsupportedOperationException();
			}
		}
	
		/**
		 * Kinds must match, except that decimal and integer compare by value with each other.
		 */
		public boolean equals(Object o)
		{
			if (o == this) return true;
			if (!(o instanceof Token)) return false;
	  
			Token t = (Token)o;
			final short kind = t.getKind();
			if (kind != m_kind)
			{
				if (!(m_kind == Token.Kind.DECIMAL || m_kind == Token.Kind.INTEGER)) return false;
				if (!(kind == Token.Kind.DECIMAL || kind == Token.Kind.INTEGER)) return false;
			}

			switch (m_kind) 
			{
				case Token.Kind.STRING:
					return getStringValue().equals(((StringToken)o).getStringValue());
				case Token.Kind.UNTYPEDATOMIC: 
					return getStringValue().equals(((UntypedAtomicToken)o).getStringValue());

				case Token.Kind.ANYURI: return getURIValue().equals(((URIToken)o).getURIValue());
				case Token.Kind.BASE64BINARY: return Arrays.equals(getBase64Value(), ((Base64Token)o).getBase64Value());
				case Token.Kind.BOOLEAN: return getBooleanValue() == ((BooleanToken)o).getBooleanValue();
				case Token.Kind.DECIMAL:
					// Converts the integer to BigDecimal and uses compareTo, which ignores scale:
					// 2.0 against 2 gives 0 and so counts as equal, where BigDecimal.equals would
					// not.
					if (t.getKind() == Token.Kind.DECIMAL) return getDecimalValue().compareTo(((DecimalToken)o).getDecimalValue()) == 0;
					else if (t.getKind() == Token.Kind.INTEGER) return getDecimalValue().compareTo(new BigDecimal(((IntegerToken)o).getIntegerValue())) == 0;
					else break;
				case Token.Kind.DOUBLE: return getDoubleValue() == ((DoubleToken)o).getDoubleValue();
				case Token.Kind.FLOAT: return getFloatValue() == ((FloatToken)o).getFloatValue();
				case Token.Kind.HEXBINARY: return Arrays.equals(getHexBinaryValue(), ((HexBinaryToken)o).getHexBinaryValue());
				case Token.Kind.INTEGER:
					// Against a decimal, an integer swaps sides so that the decimal token's own
					// equals decides.
					if (t.getKind() == Token.Kind.INTEGER) return getIntegerValue().equals(((IntegerToken)o).getIntegerValue());
					else if (t.getKind() == Token.Kind.DECIMAL) return o.equals(this);
					else break;
				default: throw new UnsupportedOperationException();
			}

			return false;
		}
	
		/**
		 * Base64 and hex read the same current-bytes accessor; only m_kind tells them apart.
		 */
		public final byte[] getBase64Value()
		{
			return m_tbr.getCurrentBytes();
		}
		public final boolean getBooleanValue()
		{
			return m_tbr.getCurrentBoolean();
		}
		public final BigDecimal getDecimalValue()
		{
			// Parsed anew from the reader's current text on each call, so hashCode, equals and
			// serialize each build a new BigDecimal.
			return new BigDecimal(m_tbr.getCurrentString());
		}
		public final double getDoubleValue()
		{
			return m_tbr.getCurrentDouble();
		}
		public final float getFloatValue()
		{
			return m_tbr.getCurrentFloat();
		}
		public final byte[] getHexBinaryValue()
		{
			return m_tbr.getCurrentBytes();
		}
		public BigInteger getIntegerValue()
		{
			return m_tbr.getIntegerValue();
		}
		public long longValue()
		{
			// BigInteger.longValue keeps only the low 64 bits; longValueExact, hashCode and
			// serialize all go through this method.
			return m_tbr.getIntegerValue().longValue();
		}
		public final long longValueExact() throws XQueryException
		{
			return longValue();
		}
		public final String getStringValue()
		{
			return m_tbr.getCurrentString();
		}
		public final String getURIValue()
		{
			return getStringValue();
		}
		public final char[] getUntypedAtomicValue()
		{
			// Copies the text into a new array on each call, and getTripleSrc and getTripleCch
			// each make their own copy.
			return getStringValue().toCharArray();
		}
		public int getLength()
		{
			return getStringValue().length();
		}

		/**
		 * The triple covers the whole untyped value: a fresh char array, offset 0 and its full
		 * length.
		 */
		public Object getTripleSrc() {
			return this.getUntypedAtomicValue(); }
		public int getTripleOff() {
			return 0; }
		public int getTripleCch() {
			return this.getUntypedAtomicValue().length; }

		/**
		 * Gives the lexical form for each kind. Binary kinds encode the raw bytes, numeric kinds
		 * use the shared token serializers, and string-like kinds return the text as read.
		 */
		public final String serialize()
		{
			switch (m_kind)
			{
				case Token.Kind.BASE64BINARY: return XMLUtil.printBase64Binary(getBase64Value());
				case Token.Kind.BOOLEAN: return getBooleanValue() ? "true" : "false";
				case Token.Kind.DECIMAL: return BEA_DecimalToken.serialize(getDecimalValue());
				case Token.Kind.DOUBLE: return BEA_DoubleToken.serialize(getDoubleValue());
				case Token.Kind.FLOAT: return BEA_FloatToken.serialize(getFloatValue());
				case Token.Kind.HEXBINARY: return BEA_HexBinaryToken.serialize(getHexBinaryValue());
				// The text comes from the 64-bit value from longValue, not from the BigInteger.
				case Token.Kind.INTEGER: return Long.toString(longValue());
				case Token.Kind.UNTYPEDATOMIC: return getStringValue();

				case Token.Kind.ANYURI: return getURIValue();
				case Token.Kind.STRING: return getStringValue();
				default:
					throw new IllegalStateException("Unknown token kind for serialize()");
			}
		}

		/**
		 * Builds a standalone token from the reader's current value, so it must be called while
		 * the reader is still on this token.
		 */
		public final Token materialize()
		{
			return m_tbr.createAtomicToken();
		}

		/**
		 * Null when the reader has no type profile for the current token.
		 */
		public QNameToken getTypeQName()
		{
			XQueryTypeProfile type = getTypeProfile();
			return type == null ? null : type.getTypeQName();
		}
		
		public XQueryTypeProfile getTypeProfile()
		{
			return m_tbr.getTypeProfile();
		}
  
		public short getKind()
		{
			return m_kind;
		}

		public String toString()
		{
			return "[ Lite " + Token.Kind.toString(m_kind) + " " +	this.serialize() + " ]";
		}
	}

  /**
   * Source of all token data; set by the constructor and cleared by close.
   */
  private TokenByteReader m_tbr;
  /**
   * Never null after construction; set by the constructor and replaced by setTokenFactory.
   */
  private ExtendedTokenFactory m_extTokenFactory;
  /**
   * Null until open(), then the single object returned for every lite-kind token.
   */
  private LiteToken m_litetoken;

} // Materializer
