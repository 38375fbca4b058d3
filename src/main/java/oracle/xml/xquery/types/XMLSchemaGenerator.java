/*
 * Builds an XML Schema document as a flat stream of tokens in a TokenBuffer, appended strictly in
 * document order: a begin-element, then its attributes (each a begin-attribute, a value and an
 * end-attribute), then its children, then an end-element. Nothing tracks nesting, so every
 * begin-element emitted by addBeginElement, addSchemaElement or a true-returning addSequence must
 * be closed by the caller with addEndElement. Attributes must be added directly after their
 * begin-element, before any child. Fixed schema element and attribute tokens are built once at
 * class load with BasicTokenFactory and shared by all generators; end tokens and begin tokens
 * built from a QName use the factory passed to each instance. An attribute whose value is null, or
 * whose token list is null or empty, is left out entirely.
 */
package oracle.xml.xquery.types;

import java.util.List;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.Namespace;

final class XMLSchemaGenerator
{
  //
  // Constructor.
  //

  XMLSchemaGenerator(TokenFactory tokenFactory)
  {
    // Used for every end token and for begin tokens built from a caller's QName; the shared static
    // tokens do not go through it.
    m_tokenFactory = tokenFactory;
  }

  //
  // Package methods.
  //

  // Get the generated schema as a token list.
  TokenBuffer buffer()
  {
    // Returns the same buffer that later add calls keep appending to, so read it only after all
    // content and end-elements have been added.
    return m_buf;
  }

  // Add the schema token equivalent for an attribute to the token list.
  void addAttribute(BeginAttributeToken name, Token value)
  {
    // A null value emits nothing at all, not even the begin token, so callers can pass optional
    // values without checking them.
    if (value != null) {
      m_buf.add(name);
      m_buf.add(value);
      addEndAttribute();
    }
  }

  /**
   * The tokens are appended in list order as the attribute's content, for example a list of member
   * type names.
   */
  void addAttribute(BeginAttributeToken name, List schemaTokens)
  {
    if (schemaTokens != null && !schemaTokens.isEmpty()) {
      m_buf.add(name);
      m_buf.addAll(schemaTokens);
      addEndAttribute();
    }
  }

  void addAttribute(QNameToken name, XQueryTypeProfile type, Token value)
  {
    if (value != null) {
      // A new begin-attribute token is created on each call from the instance factory, using the
      // given name and type profile.
      m_buf.add(m_tokenFactory.createBeginAttribute(name, type));
      m_buf.add(value);
      addEndAttribute();
    }
  }

  /**
   * The name attribute is typed as a QName; a null value drops it.
   */
  void addNameAttribute(Token value)
  {
    addAttribute(NAME_ATTRIBUTE, value);
  }

  // Add the schema token equivalent for a begin-element to the token list.
  // Depending on the occurrence bits, also add a minOccurs and/or maxOccurs
  // attribute.
  void addBeginElement(BeginElementToken name, int bits)
  {
    m_buf.add(name);
    // Occurrence bits: BIT_EMPTY or BIT_STAR give minOccurs 0, and BIT_PLUS or BIT_STAR give
    // maxOccurs unbounded. For example, 0x04 (star) emits both, 0x02 (plus) emits only maxOccurs,
    // and 0 emits neither, so the schema defaults of 1 apply. Higher bits such as 0x10 fall
    // outside both masks and change nothing here. The element stays open.
    if ((bits & (BIT_EMPTY | BIT_STAR)) != 0)
      addAttribute(MINOCCURS_ATTRIBUTE, ZERO_INTEGER);
    if ((bits & (BIT_PLUS | BIT_STAR)) != 0)
      addAttribute(MAXOCCURS_ATTRIBUTE, UNBOUNDED_STRING);
  }

  void addBeginElement(QNameToken name, XQueryTypeProfile type, int bits)
  {
    // Builds the begin-element token from the instance factory, then applies the same occurrence
    // handling.
    addBeginElement(m_tokenFactory.createBeginElement(name, type), bits);
  }

  void addBooleanAttribute(BeginAttributeToken name)
  {
    // Emits the attribute with the shared boolean true token, for example for the mixed or
    // nillable attributes.
    addAttribute(name, TRUE_BOOLEAN);
  }

