/*
 * Models one XML Schema type as a node in a graph that is wired up after construction: link(group,
 * attributes) attaches the content model and link(baseType) attaches the base type, and each may
 * run only once. isRecursive walks the base type and composition group with a shared set of
 * visited nodes and caches its answer on the node. toString walks the same edges, using the halt
 * set to print a cycle as a short stub instead of looping. The static constants name built-in
 * schema types as QNameTokens for comparison elsewhere.
 */
package oracle.xml.xquery.schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Namespace;

public class XMLSchemaType implements XMLSchemaRecursive
{
    public static final QNameToken ANYATOMICTYPE = Namespace.SCHEMA_NS.createQName("anyAtomicType");
    public static final QNameToken ANYTYPE = Namespace.SCHEMA_NS.createQName("anyType");
    public static final QNameToken ANYSIMPLETYPE = Namespace.SCHEMA_NS.createQName("anySimpleType");
    public static final QNameToken ANYURI = Namespace.SCHEMA_NS.createQName("anyURI");
    public static final QNameToken BASE64BINARY = Namespace.SCHEMA_NS.createQName("base64Binary");
    public static final QNameToken BOOLEAN = Namespace.SCHEMA_NS.createQName("boolean");
    public static final QNameToken BYTE = Namespace.SCHEMA_NS.createQName("byte");
    public static final QNameToken DATE = Namespace.SCHEMA_NS.createQName("date");
    public static final QNameToken DATETIME = Namespace.SCHEMA_NS.createQName("dateTime");
    public static final QNameToken DAYTIMEDURATION = Namespace.SCHEMA_NS.createQName("dayTimeDuration");
    public static final QNameToken DECIMAL = Namespace.SCHEMA_NS.createQName("decimal");
    public static final QNameToken DOUBLE = Namespace.SCHEMA_NS.createQName("double");
    public static final QNameToken DURATION = Namespace.SCHEMA_NS.createQName("duration");
    public static final QNameToken ENTITY = Namespace.SCHEMA_NS.createQName("ENTITY");
    public static final QNameToken ENTITIES = Namespace.SCHEMA_NS.createQName("ENTITIES");
    public static final QNameToken FLOAT = Namespace.SCHEMA_NS.createQName("float");
    public static final QNameToken GDAY = Namespace.SCHEMA_NS.createQName("gDay");
    public static final QNameToken GMONTH = Namespace.SCHEMA_NS.createQName("gMonth");
    public static final QNameToken GMONTHDAY = Namespace.SCHEMA_NS.createQName("gMonthDay");
    public static final QNameToken GYEAR = Namespace.SCHEMA_NS.createQName("gYear");
    public static final QNameToken GYEARMONTH = Namespace.SCHEMA_NS.createQName("gYearMonth");
    public static final QNameToken HEXBINARY = Namespace.SCHEMA_NS.createQName("hexBinary");
    public static final QNameToken ID = Namespace.SCHEMA_NS.createQName("ID");
    public static final QNameToken IDREF = Namespace.SCHEMA_NS.createQName("IDREF");
    public static final QNameToken IDREFS = Namespace.SCHEMA_NS.createQName("IDREFS");
    public static final QNameToken INT = Namespace.SCHEMA_NS.createQName("int");
    public static final QNameToken INTEGER = Namespace.SCHEMA_NS.createQName("integer");
    public static final QNameToken LANGUAGE = Namespace.SCHEMA_NS.createQName("language");
    public static final QNameToken LONG = Namespace.SCHEMA_NS.createQName("long");
    public static final QNameToken NAME = Namespace.SCHEMA_NS.createQName("Name");
    public static final QNameToken NCNAME = Namespace.SCHEMA_NS.createQName("NCName");
    public static final QNameToken NEGATIVEINTEGER = Namespace.SCHEMA_NS.createQName("negativeInteger");
    public static final QNameToken NMTOKEN = Namespace.SCHEMA_NS.createQName("NMTOKEN");
    public static final QNameToken NMTOKENS = Namespace.SCHEMA_NS.createQName("NMTOKENS");
    public static final QNameToken NONNEGATIVEINTEGER = Namespace.SCHEMA_NS.createQName("nonNegativeInteger");
    public static final QNameToken NONPOSITIVEINTEGER = Namespace.SCHEMA_NS.createQName("nonPositiveInteger");
    public static final QNameToken NORMALIZEDSTRING = Namespace.SCHEMA_NS.createQName("normalizedString");
    public static final QNameToken NOTATION = Namespace.SCHEMA_NS.createQName("NOTATION");
    /**
     * Unlike every other constant here, this name is created in the DT_ORA_INTERNAL namespace, not
     * the schema namespace.
     */
    public static final QNameToken NUMERIC = Namespace.DT_ORA_INTERNAL.createQName("numeric");
    public static final QNameToken POSITIVEINTEGER = Namespace.SCHEMA_NS.createQName("positiveInteger");
    public static final QNameToken QNAME = Namespace.SCHEMA_NS.createQName("QName");
    public static final QNameToken SHORT = Namespace.SCHEMA_NS.createQName("short");
    public static final QNameToken STRING = Namespace.SCHEMA_NS.createQName("string");
    public static final QNameToken TIME = Namespace.SCHEMA_NS.createQName("time");
    public static final QNameToken TOKEN = Namespace.SCHEMA_NS.createQName("token");
    public static final QNameToken UNSIGNEDBYTE = Namespace.SCHEMA_NS.createQName("unsignedByte");
    public static final QNameToken UNSIGNEDINT = Namespace.SCHEMA_NS.createQName("unsignedInt");
    public static final QNameToken UNSIGNEDLONG = Namespace.SCHEMA_NS.createQName("unsignedLong");
    public static final QNameToken UNSIGNEDSHORT = Namespace.SCHEMA_NS.createQName("unsignedShort");
    public static final QNameToken UNTYPED = Namespace.SCHEMA_NS.createQName("untyped");
    public static final QNameToken UNTYPEDATOMIC = Namespace.SCHEMA_NS.createQName("untypedAtomic");
    public static final QNameToken YEARMONTHDURATION = Namespace.SCHEMA_NS.createQName("yearMonthDuration");


