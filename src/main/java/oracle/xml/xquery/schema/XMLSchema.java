/*
 * Holds one XML Schema model: named types and anonymous types, plus element and attribute
 * declarations keyed by QName. A single shared builtin instance is filled in the static
 * initializer with the standard XML Schema types. Lookups on any other instance fall back to that
 * builtin instance when the local maps miss. Callers create types and declarations through the
 * factory methods and register them with putType and putDeclaration. translate then passes the
 * whole model to XMLSchemaToXQueryTypeTranslator, which builds a new XQuery type manager.
 */
package oracle.xml.xquery.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.xml.xquery.types.DefaultTypeManager;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeManager;

public final class XMLSchema
{
  protected static final Logger      logger           = Logger.getLogger(XMLSchema.class.getName());

  /**
   * Points at the same object that the static initializer registers in the builtin map, so
   * findType on the anyType QName returns this exact instance.
   */
  public static final XMLSchemaType  TYPE_ANYTYPE;
  public static final XMLSchemaType  TYPE_ANYSIMPLETYPE;

  /**
   * Must be declared before the static block because the block fills it. Textual order makes this
   * field initialize first, so the block sees a constructed instance with empty maps.
   */
  private static final XMLSchema     builtin          = new XMLSchema();

  /**
   * Only createAnonymousTypeName uses this; the prefix keeps generated local names apart from the
   * names a schema declares.
   */
  private static final String        ANONYMOUS_TYPE_NAME_PREFIX = "ORA_ANONYMOUS__";

  /**
   * Named types only; a second putType with an equal QName replaces the earlier entry.
   */
  private final Map<QName, XMLSchemaType> m_types          = new HashMap<>();
  private final Map<QName, XMLSchemaDeclaration> m_elementDeclarations = new HashMap<>(); // elements
  private final Map<QName, XMLSchemaDeclaration> m_attributeDeclarations = new HashMap<>(); // attributes
  /**
   * Types registered with a null QName; they appear in getTypes but never in findType.
   */
  private final List<XMLSchemaType>        m_anonymousTypes = new ArrayList<>();

