package oracle.xml.xquery.tokens;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.namespace.QName;

import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Duration;
import oracle.xml.xquery.datetime.GDay;
import oracle.xml.xquery.datetime.GMonth;
import oracle.xml.xquery.datetime.GMonthDay;
import oracle.xml.xquery.datetime.GYear;
import oracle.xml.xquery.datetime.GYearMonth;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.xquf.NodeListUpdatePrimitiveToken;
import oracle.xml.xquery.tokens.xquf.PutToken;
import oracle.xml.xquery.tokens.xquf.RenameToken;
import oracle.xml.xquery.tokens.xquf.ReplaceElementContentToken;
import oracle.xml.xquery.tokens.xquf.ReplaceValueToken;
import oracle.xml.xquery.tokens.xquf.TargetUpdatePrimitiveToken;
import oracle.xml.xquery.types.XQueryTypeProfile;

/**
 * Factory for every kind of token the runtime streams: atomic values, node begin and end markers,
 * and update primitives. Overloads without a type profile or ID build the plain form. Overloads
 * that take one build the derived or identified form. Implementations are expected to keep that
 * split so that callers may pass null for an absent type or ID.
 */
public interface TokenFactory
{
  /**
     Creates a base64 token from the specified binary data.
     @param binaryData the binary data (may be null)
     @return a base64 token
   */
  public Base64Token createBase64( byte[] binaryData );
  
  /**
     Creates a base64 token from the specified binary data.
     @param binaryData the binary data (may be null)
     @param type the type of the value
     @return a base64 token
   */
  public Base64Token createBase64( byte[] binaryData, XQueryTypeProfile type );

  /**
     Creates a base64 token from the specified sequence of octets.
     @param j2seOctetString a string comprising 8-bit octets
     @return a base64 token
   */
  public Base64Token createBase64( String j2seOctetString );
  
  /**
     Creates a base64 token from the specified sequence of octets.
     @param j2seOctetString a string comprising 8-bit octets
     @param type the type of the value
     @return a base64 token
   */
  public Base64Token createBase64( String j2seOctetString, XQueryTypeProfile type );

  /**
     Creates a begin attribute token from the specified parameters.
     @param qName the name of the attribute
     @param type the type of the attribute
     @return a begin attribute token
   */
  public BeginAttributeToken createBeginAttribute( QNameToken qName, XQueryTypeProfile type );
    
  /**
     Creates a begin attribute token from the specified parameters.
     @param qName the name of the attribute
     @param type the type of the attribute
     @param id the ID of the attribute
     @return a begin attribute token
   */
  public BeginAttributeToken createBeginAttribute( QNameToken qName, XQueryTypeProfile type, Identifier id );
    
  /**
     Creates a begin attribute token from the specified parameters.
     @param qName the name of the attribute
     @param type the type of the attribute
     @param id the ID of the attribute
     @param infoSetType the infoset type of the attribute
     @return a begin attribute token
   */
  public BeginAttributeToken createBeginAttribute( QNameToken qName, XQueryTypeProfile type, Identifier id, StringToken infoSetType );

  /**
     Creates a begin document token from the specified parameter.
     @param baseURI the base URI of the document
     @return a begin document token
   */
  public BeginDocumentToken createBeginDocument( URIToken baseURI );
    
  /**
     Creates a begin document token from the specified parameter.
     @param baseURI the base URI of the document
     @param documentURI the document URI of the document
     @return a begin document token
   */
  public BeginDocumentToken createBeginDocument( URIToken baseURI, URIToken documentURI );
    
  /**
     Creates a begin document token from the specified parameters.
     @param baseURI the base URI of the document
     @param id the ID of the document
     @return a begin document token
   */
  public BeginDocumentToken createBeginDocument( URIToken baseURI, Identifier id );
    
  /**
     Creates a begin document token from the specified parameters.
     @param baseURI the base URI of the document
     @param documentURI the document URI of the document
     @param id the ID of the document
     @return a begin document token
   */
  public BeginDocumentToken createBeginDocument( URIToken baseURI, URIToken documentURI, Identifier id );
    
  /**
     Creates a begin element token from the specified parameters.
     @param qName the name of the element
     @param type the type of the element
     @return a begin element token
   */
  public BeginElementToken createBeginElement( QNameToken qName, XQueryTypeProfile type );
    