  // Add the schema token equivalent for an end-attribute to the token list.
  void addEndAttribute()
  {
    // A fresh end-attribute token is made per call; every add-attribute path ends with this.
    m_buf.add(m_tokenFactory.createEndAttribute());
  }

  // Add the schema token equivalent for an end-element to the token list.
  void addEndElement()
  {
    // Closes whichever element was opened most recently; unbalanced calls produce a malformed
    // token stream.
    m_buf.add(m_tokenFactory.createEndElement());
  }

  // Add the schema token equivalent for a <schema> begin-element to the token
  // list.
  void addSchemaElement()
  {
    // The schema root is left open for the caller's content. Its two attributes fix local elements
    // as qualified and local attributes as unqualified.
    addBeginElement(SCHEMA_ELEMENT, 0);
    addAttribute(ELEMENTFORMDEFAULT_ATTRIBUTE, QUALIFIED_NMTOKEN);
    addAttribute(ATTRIBUTEFORMDEFAULT_ATTRIBUTE, UNQUALIFIED_NMTOKEN);
  }

  /**
   * Add a &lt;{@code sequence}&gt; wrapper if necessary (we include
   * a &lt;{@code sequence}&gt; wrapper only if we have at least one
   * element or attribute child) and return {@code true} iff we added a wrapper.
   *
   * @param type
   *  The parent type for the &lt;{@code sequence}&gt; wrapper.
   *
   * @return
   *  {@code true} iff we added a &lt;{@code sequence}&gt; wrapper.
   */
  boolean addSequence(XQueryTypeNode type)
  {
    // True when the node itself, or the node returned by any of plusTypeNode, questionTypeNode or
    // starTypeNode, is an element-or-attribute node; any other node gets no wrapper and no
    // end-element is owed.
    boolean hasElements =
      type instanceof XQueryTypeElementOrAttributeNode ||
      type.plusTypeNode() instanceof XQueryTypeElementOrAttributeNode ||
      type.questionTypeNode() instanceof XQueryTypeElementOrAttributeNode ||
      type.starTypeNode() instanceof XQueryTypeElementOrAttributeNode;
    if (hasElements)
      addBeginElement(SEQUENCE_ELEMENT, 0);
    return hasElements;
  }

  void addToken(Token token)
  {
    // Appends a token as is, with no wrapping; XQueryAtomicType.toXMLSchema writes its name token
    // through this.
    m_buf.add(token);
  }

  void addTypeAttribute(QNameToken value)
  {
    // The type attribute is typed as a QName, and its value must be a QName token.
    addAttribute(TYPE_ATTRIBUTE, value);
  }

  TokenFactory tokenFactory()
  {
    // Exposes the instance factory so callers can build extra tokens the same way the generator
    // does.
    return m_tokenFactory;
  }

  //
  // Data members.
  //