  /**
   * Runs once, when the class is loaded. It creates every builtin type through builtin.createType
   * and registers it with putType. Among the builtins, only anyType is created with all three
   * flags true; every other builtin, anySimpleType included, is created as global with the two
   * other flags false.
   */
  static
  {
    // init builtin types
    TYPE_ANYTYPE = builtin.createType(XMLSchemaType.ANYTYPE.asQName(), true, true, true);
    TYPE_ANYSIMPLETYPE = builtin.createType(XMLSchemaType.ANYSIMPLETYPE.asQName(), true, false, false);
    // TYPE_ANYTYPE and TYPE_ANYSIMPLETYPE were only created above; these two calls make them
    // findable by QName like the rest.
    builtin.putType(XMLSchemaType.ANYTYPE.asQName(), TYPE_ANYTYPE);
    builtin.putType(XMLSchemaType.ANYSIMPLETYPE.asQName(), TYPE_ANYSIMPLETYPE);
    builtin.putType(XMLSchemaType.ANYURI.asQName(), builtin.createType(XMLSchemaType.ANYURI.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.BASE64BINARY.asQName(),
        builtin.createType(XMLSchemaType.BASE64BINARY.asQName(), true, false, false));
    builtin.putType(XMLSchemaType.BOOLEAN.asQName(), builtin.createType(XMLSchemaType.BOOLEAN
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.BYTE.asQName(), builtin.createType(XMLSchemaType.BYTE.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.DATE.asQName(), builtin.createType(XMLSchemaType.DATE.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.DATETIME.asQName(), builtin.createType(XMLSchemaType.DATETIME
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.DAYTIMEDURATION.asQName(), builtin.createType(XMLSchemaType.DAYTIMEDURATION
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.DECIMAL.asQName(), builtin.createType(XMLSchemaType.DECIMAL
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.DOUBLE.asQName(), builtin.createType(XMLSchemaType.DOUBLE
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.DURATION.asQName(), builtin.createType(XMLSchemaType.DURATION
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.ENTITY.asQName(), builtin.createType(XMLSchemaType.ENTITY.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.ENTITIES.asQName(), builtin.createType(
        XMLSchemaType.ENTITIES.asQName(), true, false, false));
    builtin.putType(XMLSchemaType.FLOAT.asQName(), builtin.createType(XMLSchemaType.FLOAT.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.GDAY.asQName(), builtin.createType(XMLSchemaType.GDAY.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.GMONTH.asQName(), builtin.createType(XMLSchemaType.GMONTH.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.GMONTHDAY.asQName(), builtin.createType(XMLSchemaType.GMONTHDAY
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.GYEAR.asQName(), builtin.createType(XMLSchemaType.GYEAR.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.GYEARMONTH.asQName(), builtin.createType(XMLSchemaType.GYEARMONTH
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.HEXBINARY.asQName(), builtin.createType(XMLSchemaType.HEXBINARY
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.ID.asQName(), builtin.createType(XMLSchemaType.ID.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.IDREF.asQName(), builtin.createType(XMLSchemaType.IDREF.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.IDREFS.asQName(), builtin.createType(XMLSchemaType.IDREFS.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.INT.asQName(), builtin.createType(XMLSchemaType.INT.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.INTEGER.asQName(), builtin.createType(XMLSchemaType.INTEGER
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.LANGUAGE.asQName(), builtin.createType(XMLSchemaType.LANGUAGE
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.LONG.asQName(), builtin.createType(XMLSchemaType.LONG.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.NAME.asQName(), builtin.createType(XMLSchemaType.NAME.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.NCNAME.asQName(), builtin.createType(XMLSchemaType.NCNAME.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.NEGATIVEINTEGER.asQName(), builtin.createType(
        XMLSchemaType.NEGATIVEINTEGER.asQName(), true, false, false));
    builtin.putType(XMLSchemaType.NMTOKEN.asQName(), builtin.createType(XMLSchemaType.NMTOKEN
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.NMTOKENS.asQName(), builtin.createType(XMLSchemaType.NMTOKENS
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.NONNEGATIVEINTEGER.asQName(), builtin.createType(
        XMLSchemaType.NONNEGATIVEINTEGER.asQName(), true, false, false));
    builtin.putType(XMLSchemaType.NONPOSITIVEINTEGER.asQName(), builtin.createType(
        XMLSchemaType.NONPOSITIVEINTEGER.asQName(), true, false, false));
    builtin.putType(XMLSchemaType.NORMALIZEDSTRING.asQName(), builtin.createType(
        XMLSchemaType.NORMALIZEDSTRING.asQName(), true, false, false));
    builtin.putType(XMLSchemaType.NOTATION.asQName(), builtin.createType(XMLSchemaType.NOTATION
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.POSITIVEINTEGER.asQName(), builtin.createType(
        XMLSchemaType.POSITIVEINTEGER.asQName(), true, false, false));
    builtin.putType(XMLSchemaType.QNAME.asQName(), builtin.createType(XMLSchemaType.QNAME.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.SHORT.asQName(), builtin.createType(XMLSchemaType.SHORT.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.STRING.asQName(), builtin.createType(XMLSchemaType.STRING
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.TIME.asQName(), builtin.createType(XMLSchemaType.TIME.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.TOKEN.asQName(), builtin.createType(XMLSchemaType.TOKEN.asQName(),
        true, false, false));
    builtin.putType(XMLSchemaType.UNSIGNEDBYTE.asQName(), builtin.createType(XMLSchemaType.UNSIGNEDBYTE
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.UNSIGNEDINT.asQName(), builtin.createType(XMLSchemaType.UNSIGNEDINT
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.UNSIGNEDLONG.asQName(), builtin.createType(XMLSchemaType.UNSIGNEDLONG
        .asQName(), true, false, false));
    builtin.putType(XMLSchemaType.UNSIGNEDSHORT.asQName(), builtin.createType(
        XMLSchemaType.UNSIGNEDSHORT.asQName(), true, false, false));
    builtin.putType(XMLSchemaType.YEARMONTHDURATION.asQName(), builtin.createType(
        XMLSchemaType.YEARMONTHDURATION.asQName(), true, false, false));
  }

  // -----------------------------------------------------------------
  // types
  // -----------------------------------------------------------------

  /**
   * Adds a type into map of types. If the qname is null, it is not added to map, but to list of
   * anonymous types. When such an anonymous type is added, it is the caller's responsibility to
   * name it so that it does not conflict with existing names
   * {@link XMLSchema#createAnonymousTypeName(String, char[])}
   */
  public void putType(final QName qname, final XMLSchemaType type)
  {
    // The QName given here decides the map; the type's own name is not consulted. A type created
    // with a name but put with null still goes to the anonymous list.
    if (qname != null)
    {
      m_types.put(qname, type);
    }
    else
    {
      // A list rather than a map, so the same type put twice appears twice in getTypes.
      m_anonymousTypes.add(type);
    }
  }

  /**
   * Fetches a type from the map of types by qname. It looks first in the desired XMLSchema. If it
   * is not found (and this schema is not builtin), it looks in builtin types. It returns null if
   * found nothing. Anonymous types cannot be found by this method.
   */
  public XMLSchemaType findType(final QName qname)
  {
    // HashMap accepts a null key, so a null qname just misses here and then misses in builtin too,
    // giving null.
    XMLSchemaType type = m_types.get(qname);

    // The recursion goes at most one level: inside builtin.findType, this equals builtin, so the
    // fallback is skipped. A local type with a builtin's QName shadows the builtin one.
    if (type == null && this != builtin)
      type = builtin.findType(qname);

    return type;
  }

  /**
   * Returns a list of all types added to schema, both named and anonymous
   */
  public List<XMLSchemaType> getTypes()
  {
    // A new list is built on each call, so changing it does not touch the schema. Named types come
    // first, in HashMap iteration order rather than insertion order, followed by anonymous types
    // in insertion order.
    List<XMLSchemaType> list = new ArrayList<>(m_types.size() + m_anonymousTypes.size());

    list.addAll(m_types.values());
    list.addAll(m_anonymousTypes);

    return list;
  }

  // -----------------------------------------------------------------
  // declarations (elements + attributes)
  // -----------------------------------------------------------------

  public void putDeclaration(final QName qname, final XMLSchemaDeclaration declaration)
  {
    // The map is chosen by the declaration's element flag, not by the kind of the QName. An
    // element and an attribute may share a QName without clashing, while a repeated QName of the
    // same kind replaces the earlier entry.
    if (declaration.isElement())
      m_elementDeclarations.put(qname, declaration);
    else
      m_attributeDeclarations.put(qname, declaration);
  }

  /**
   * For given qname and kind, it searches the desired XMLSchema model for the corresponding
   * declaration. If not found there, it searches the builtin model. If still not found, it returns
   * null.
   * 
   * @param kind Accepted values: XMLSchemaDeclaration.ELEMENT - searches for element declarations
   *          XMLSchemaDeclaration.ATTRIBUTE - searches for attribute declarations
   */
  public XMLSchemaDeclaration findDeclaration(final QName qname, char kind)
  {
    // Any kind other than ELEMENT searches the attribute map, so a bad kind value behaves like
    // ATTRIBUTE.
    XMLSchemaDeclaration declaration =
        (kind == XMLSchemaDeclaration.ELEMENT) ? m_elementDeclarations.get(qname) : m_attributeDeclarations
            .get(qname);

    // Same single-level fallback as findType. In the builtin instance the static initializer
    // registers only types, so this fallback finds a declaration only if one was put into builtin.
    if (declaration == null && this != builtin)
      declaration = builtin.findDeclaration(qname, kind);

    return declaration;
  }

  /**
   * Returns a List of all declarations, element and attribute ones.
   */
  public List<XMLSchemaDeclaration> getDeclarations()
  {
    // Element declarations come first, then attribute declarations, each in HashMap iteration
    // order.
    List<XMLSchemaDeclaration> list =
        new ArrayList<>(m_elementDeclarations.size() + m_attributeDeclarations.size());

    list.addAll(m_elementDeclarations.values());
    list.addAll(m_attributeDeclarations.values());

    return list;
  }

  // -----------------------------------------------------------------
  // debugging method
  // -----------------------------------------------------------------

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    int count = 1;
    for (final XMLSchemaType type : getTypes())
    {
      // Each type gets fresh visited and recursive sets, so cycle tracking restarts for every
      // entry and a type reachable from several entries prints once per entry.
      sb.append("Type ").append(count++).append(": ").append(
          type == null ? "null" : type.toString("", new HashSet(), new HashSet())).append("\n");
    }

    count = 1;
    for (final XMLSchemaDeclaration decl : getDeclarations())
    {
      sb.append("Declaration ").append(count++).append(": ").append(
          decl == null ? "null" : decl.toString("", new HashSet(), new HashSet()))
              .append("\n");
    }

    return sb.toString();
  }

  // -----------------------------------------------------------------
  // Factory
  // -----------------------------------------------------------------

  public XQueryType schemaTypeOf(XQueryType type)
  {
    // Changes the given instance in place and returns that same object; no copy is made.
    type.setAsSchemaType(true);
    return type;
  }

  public XMLSchemaDeclaration createDeclaration(QName qname, boolean global, boolean nillable,
      boolean element, char minOccurs, char maxOccurs)
  {
    return new XMLSchemaDeclaration(qname, global, nillable, element, minOccurs, maxOccurs);
  }

  public XMLSchemaType createType(QName qname, boolean global, boolean simple, boolean mixed)
  {
    // Both branches build the same kind of object. A null qname yields an anonymous type, which
    // the caller then registers through putType with a null key.
    if (qname != null)
      return new XMLSchemaType(qname, global, simple, mixed);
    else
      return new XMLSchemaType(null, global, simple, mixed);
  }

  // -----------------------------------------------------------------
  // DefaultTypeManager translation method
  // -----------------------------------------------------------------

  /**
   * Translates the types of this schema into a new DefaultTypeManager that has the same parent as
   * the given type manager.
   */
  public XQueryTypeManager translate(XQueryTypeManager typeManager)
  {
    // The new manager gets the given manager's parent, so it sits beside the given manager rather
    // than under it. The given manager is passed to the translator but is not returned or
    // replaced.
    XQueryTypeManager xqueryTM = new DefaultTypeManager(typeManager.getParent());

    XMLSchemaToXQueryTypeTranslator.translate(this, typeManager, xqueryTM);

    return xqueryTM;
  }
  
  /**
   * Builds a QName in the given namespace uri whose local name starts with
   * ANONYMOUS_TYPE_NAME_PREFIX and includes the characters of qnames. The caller chooses those
   * characters so the name does not collide, as the putType comment requires.
   */
  public static QName createAnonymousTypeName(String uri, char qnames[])
  {
    StringBuilder localName = new StringBuilder(ANONYMOUS_TYPE_NAME_PREFIX + qnames.length);
    localName.append(ANONYMOUS_TYPE_NAME_PREFIX);
    localName.append(qnames);
    return new QName(uri, localName.toString());
  }
}
