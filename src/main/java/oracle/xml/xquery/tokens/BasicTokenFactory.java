/*
 * Builds the concrete token objects the XQuery runtime works with: atomic values, node begin and
 * end markers, whole nodes, and update primitives. Almost every public method forwards to a static
 * create method or a constructor of a class in the basic, common or xquf.basic token packages.
 * Shorter overloads fill the missing arguments with null or a default and call the widest
 * overload, so a change to the widest overload reaches every caller of that family. The factory
 * keeps no instance state; one shared INSTANCE serves everyone, and cloneFactory hands back that
 * same object. createNode copies an existing node token under a new identifier, and createSimple
 * maps plain Java values to atomic tokens.
 */
package oracle.xml.xquery.tokens;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.namespace.QName;

import oracle.xml.xquery.context.XQRL;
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
import oracle.xml.xquery.tokens.basic.Basic_Base64Token;
import oracle.xml.xquery.tokens.basic.Basic_BeginAttributeToken;
import oracle.xml.xquery.tokens.basic.Basic_BeginElementToken;
import oracle.xml.xquery.tokens.basic.Basic_BooleanToken;
import oracle.xml.xquery.tokens.basic.Basic_DateTimeToken;
import oracle.xml.xquery.tokens.basic.Basic_DateToken;
import oracle.xml.xquery.tokens.basic.Basic_DayToken;
import oracle.xml.xquery.tokens.basic.Basic_DecimalToken;
import oracle.xml.xquery.tokens.basic.Basic_DoubleToken;
import oracle.xml.xquery.tokens.basic.Basic_DurationToken;
import oracle.xml.xquery.tokens.basic.Basic_FloatToken;
import oracle.xml.xquery.tokens.basic.Basic_HexBinaryToken;
import oracle.xml.xquery.tokens.basic.Basic_IntegerToken;
import oracle.xml.xquery.tokens.basic.Basic_MonthDayToken;
import oracle.xml.xquery.tokens.basic.Basic_MonthToken;
import oracle.xml.xquery.tokens.basic.Basic_NamespaceToken;
import oracle.xml.xquery.tokens.basic.Basic_NotationToken;
import oracle.xml.xquery.tokens.basic.Basic_QNameToken;
import oracle.xml.xquery.tokens.basic.Basic_StringToken;
import oracle.xml.xquery.tokens.basic.Basic_TimeToken;
import oracle.xml.xquery.tokens.basic.Basic_URIToken;
import oracle.xml.xquery.tokens.basic.Basic_UntypedAtomicToken;
import oracle.xml.xquery.tokens.basic.Basic_YearMonthToken;
import oracle.xml.xquery.tokens.basic.Basic_YearToken;
import oracle.xml.xquery.tokens.common.BEA_BeginDocumentToken;
import oracle.xml.xquery.tokens.common.BEA_CommentToken;
import oracle.xml.xquery.tokens.common.BEA_EndAttributeToken;
import oracle.xml.xquery.tokens.common.BEA_EndDocumentToken;
import oracle.xml.xquery.tokens.common.BEA_EndElementToken;
import oracle.xml.xquery.tokens.common.BEA_FullNodeToken;
import oracle.xml.xquery.tokens.common.BEA_LazyTextToken;
import oracle.xml.xquery.tokens.common.BEA_PIToken;
import oracle.xml.xquery.tokens.common.BEA_TextToken;
import oracle.xml.xquery.tokens.xquf.NodeListUpdatePrimitiveToken;
import oracle.xml.xquery.tokens.xquf.PutToken;
import oracle.xml.xquery.tokens.xquf.RenameToken;
import oracle.xml.xquery.tokens.xquf.ReplaceElementContentToken;
import oracle.xml.xquery.tokens.xquf.ReplaceValueToken;
import oracle.xml.xquery.tokens.xquf.TargetUpdatePrimitiveToken;
import oracle.xml.xquery.tokens.xquf.basic.Basic_NodeListUpdatePrimitiveToken;
import oracle.xml.xquery.tokens.xquf.basic.Basic_PutToken;
import oracle.xml.xquery.tokens.xquf.basic.Basic_RenameToken;
import oracle.xml.xquery.tokens.xquf.basic.Basic_ReplaceElementContentToken;
import oracle.xml.xquery.tokens.xquf.basic.Basic_ReplaceValueToken;
import oracle.xml.xquery.tokens.xquf.basic.Basic_TargetUpdatePrimitiveToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.util.JavaType;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * This factory instantiates token objects.
 */