  /**
     Creates a begin element token from the specified parameters.
     @param qName the name of the element
     @param type the type of the element
     @param namespaces auxiliary namespaces
     @return a begin element token
   */
  public BeginElementToken createBeginElement( QNameToken qName, XQueryTypeProfile type, NamespaceBindings namespaces );

  /**
     Creates a begin element token from the specified parameters.
     @param qName the name of the element
     @param type the type of the element
     @param namespaces auxiliary namespaces
     @param nilled nilled
     @return a begin element token
   */
  public BeginElementToken createBeginElement( QNameToken qName, XQueryTypeProfile type, NamespaceBindings namespaces, BooleanToken nilled );

  /**
     Creates a begin element token from the specified parameters.
     @param qName the name of the element
     @param type the type of the element
     @param namespaces auxiliary namespaces
     @param nilled nilled
     @param id the ID of the element
     @return a begin element token
   */
  public BeginElementToken createBeginElement( QNameToken qName, XQueryTypeProfile type, NamespaceBindings namespaces, BooleanToken nilled, Identifier id );
    
  /**
     Creates a boolean token from the specified boolean value.
     @param booleanValue the boolean value
     @return a boolean token
   */
  public BooleanToken createBoolean( boolean booleanValue );
  
  /**
     Creates a boolean token from the specified boolean value.
     @param booleanValue the boolean value
     @param type the type of the value
     @return a boolean token
   */
  public BooleanToken createBoolean( boolean booleanValue, XQueryTypeProfile type );

  /**
     Creates a comment token from the specified string content.
     @param text the string content
     @return a comment token
   */
  public CommentToken createComment( StringToken text );

  /**
     Creates a comment token from the specified string content.
     @param text the string content
     @param id the ID of the comment
     @return a comment token
   */
  public CommentToken createComment( StringToken text, Identifier id );

  /**
     Creates a date token from the specified date value.
     @param date the date value
     @return a date token
   */
  public DateToken createDate( Date date );
    
  /**
     Creates a date token from the specified date value.
     @param date the date value
     @param type the type of the value
     @return a date token
   */
  public DateToken createDate( Date date, XQueryTypeProfile type );

  /**
     Creates a dateTime token from the specified dateTime value.
     @param dateTime the dateTime value
     @return a dateTime token
   */
  public DateTimeToken createDateTime( DateTime dateTime );
    
  /**
     Creates a dateTime token from the specified dateTime value.
     @param dateTime the dateTime value
     @param type the type of the value
     @return a dateTime token
   */
  public DateTimeToken createDateTime( DateTime dateTime, XQueryTypeProfile type );

  /**
     Creates a gDay token from the specified gDay value.
     @param day the gDay value
     @return a gDay token
   */
  public DayToken createDay( GDay day );
    
  /**
     Creates a gDay token from the specified gDay value.
     @param day the gDay value
     @param type the type of the value
     @return a gDay token
   */
  public DayToken createDay( GDay day, XQueryTypeProfile type );

  /**
     Creates a dayTimeDuration token from the specified dayTimeDuration value.
     @param dayTimeDuration the dayTimeDuration value
     @return a dayTimeDuration token
   */
  public DurationToken createDayTimeDuration( DayTimeDuration dayTimeDuration );
    
  /**
     Creates a dayTimeDuration token from the specified dayTimeDuration value.
     @param dayTimeDuration the dayTimeDuration value
     @param type the type of the value
     @return a dayTimeDuration token
   */
  public DurationToken createDayTimeDuration( DayTimeDuration dayTimeDuration, XQueryTypeProfile type );

  /**
     Creates a decimal token from the specified BigDecimal value.
     @param value the decimal value
     @return a decimal token
   */
  public DecimalToken createDecimal( BigDecimal value );
    
  /**
     Creates a decimal token from the specified BigDecimal value.
     @param value the decimal value
     @param type the type of the value
     @return a decimal token
   */
  public DecimalToken createDecimal( BigDecimal value, XQueryTypeProfile type );
    
  /**
     Creates a decimal token from the specified integer token.
     @param value the integer token
     @return a decimal token
   */
  public DecimalToken createDecimal( IntegerToken value );
    
  /**
     Creates a decimal token from the specified integer token.
     @param value the integer token
     @param type the type of the value
     @return a decimal token
   */
  public DecimalToken createDecimal( IntegerToken value, XQueryTypeProfile type );

  /**
     Creates a double token from the specified double value.
     @param value the double value
     @return a double token
   */
  public DoubleToken createDouble( double value );
    
