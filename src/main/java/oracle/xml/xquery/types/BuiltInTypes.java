/*
 * Defines each built-in XQuery atomic type as a nested class with one shared INSTANCE, built
 * during class initialization. Two hierarchies are set up side by side: the parentType argument
 * gives the type-level parent (most primitives name AnyAtomicType.INSTANCE directly), while Java
 * inheritance decides which isCastableTo and isPromotableTo overrides apply and how the tinyCode
 * value grows. Most overrides add target types to the inherited answer by testing isSubtypeOf; the
 * untypedAtomic and string rules replace it instead. Subtypes of decimal, duration and string
 * record their primitive type through m_primitiveType, which relies on the superclass being
 * initialized before the subclass.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Namespace;

final class BuiltInTypes
{
  /**
   * Holder for the nested types only; the private constructor keeps it from being instantiated.
   */
  private BuiltInTypes()
  {}


/**
 * Root of the Java class chain. Each non-final constructor in the chain adds 1 to tinyCode before
 * passing it up, so the value that reaches XQueryAtomicType is the argument plus the number of
 * such constructors run.
 */
static class AnyAtomicType
    extends XQueryAtomicType
{
	private static final long serialVersionUID = 4035810488311183267L;

	protected AnyAtomicType(QNameToken n, XQueryAtomicType parentType, int tinyCode)
  {
    // For INSTANCE the argument -1 becomes 0 here.
    super(n, parentType, tinyCode+1);
  }


  /**
   * For the anyAtomicType singleton itself the answer is just the itself flag, with no call to the
   * inherited rule; every other object, including subclass instances, goes on to XQueryAtomicType.
   */
  boolean isPromotableTo(XQueryAtomicType toType, boolean itself)
  {
    return (this == INSTANCE) ? itself : super.isPromotableTo(toType, itself);
  }


  /**
   * A null parent makes this the top of the type-level hierarchy; every other INSTANCE in this
   * file has a parent chain that leads back here.
   */
  static final AnyAtomicType INSTANCE = new AnyAtomicType(XMLSchemaType.ANYATOMICTYPE, null, -1);
}


static
class TypedAtomicType
    extends AnyAtomicType
{
	private static final long serialVersionUID = 8437944644244364780L;

	protected TypedAtomicType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    // Example: INSTANCE passes 0, this adds 1 and AnyAtomicType adds another, so 2 reaches the
    // base class.
    super(name, parentType, tinyCode + 1);
  }


  /**
   * Must stay above INSTANCE: static initializers run in textual order, so moving it below would
   * pass a null name to the constructor.
   */
  private static final QNameToken m_name = Namespace.DT_ORA_INTERNAL.createQName("typedAtomic");
  static final TypedAtomicType INSTANCE = new TypedAtomicType(m_name, AnyAtomicType.INSTANCE, 0);
}


static
final class UntypedAtomicType
    extends AnyAtomicType
{
	private static final long serialVersionUID = -5030665335900361570L;

	/**
	 * Replaces the inherited rule instead of extending it: any target is accepted unless it is a
	 * subtype of QNAME or NOTATION.
	 */
	boolean isCastableTo(XQueryAtomicType type) {
	  return !type.isSubtypeOf(QNAME) && !type.isSubtypeOf(NOTATION);
	}

  private UntypedAtomicType(QNameToken name)
  {
    // Calls AnyAtomicType directly, so tinyCode 0 becomes 1.
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final UntypedAtomicType INSTANCE = new UntypedAtomicType(XMLSchemaType.UNTYPEDATOMIC);
}



static
final class AnyURIType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 4006849279174415657L;

	/**
	 * Extends the inherited promotion rule so that any subtype of STRING also counts as a target.
	 */
	boolean isPromotableTo(XQueryAtomicType toType, boolean acceptItself)
  {
    return (super.isPromotableTo(toType, acceptItself) || toType.isSubtypeOf(STRING));
  }


  private AnyURIType(QNameToken name)
  {
    // The type-level parent is anyAtomicType, not the typedAtomic singleton, even though the Java
    // superclass is TypedAtomicType; tinyCode goes 0 to 1 to 2. The other primitives below follow
    // the same pattern.
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final AnyURIType INSTANCE = new AnyURIType(XMLSchemaType.ANYURI);
}


static
final class Base64BinaryType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 8121312488345079799L;

	/**
	 * Adds BOOLEAN and HEXBINARY subtypes to whatever the inherited rule allows.
	 */
	boolean isCastableTo(XQueryAtomicType type) {
	  return super.isCastableTo(type) || type.isSubtypeOf(BOOLEAN) || type.isSubtypeOf(HEXBINARY);
	}

  private Base64BinaryType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final Base64BinaryType INSTANCE = new Base64BinaryType(XMLSchemaType.BASE64BINARY);
}