public class BasicTokenFactory implements TokenFactory
{
  /**
   * Shared instance used by callers and by the empty-value constants at the bottom; the class
   * declares no instance fields, so one object can serve every caller.
   */
  public static final BasicTokenFactory INSTANCE = new BasicTokenFactory();
  /**
   * Protected rather than private so a subclass can extend the factory, while other callers use
   * INSTANCE.
   */
  protected BasicTokenFactory() {}

  @Override
  public Base64Token createBase64(byte[] value) {
    // The overloads without a profile pass null as the type profile; the overloads with a profile
    // make the same call with the caller's value.
    return Basic_Base64Token.create(value, null);
  }

  @Override
  public Base64Token createBase64(byte[] value, XQueryTypeProfile tp) {
    return Basic_Base64Token.create(value, tp);
  }

  @Override
  public Base64Token createBase64(String value) {
    return Basic_Base64Token.create(value, null);
  }

  @Override
  public Base64Token createBase64(String value, XQueryTypeProfile tp) {
    return Basic_Base64Token.create(value, tp);
  }

  @Override
  public BeginAttributeToken createBeginAttribute(QNameToken qname, XQueryTypeProfile tp) {
    // The attribute overloads chain: two arguments add a null identifier, three arguments add a
    // null type-name token, and only the four-argument form reaches Basic_BeginAttributeToken.
    return createBeginAttribute(qname, tp, null);
  }

  @Override
  public BeginAttributeToken createBeginAttribute(QNameToken qname, XQueryTypeProfile tp, Identifier id) {
    return createBeginAttribute(qname, tp, id, null);
  }

  @Override
  public BeginAttributeToken createBeginAttribute(QNameToken qname, XQueryTypeProfile tp, Identifier id,
      StringToken typeName) {
    return Basic_BeginAttributeToken.create(qname, tp, id, typeName);
  }

  @Override
  public BeginDocumentToken createBeginDocument(URIToken docURI) {
    // The document overloads pass null for whichever of base URI and identifier is absent before
    // reaching the three-argument form.
    return createBeginDocument(null, docURI, null);
  }

  @Override
  public BeginDocumentToken createBeginDocument(URIToken docURI, Identifier id) {
    return createBeginDocument(null, docURI, id);
  }

  @Override
  public BeginDocumentToken createBeginDocument(URIToken baseURI, URIToken docURI) {
    return createBeginDocument(baseURI, docURI, null);
  }

  @Override
  public BeginDocumentToken createBeginDocument(URIToken baseURI, URIToken docURI, Identifier id) {
    return BEA_BeginDocumentToken.create(baseURI, docURI, id);
  }

  @Override
  public BeginElementToken createBeginElement(QNameToken qname, XQueryTypeProfile tp) {
    // The shorter element overloads pass a fresh BooleanToken false as the nilled flag instead of
    // null, so elements built through them always carry an explicit false nilled value; the
    // namespace bindings and identifier default to null.
    return createBeginElement(qname, tp, null, createBoolean(false), null);
  }

  @Override
  public BeginElementToken createBeginElement(QNameToken qname, XQueryTypeProfile tp, NamespaceBindings b) {
    return createBeginElement(qname, tp, b, createBoolean(false), null);
  }