  /**
     Creates a double token from the specified double value.
     @param value the double value
     @param type the type of the value
     @return a double token
   */
  public DoubleToken createDouble( double value, XQueryTypeProfile type );

  /**
     Creates a duration token from the specified duration value.
     @param duration the duration value
     @return a duration token
   */
  public DurationToken createDuration( Duration duration );
    
  /**
     Creates a duration token from the specified duration value.
     @param duration the duration value
     @param type the type of the value
     @return a duration token
   */
  public DurationToken createDuration( Duration duration, XQueryTypeProfile type );

  /**
     Creates an end attribute token.
     @return an end attribute token
   */
  public EndAttributeToken createEndAttribute();
    
  /**
     Creates an end document token.
     @return an end document token
   */
  public EndDocumentToken createEndDocument();

  /**
     Creates an end element token.
     @return an end element token
   */
  public EndElementToken createEndElement();

  /**
     Creates a float token from the specified double value.
     @param value the float value
     @return a float token
   */
  public FloatToken createFloat( double value );
  
  /**
     Creates a float token from the specified double value.
     @param value the float value
     @param type the type of the value
     @return a float token
   */
  public FloatToken createFloat( double value, XQueryTypeProfile type );

  /**
     Creates a full node token from the specified token buffer.
     @param buffer the token buffer to be added
     @param options options
     @param id the ID of the full node
     @return a full node token
   */
  public FullNodeToken createFullNode( TokenBuffer buffer, int options, Identifier id )
    throws XQueryException;

  /**
     Creates a hex binary token from the specified hex binary data.
     @param binaryData binary data
     @return a hex binary token
   */
  public HexBinaryToken createHexBinary( byte[] binaryData );
  
  /**
     Creates a hex binary token from the specified hex binary data.
     @param binaryData binary data
     @param type the type of the value
     @return a hex binary token
   */
  public HexBinaryToken createHexBinary( byte[] binaryData, XQueryTypeProfile type );

  /**
     Creates a hex binary token from the specified string of octets.
     @param j2seOctetString a string of octets
     @return a hex binary token
   */
  public HexBinaryToken createHexBinary( String j2seOctetString );
  
  /**
     Creates a hex binary token from the specified string of octets.
     @param j2seOctetString a string of octets
     @param type the type of the value
     @return a hex binary token
   */
  public HexBinaryToken createHexBinary( String j2seOctetString, XQueryTypeProfile type );

  /**
     Creates an integer token from the specified long integer value.
     @param i the long integer value
     @return an integer token
   */
  public IntegerToken createInteger( long i );

  /**
     Creates an integer token from the specified long integer value.
     @param i the long integer value
     @param type the type of the value
     @return an integer token
   */
  public IntegerToken createInteger( long i, XQueryTypeProfile type );
    
  /**
     Creates an integer token from the specified BigInteger value.
     @param i the BigInteger value
     @return an integer token
   */
  public IntegerToken createInteger( BigInteger i );

  /**
     Creates an integer token from the specified BigInteger value.
     @param i the BigInteger value
     @param type the type of the value
     @return an integer token
   */
  public IntegerToken createInteger( BigInteger i, XQueryTypeProfile type );

  /**
     Creates a gMonth token from the specified gMonth value.
     @param month the gMonth value
     @return a gMonth token
   */
  public MonthToken createMonth( GMonth month );

  /**
     Creates a gMonth token from the specified gMonth value.
     @param month the gMonth value
     @param type the type of the value
     @return a gMonth token
   */
  public MonthToken createMonth( GMonth month, XQueryTypeProfile type );

  /**
     Creates a gMonthDay token from the specified gMonthDay value.
     @param monthDay the gMonthDay value
     @return a gMonthDay token
   */
  public MonthDayToken createMonthDay( GMonthDay monthDay );

  /**
     Creates a gMonthDay token from the specified gMonthDay value.
     @param monthDay the gMonthDay value
     @param type the type of the value
     @return a gMonthDay token
   */
  public MonthDayToken createMonthDay( GMonthDay monthDay, XQueryTypeProfile type );

  /**
     Creates a namespace token from the specified parameters.
     @param prefix the prefix of the namespace
     @param URI the URI of the namespace
     @return a namespace token
   */
  public NamespaceToken createNamespace( String prefix, String URI );

  /**
     Creates a namespace token from the specified parameters.
     @param prefix the prefix of the namespace
     @param URI the URI of the namespace
     @param id the ID of the namespace
     @return a namespace token
   */
  public NamespaceToken createNamespace( String prefix, String URI, Identifier id );

