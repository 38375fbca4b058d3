/*
 * Turns XMLBeans values (GDate, GDuration, QName and whitespace-separated list strings) into
 * XQuery atomic tokens, and checks lexical forms with the XMLBeans holder validators. Every date
 * and time mapper first normalizes a copy of the GDate through a builder and reads its fields from
 * that copy, but takes the timezone from the operand as passed. Every validator collapses
 * whitespace by the target type's rule and then validates with a shared context that throws on the
 * first problem; the throw is caught and reported as BAD_CAST_OR_CTOR_VAL. A static initializer
 * compiles a bundled XSD resource once, which gives the union type loader and the
 * yearMonthDuration type that duration mapping tests against.
 */
package oracle.xml.xquery.schema.xmlbeans;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.AbstractCollection;
import java.util.Iterator;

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
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.schema.XMLSchema;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.util.StringTools;

import org.apache.xmlbeans.GDate;
import org.apache.xmlbeans.GDateBuilder;
import org.apache.xmlbeans.GDuration;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlAnyURI;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlDecimal;
import org.apache.xmlbeans.XmlDouble;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlFloat;
import org.apache.xmlbeans.XmlID;
import org.apache.xmlbeans.XmlInteger;
import org.apache.xmlbeans.XmlNCName;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.common.InvalidLexicalValueException;
import org.apache.xmlbeans.impl.common.ValidationContext;
import org.apache.xmlbeans.impl.common.XmlWhitespace;
import org.apache.xmlbeans.impl.util.XsTypeConverter;
import org.apache.xmlbeans.impl.values.JavaDecimalHolderEx;
import org.apache.xmlbeans.impl.values.JavaDoubleHolderEx;
import org.apache.xmlbeans.impl.values.JavaFloatHolderEx;
import org.apache.xmlbeans.impl.values.JavaIntegerHolderEx;
import org.apache.xmlbeans.impl.values.JavaStringHolderEx;
import org.apache.xmlbeans.impl.values.JavaUriHolderEx;
import org.apache.xmlbeans.impl.values.XmlListImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

/**
 * Class loading runs the static initializer at the bottom, so a failure to compile the bundled XSD
 * turns into an IllegalStateException at first use of any member.
 */
public final class XMLBeansUtil {

  /**
   * Cannot instantiate XMLBeansUtil
   */
  private XMLBeansUtil() {
  }

  // gets a QName for a XmlBeans SchemaType object
  public static QName getTypeNameOf(SchemaType st, String prefix) { 
    // Named types return their own QName; only anonymous types (null name) build a synthetic one.
    QName name = st.getName();
    if (name == null) {
      // anonymous type
      char[] cs = st.toString().toCharArray();
      // Keeps letters, digits, '-' and '.' and turns every other char into '_', so "a b#c" becomes
      // "a_b_c" before it goes to the anonymous-name factory together with the prefix.
      for (int i=0; i < cs.length; ++i) {
        char c = cs[i];
        if (!Character.isLetterOrDigit(c) && c != '-' && c != '.') {
          cs[i] = '_';
        }
      }
      name = XMLSchema.createAnonymousTypeName(prefix, cs);
    }
    return name;
  }

  public static AtomicToken mapDay(GDate oper, XQueryTypeProfile type, 
                                   TokenFactory tkf) { 
    // The day comes from the normalized copy, while the timezone is read from the unnormalized
    // operand.
    GDay gDay = new GDay(normalizeGDate(oper).getDay(), getGDateTimezone(oper));
    // If the profile is exactly xs:gDay, the plain factory method is used; for derived types the
    // profile is passed so the token keeps that type annotation. The other mappers make the same
    // choice.
    return type.getTypeQName().equals(XMLSchemaType.GDAY) ? 
      tkf.createDay(gDay) : tkf.createDay(gDay, type);
  }

  public static AtomicToken mapDate(GDate oper, XQueryTypeProfile type, 
                                    TokenFactory tkf) { 
    GDate d = normalizeGDate(oper);
    Date date = new Date(BigInteger.valueOf(d.getYear()),
                         d.getMonth(), d.getDay(), 
                         getGDateTimezone(oper));
    return type.getTypeQName().equals(XMLSchemaType.DATE) ? 
      tkf.createDate(date) : tkf.createDate(date, type);
  }