  @Override
  public BeginElementToken createBeginElement(QNameToken qname, XQueryTypeProfile tp, NamespaceBindings b, BooleanToken nil) {
    // This form passes the caller's nil token as given, so a null here reaches
    // Basic_BeginElementToken unchanged.
    return createBeginElement(qname, tp, b, nil, null);
  }

  @Override
  public BeginElementToken createBeginElement(QNameToken qname, XQueryTypeProfile tp, NamespaceBindings b, BooleanToken nil, Identifier id) {
    return Basic_BeginElementToken.create(qname, tp, b, nil, id);
  }

  @Override
  public BooleanToken createBoolean(boolean value) {
    return createBoolean(value, null);
  }

  @Override
  public BooleanToken createBoolean(boolean value, XQueryTypeProfile tp) {
    return Basic_BooleanToken.create(value, tp);
  }

  @Override
  public CommentToken createComment(StringToken value) {
    // Passes a null identifier.
    return createComment(value, null);
  }

  @Override
  public CommentToken createComment(StringToken value, Identifier id) {
    return BEA_CommentToken.create(value, id);
  }

  @Override
  public DateToken createDate(Date value) {
    // Calls Basic_DateToken directly, which is the same call the two-argument overload makes with
    // a null profile.
    return Basic_DateToken.create(value, null);
  }

  @Override
  public DateToken createDate(Date value, XQueryTypeProfile tp) {
    return Basic_DateToken.create(value, tp);
  }

  @Override
  public DateTimeToken createDateTime(DateTime value) {
    return createDateTime(value, null);
  }

  @Override
  public DateTimeToken createDateTime(DateTime value, XQueryTypeProfile tp) {
    return Basic_DateTimeToken.create(value, tp);
  }

  @Override
  public DayToken createDay(GDay value) {
    return createDay(value, null);
  }

  @Override
  public DayToken createDay(GDay value, XQueryTypeProfile tp) {
    return Basic_DayToken.create(value, tp);
  }

  @Override
  public DurationToken createDayTimeDuration(DayTimeDuration value) {
    // Unlike most one-argument overloads, this one passes the DAYTIMEDURATION profile instead of
    // null. The token built below is a plain duration, so this profile is what keeps the day-time
    // subtype.
    return createDayTimeDuration(value, XQueryType.DAYTIMEDURATION.profile());
  }

  @Override
  public DurationToken createDayTimeDuration(DayTimeDuration value, XQueryTypeProfile tp) {
    // There is no separate day-time duration token: the value is wrapped in a general Duration and
    // goes through createDuration, and tp alone records the subtype.
    return createDuration(new Duration(value), tp);
  }

  @Override
  public DecimalToken createDecimal(BigDecimal value) {
    return createDecimal(value, null);
  }

  @Override
  public DecimalToken createDecimal(BigDecimal value, XQueryTypeProfile tp) {
    return Basic_DecimalToken.create(value, tp);
  }

  @Override
  public DecimalToken createDecimal(IntegerToken value) {
    // Builds a decimal from an existing integer token; the token itself, not a converted number,
    // is handed to Basic_DecimalToken.
    return createDecimal(value, null);
  }

  @Override
  public DecimalToken createDecimal(IntegerToken value, XQueryTypeProfile tp) {
    return Basic_DecimalToken.create(value, tp);
  }

  @Override
  public DoubleToken createDouble(double value) {
    return createDouble(value, null);
  }

  @Override
  public DoubleToken createDouble(double value, XQueryTypeProfile tp) {
    return Basic_DoubleToken.create(value, tp);
  }

  @Override
  public DurationToken createDuration(Duration value) {
    return createDuration(value, null);
  }

  @Override
  public DurationToken createDuration(Duration value, XQueryTypeProfile tp) {
    return Basic_DurationToken.create(value, tp);
  }

