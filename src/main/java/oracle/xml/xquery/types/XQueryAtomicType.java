package oracle.xml.xquery.types;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * Represents an <a href="http://www.w3.org/TR/xquery-semantics/&#35;atom-Types">atomic type</a> built into XQuery, i.e., one of the <i>built-in</i> types defined by the XML Schema Recommendation to derive from the base <a href="http://www.w3.org/TR/xmlschema11-2/#anyAtomicType"><code>xs:anyAtomicType</code></a>, whose local name is {@code "boolean"}, {@code "ENTITY"}, {@code "normalizedString"}, {@code "short"}, {@code "IDREF"}, <i>etc.</i>
 */
public abstract class XQueryAtomicType implements Serializable {
  private static final long serialVersionUID = -9003320953767473546L;

  /**
   * Gets the built-in atomic type with a given qualified name.
   *
   * @param n
   *   The qualified name of an atomic type; if <code>n</code> does not name a registered atomic type, e.g., {@code "MyAtomicType"}, {@code null} is returned.
   *
   * @return
   *   The built-in type with the qualified name <code>n</code> if one exists, {@code null} if not.
   */
  public static XQueryAtomicType instance(QNameToken n) {
    // Lookup is by QNameToken key, so it depends on that class's equals and hashCode; an unknown
    // name yields null.
    return m_nameToInstance.get(n);
  }

  /**
   * Determines if this built-in atomic type is a <a href="http://www.w3.org/TR/xquery-semantics/&#35;func-subtype-of">subtype</a> of another built-in atomic type, e.g., {@code xs:byte} is a subtype of {@code xs:short}.  The subtype relationship is <i>reflexive</i>, i.e., every type is a subtype of itself: <i>e.g.</i>, {@code xs:short} is a subtype of {@code xs:short}.
   *
   * @param t
   *   The other built-in type.
   *
   * @return
   *   {@code true} if and only if this built-in atomic type is a subtype of {@code t}.
   */
  public final boolean isSubtypeOf(XQueryAtomicType t) {
    // Subtyping is a single bit test on a mask built once in the static block; bit N stands for
    // the type whose ordinal is N.
    return (m_subTypeOfMask & (1L << t.m_ordinal)) != 0L;
  }

  /**
   * Returns the qualified name of this built-in atomic type.
   *
   * @return
   *   Said qualified name.
   */
  public final String toString() {
    return m_name.canonicalString();
  }

  //
  // Package methods.
  //

  /**
   * Gets the most specialized super-type for two math types.
   *
   * @param t1
   *   the first math type
   * @param t2
   *   the second math type
   *
   * @return
   *   the most specialized super-type.  If no super-type found, return null.
   */
  static XQueryAtomicType commonMathTypeOf(XQueryAtomicType t1, XQueryAtomicType t2)
  {
    //depth: t1 is more specialized than t2
    if (t1.m_depth < t2.m_depth) {
      XQueryAtomicType t3 = t1;
      t1 = t2;
      t2 = t3;
    }

    // The walk ends at the root, whose supertype is null, so null is returned when no type on t2's
    // chain accepts promotion from t1.
    while (t2 != null) {
      if (t1.isPromotableTo(t2, false))
        return t2;
      t2 = t2.m_superType;
    }

    return null;
  }

  /**
   * Gets the most specialized common super-type for two types.
   *
   * @param t1
   *   the first type.
   * @param t2
   *   the second type.
   *
   * @return
   *   the common super-type.
   */
  static XQueryAtomicType commonSuperTypeOf(XQueryAtomicType t1, XQueryAtomicType t2)
  {
    //depth: t1 is more specialized than t2
    if (t1.m_depth < t2.m_depth) {
      XQueryAtomicType t3 = t1;
      t1 = t2;
      t2 = t3;
    }

    while (t2 != null) {
      if (t1.isSubtypeOf(t2))
        return t2;
      t2 = t2.m_superType;
    }

    // Reached only if the chain ends without a match; since all types here share the anyAtomicType
    // root, this signals a broken hierarchy.
    throw new IllegalStateException("atomic types must have a common supertype");
  }