    /**
     * Codes stored in derivationMethod; because a char field starts at 0, a type reads as
     * EXTENSION until setDerivationMethod is called.
     */
    public static final char EXTENSION = 0;
    public static final char RESTRICTION = 1;


    private QName name;
    private QNameToken nameToken;

    private boolean global;
    private boolean mixed;
    private boolean complex;
    private char derivationMethod;

    private XMLSchemaType baseType;
    private XMLSchemaCompositionGroup compositionGroup;
    /**
     * Starts as an empty list so getAttributeDeclarations and toString can iterate even if link
     * passes null or is never called.
     */
    private List attributeDeclarations = new ArrayList();


    /**
     * Two separate once-only guards: linked covers the content model link and linkedType covers
     * the base type link, so the two can be done in either order.
     */
    private boolean linked = false;
    private boolean linkedType = false;

    /**
     * Three-state cache for isRecursive: null means not yet computed.
     */
    private Boolean isRecursive = null;

    XMLSchemaType(QName name, boolean global, boolean mixed, boolean complex)
    {
        this.name = name;
        // A type with a null name gets a null nameToken, so callers of getNameToken must allow for
        // that.
        this.nameToken = name == null ? null : BasicTokenFactory.INSTANCE.createQName(name);
        this.global = global;
        this.mixed = mixed;
        this.complex = complex;
    }

    public void setDerivationMethod(char value)
    {
        this.derivationMethod = value;
    }