  @Override
  public EndAttributeToken createEndAttribute() {
    // The end markers for attribute, document and element take no arguments, since a closing
    // marker carries no name, value or identifier.
    return BEA_EndAttributeToken.create();
  }

  @Override
  public EndDocumentToken createEndDocument() {
    return BEA_EndDocumentToken.create();
  }

  @Override
  public EndElementToken createEndElement() {
    return BEA_EndElementToken.create();
  }

  @Override
  public FloatToken createFloat(double value) {
    // Float values are taken as a double; createSimple widens a Java float to double before
    // calling here.
    return createFloat(value, null);
  }

  @Override
  public FloatToken createFloat(double value, XQueryTypeProfile tp) {
    return Basic_FloatToken.create(value, tp);
  }

  @Override
  public FullNodeToken createFullNode(TokenBuffer src, int size, Identifier id) throws XQueryException {
    // The buffer, the size and the identifier are forwarded as given; createNode below builds a
    // fresh buffer for this call when it copies a full node.
    return BEA_FullNodeToken.create(src, size, id);
  }

  @Override
  public HexBinaryToken createHexBinary(byte[] bytes) {
    return createHexBinary(bytes, null);
  }

  @Override
  public HexBinaryToken createHexBinary(byte[] bytes, XQueryTypeProfile tp) {
    return Basic_HexBinaryToken.create(bytes, tp);
  }

  @Override
  public HexBinaryToken createHexBinary(String str) {
    return createHexBinary(str, null);
  }

  @Override
  public HexBinaryToken createHexBinary(String str, XQueryTypeProfile tp) {
    return Basic_HexBinaryToken.create(str, tp);
  }

  @Override
  public IntegerToken createInteger(BigInteger value) {
    return createInteger(value, null);
  }

  @Override
  public IntegerToken createInteger(BigInteger value, XQueryTypeProfile tp) {
    return Basic_IntegerToken.create(value, tp);
  }

  @Override
  public IntegerToken createInteger(long value) {
    return createInteger(value, null);
  }

  @Override
  public IntegerToken createInteger(long value, XQueryTypeProfile tp) {
    return Basic_IntegerToken.create(value, tp);
  }

  @Override
  public MonthToken createMonth(GMonth value) {
    return createMonth(value, null);
  }

  @Override
  public MonthToken createMonth(GMonth value, XQueryTypeProfile tp) {
    return Basic_MonthToken.create(value, tp);
  }

  @Override
  public MonthDayToken createMonthDay(GMonthDay value) {
    return createMonthDay(value, null);
  }

  @Override
  public MonthDayToken createMonthDay(GMonthDay value, XQueryTypeProfile tp) {
    return Basic_MonthDayToken.create(value, tp);
  }

  @Override
  public NamespaceToken createNamespace(String prefix, String uri) {
    return createNamespace(prefix, uri, null);
  }

  @Override
  public NamespaceToken createNamespace(String prefix, String uri, Identifier id) {
    // An empty prefix and an empty URI are both turned into null, so "" and null give the same
    // token; for example createNamespace("", "") passes (null, null) on.
    if (prefix != null && prefix.length() == 0) prefix = null;
    if (uri != null && uri.length() == 0) uri = null;
    return Basic_NamespaceToken.create(prefix, uri, id);
  }