static
final class BooleanType
    extends TypedAtomicType
{
	private static final long serialVersionUID = -3683600677099502415L;

	/**
	 * Adds numeric targets: subtypes of DECIMAL, DOUBLE or FLOAT.
	 */
	boolean isCastableTo(XQueryAtomicType type) {
	  return super.isCastableTo(type) || type.isSubtypeOf(DECIMAL) || type.isSubtypeOf(DOUBLE) || type.isSubtypeOf(FLOAT);
	}

  private BooleanType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final BooleanType INSTANCE = new BooleanType(XMLSchemaType.BOOLEAN);
}


static
class DecimalType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 3182566026310158969L;

	/**
	 * Inherited unchanged by IntegerType and every class below it, so each integer type is also
	 * castable to BOOLEAN, FLOAT and DOUBLE subtypes.
	 */
	boolean isCastableTo(XQueryAtomicType type) {
	  return super.isCastableTo(type) || type.isSubtypeOf(BOOLEAN) || type.isSubtypeOf(FLOAT) || type.isSubtypeOf(DOUBLE);
	}

  /**
   * Lets decimal, and through inheritance every integer type, promote to FLOAT and DOUBLE subtypes
   * in addition to the base rule.
   */
  boolean isPromotableTo(XQueryAtomicType toType, boolean acceptItself)
  {
    return (super.isPromotableTo(toType, acceptItself) || toType.isSubtypeOf(FLOAT) || toType.isSubtypeOf(DOUBLE));
  }


  /**
   * While DecimalType.INSTANCE itself is being built the field is still null, so m_primitiveType
   * stays as the base constructor left it. A subclass such as IntegerType is only initialized
   * after DecimalType, so by the time its constructor reaches this line INSTANCE is set and
   * becomes its primitive type.
   */
  protected DecimalType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);

    if (INSTANCE != null) {
      m_primitiveType = INSTANCE;
    }
  }


  /**
   * tinyCode 2 becomes 3, then 4, and finally 5 in XQueryAtomicType.
   */
  static final DecimalType INSTANCE = new DecimalType(XMLSchemaType.DECIMAL, AnyAtomicType.INSTANCE, 2);
}


static
final class DoubleType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 6372818140637193822L;

	/**
	 * Adds BOOLEAN, DECIMAL and FLOAT subtypes as cast targets.
	 */
	boolean isCastableTo(XQueryAtomicType type) {
	  return super.isCastableTo(type) || type.isSubtypeOf(BOOLEAN) || type.isSubtypeOf(DECIMAL) || type.isSubtypeOf(FLOAT);
	}

  private DoubleType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final DoubleType INSTANCE = new DoubleType(XMLSchemaType.DOUBLE);
}


static
class DurationType
    extends TypedAtomicType
{
	private static final long serialVersionUID = -7794243869156516846L;

	protected DurationType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);

    // Same pattern as DecimalType: skipped for the duration singleton, set to it for
    // DayTimeDurationType and YearMonthDurationType.
    if (INSTANCE != null) {
      m_primitiveType = INSTANCE;
    }
  }


  static final DurationType INSTANCE = new DurationType(XMLSchemaType.DURATION, AnyAtomicType.INSTANCE, 0);
}