  /**
     Creates a node token encapsulating the specified token.
     @param token the token
     @param id the ID of this node token
     @return a node token
   */
  public NodeToken createNode( Token token, Identifier id )
    throws XQueryException;

  /**
     Creates a notation token from the specified qualified name and type.
     @param qName the QName value
     @param type the type of the notation
     @return a notation token
   */
  public NotationToken createNotation( QName qName, XQueryTypeProfile type );
  
  /**
     Creates a processing instruction token from the specified parameters.
     @param target the PI target
     @param content the PI content
     @return a processing instruction token
   */
  public PIToken createPI( QNameToken target, StringToken content );
    
  /**
     Creates a processing instruction token from the specified parameters.
     @param target the PI target
     @param content the PI content
     @param id the ID of the processing instruction
     @return a processing instruction token
   */
  public PIToken createPI( QNameToken target, StringToken content, Identifier id );
    
  /**
     Creates a processing instruction token from the specified parameters.
     @param target the PI target
     @param content the PI content
     @param baseUri the base URI of the processing instruction
     @return a processing instruction token
   */
  public PIToken createPI( QNameToken target, StringToken content, URIToken baseUri );

  /**
     Creates a processing instruction token from the specified parameters.
     @param target the PI target
     @param content the PI content
     @param baseUri the base URI of the processing instruction
     @param id the ID of the processing instruction
     @return a processing instruction token
   */
  public PIToken createPI( QNameToken target, StringToken content, URIToken baseUri, Identifier id );

  /**
     Creates a QName token from the specified J2SE QName.
     @param qName the J2SE QName
     @return a QName token
   */
  public QNameToken createQName( QName qName );

  /**
     Creates a QName token from the specified J2SE QName.
     @param qName the J2SE QName
     @param type the type of the value
     @return a QName token
   */
  public QNameToken createQName( QName qName, XQueryTypeProfile type );

  /**
     Creates a QName token from the specified lexical representation of
     a QName consisting of an optional prefix followed by a colon,
     followed by a local name.
     @param lexicalQName the lexical representation of the QName
     @return a QName token
   */
  public QNameToken createQName( String lexicalQName );
  
  /**
     Creates a QName token from a specified namespace URI and local name.
     @param namespaceURI the namespace URI
     @param localPart the local part
     @return a QName token
   */
  public QNameToken createQName( String namespaceURI, String localPart );

  /**
     Creates a QName token from a specified namespace URI, prefix,
     and local name.
     @param namespaceURI the namespace URI
     @param localPart the local part
     @param prefix the prefix (may be null)
     @return a QName token
   */
  public QNameToken createQName( String namespaceURI, String localPart, String prefix );

  /**
     Creates a QName token from a specified namespace URI, prefix,
     local name, and type.
     @param namespaceURI the namespace URI
     @param localPart the local part
     @param prefix the prefix (may be null)
     @param type the type of the value
     @return a QName token
   */
  public QNameToken createQName( String namespaceURI, String localPart, String prefix, XQueryTypeProfile type );

  /**
     Creates a simple token from a Java object.
     @param object the object to be converted to a simple token
     @return a token
   */
  public Token createSimple( Object object );

  /**
     Creates a string token from the specified J2SE Unicode string.
     @param text the J2SE unicode string
     @return a string token
   */
  public StringToken createString( String text );

  /**
     Creates a string token from the specified Unicode string.
     @param seq the Unicode string
     @return a string token
   */
  public StringToken createString( CharSequence seq );

  /**
     Creates a string token from the specified J2SE Unicode string.
     @param text the J2SE unicode string
     @param type the type of the value
     @return a string token
   */
  public StringToken createString( String text, XQueryTypeProfile type );

  /**
     Creates a string token from the specified Unicode string
     contained in a char array.
     @param unicodeString the Unicode string
     @param offset the start offset of the string to be added
     @param count the number of characters to be added
     @return a string token
   */
  public StringToken createString( char[] unicodeString, int offset, int count );

  /**
     Creates a string token from the specified Unicode string
     contained in a char array.
     @param unicodeString the Unicode string
     @return a string token
   */
  public StringToken createString( char[] unicodeString );

  /**
     Creates a text token from the specified string value.
     @param value the string value
     @return a text token
   */
  public TextToken createText( String value );

  /**
     Creates a text token from the specified string value.
     @param value the string value
     @param id the ID of the text token
     @return a text token
   */
  public TextToken createText( String value, Identifier id );