  public static AtomicToken mapDateTime(GDate oper, XQueryTypeProfile type, 
                                        TokenFactory tkf) { 
    GDate d = normalizeGDate(oper);
    DayTimeDuration tzdtd = getGDateTimezone(oper);
    // The Date part gets a null timezone; the timezone goes only on the Time part, so the DateTime
    // carries it once.
    DateTime dateTime = new DateTime(new Date(BigInteger.valueOf(d.getYear()),
                                              d.getMonth(), d.getDay(), null),
                                     new Time(d.getHour(), 
                                              d.getMinute(),
                                              d.getSecond(),
                                              d.getFraction(),
                                              tzdtd));
    return type.getTypeQName().equals(XMLSchemaType.DATETIME) ? 
      tkf.createDateTime(dateTime) : tkf.createDateTime(dateTime, type);
  }

  public static AtomicToken mapDuration(GDuration oper, XQueryTypeProfile type, 
                                        SchemaType typeDef, TokenFactory tkf) { 
    // The sign applies to the whole duration, so every field is multiplied by it rather than each
    // field carrying its own.
    int sign = oper.getSign();
    BigDecimal fraction = oper.getFraction();
    // Years and months fold into a single month count, e.g. P2Y3M gives 2*12+3 = 27, and -27 when
    // the sign is negative. Long arithmetic, so no int field value can overflow it.
    YearMonthDuration ymd = new YearMonthDuration(BigInteger.valueOf(sign*
      (oper.getYear() * 12L + oper.getMonth())));
    // typeDef is the schema type as given, so types derived from the yearMonthDuration loaded in
    // the static block also take this branch, and their day and time fields are dropped.
    if (ST_YEAR_MONTH_DURATION.isAssignableFrom(typeDef)) {
      return ST_YEAR_MONTH_DURATION.equals(typeDef)? 
        tkf.createYearMonthDuration(ymd) : tkf.createYearMonthDuration(ymd, type);
    }
    // The day and time fields fold into seconds in long arithmetic, so no int field value can
    // overflow it; the sign is applied once to the total.
    BigInteger days = BigInteger.valueOf(sign*(oper.getDay()*24L*60*60 +
                                               oper.getHour()*60L*60 +
                                               oper.getMinute()*60L + oper.getSecond()));
    // The BigInteger holds whole seconds, e.g. P1DT2H30M gives 86400+7200+1800 = 91800; the
    // sub-second fraction is passed separately and negated to match the sign, so -PT1.5S becomes
    // -1 second and -0.5.
    Duration duration = new Duration(ymd, new DayTimeDuration(days, 
                                       sign < 0? fraction.negate(): fraction));
    // The name is compared through qNameEquals, so an empty namespace on either side matches the
    // null URI of the other; anonymous or derived typeDefs fall through to the profile-carrying
    // factory.
    return qNameEquals(typeDef.getName(), XMLSchemaType.DURATION.getTypeQName()) ? 
      tkf.createDuration(duration) : tkf.createDuration(duration, type);
  }

  public static AtomicToken mapMonth(GDate oper, XQueryTypeProfile type, 
                                     TokenFactory tkf) { 
    GMonth gMonth = new GMonth(normalizeGDate(oper).getMonth(), 
                               getGDateTimezone(oper));
    return type.getTypeQName().equals(XMLSchemaType.GMONTH) ? 
      tkf.createMonth(gMonth) : tkf.createMonth(gMonth, type);
  }

  public static AtomicToken mapMonthDay(GDate oper, XQueryTypeProfile type, 
                                        TokenFactory tkf) { 
    GDate gd = normalizeGDate(oper);
    GMonthDay gMonthDay = new GMonthDay(gd.getMonth(), gd.getDay(),
                                        getGDateTimezone(oper));
    return type.getTypeQName().equals(XMLSchemaType.GMONTHDAY) ? 
      tkf.createMonthDay(gMonthDay) : tkf.createMonthDay(gMonthDay, type);
  }