  @Override
  public NodeToken createNode(Token node, Identifier id) {
    // The kind is read once and drives the switch. The isNode check runs only when
    // XQRL.DEBUG_RUNTIME is set; without it, a kind with no case here still fails, in the default
    // branch.
    short k = node.getKind();
    if (XQRL.DEBUG_RUNTIME) {
      if (!Token.Kind.isNode(k)) throw new IllegalArgumentException();
    }
    // Each case reads the source token only through its getters and builds a new token of the same
    // kind, with the given id in place of the source's identifier.
    switch (k)
    {
      case Token.Kind.BEGIN_ATTRIBUTE: { // begin attribute
        BeginAttributeToken token = (BeginAttributeToken)node;
        // The attribute copy keeps the name, type profile and infoset type name; the name is
        // converted to a QNameToken first.
        return createBeginAttribute(token.getQName().asQNameToken(), token.getTypeProfile(), id, token.getInfoSetTypeName());
      }
      case Token.Kind.BEGIN_ELEMENT: { // begin element
        BeginElementToken token = (BeginElementToken)node;
        // The element copy keeps the auxiliary namespace bindings and the nilled flag as well as
        // the name and profile.
        return createBeginElement(token.getQName().asQNameToken(), token.getTypeProfile(), token.getAuxNamespaces(), token.getNilled(), id);
      }
      case Token.Kind.BEGIN_DOCUMENT: { // begin document
        BeginDocumentToken bd = (BeginDocumentToken)node;
        // Both the base URI and the document URI are carried over.
        return createBeginDocument(bd.getBaseURI(), bd.getDocumentURI(), id);
      }
      case Token.Kind.TEXT: { // text
        TextToken token = (TextToken)node;
        return createText(token.getContent(), id);
      }
      case Token.Kind.PI: { // processing instruction
        PIToken token = (PIToken)node;
        // The processing instruction keeps its target name, string content and base URI.
        return createPI(token.getQName().asQNameToken(), token.getStringContent(), token.getBaseURI(), id);
      }
      case Token.Kind.COMMENT: { // comment
        CommentToken token = (CommentToken)node;
        return createComment(token.getStringContent(), id);
      }
      case Token.Kind.NAMESPACE: { // namespace
        NamespaceToken token = (NamespaceToken)node;
        // Goes back through createNamespace, so an empty prefix or URI from the source is turned
        // into null again.
        return createNamespace(token.getPrefix(), token.getURI(), id);
      }
      case Token.Kind.FULL_NODE: { // full node
        FullNodeToken token = (FullNodeToken)node;
        // The source's tokens are drained from a new iterator into a new TokenBuffer, so the new
        // full node gets its own buffer rather than the source's. The iterator is opened before
        // addAll and closed after it.
        TokenBuffer pushRead;
        try
        {
          pushRead = new TokenBuffer();
          TokenIterator iter = token.getSource(false);
          iter.open();
          pushRead.addAll(iter);
          iter.close();
          return createFullNode(pushRead, token.getSize(), id);
        }
        catch (XQueryException qe)
        {
          // createNode declares no checked exceptions, so an XQueryException from reading the
          // source is wrapped in an unchecked IllegalStateException.
          throw new IllegalStateException(qe);
        }
      }
      default:
        // Any kind without a case lands here, with the kind's name as the exception message.
        throw new IllegalArgumentException(Token.Kind.toString(k));
    }
  }

  @Override
  public NotationToken createNotation(QName qname, XQueryTypeProfile tp) {
    // QName reports a missing namespace or prefix as "" rather than null. Only non-empty values
    // become tokens, so an unprefixed notation with no namespace gets null for both, while the
    // local part always becomes a string token.
    String uri = qname.getNamespaceURI();
    String prefix = qname.getPrefix();
    URIToken uriToken = null;
    StringToken prefixToken = null;
    if (!("".equals(uri))) uriToken = createURI(uri);
    if (!("".equals(prefix))) prefixToken = createString(prefix);
    return Basic_NotationToken.create(createString(qname.getLocalPart()), uriToken, prefixToken, tp);
  }

  @Override
  public PIToken createPI(QNameToken target, StringToken value) {
    // The PI overloads pass null for whichever of base URI and identifier is absent.
    return createPI(target, value, null, null);
  }

  @Override
  public PIToken createPI(QNameToken target, StringToken value, URIToken baseURI) {
    return createPI(target, value, baseURI, null);
  }

  @Override
  public PIToken createPI(QNameToken target, StringToken value, Identifier id) {
    return createPI(target, value, null, id);
  }