static
final class FloatType
    extends TypedAtomicType
{
	private static final long serialVersionUID = -5318256135258077669L;

	/**
	 * Same extra targets as DoubleType, with DOUBLE in place of FLOAT.
	 */
	boolean isCastableTo(XQueryAtomicType type) {
	  return super.isCastableTo(type) || type.isSubtypeOf(BOOLEAN) || type.isSubtypeOf(DECIMAL) || type.isSubtypeOf(DOUBLE);
	}

  /**
   * Float promotes only to DOUBLE subtypes beyond the base rule, unlike decimal, which also
   * reaches FLOAT.
   */
  boolean isPromotableTo(XQueryAtomicType toType, boolean acceptItself)
  {
    return (super.isPromotableTo(toType, acceptItself) || toType.isSubtypeOf(DOUBLE));
  }


  private FloatType(QNameToken name)
  {
    // Starts at 1, so the value reaching XQueryAtomicType is 3, where double, passing 0, gets 2.
    super(name, AnyAtomicType.INSTANCE, 1);
  }


  static final FloatType INSTANCE = new FloatType(XMLSchemaType.FLOAT);
}


static
final class DateTimeType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 3511538677829325787L;

	/**
	 * A dateTime can be cast to date, time and each of the five g* types, on top of the base rule.
	 */
	boolean isCastableTo(XQueryAtomicType type) {
	  return super.isCastableTo(type) || type.isSubtypeOf(DATE) || type.isSubtypeOf(GDAY) || type.isSubtypeOf(GMONTH) || type.isSubtypeOf(GMONTHDAY) || type.isSubtypeOf(GYEAR) || type.isSubtypeOf(GYEARMONTH) || type.isSubtypeOf(TIME);
	}

  private DateTimeType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final DateTimeType INSTANCE = new DateTimeType(XMLSchemaType.DATETIME);
}


static
final class DateType
    extends TypedAtomicType
{
	private static final long serialVersionUID = -3661658821530526909L;

	/**
	 * Same targets as dateTime, except that TIME is left out and DATETIME is added.
	 */
	boolean isCastableTo(XQueryAtomicType type) {
	  return super.isCastableTo(type) || type.isSubtypeOf(DATETIME) || type.isSubtypeOf(GDAY) || type.isSubtypeOf(GMONTH) || type.isSubtypeOf(GMONTHDAY) || type.isSubtypeOf(GYEAR) || type.isSubtypeOf(GYEARMONTH);
	}

  private DateType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final DateType INSTANCE = new DateType(XMLSchemaType.DATE);
}


static
final class TimeType
    extends TypedAtomicType
{
  private static final long serialVersionUID = -6981162895099547698L;

  /**
   * Adds nothing; the result is exactly the inherited rule.
   */
  boolean isCastableTo(XQueryAtomicType type) {
	  return super.isCastableTo(type);
	}

  private TimeType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final TimeType INSTANCE = new TimeType(XMLSchemaType.TIME);
}


/**
 * This class and the four g* classes after it override neither rule, so casts and promotions
 * follow TypedAtomicType and its bases.
 */
static
final class GYearMonthType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 4729874935355900404L;

	private GYearMonthType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final GYearMonthType INSTANCE = new GYearMonthType(XMLSchemaType.GYEARMONTH);
}


static
final class GYearType
    extends TypedAtomicType
{
	private static final long serialVersionUID = -6427936926860370130L;

	private GYearType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final GYearType INSTANCE = new GYearType(XMLSchemaType.GYEAR);
}


static
final class GMonthDayType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 7473925446787373565L;

	private GMonthDayType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final GMonthDayType INSTANCE = new GMonthDayType(XMLSchemaType.GMONTHDAY);
}


static
final class GDayType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 4878498218917603978L;

	private GDayType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final GDayType INSTANCE = new GDayType(XMLSchemaType.GDAY);
}


static
final class GMonthType
    extends TypedAtomicType
{
	private static final long serialVersionUID = -4380074437957949220L;

	private GMonthType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final GMonthType INSTANCE = new GMonthType(XMLSchemaType.GMONTH);
}