  public static AtomicToken[] mapMultipleTokens(String operand, 
                                                XQueryTypeProfile tp,
                                                TokenFactory tkf) {
    QNameToken type = tp.getTypeQName();
    // Only these three built-in list types are treated as lists; for them each item gets a plain
    // string token without the profile.
    boolean isList = type.equals(XMLSchemaType.ENTITIES) 
                     || type.equals(XMLSchemaType.IDREFS) 
                     || type.equals(XMLSchemaType.NMTOKENS);
    // The operand is split on whitespace into items, and one token is made per item, in order.
    String[] list = XmlListImpl.split_list(operand);
    AtomicToken[] tokens = new AtomicToken[list.length];
    for (int i = 0; i < list.length; i++) {
      String token = list[i];
      // For other types each item keeps the profile, so items of a user list type stay annotated
      // with it.
      tokens[i] = isList? tkf.createString(token) : tkf.createString(token, tp);
    }
    return tokens;
  }

  public static QNameToken mapQName(QName operand, XQueryTypeProfile type, 
                                    TokenFactory tkf) { 
    // Namespace URI and prefix are both copied from the QName, so the prefix survives into the
    // token.
    return tkf.createQName(operand.getLocalPart(), 
                           operand.getNamespaceURI(), operand.getPrefix(), type);
  }

  public static AtomicToken mapTime(GDate oper, XQueryTypeProfile type, 
                                    TokenFactory tkf) { 
    GDate d = normalizeGDate(oper);
    Time time = new Time(d.getHour(), d.getMinute(), 
                         d.getSecond(), d.getFraction(),
                         getGDateTimezone(oper));
    return type.getTypeQName().equals(XMLSchemaType.TIME) ? 
      tkf.createTime(time) : tkf.createTime(time, type);
  }

  public static AtomicToken mapYear(GDate oper, XQueryTypeProfile type, 
                                    TokenFactory tkf) { 
    GDate d = normalizeGDate(oper);
    GYear gYear = new GYear(BigInteger.valueOf(d.getYear()), getGDateTimezone(oper));
    return type.getTypeQName().equals(XMLSchemaType.GYEAR) ? 
      tkf.createYear(gYear) : tkf.createYear(gYear, type);
  }

  public static AtomicToken mapYearMonth(GDate oper, XQueryTypeProfile type, 
                                         TokenFactory tkf) { 
    GDate d = normalizeGDate(oper);
    GYearMonth gYearMonth = new GYearMonth(BigInteger.valueOf(d.getYear()),
                                           d.getMonth(), getGDateTimezone(oper));
    return type.getTypeQName().equals(XMLSchemaType.GYEARMONTH) ? 
      tkf.createYearMonth(gYearMonth) : tkf.createYearMonth(gYearMonth, type);
  }

  public static XQuerySourceLocation getSourceLocation(XmlError xmlerr) {
    // A null error gives a null location instead of a location with no source.
    if (xmlerr == null) return null;
    XQuerySourceLocation loc = new XQuerySourceLocation(xmlerr.getSourceName());
    // Line and column are copied as XMLBeans reports them, with no adjustment.
    loc.setLineColumn(xmlerr.getLine(), xmlerr.getColumn());
    return loc;
  }

  public static SchemaType getBuiltInType(SchemaType st) {
    // Walks up base types until one is built in; st must be non-null, and the loop depends on
    // every chain reaching a built-in type.
    while (!st.isBuiltinType()) {
      st = st.getBaseType();
    }
    return st;
  }

  public static SchemaTypeLoader getBuiltInTypeLoader() {
    return BUILTIN_TYPE_LOADER;
  }

  // validate lexical values
  public static String validateAnyURI(String s) throws XQueryException {
    SchemaType st = XmlAnyURI.type;
    try {
      // Whitespace is collapsed before validation, so " a  b " is checked as "a b", and the
      // collapsed form is what gets returned.
      String value = XmlWhitespace.collapse(s, st.getWhiteSpaceRule());
      JavaUriHolderEx.validateLexical(value, st, VALIDATION_CONTEXT);
      // This second check reports through InvalidLexicalValueException rather than the context, so
      // its error message carries only the type name.
      XsTypeConverter.lexAnyURI(value);
      return value;
    } catch (ValidationException e) {
      // The error reports the input as given, s, not the collapsed value.
      throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(s, 
        e.createErrorMessage(st.getName().toString()));
    } catch (InvalidLexicalValueException e) {
      throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(s, 
        st.getName().toString());
    }
  }

