/*
 * Holds an XQJ item kind, a base type code, an optional schema URI and a data model type, all
 * fixed at construction. hasBaseType decides which kinds may be asked for a base type, a type name
 * or a node name; the other kinds get XQJ-0800 from those accessors. Node name, PI target, type
 * name and nillability are read from the data model type, which OXQDUtils also uses to check items
 * against this type.
 */
package oracle.xml.xquery.xqjimpl;

import java.net.URI;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;

import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDUtils;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;

/**
 * An item type of the XQJ database connection: the XQJ item kind and base type code, kept with
 * the data model type that items are checked against.
 */
public class OXQDItemType implements XQItemType
{
    private final int itemKind;
    /**
     * An XQJ base type code; OXQDUtils.makeOXQItemType passes 0 for text, comment,
     * processing-instruction and generic node kinds.
     */
    private final int baseType;
    private final URI schemaURI;
    /**
     * Backs getNodeName, getPIName, getTypeName, isElementNillable, equals, hashCode and toString.
     */
    private final OXMLSequenceType oxmlType;

    public OXQDItemType(int itemKind, int baseType, URI schemaURI, OXMLSequenceType oxmlType)
    {
        this.itemKind = itemKind;
        this.baseType = baseType;
        this.schemaURI = schemaURI;
        this.oxmlType = oxmlType;
    }

    /** the data model type of this item type */
    public OXMLSequenceType getOXMLSequenceType()
    {
        return oxmlType;
    }

    // The kinds that carry a base type and a type name.
    private boolean hasBaseType()
    {
        switch (itemKind) {
        case XQITEMKIND_ATOMIC:
        case XQITEMKIND_ELEMENT:
        case XQITEMKIND_ATTRIBUTE:
        case XQITEMKIND_DOCUMENT_ELEMENT:
        case XQITEMKIND_SCHEMA_ELEMENT:
        case XQITEMKIND_SCHEMA_ATTRIBUTE:
        case XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
            return true;
        default:
            return false;
        }
    }

    private static XQException notApplicable(String method)
    {
        // The message text comes from the connection's message catalog with the method name filled
        // in, and XQJ-0800 is kept as the vendor code.
        return new XQException(OXQDConnection.getMesg().getMessage1("XQJ-0800", method), "XQJ-0800");
    }

    public int getBaseType() throws XQException
    {
        if (!hasBaseType())
            throw notApplicable("getBaseType");
        return baseType;
    }

    public int getItemKind()
    {
        return itemKind;
    }

    public XQItemType getItemType()
    {
        return this;
    }

    public QName getNodeName() throws XQException
    {
        // Atomic types carry a base type but no node name, so they are excluded on top of the
        // hasBaseType test.
        if (!hasBaseType() || itemKind == XQITEMKIND_ATOMIC)
            throw notApplicable("getNodeName");
        return oxmlType.getNodeName();
    }

    public String getPIName() throws XQException
    {
        if (itemKind != XQITEMKIND_PI)
            throw notApplicable("getPIName");
        // A processing-instruction type keeps its target as the data model type's node name; only
        // the local part is returned, and null means any target.
        QName target = oxmlType.getNodeName();
        return target == null ? null : target.getLocalPart();
    }

    public URI getSchemaURI()
    {
        return schemaURI;
    }

    /** the atomic type, or the type of an element or attribute (that of its base type if unnamed) */
    public QName getTypeName() throws XQException
    {
        if (!hasBaseType())
            throw notApplicable("getTypeName");
        QName name = oxmlType.getTypeName();
        // When the data model type has no name, the xs: name of the stored base code is used;
        // getTypeNameForBaseType throws XQJ-0734 for a code it does not know.
        if (name == null)
            name = OXQDUtils.getTypeNameForBaseType(baseType);
        return name;
    }

    public boolean isAnonymousType()
    {
        // Reports false for every kind, including kinds without a base type, rather than throwing.
        return false;
    }

    public boolean isElementNillable()
    {
        return oxmlType.isNillable();
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof OXQDItemType))
            return false;
        OXQDItemType t = (OXQDItemType) o;
        // Compares all four fields; the schema URI may be null on either side.
        return itemKind == t.itemKind && baseType == t.baseType && oxmlType.equals(t.oxmlType)
            && (schemaURI == null ? t.schemaURI == null : schemaURI.equals(t.schemaURI));
    }

    @Override
    public int hashCode()
    {
        // Leaves out the schema URI, which equals also compares, so equal types still get equal
        // hash codes.
        return itemKind * 31 + baseType + oxmlType.hashCode();
    }

    @Override
    public String toString()
    {
        return oxmlType.toString();
    }
}