    public void link(XMLSchemaCompositionGroup compositionGroup, List attributeDeclarations)
    {
        // A second content-model link throws rather than replacing the group and attributes
        // already set.
        if (linked)
            throw new IllegalStateException("Attempt to link content model to already linked type node: " + name);
        this.compositionGroup = compositionGroup;
        // A null list leaves the current list in place, which is the initial empty list on the
        // first call.
        if (attributeDeclarations != null)
            this.attributeDeclarations = attributeDeclarations;
        this.linked = true;
    }

    public void link(XMLSchemaType baseType)
    {
        // A second base-type link throws, even if the first call linked a null base type.
        if (linkedType)
            throw new IllegalStateException("Attempt to link type to already linked type node: " + name);
        this.baseType = baseType;
        this.linkedType = true;
    }

    public QName getName()
    {
        return name;
    }

    public QNameToken getNameToken()
    {
        return nameToken;
    }

    public boolean isGlobal()
    {
        return global;
    }

    boolean isMixed()
    {
        return mixed;
    }

    boolean isComplex()
    {
        return complex;
    }

    char getDerivationMethod()
    {
        return derivationMethod;
    }

    public XMLSchemaType getBaseType()
    {
        return baseType;
    }

    XMLSchemaCompositionGroup getCompositionGroup()
    {
        return compositionGroup;
    }

    List getAttributeDeclarations()
    {
        return attributeDeclarations;
    }

    public boolean isRecursive()
    {
        return isRecursive(new HashSet());
    }

    /**
     * Once an answer is cached it is returned on every later call, whatever set is passed in.
     */
    public boolean isRecursive(Set seen)
    {
        if (isRecursive != null)
            return isRecursive.booleanValue();

        // Non-complex types count as non-recursive without walking their base type or group.
        if (! complex)
        {
            isRecursive = Boolean.FALSE;
            return false;
        }

        // seen is never cleared during a walk, so any complex type reached a second time in the
        // same walk, by any route, is marked recursive.
        if (seen.contains(this))
        {
            isRecursive = Boolean.TRUE;
            return true;
        }

        seen.add(this);

        // recursively check for recursion
        boolean result =
            (baseType != null && baseType.isRecursive(seen)) ||
            (compositionGroup != null && compositionGroup.isRecursive(seen));

        isRecursive = result ? Boolean.TRUE : Boolean.FALSE;

        return result;
    }

    /**
     * halt holds the types on the current printing path; stop is only passed through to nested
     * calls.
     */
    public String toString(String lead, Set stop, Set halt)
    {
        if (halt.contains(this))
        {
            return lead + "TYPE[" + name + "...]";
        }
        else
        {
            halt.add(this);

            StringBuilder sb = new StringBuilder();
            // The first line has no lead prefix; the caller places it, and nested items are
            // printed with lead plus two spaces, so each level indents by two.
            sb.append("TYPE\n" +
                lead + " name: " + name + "\n" +
                lead + " global: " + global + "\n" +
                lead + " mixed: " + mixed + "\n" +
                lead + " complex: " + complex + "\n" +
                lead + " derivationMethod: " + (derivationMethod == 0 ? "extension" : "restriction"));
            // Derivation prints as "extension" only for 0; any other value prints as
            // "restriction".
            sb.append("\n" + lead + " base type: " + (baseType == null ? "null" : baseType.toString(lead + "  ", stop, halt)));
            sb.append("\n" + lead + " composition group: " + (compositionGroup == null ? "null" : compositionGroup.toString(lead + "  ", stop, halt)));
            for(Iterator it = attributeDeclarations.iterator(); it.hasNext(); )
            {
                XMLSchemaDeclaration attr = (XMLSchemaDeclaration) it.next();
                sb.append("\n" + lead + " attribute: " + (attr == null ? "null" : attr.toString(lead + "  ", stop, halt)));
            }

            // Removing this node after printing lets a type shared by sibling branches print in
            // full in each branch, while a true cycle still stops at the stub.
            halt.remove(this);

            return sb.toString();
        }
    }
}