static
class StringType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 5818102246936322393L;

	/**
	 * Replaces the inherited rule: every target except the NOTATION object itself is accepted. The
	 * test is by identity rather than isSubtypeOf, and the rule is inherited by the whole
	 * normalizedString and token family.
	 */
	@Override
  boolean isCastableTo(XQueryAtomicType type) {
    return type != NOTATION;
  }

  protected StringType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);

    // Same pattern as DecimalType, so normalizedString, token and every type below them record the
    // string singleton as their primitive.
    if (INSTANCE != null) {
      m_primitiveType = INSTANCE;
    }
  }


  /**
   * tinyCode 0 grows to 3 through StringType, TypedAtomicType and AnyAtomicType.
   */
  static final StringType INSTANCE = new StringType(XMLSchemaType.STRING, AnyAtomicType.INSTANCE, 0);
}


static
class NormalizedStringType
    extends StringType
{
	private static final long serialVersionUID = -3957332790875734408L;

	protected NormalizedStringType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    // Adds 1, so the normalizedString singleton reaches the base with 4.
    super(name, parentType, tinyCode + 1);
  }


  static final NormalizedStringType INSTANCE = new NormalizedStringType(XMLSchemaType.NORMALIZEDSTRING, StringType.INSTANCE, 0);
}


static
class TokenType
    extends NormalizedStringType
{
	private static final long serialVersionUID = 1662477143956331223L;

	@Override
    boolean isCastableTo(XQueryAtomicType type) {
        // Narrows the string rule by also refusing the ANYURI object; language, Name, NCName, ID,
        // IDREF, ENTITY and NMTOKEN inherit this.
        return (type != ANYURI) && super.isCastableTo(type);
    }

    protected TokenType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);
  }


  static final TokenType INSTANCE = new TokenType(XMLSchemaType.TOKEN, NormalizedStringType.INSTANCE, 0);
}


static
final class LanguageType
    extends TokenType
{
	private static final long serialVersionUID = 7149248008103788279L;

	private LanguageType(QNameToken name)
  {
    // Private constructors add nothing, so this gets the same 5 as the token singleton: 0 passes
    // through TokenType, NormalizedStringType, StringType, TypedAtomicType and AnyAtomicType.
    super(name, TokenType.INSTANCE, 0);
  }


  static final LanguageType INSTANCE = new LanguageType(XMLSchemaType.LANGUAGE);
}


static
class NameType
    extends TokenType
{
	private static final long serialVersionUID = 185952243928650983L;

	protected NameType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);
  }


  static final NameType INSTANCE = new NameType(XMLSchemaType.NAME, TokenType.INSTANCE, 0);
}


static
class NCNameType
    extends NameType
{
	private static final long serialVersionUID = -7449021959302453822L;

	protected NCNameType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    // The NCName singleton reaches the base with 7: one increment each from NCNameType up to
    // AnyAtomicType.
    super(name, parentType, tinyCode + 1);
  }


  static final NCNameType INSTANCE = new NCNameType(XMLSchemaType.NCNAME, NameType.INSTANCE, 0);
}


static
final class IDType
    extends NCNameType
{
	private static final long serialVersionUID = -1767714406257527977L;

	private IDType(QNameToken name)
  {
    // Private, so ID ends with the same tinyCode 7 as NCName; IDREF and ENTITY below do likewise.
    super(name, NCNameType.INSTANCE, 0);
  }


  static final IDType INSTANCE = new IDType(XMLSchemaType.ID);
}


static
final class IDRefType
    extends NCNameType
{
	private static final long serialVersionUID = 126971896325716387L;

	private IDRefType(QNameToken name)
  {
    super(name, NCNameType.INSTANCE, 0);
  }


  static final IDRefType INSTANCE = new IDRefType(XMLSchemaType.IDREF);
}


