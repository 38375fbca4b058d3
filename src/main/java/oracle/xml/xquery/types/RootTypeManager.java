/*
 * Holds the single root type manager, which is preloaded at construction with the built-in XML
 * Schema type names, each mapped to its XQuery type. The public addNamedType, addElement and
 * addAttribute always throw UnsupportedOperationException through forbidModification. Types are
 * registered only by the private add, which writes to the inherited m_typeNameToType and stamps
 * the schema name on the type. preloadBuiltinTypes is the only caller of add, and it is called
 * only from the constructor, so the contents are fixed once INSTANCE exists.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * This class implements {@link XQueryTypeManager} that contains all the XML
 * Schema and XQuery types. It is the root context for types defined in the
 * static context.
 */
public final class RootTypeManager extends DefaultTypeManager
{
  /** The immutable root type manager singleton. */
  public static final RootTypeManager INSTANCE = new RootTypeManager();

  /**
   * Private, so INSTANCE is the only instance.
   */
  private RootTypeManager()
  {
    super(null, DefaultTypeCache.root(), true);
    // Runs after the superclass constructor has finished.
    preloadBuiltinTypes();
  }
  /**
   * This operation is not allowed
   *
   * @param type the type
   */
  public void addNamedType(XQueryType type)
  {
    // Always throws. Callers must register named types in some other XQueryTypeManager.
    forbidModification();
  }
  
  /**
   * Bypasses forbidModification and is used only while the constructor runs. setSchemaName changes
   * the shared XQueryType constant itself, not a copy local to this manager.
   */
  private void add(QNameToken qname, XQueryType type)
  {
    m_typeNameToType.put(qname, type);
    type.setSchemaName(qname);
  }

  /**
   * This operation is not allowed
   */
  public void addElement(QNameToken schemaName, XQueryType type)
  {
    forbidModification();
  }

  /**
   * This operation is not allowed
   */
  public void addAttribute(QNameToken schemaName, XQueryType type)
  {
    forbidModification();
  }

  private static void forbidModification()
  {
    // The same message is used for every forbidden mutator.
    throw new UnsupportedOperationException(
      "the root XQueryTypeManager is immutable");
  }

  /**
   * Each of the 52 names appears once, so no put overwrites another and no type gets its schema
   * name set twice.
   */
  private void preloadBuiltinTypes()
  {
    add(XMLSchemaType.ANYATOMICTYPE, XQueryType.ANYATOMICTYPE);
    add(XMLSchemaType.ANYSIMPLETYPE, XQueryType.ANYSIMPLETYPE);
    add(XMLSchemaType.ANYTYPE, XQueryType.ANYTYPE);
    add(XMLSchemaType.ANYURI, XQueryType.ANYURI);
    add(XMLSchemaType.BASE64BINARY, XQueryType.BASE64BINARY);
    add(XMLSchemaType.BOOLEAN, XQueryType.BOOLEAN);
    add(XMLSchemaType.BYTE, XQueryType.BYTE);
    add(XMLSchemaType.DATE, XQueryType.DATE);
    add(XMLSchemaType.DATETIME, XQueryType.DATETIME);
    add(XMLSchemaType.DAYTIMEDURATION, XQueryType.DAYTIMEDURATION);
    add(XMLSchemaType.DECIMAL, XQueryType.DECIMAL);
    add(XMLSchemaType.DOUBLE, XQueryType.DOUBLE);
    add(XMLSchemaType.DURATION, XQueryType.DURATION);
    add(XMLSchemaType.ENTITY, XQueryType.ENTITY);
    add(XMLSchemaType.ENTITIES, XQueryType.ENTITIES);
    add(XMLSchemaType.FLOAT, XQueryType.FLOAT);
    add(XMLSchemaType.GDAY, XQueryType.GDAY);
    add(XMLSchemaType.GMONTH, XQueryType.GMONTH);
    add(XMLSchemaType.GMONTHDAY, XQueryType.GMONTHDAY);
    add(XMLSchemaType.GYEAR, XQueryType.GYEAR);
    add(XMLSchemaType.GYEARMONTH, XQueryType.GYEARMONTH);
    add(XMLSchemaType.HEXBINARY, XQueryType.HEXBINARY);
    add(XMLSchemaType.ID, XQueryType.ID);
    add(XMLSchemaType.IDREF, XQueryType.IDREF);
    add(XMLSchemaType.IDREFS, XQueryType.IDREFS);
    add(XMLSchemaType.INT, XQueryType.INT);
    add(XMLSchemaType.INTEGER, XQueryType.INTEGER);
    add(XMLSchemaType.LANGUAGE, XQueryType.LANGUAGE);
    add(XMLSchemaType.LONG, XQueryType.LONG);
    add(XMLSchemaType.NAME, XQueryType.NAME);
    add(XMLSchemaType.NCNAME, XQueryType.NCNAME);
    add(XMLSchemaType.NEGATIVEINTEGER, XQueryType.NEGATIVEINTEGER);
    add(XMLSchemaType.NMTOKEN, XQueryType.NMTOKEN);
    add(XMLSchemaType.NMTOKENS, XQueryType.NMTOKENS);
    add(XMLSchemaType.NONNEGATIVEINTEGER, XQueryType.NONNEGATIVEINTEGER);
    add(XMLSchemaType.NONPOSITIVEINTEGER, XQueryType.NONPOSITIVEINTEGER);
    add(XMLSchemaType.NORMALIZEDSTRING, XQueryType.NORMALIZEDSTRING);
    add(XMLSchemaType.NOTATION, XQueryType.NOTATION);
    add(XMLSchemaType.NUMERIC, XQueryType.NUMERIC);
    add(XMLSchemaType.POSITIVEINTEGER, XQueryType.POSITIVEINTEGER);
    add(XMLSchemaType.QNAME, XQueryType.QNAME);
    add(XMLSchemaType.SHORT, XQueryType.SHORT);
    add(XMLSchemaType.STRING, XQueryType.STRING);
    add(XMLSchemaType.TIME, XQueryType.TIME);
    add(XMLSchemaType.TOKEN, XQueryType.TOKEN);
    add(XMLSchemaType.UNSIGNEDBYTE, XQueryType.UNSIGNEDBYTE);
    add(XMLSchemaType.UNSIGNEDINT, XQueryType.UNSIGNEDINT);
    add(XMLSchemaType.UNSIGNEDLONG, XQueryType.UNSIGNEDLONG);
    add(XMLSchemaType.UNSIGNEDSHORT, XQueryType.UNSIGNEDSHORT);
    add(XMLSchemaType.UNTYPED, XQueryType.UNTYPED);
    add(XMLSchemaType.UNTYPEDATOMIC, XQueryType.UNTYPEDATOMIC);
    add(XMLSchemaType.YEARMONTHDURATION, XQueryType.YEARMONTHDURATION);
  }
} // RootTypeManager