  /**
     Creates a text token from the specified untyped atomic value.
     @param value the untyped atomic value
     @return a text token
   */
  public TextToken createText( UntypedAtomicToken value );

  /**
     Creates a text token from the specified untyped atomic value
     and id.
     @param value the untyped atomic value
     @param id the ID of the text token
     @return a text token
   */
  public TextToken createText( UntypedAtomicToken value, Identifier id );

  /**
     Creates a text token from the specified atomic value.
     @param value the atomic value
     @return a text token
   */
  public TextToken createText( Token value );

  /**
     Creates a text token from the specified atomic value and id.
     @param value the atomic value
     @param id the ID of the text token
     @return a text token
   */
  public TextToken createText( Token value, Identifier id );

  /**
     Creates a time token from the specified time value.
     @param time the time value
     @return a time token
   */
  public TimeToken createTime( Time time );
    
  /**
     Creates a time token from the specified time value.
     @param time the time value
     @param type the type of the value
     @return a time token
   */
  public TimeToken createTime( Time time, XQueryTypeProfile type );

  /**
     Creates an untyped atomic token from a specified Unicode character array.
     @param value the Unicode character array
     @param offset the start offset of the characters to be added
     @param length the number of characters to be added
     @return an untyped atomic token
   */
  public UntypedAtomicToken createUntypedAtomic( char value[], int offset, int length );

  /**
     Creates an untyped atomic token from a specified Unicode character array.
     @param untypedAtomicValue the Unicode character array
     @return an untyped atomic token
   */
  public UntypedAtomicToken createUntypedAtomic( char[] untypedAtomicValue );

  /**
     Creates an untyped atomic token from the specified J2SE Unicode string.
     @param untypedAtomicValue the J2SE Unicode string
     @return an untyped atomic token
   */
  public UntypedAtomicToken createUntypedAtomic( String untypedAtomicValue );
    
  /**
     Creates an untyped atomic token from the specified java.lang.StringBuilder.
     @param untypedAtomicValue the java.lang.StringBuilder containing the value
     @return an untyped atomic token
   */
  public UntypedAtomicToken createUntypedAtomic( StringBuilder untypedAtomicValue );

  /**
     Creates an untyped atomic token from the specified character sequence.
     @param untypedAtomicValue the character sequence containing the value
     @return an untyped atomic token
   */
  public UntypedAtomicToken createUntypedAtomic( CharSequence untypedAtomicValue );

  /**
     Creates an untyped atomic token from the specified
     untyped atomic value, a start offset, and an end offset.
     @param untypedAtomicString the untyped atomic value
     @param start the start offset of the value to be added
     @param end the end offset of the value to be added
     @return an untyped atomic token
   */
  public UntypedAtomicToken createUntypedAtomic( Object untypedAtomicString, int start, int end );

  /**
     Creates a URI token from the specified Unicode character
     array.
     @param uriValue the Unicode character array
     @return a URI token
   */
  public URIToken createURI( char[] uriValue );
    
  /**
     Creates a URI token from the specified J2SE Unicode
     string.
     @param uriValue the J2SE Unicode string
     @return a URI token
   */
  public URIToken createURI( String uriValue );

  /**
     Creates a URI token from the specified Unicode string.
     @param uriValue the Unicode string
     @return a URI token
   */
  public URIToken createURI( CharSequence uriValue );

  /**
     Creates a URI token from the specified Unicode character
     array and type.
     @param uriValue the Unicode character array
     @param type the type of the value
     @return a URI token
   */
  public URIToken createURI( char[] uriValue, XQueryTypeProfile type );
    
  /**
     Creates a URI token from the specified J2SE Unicode
     string and type.
     @param uriValue the J2SE Unicode string
     @param type the type of the value
     @return a URI token
   */
  public URIToken createURI( String uriValue, XQueryTypeProfile type );

  /**
     Creates a URI token from the specified Unicode string
     and type.
     @param uriValue the Unicode string
     @param type the type of the value
     @return a URI token
   */
  public URIToken createURI( CharSequence uriValue, XQueryTypeProfile type );

  /**
     Creates a gYear token from the specified gYear value.
     @param year the gYear value
     @return a gYear token
   */
  public YearToken createYear( GYear year );

  /**
     Creates a gYear token from the specified gYear value.
     @param year the gYear value
     @param type the type of the value
     @return a gYear token
   */
  public YearToken createYear( GYear year, XQueryTypeProfile type );