  /**
   * Gets the most specialized common super-type for two types
   * used in comparision operation.
   *
   * @param t1
   *   the first type.
   * @param t2
   *   the second type.
   *
   * @return
   *   the common super-type.  If no super-type found, return null.
   */
  static XQueryAtomicType comparisonTypeOf(XQueryAtomicType t1, XQueryAtomicType t2)
  {
    //depth: t1 is more specialized than t2
    if (t1.m_depth < t2.m_depth) {
      XQueryAtomicType t3 = t1;
      t1 = t2;
      t2 = t3;
    }

    // Same climb as commonSuperTypeOf, but it accepts the first ancestor that t1 can be cast to.
    while (t2 != null) {
      if (t1.isCastableTo(t2))
        return t2;
      t2 = t2.m_superType;
    }

    return null;
  }

  /**
   * Determines if this built-in atomic type is
   * <a href="http://www.w3.org/TR/xpath20/#id-cast">castable</a>
   * to another built-in atomic type.
   *
   * @param t
   *   The other built-in type.
   *
   * @return
   *   {@code true} if and only if this built-in atomic type is castable to {@code t}.
   */
  boolean isCastableTo(XQueryAtomicType t) {
    // Any type casts to string or untypedAtomic targets; otherwise the two types must share an
    // ancestor below anyAtomicType, for example int and decimal meet at decimal.
    if (t.isSubtypeOf(STRING) || t.isSubtypeOf(UNTYPEDATOMIC) ||
        commonSuperTypeOf(this, t) != ANYATOMICTYPE) {
      return true;
    }
    return false;
  }

  /**
   * Determines if this built-in atomic type is promotable to another built-in atomic type, e.g., {@code xs:short} is promotable to {@code xs:int}.  Every type is promotable to itself, e.g., {@code xs:short} is promotable to {@code xs:short}.
   *
   * @param t
   *   The other built-in type.
   *
   * @param targetXsdString
   *   ignored by this implementation.
   *
   * @return
   *   {@code true} if and only if this built-in atomic type is promotable to {@code t}.
   */
  boolean isPromotableTo(XQueryAtomicType t, boolean targetXsdString) {
    // The base rule is plain subtyping; the flag is unused here, and subclasses may override the
    // method.
    return this.isSubtypeOf(t);
  }

  //
  // Internal methods.
  //

  final QNameToken name() {
    return m_name;
  }

  final XQueryAtomicType primitiveType() {
    return m_primitiveType;
  }

  final XQueryAtomicType superType() {
    return m_superType;
  }

  /**
   * Atomic types are written to the schema as just their QName token.
   */
  void toXMLSchema(XMLSchemaGenerator g, int options) {
    g.addToken(name());
  }

  //
  // Protected methods.
  //

  protected XQueryAtomicType(QNameToken n, XQueryAtomicType superType, int depth) {
    // The type registers itself in the name map during construction, so instances made before the
    // static block's mask loop are included in it.
    m_depth = depth;
    m_name = n;
    m_superType = superType;
    addThisInstance();
    // Every type starts as its own primitive type; the field is not final, so it can be changed
    // later.
    m_primitiveType = this;
    // Ordinals come from construction order and index the bits of m_subTypeOfMask, so at most 64
    // types are possible.
    m_ordinal = s_nextOrdinal++;
  }

  protected final XQueryAtomicType addThisInstance() {
    m_nameToInstance.put(m_name, this);
    return this;
  }

  /**
   * Deserialization swaps in the registered singleton, since the ordinal, mask and supertype are
   * transient and would be lost otherwise.
   */
  protected Object readResolve() throws ObjectStreamException {
    return instance(m_name);
  }

  //
  // Constants.
  //