  @Override
  public PIToken createPI(QNameToken target, StringToken value, URIToken baseURI, Identifier id) {
    return BEA_PIToken.create(target, value, baseURI, id);
  }

  @Override
  public QNameToken createQName(QName qname) {
    return createQName(qname, null);
  }

  @Override
  public QNameToken createQName(QName qname, XQueryTypeProfile rtp) {
    // A null QName gives a null token instead of an exception; the string overloads make no such
    // check.
    if (qname == null) return null;
    return createQName(qname.getLocalPart(), qname.getNamespaceURI(), qname.getPrefix(), rtp);
  }

  @Override
  public QNameToken createQName(String local) {
    return createQName(local, null, null, null);
  }

  @Override
  public QNameToken createQName(String local, String uri) {
    return createQName(local, uri, null, null);
  }

  @Override
  public QNameToken createQName(String local, String uri, String prefix) {
    return createQName(local, uri, prefix, null);
  }

  @Override
  public QNameToken createQName(String local, String uri, String prefix, XQueryTypeProfile tp) {
    // Empty strings become null, as in createNamespace; for example new QName("", "a") reaches
    // here as local "a", uri "" and prefix "", and Basic_QNameToken receives ("a", null, null).
    if (prefix != null && prefix.length() == 0) prefix = null;
    if (uri != null && uri.length() == 0) uri = null;
    return Basic_QNameToken.create(local, uri, prefix, tp);
  }

  @Override
  public Token createSimple(Object value) {
    // Null input gives null output rather than a token or an exception.
    if (value == null) return null;
    // JavaType.fromObject picks the case, and every cast below matches the type that case names.
    switch (JavaType.fromObject(value))
    {
      case DOUBLE:
        // Doubles and the other atomic cases use the overloads without a profile, so each token
        // gets a null profile.
        return createDouble(((Double)value).doubleValue());
      case FLOAT:
        // floatValue is widened to double when passed to createFloat, which loses nothing.
        return createFloat(((Float)value).floatValue());
      // Integer and Long go through longValue(); a BigInteger is passed on whole so it keeps its
      // full value.
      case INTEGER:
      case LONG:
        return createInteger(((Number)value).longValue());
      case BIGINTEGER:
        return createInteger((BigInteger)value);
      case BIGDECIMAL:
        return createDecimal(((BigDecimal)value));
      case STRING:
        return createString(((String)value));
      case CHARSEQUENCE:
        // A CharSequence that is not a String is converted with toString before the token is
        // built.
        return createString(((CharSequence)value));
      case BOOLEAN:
        return createBoolean(((Boolean)value).booleanValue());
      default:
        // Any Java type not listed above, including ones that JavaType recognises but this switch
        // omits, is rejected with the class name as the message.
        throw new IllegalArgumentException(value.getClass().getName());
    }
  }

  @Override
  public StringToken createString(char[] value) {
    // The whole array is copied into a new String.
    return createString(new String(value));
  }

  @Override
  public StringToken createString(char[] value, int offset, int len) {
    // String.valueOf copies len chars starting at offset; a range outside the array throws
    // IndexOutOfBoundsException.
    return createString(String.valueOf(value, offset, len));
  }

  @Override
  public StringToken createString(String value) {
    return createString(value, null);
  }

  @Override
  public StringToken createString(CharSequence seq) {
    // The sequence's current contents are copied by toString, so later changes to it do not reach
    // the token.
    return createString(seq.toString());
  }

  @Override
  public StringToken createString(String value, XQueryTypeProfile tp) {
    return Basic_StringToken.create(value, tp);
  }

  @Override
  public TextToken createText(String value) {
    // Text without an identifier uses the plain CharSequenceTextToken class.
    return new BEA_TextToken.CharSequenceTextToken(value);
  }