  static final BeginElementToken ALL_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("all"), XQueryType.ANYTYPE.profile());

  /**
   * Like the other schema element constants, this lives in the schema namespace and is typed
   * anyType; it is built once at class initialization and shared.
   */
  static final BeginElementToken ATTRIBUTE_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
     (Namespace.SCHEMA_NS.createQName("attribute"), XQueryType.ANYTYPE.profile());

  /**
   * Private because only addSchemaElement uses it; the attribute names themselves have no
   * namespace.
   */
  private static final BeginAttributeToken ATTRIBUTEFORMDEFAULT_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("attributeFormDefault"), XQueryType.NMTOKEN.profile());

  static final BeginAttributeToken BASE_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("base"), XQueryType.QNAME.profile());

  /**
   * Occurrence flags for addBeginElement; they can be ORed together, and BIT_STAR alone implies
   * both bounds.
   */
  static final int BIT_EMPTY = 0x01;
  static final int BIT_PLUS = 0x02;
  static final int BIT_STAR = 0x04;

  /**
   * These sit above the occurrence bits (0x10, 0x20), so all of them can share one int without
   * affecting the occurrence masks.
   */
  static final int BIT_ATTRIBUTES_LAST = 0x10;
  static final int BIT_ATTRIBUTES_ONLY = 0x20;

  static final BeginElementToken CHOICE_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("choice"), XQueryType.ANYTYPE.profile());

  static final BeginElementToken COMPLEXCONTENT_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("complexContent"), XQueryType.ANYTYPE.profile());

  static final BeginElementToken COMPLEXTYPE_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("complexType"), XQueryType.ANYTYPE.profile());

  static final BeginElementToken ELEMENT_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("element"), XQueryType.ANYTYPE.profile());

  private static final BeginAttributeToken ELEMENTFORMDEFAULT_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("elementFormDefault"), XQueryType.NMTOKEN.profile());

  static final BeginElementToken EXTENSION_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("extension"), XQueryType.ANYTYPE.profile());

  static final BeginAttributeToken ITEMTYPE_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("itemType"), XQueryType.QNAME.profile());

  static final BeginElementToken LIST_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("list"), XQueryType.ANYTYPE.profile());

  static final BeginAttributeToken MAXOCCURS_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("maxOccurs"), XQueryType.NMTOKEN.profile());

  static final BeginAttributeToken MEMBERTYPES_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("memberTypes"), XQueryType.NMTOKENS.profile());

  static final BeginElementToken MINLENGTH_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("minLength"), XQueryType.NONNEGATIVEINTEGER.profile());

  static final BeginAttributeToken MINOCCURS_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("minOccurs"), XQueryType.NONNEGATIVEINTEGER.profile());

  static final BeginAttributeToken MIXED_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("mixed"), XQueryType.BOOLEAN.profile());

  static final BeginAttributeToken NAME_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("name"), XQueryType.QNAME.profile());

  static final BeginAttributeToken NILLABLE_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("nillable"), XQueryType.BOOLEAN.profile());

  static final BeginElementToken RESTRICTION_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("restriction"), XQueryType.ANYTYPE.profile());

  /**
   * Typed NMTOKEN to match the profile of the form-default attributes.
   */
  private static final Token QUALIFIED_NMTOKEN =
    BasicTokenFactory.INSTANCE.createString("qualified", XQueryType.NMTOKEN.profile());

  static final BeginElementToken SCHEMA_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("schema"), XQueryType.ANYTYPE.profile());

  static final BeginElementToken SEQUENCE_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("sequence"), XQueryType.ANYTYPE.profile());

  static final BeginElementToken SIMPLECONTENT_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("simpleContent"), XQueryType.ANYTYPE.profile());

  static final BeginElementToken SIMPLETYPE_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("simpleType"), XQueryType.ANYTYPE.profile());

  static final BeginAttributeToken TYPE_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("type"), XQueryType.QNAME.profile());

  private static final Token TRUE_BOOLEAN =
    BasicTokenFactory.INSTANCE.createBoolean(true);

  static final BeginElementToken UNION_ELEMENT =
    BasicTokenFactory.INSTANCE.createBeginElement
      (Namespace.SCHEMA_NS.createQName("union"), XQueryType.ANYTYPE.profile());

  private static final Token UNBOUNDED_STRING =
    BasicTokenFactory.INSTANCE.createString("unbounded");

  private static final Token UNQUALIFIED_NMTOKEN =
    BasicTokenFactory.INSTANCE.createString("unqualified", XQueryType.NMTOKEN.profile());

  static final BeginAttributeToken VALUE_ATTRIBUTE =
    BasicTokenFactory.INSTANCE.createBeginAttribute
      (BasicTokenFactory.INSTANCE.createQName("value"), XQueryType.NONNEGATIVEINTEGER.profile());

  /**
   * Typed nonNegativeInteger to match the profile of MINOCCURS_ATTRIBUTE, which it fills.
   */
  static final Token ZERO_INTEGER =
    BasicTokenFactory.INSTANCE.createInteger(0L, XQueryType.NONNEGATIVEINTEGER.profile());

  /**
   * Owned by this generator; it starts empty and only grows, since nothing here removes or clears
   * tokens.
   */
  private final TokenBuffer m_buf = new TokenBuffer();
  private final TokenFactory m_tokenFactory;
}