  public static final XQueryAtomicType ANYATOMICTYPE;
  public static final XQueryAtomicType ANYURI;
  public static final XQueryAtomicType BASE64BINARY;
  public static final XQueryAtomicType BOOLEAN;
  public static final XQueryAtomicType BYTE;
  public static final XQueryAtomicType DATE;
  public static final XQueryAtomicType DATETIME;
  public static final XQueryAtomicType DAYTIMEDURATION;
  public static final XQueryAtomicType DECIMAL;
  public static final XQueryAtomicType DOUBLE;
  public static final XQueryAtomicType DURATION;
  public static final XQueryAtomicType ENTITY;
  public static final XQueryAtomicType FLOAT;
  public static final XQueryAtomicType GDAY;
  public static final XQueryAtomicType GMONTH;
  public static final XQueryAtomicType GMONTHDAY;
  public static final XQueryAtomicType GYEAR;
  public static final XQueryAtomicType GYEARMONTH;
  public static final XQueryAtomicType HEXBINARY;
  public static final XQueryAtomicType ID;
  public static final XQueryAtomicType IDREF;
  public static final XQueryAtomicType INT;
  public static final XQueryAtomicType INTEGER;
  public static final XQueryAtomicType LANGUAGE;
  public static final XQueryAtomicType LONG;
  public static final XQueryAtomicType NAME;
  public static final XQueryAtomicType NCNAME;
  public static final XQueryAtomicType NEGATIVEINTEGER;
  public static final XQueryAtomicType NMTOKEN;
  public static final XQueryAtomicType NONNEGATIVEINTEGER;
  public static final XQueryAtomicType NONPOSITIVEINTEGER;
  public static final XQueryAtomicType NORMALIZEDSTRING;
  public static final XQueryAtomicType NOTATION;
  public static final XQueryAtomicType POSITIVEINTEGER;
  public static final XQueryAtomicType QNAME;
  public static final XQueryAtomicType SHORT;
  public static final XQueryAtomicType STRING;
  public static final XQueryAtomicType TIME;
  public static final XQueryAtomicType TOKEN;
  public static final XQueryAtomicType TYPEDATOMIC;
  public static final XQueryAtomicType UNSIGNEDBYTE;
  public static final XQueryAtomicType UNSIGNEDINT;
  public static final XQueryAtomicType UNSIGNEDLONG;
  public static final XQueryAtomicType UNSIGNEDSHORT;
  public static final XQueryAtomicType UNTYPEDATOMIC;
  public static final XQueryAtomicType YEARMONTHDURATION;

  //
  // Private data members.
  //

  private static final Map<QNameToken, XQueryAtomicType> m_nameToInstance =
    new HashMap<QNameToken, XQueryAtomicType>();

  /**
   * Read and incremented without synchronization; it is safe only because all instances are
   * created during class initialization.
   */
  private static int s_nextOrdinal;

  //
  // Static initialization.
  //