  // validate and collapse whitespaces
  public static BigDecimal validateDecimal(String s) throws XQueryException {
    SchemaType st = XmlDecimal.type;
    try {
      String value = XmlWhitespace.collapse(s, st.getWhiteSpaceRule());
      JavaDecimalHolderEx.validateLexical(value, st, VALIDATION_CONTEXT);
      // Built from the collapsed text, so " 1.50 " gives 1.50 with scale 2; the scale is kept as
      // written.
      return new BigDecimal(value);
    } catch (ValidationException e) {
      throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(s, 
        e.createErrorMessage(st.getName().toString()));
    }
  }

  // validate and collapse whitespaces
  public static double validateDouble(String s) throws XQueryException {
    SchemaType st = XmlDouble.type;
    try {
      String value = XmlWhitespace.collapse(s, st.getWhiteSpaceRule());
      // The validator itself returns the parsed double, so no separate parse follows.
      return JavaDoubleHolderEx.validateLexical(value, st, VALIDATION_CONTEXT);
    } catch (ValidationException e) {
      throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(s, 
        e.createErrorMessage(st.getName().toString()));
    }
  }

  public static float validateFloat(String s) throws XQueryException {
    SchemaType st = XmlFloat.type;
    try {
      String value = XmlWhitespace.collapse(s, st.getWhiteSpaceRule());
      // Same pattern as validateDouble, with the float holder doing the parse.
      return JavaFloatHolderEx.validateLexical(value, st, VALIDATION_CONTEXT);
    } catch (ValidationException e) {
      throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(s, 
        e.createErrorMessage(st.getName().toString()));
    }
  }

  // validate and collapse whitespaces
  public static BigDecimal validateInteger(String s) throws XQueryException {
    SchemaType st = XmlInteger.type;
    try {
      String value = XmlWhitespace.collapse(s, st.getWhiteSpaceRule());
      JavaIntegerHolderEx.validateLexical(value, st, VALIDATION_CONTEXT);
      // Integers are returned as BigDecimal with scale 0, e.g. "42" gives 42.
      return new BigDecimal(value);
    } catch (ValidationException e) {
      throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(s, 
        e.createErrorMessage(st.getName().toString()));
    }
  }

  // validate and collapse whitespaces
  public static String validateNCName(String s) throws XQueryException {
    SchemaType st = XmlNCName.type;
    try {
      String value = XmlWhitespace.collapse(s, st.getWhiteSpaceRule());
      // After the holder's lexical check, a further scan rejects any char that
      // StringTools.isWhitespace accepts.
      JavaStringHolderEx.validateLexical(value, st, VALIDATION_CONTEXT);
      int len = value.length();
      for (int i=0; i<len; ++i) {
        if (StringTools.isWhitespace(value.charAt(i)))
          throw new ValidationException(null);
      }
      return value;
    } catch (ValidationException e) {
      throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(s, 
        e.createErrorMessage(st.getName().toString()));
    }
  }

  // collapse consecutive whitespaces to one
  // ---------------------------------------
  public static String normalizeXmlIdValue(String value) {
    // IDs are collapsed by xs:ID's whitespace rule, which turns runs of whitespace into one space
    // and trims the ends.
    return whitespaceCollapse(value, XmlID.type);
  }

  public static String whitespaceCollapse(String value, SchemaType type) {
    return XmlWhitespace.collapse(value, type.getWhiteSpaceRule());
  }

  public static boolean qNameEquals(QName qName, QualifiedName qName2) {
    // Two nulls are equal; one null is unequal to any non-null.
    if(qName == null) return qName2 == null;
    if(qName2 == null) return qName == null;
    // Local names compare null-safely. For the namespace, an empty URI in the QName matches a null
    // URI in the QualifiedName; otherwise the strings must be equal, so a null URI against a
    // non-empty namespace is unequal.
    return Pair.nullEquals(qName.getLocalPart(), qName2.getName()) &&
      ("".equals(qName.getNamespaceURI()) && qName2.getURI() == null ||
      qName.getNamespaceURI().equals(qName2.getURI()));
  }

  // normalizes the date through a GDateBuilder
  private static GDate normalizeGDate(GDate date) {
    // The builder works on a copy, so the caller's GDate is left unchanged.
    GDateBuilder gb = new GDateBuilder(date);
    gb.normalize();
    return gb.toGDate();
  }