  /**
     Creates a gYearMonth token from the specified gYearMonth value.
     @param yearMonth the gYearMonth value
     @return a gYearMonth token
   */
  public YearMonthToken createYearMonth( GYearMonth yearMonth );

  /**
     Creates a gYearMonth token from the specified gYearMonth value.
     @param yearMonth the gYearMonth value
     @param type the type of the value
     @return a gYearMonth token
   */
  public YearMonthToken createYearMonth( GYearMonth yearMonth, XQueryTypeProfile type );

  /**
     Creates a yearMonthDuration token from the specified yearMonthDuration value.
     @param yearMonthDuration the yearMonthDuration value
     @return a yearMonthDuration token
   */
  public DurationToken createYearMonthDuration( YearMonthDuration yearMonthDuration );
    
  /**
     Creates a yearMonthDuration token from the specified yearMonthDuration value.
     @param yearMonthDuration the yearMonthDuration value
     @param type the type of the value
     @return a yearMonthDuration token
   */
  public DurationToken createYearMonthDuration( YearMonthDuration yearMonthDuration, XQueryTypeProfile type );
    
  // *************** XQUF methods ***************

  /**
     Creates an update primitive token used to insert children
     or attributes.
     @param target the target node ID
     @param node a fragment containing start tags and end tags
     @return an update primitive token 
  */
  public NodeListUpdatePrimitiveToken insertBefore(Identifier target, TokenBuffer node);
    
  /**
     Creates an update primitive token used to insert children
     or attributes.
     @param target the target node ID
     @param node a fragment containing start tags and end tags
     @return an update primitive token 
  */
  public NodeListUpdatePrimitiveToken insertAfter(Identifier target, TokenBuffer node);
    
  /**
     Creates an update primitive token used to insert children
     or attributes.
     @param target the target node ID
     @param node a fragment containing start tags and end tags
     @return an update primitive token 
  */
  public NodeListUpdatePrimitiveToken insertInto(Identifier target, TokenBuffer node);
    
  /**
     Creates an update primitive token used to insert children
     or attributes.
     @param target the target node ID
     @param node a fragment containing start tags and end tags
     @return an update primitive token 
  */
  public NodeListUpdatePrimitiveToken insertIntoAsFirst(Identifier target, TokenBuffer node);
    
  /**
     Creates an update primitive token used to insert children
     or attributes.
     @param target the target node ID
     @param node a fragment containing start tags and end tags
     @return an update primitive token 
  */
  public NodeListUpdatePrimitiveToken insertIntoAsLast(Identifier target, TokenBuffer node);
    
  /**
     Creates an update primitive token used to insert children
     or attributes.
     @param target the target node ID
     @param node a fragment containing start tags and end tags
     @return an update primitive token 
  */
  public NodeListUpdatePrimitiveToken insertAttributes(Identifier target, TokenBuffer node);
    
  /**
     Creates an update primitive token to replace a node.
     @param target the target node ID
     @param node a fragment of tokens containing a single element in
     the sequence of tokens
     @return an update primitive token
  */
  public NodeListUpdatePrimitiveToken replaceNode(Identifier target, TokenBuffer node);
    
  /**
     Creates an update primitive token to delete a node.
     @param target the target of the operation
     @return an update primitive token
  */
  public TargetUpdatePrimitiveToken delete(Identifier target);
    
  /**
     Creates an update primitive token to replace a value.
     @param target the target of the operation
     @param value the replacement value
     @return an update primitive token
  */
  public ReplaceValueToken replaceValue(Identifier target, String value);

  /**
     Creates an update primitive token to replace an element's content.
     @param target the target of the operation
     @param value the replacement element content
     @return an update primitive token
  */
  public ReplaceElementContentToken replaceElementContent(Identifier target, String value);
    
  /**
     Creates an update primitive token to rename an element,
     attribute, PI, or namespace.
     @param target the target of the operation
     @param name the new name
     @return an update primitive token
  */
  public RenameToken rename(Identifier target, QNameToken name);
    
  /**
     Creates an update primitive token to put the tree
     (rooted at element e) identified by a node and a URI
     string onto the input uri.
     @param e an element node
     @param input a URI
     @return an update primitive token
  */
  public PutToken put(NodeToken e, String input);
    
  /**
     Clones this token factory, producing a new token factory
     of the same type.
     @return a token factory
   */
  public TokenFactory cloneFactory();
}