  @Override
  public TextToken createText(String value, Identifier id) {
    // A null id falls back to the class without an identifier, so the with-id class is only made
    // with a non-null id.
    if (id == null) return createText(value);
    return new BEA_TextToken.CharSequenceTextTokenWithId(value, id);
  }

  @Override
  public TextToken createText(UntypedAtomicToken value) {
    return new BEA_TextToken.UTATextToken(value);
  }

  @Override
  public TextToken createText(UntypedAtomicToken value, Identifier id) {
    // The same null-id fallback applies for untyped atomic content.
    if (id == null) return createText(value);
    return new BEA_TextToken.UTATextTokenWithId(value, id);
  }

  @Override
  public TextToken createText(Token token) {
    return createText(token, null);
  }

  @Override
  public TextToken createText(Token token, Identifier id) {
    // The token is cast to AtomicToken, so passing a non-atomic token throws ClassCastException.
    // Unlike the overloads above, the id is passed on even when null.
    return BEA_LazyTextToken.create((AtomicToken)token, id);
  }

  @Override
  public TimeToken createTime(Time value) {
    return createTime(value, null);
  }

  @Override
  public TimeToken createTime(Time value, XQueryTypeProfile tp) {
    return Basic_TimeToken.create(value, tp);
  }

  @Override
  public UntypedAtomicToken createUntypedAtomic(char[] chars) {
    // Uses the whole array; a null array throws NullPointerException when its length is read.
    return createUntypedAtomic(chars,0,chars.length);
  }

  @Override
  public UntypedAtomicToken createUntypedAtomic(char[] chars, int off, int len) {
    return Basic_UntypedAtomicToken.create(chars, off, len);
  }

  @Override
  public UntypedAtomicToken createUntypedAtomic(String value) {
    return Basic_UntypedAtomicToken.create(value);
  }

  @Override
  public UntypedAtomicToken createUntypedAtomic(CharSequence value) {
    return Basic_UntypedAtomicToken.create(value);
  }

  @Override
  public UntypedAtomicToken createUntypedAtomic(StringBuilder sb) {
    return Basic_UntypedAtomicToken.create(sb);
  }

  @Override
  public UntypedAtomicToken createUntypedAtomic(Object iface, int off, int len) {
    return Basic_UntypedAtomicToken.create(iface, off, len);
  }

  /**
   * Every URI overload ends in createURI(String, XQueryTypeProfile): char arrays are copied into a
   * new String, sequences go through toString, and the overloads without a profile pass null.
   */
  @Override
  public URIToken createURI(char[] value) {
    return createURI(value, null);
  }

  @Override
  public URIToken createURI(String value) {
    return createURI(value, null);
  }

  @Override
  public URIToken createURI(CharSequence seq) {
    return createURI(seq.toString(), null);
  }

  @Override
  public URIToken createURI(char[] value, XQueryTypeProfile tp) {
    return createURI(new String(value), tp);
  }

  @Override
  public URIToken createURI(String value, XQueryTypeProfile tp) {
    return Basic_URIToken.create(value, tp);
  }

  @Override
  public URIToken createURI(CharSequence seq, XQueryTypeProfile tp) {
    return createURI(seq.toString(), tp);
  }

  @Override
  public YearToken createYear(GYear value) {
    return createYear(value, null);
  }

  @Override
  public YearToken createYear(GYear value, XQueryTypeProfile tp) {
    return Basic_YearToken.create(value, tp);
  }

  @Override
  public YearMonthToken createYearMonth(GYearMonth value) {
    return createYearMonth(value, null);
  }

  @Override
  public YearMonthToken createYearMonth(GYearMonth value, XQueryTypeProfile tp) {
    return Basic_YearMonthToken.create(value, tp);
  }

  @Override
  public DurationToken createYearMonthDuration(YearMonthDuration value) {
    // Like the day-time case, this passes the YEARMONTHDURATION profile so the general duration
    // token keeps its subtype.
    return createYearMonthDuration(value, XQueryType.YEARMONTHDURATION.profile());
  }