static
final class EntityType
    extends NCNameType
{
	private static final long serialVersionUID = -3453142510805510458L;

	private EntityType(QNameToken name)
  {
    super(name, NCNameType.INSTANCE, 0);
  }


  static final EntityType INSTANCE = new EntityType(XMLSchemaType.ENTITY);
}


static
final class NMTokenType
    extends TokenType
{
	private static final long serialVersionUID = 2870573519565848330L;

	private NMTokenType(QNameToken name)
  {
    super(name, TokenType.INSTANCE, 0);
  }


  static final NMTokenType INSTANCE = new NMTokenType(XMLSchemaType.NMTOKEN);
}


static
class IntegerType
    extends DecimalType
{
  private static final long serialVersionUID = -830110162033203130L;

  protected IntegerType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    // Through DecimalType's constructor this records the decimal singleton as primitive; the
    // integer singleton reaches the base with tinyCode 4.
    super(name, parentType, tinyCode + 1);
  }


  static final IntegerType INSTANCE = new IntegerType(XMLSchemaType.INTEGER, DecimalType.INSTANCE, 0);
}


static
class NonNegativeIntegerType
    extends IntegerType
{
	private static final long serialVersionUID = -5010768109331097528L;

	protected NonNegativeIntegerType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);
  }


  static final NonNegativeIntegerType INSTANCE = new NonNegativeIntegerType(XMLSchemaType.NONNEGATIVEINTEGER, IntegerType.INSTANCE, 0);
}


static
class LongType
    extends IntegerType
{
	private static final long serialVersionUID = -1122003270428803739L;

	protected LongType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    // Long, int, short and byte each add one more level: long gets 5, int 6, short 7, and byte
    // also 7 because its constructor is private.
    super(name, parentType, tinyCode + 1);
  }


  static final LongType INSTANCE = new LongType(XMLSchemaType.LONG, IntegerType.INSTANCE, 0);
}


static
class IntType
    extends LongType
{
	private static final long serialVersionUID = -5035716146126579816L;

	protected IntType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);
  }


  static final IntType INSTANCE = new IntType(XMLSchemaType.INT, LongType.INSTANCE, 0);
}


static
class ShortType
    extends IntType
{
	private static final long serialVersionUID = 610854284493705490L;

	protected ShortType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);
  }


  static final ShortType INSTANCE = new ShortType(XMLSchemaType.SHORT, IntType.INSTANCE, 0);
}


static
final class ByteType
    extends ShortType
{
	private static final long serialVersionUID = -6126607836113336619L;

	private ByteType(QNameToken name)
  {
    super(name, ShortType.INSTANCE, 0);
  }


  static final ByteType INSTANCE = new ByteType(XMLSchemaType.BYTE);
}


static
class NonPositiveIntegerType
    extends IntegerType
{
	private static final long serialVersionUID = -5231221379162415049L;

	protected NonPositiveIntegerType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);
  }


  static final NonPositiveIntegerType INSTANCE = new NonPositiveIntegerType(XMLSchemaType.NONPOSITIVEINTEGER, IntegerType.INSTANCE, 0);
}


static
final class PositiveIntegerType
    extends NonNegativeIntegerType
{
	private static final long serialVersionUID = 8012614183308721421L;

	private PositiveIntegerType(QNameToken name)
  {
    // Parent is the nonNegativeInteger singleton; tinyCode ends at 5, the same as that parent's.
    super(name, NonNegativeIntegerType.INSTANCE, 0);
  }


  static final PositiveIntegerType INSTANCE = new PositiveIntegerType(XMLSchemaType.POSITIVEINTEGER);
}


static
final class NegativeIntegerType
    extends NonPositiveIntegerType
{
	private static final long serialVersionUID = 7084352279351623940L;

	private NegativeIntegerType(QNameToken name)
  {
    // Same shape as PositiveIntegerType on the non-positive side; tinyCode 5.
    super(name, NonPositiveIntegerType.INSTANCE, 0);
  }


  static final NegativeIntegerType INSTANCE = new NegativeIntegerType(XMLSchemaType.NEGATIVEINTEGER);
}