  static {
    // Touching each INSTANCE triggers its constructor, which registers it and takes the next
    // ordinal; the mask loop below needs all of them in place first.
    ANYATOMICTYPE = BuiltInTypes.AnyAtomicType.INSTANCE;
    ANYURI = BuiltInTypes.AnyURIType.INSTANCE;
    BASE64BINARY = BuiltInTypes.Base64BinaryType.INSTANCE;
    BOOLEAN = BuiltInTypes.BooleanType.INSTANCE;
    BYTE = BuiltInTypes.ByteType.INSTANCE;
    DATE = BuiltInTypes.DateType.INSTANCE;
    DATETIME = BuiltInTypes.DateTimeType.INSTANCE;
    DAYTIMEDURATION = BuiltInTypes.DayTimeDurationType.INSTANCE;
    DECIMAL = BuiltInTypes.DecimalType.INSTANCE;
    DOUBLE = BuiltInTypes.DoubleType.INSTANCE;
    DURATION = BuiltInTypes.DurationType.INSTANCE;
    ENTITY = BuiltInTypes.EntityType.INSTANCE;
    FLOAT = BuiltInTypes.FloatType.INSTANCE;
    GDAY = BuiltInTypes.GDayType.INSTANCE;
    GMONTH = BuiltInTypes.GMonthType.INSTANCE;
    GMONTHDAY = BuiltInTypes.GMonthDayType.INSTANCE;
    GYEAR = BuiltInTypes.GYearType.INSTANCE;
    GYEARMONTH = BuiltInTypes.GYearMonthType.INSTANCE;
    HEXBINARY = BuiltInTypes.HexBinaryType.INSTANCE;
    ID = BuiltInTypes.IDType.INSTANCE;
    IDREF = BuiltInTypes.IDRefType.INSTANCE;
    INT = BuiltInTypes.IntType.INSTANCE;
    INTEGER = BuiltInTypes.IntegerType.INSTANCE;
    LANGUAGE = BuiltInTypes.LanguageType.INSTANCE;
    LONG = BuiltInTypes.LongType.INSTANCE;
    NAME = BuiltInTypes.NameType.INSTANCE;
    NCNAME = BuiltInTypes.NCNameType.INSTANCE;
    NEGATIVEINTEGER = BuiltInTypes.NegativeIntegerType.INSTANCE;
    NMTOKEN = BuiltInTypes.NMTokenType.INSTANCE;
    NONNEGATIVEINTEGER = BuiltInTypes.NonNegativeIntegerType.INSTANCE;
    NONPOSITIVEINTEGER = BuiltInTypes.NonPositiveIntegerType.INSTANCE;
    NORMALIZEDSTRING = BuiltInTypes.NormalizedStringType.INSTANCE;
    NOTATION = BuiltInTypes.NotationType.INSTANCE;
    POSITIVEINTEGER = BuiltInTypes.PositiveIntegerType.INSTANCE;
    QNAME = BuiltInTypes.QNameType.INSTANCE;
    SHORT = BuiltInTypes.ShortType.INSTANCE;
    STRING = BuiltInTypes.StringType.INSTANCE;
    TIME = BuiltInTypes.TimeType.INSTANCE;
    TOKEN = BuiltInTypes.TokenType.INSTANCE;
    TYPEDATOMIC = BuiltInTypes.TypedAtomicType.INSTANCE;
    UNSIGNEDBYTE = BuiltInTypes.UnsignedByteType.INSTANCE;
    UNSIGNEDINT = BuiltInTypes.UnsignedIntType.INSTANCE;
    UNSIGNEDLONG = BuiltInTypes.UnsignedLongType.INSTANCE;
    UNSIGNEDSHORT = BuiltInTypes.UnsignedShortType.INSTANCE;
    UNTYPEDATOMIC = BuiltInTypes.UntypedAtomicType.INSTANCE;
    YEARMONTHDURATION = BuiltInTypes.YearMonthDurationType.INSTANCE;

    // The mask is a long, so there must be fewer than 64 types for each ordinal to get a distinct
    // bit.
    assert m_nameToInstance.size() < 64;   // Must "fit" in a Java long.
    // Subtyping is taken from the Java class hierarchy: t is a subtype of u when t is an instance
    // of u's class. Every type is an instance of its own class, so every type is a subtype of
    // itself.
    for (XQueryAtomicType t : m_nameToInstance.values())
      for (XQueryAtomicType u : m_nameToInstance.values())
        if (u.getClass().isInstance(t))
          t.m_subTypeOfMask |= 1L << u.m_ordinal;
  }

  //
  // Instance data members.
  //

  protected final transient int m_depth;
  protected       transient XQueryAtomicType m_primitiveType;
  protected final transient XQueryAtomicType m_superType;

  private final transient int m_ordinal;
  private transient long m_subTypeOfMask;
  private final QNameToken m_name;
}