  @Override
  public DurationToken createYearMonthDuration(YearMonthDuration value, XQueryTypeProfile tp) {
    return createDuration(new Duration(value), tp);
  }

  //// Update Primitives

  @Override
  public TargetUpdatePrimitiveToken delete(Identifier target) {
    // A delete needs only the target identifier and the DELETE kind.
    return new Basic_TargetUpdatePrimitiveToken(Token.Kind.DELETE, target);
  }

  @Override
  public NodeListUpdatePrimitiveToken insertAfter(Identifier target, TokenBuffer nodes) {
    // The insert variants and replaceNode all share nodeListPrimitive and differ only in the
    // Token.Kind constant that says where the nodes go relative to the target.
    return nodeListPrimitive(Token.Kind.INSERT_AFTER, target, nodes);
  }

  @Override
  public NodeListUpdatePrimitiveToken insertAttributes(Identifier target, TokenBuffer nodes) {
    return nodeListPrimitive(Token.Kind.INSERT_ATTRIBUTES, target, nodes);
  }

  @Override
  public NodeListUpdatePrimitiveToken insertBefore(Identifier target, TokenBuffer nodes) {
    return nodeListPrimitive(Token.Kind.INSERT_BEFORE, target, nodes);
  }

  @Override
  public NodeListUpdatePrimitiveToken insertInto(Identifier target, TokenBuffer nodes) {
    return nodeListPrimitive(Token.Kind.INSERT_INTO, target, nodes);
  }

  @Override
  public NodeListUpdatePrimitiveToken insertIntoAsFirst(Identifier target, TokenBuffer nodes) {
    return nodeListPrimitive(Token.Kind.INSERT_INTO_AS_FIRST, target, nodes);
  }

  @Override
  public NodeListUpdatePrimitiveToken insertIntoAsLast(Identifier target, TokenBuffer nodes) {
    return nodeListPrimitive(Token.Kind.INSERT_INTO_AS_LAST, target, nodes);
  }

  @Override
  public NodeListUpdatePrimitiveToken replaceNode(Identifier target, TokenBuffer nodes) {
    return nodeListPrimitive(Token.Kind.REPLACE_NODE, target, nodes);
  }

  @Override
  public PutToken put(NodeToken target, String uri) {
    // Unlike the other primitives, put takes a node token and a URI string instead of a target
    // identifier.
    return new Basic_PutToken(target, uri);
  }

  @Override
  public RenameToken rename(Identifier target, QNameToken name) {
    // Rename, replace-element-content and replace-value each pass the target and their one
    // argument straight to a constructor, with no checks here.
    return new Basic_RenameToken(target, name);
  }

  @Override
  public ReplaceElementContentToken replaceElementContent(Identifier target, String value) {
    return new Basic_ReplaceElementContentToken(target, value);
  }

  @Override
  public ReplaceValueToken replaceValue(Identifier target, String value) {
    return new Basic_ReplaceValueToken(target, value);
  }

  /**
   * The kind is stored in the token, so the same class stands for every insert position and for
   * replaceNode.
   */
  private static final NodeListUpdatePrimitiveToken nodeListPrimitive(short token, Identifier target, TokenBuffer buffer) {
    return new Basic_NodeListUpdatePrimitiveToken(token, target, buffer);
  }

  @Override
  public TokenFactory cloneFactory()
  {
    // The factory keeps no per-instance state, so the shared instance itself serves as the clone.
    return this;
  }


  /**
   * Static fields are set in textual order, so INSTANCE is already built when these constants call
   * it; moving them above INSTANCE would call a null reference during class setup.
   */
  public static final StringToken EMPTY_STRING = INSTANCE.createString("");
  public static final UntypedAtomicToken EMPTY_UNTYPED_ATOMIC = INSTANCE.createUntypedAtomic("");
}