static
class UnsignedLongType
    extends NonNegativeIntegerType
{
	private static final long serialVersionUID = -2844708165237979691L;

	protected UnsignedLongType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    // In the unsigned chain, unsignedLong reaches the base with 6, unsignedInt 7, unsignedShort 8
    // and unsignedByte also 8.
    super(name, parentType, tinyCode + 1);
  }


  static final UnsignedLongType INSTANCE = new UnsignedLongType(XMLSchemaType.UNSIGNEDLONG, NonNegativeIntegerType.INSTANCE, 0);
}


static
class UnsignedIntType
    extends UnsignedLongType
{
	private static final long serialVersionUID = -5619525446200357256L;

	protected UnsignedIntType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);
  }


  static final UnsignedIntType INSTANCE = new UnsignedIntType(XMLSchemaType.UNSIGNEDINT, UnsignedLongType.INSTANCE, 0);
}


static
class UnsignedShortType
    extends UnsignedIntType
{
	private static final long serialVersionUID = -4755908344229836535L;

	protected UnsignedShortType(QNameToken name, XQueryAtomicType parentType, int tinyCode)
  {
    super(name, parentType, tinyCode + 1);
  }


  static final UnsignedShortType INSTANCE = new UnsignedShortType(XMLSchemaType.UNSIGNEDSHORT, UnsignedIntType.INSTANCE, 0);
}


static
final class UnsignedByteType
    extends UnsignedShortType
{
	private static final long serialVersionUID = 8210646543557625425L;

	private UnsignedByteType(QNameToken name)
  {
    super(name, UnsignedShortType.INSTANCE, 0);
  }


  static final UnsignedByteType INSTANCE = new UnsignedByteType(XMLSchemaType.UNSIGNEDBYTE);
}


static
final class HexBinaryType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 2366660316271610704L;

	/**
	 * Mirror of Base64BinaryType: adds BOOLEAN and BASE64BINARY subtypes.
	 */
	boolean isCastableTo(XQueryAtomicType type) {
	  return super.isCastableTo(type) || type.isSubtypeOf(BOOLEAN) || type.isSubtypeOf(BASE64BINARY);
	}

  private HexBinaryType(QNameToken name)
  {
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final HexBinaryType INSTANCE = new HexBinaryType(XMLSchemaType.HEXBINARY);
}


static
final class QNameType
    extends TypedAtomicType
{
	private static final long serialVersionUID = 1879121553442095475L;

	private QNameType(QNameToken name)
  {
    // Overrides neither rule; UntypedAtomicType refuses any subtype of this type as a cast target.
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final QNameType INSTANCE = new QNameType(XMLSchemaType.QNAME);
}


static
final class NotationType
    extends TypedAtomicType
{
	private static final long serialVersionUID = -3649098664868175964L;

	private NotationType(QNameToken name)
  {
    // NOTATION is the one target StringType refuses, by identity; this class adds no rules of its
    // own.
    super(name, AnyAtomicType.INSTANCE, 0);
  }


  static final NotationType INSTANCE = new NotationType(XMLSchemaType.NOTATION);
}


static
final class DayTimeDurationType
    extends DurationType
{
	private static final long serialVersionUID = -7628983549497003420L;

	private DayTimeDurationType(QNameToken name)
  {
    // Records DurationType.INSTANCE as primitive through the DurationType constructor; tinyCode 0
    // reaches the base as 3.
    super(name, DurationType.INSTANCE, 0);
  }


  static final DayTimeDurationType INSTANCE = new DayTimeDurationType(XMLSchemaType.DAYTIMEDURATION);
}


static
final class YearMonthDurationType
    extends DurationType
{
	private static final long serialVersionUID = -3961321079043769242L;

	private YearMonthDurationType(QNameToken name)
  {
    // Same as DayTimeDurationType: the primitive is the duration singleton and tinyCode is 3.
    super(name, DurationType.INSTANCE, 0);
  }


  static final YearMonthDurationType INSTANCE = new YearMonthDurationType(XMLSchemaType.YEARMONTHDURATION);
}
}