  private static DayTimeDuration getGDateTimezone(GDate d) {
    if (!d.hasTimeZone()) return null;
    // A sign of zero or more counts as positive, and hours and minutes both take the sign, e.g.
    // -05:30 gives (-5, -30).
    int sign = d.getTimeZoneSign() >= 0 ? 1 : -1;
    return new DayTimeDuration(d.getTimeZoneHour()*sign, 
                               d.getTimeZoneMinute()*sign);
  }

  // ---------------------------------------
  // Inner class
  // ---------------------------------------

  /**
   * Exception collection class that is going to be used as the 
   * collection for <code>errors</code> in
   * <code>validateLexical</code> method through the <code>ErrorListener</code>
   * that this collection is part of.
   * Anytime an error occurs via a call to <code>add</code> method, the
   * ValidationException will be thrown.
   */
  static class ExceptionCollection extends AbstractCollection {
    /**
     * Throwing from add means the first error an XMLBeans validator reports through this listener
     * stops the validation at once.
     */
    public boolean add(Object xobj) {
      throw new ValidationException((XmlError) xobj);
    }

    /**
     * Nothing is ever stored, so the collection reports size 0 and has no iterator.
     */
    public Iterator iterator() { return null; }
    public int size() { return 0; }
  }

  /**
   * This execption signifies a validation error when <code>validateLexical</code>
   * method is used in
   * conjunction with a <code>ExceptionCollection</code> as errorlistener for
   * errors. 
   */
  static class ValidationException extends RuntimeException {
    /**
     * Null when the failure did not come from an XmlError, as in the whitespace check in
     * validateNCName.
     */
    final XmlError m_xmlError;
    ValidationException(XmlError e) {
      m_xmlError= e;
    }
    /**
     * Appends the error to the given stamp, e.g. "type: error", or returns the stamp alone when
     * there is no error.
     */
    String createErrorMessage(String msgStmp) {
      String msg = msgStmp;
      if (m_xmlError != null) 
        msg += ": " + m_xmlError;
      return msg;
    }
  }


  // ---------------------------------------
  // Static Fields
  // ---------------------------------------

  static final ValidationContext VALIDATION_CONTEXT = new ValidationContext() {
    // Both callbacks throw instead of recording, so validateLexical stops at the first invalid
    // value. The exception is unchecked, so it passes through the XMLBeans code to the catch in
    // each validator.
    public void invalid(String msg) {
      throw new ValidationException(XmlError.forMessage(msg));
    }
    public void invalid(String template, Object[] parms) {
      throw new ValidationException(XmlError.forMessage(template, parms));
    }
  };

  // Strict compliancy options and a custom errorlistener 
  // that throws up the Exception in to our world.
  static final XmlOptions DEFAULT_VALIDATION_OPTIONS = new XmlOptions().
      setValidateStrict().setErrorListener(new ExceptionCollection());

  /**
   * Set once in the static block to the union of the XMLBeans built-ins and the types compiled
   * from the bundled XSD.
   */
  private static final SchemaTypeLoader BUILTIN_TYPE_LOADER;
  /**
   * The yearMonthDuration type from the compiled XSD, which mapDuration uses to decide between a
   * year-month result and a full duration.
   */
  private static final SchemaType ST_YEAR_MONTH_DURATION;
  static {
    try {
      SchemaTypeSystem xbtypes = XmlBeans.getBuiltinTypeSystem();
      // Loads the bundled schema resource; it is compiled against the XMLBeans built-in system so
      // it can refer to the built-in types.
      SchemaDocument schemaDoc = SchemaItemLoader.parseSchemaFromResource(
          null, "/oracle/xml/xquery/context/xqrl-types.xsd");
      SchemaTypeSystem sts = XmlBeans.compileXsd(
          new XmlObject[] { schemaDoc }, xbtypes, null);
      // The union lets one loader resolve both built-in XMLBeans types and the types defined in
      // the bundled XSD.
      BUILTIN_TYPE_LOADER = XmlBeans.typeLoaderUnion(
          new SchemaTypeSystem[] { xbtypes, sts });
      ST_YEAR_MONTH_DURATION = sts.findType(XQueryType.YEARMONTHDURATION.name().asQName());
      // Only checked when assertions are enabled; otherwise a missing type shows up later when
      // mapDuration first uses it.
      assert ST_YEAR_MONTH_DURATION != null;
    } catch (XmlException e1) {
      // Wrapped unchecked because a static initializer cannot throw XmlException, and the class
      // cannot work without these types.
      throw new IllegalStateException(e1);
    }
  }


}
