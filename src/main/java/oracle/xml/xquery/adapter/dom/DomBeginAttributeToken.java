/*
 * Wraps a DOM Attr as a begin-attribute token that always reports the untypedAtomic type profile.
 * Its value and infoset type name are read from the Attr through static helpers that work without
 * a token, and asFullNodeToken builds a DomFullNodeToken over the same Attr.
 */
package oracle.xml.xquery.adapter.dom;

import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

public class DomBeginAttributeToken extends DomNodeIdentifier implements BeginAttributeToken {
    /**
     * A TypeInfo must carry this namespace for its type name to count as an attribute's infoset
     * type in getAttributeInfoSetType.
     */
    private static final String REC_XML_NS = "http://www.w3.org/TR/REC-xml";
    
    Attr attr;
    
    DomBeginAttributeToken(Attr attr, DomDataSource dataSource)
    {
        super(dataSource);
        this.attr = attr;
    }

    protected NodeToken asFullNodeToken()
    {
        return new DomFullNodeToken(attr, dataSource);
    }

    public Node getFirstNode()
    {
        return attr;
    }

    /**
     * Returns null when getAttributeInfoSetType finds no REC-xml type name, otherwise a string
     * token with that name.
     */
    public StringToken getInfoSetTypeName() {
    	String ist = getAttributeInfoSetType(attr);
    	return (ist == null) ? null : TF.createString(ist);
    }
    
    public QNameToken getQName() {
        return getQName(attr);
    }

    public short getKind()
    {
        return Token.Kind.BEGIN_ATTRIBUTE;
    }

    public QNameToken getTypeQName() {
        return getTypeProfile().getTypeQName();
    }
    
    public XQueryTypeProfile getTypeProfile() {
        return XQueryType.UNTYPEDATOMIC.profile();
    }
    
    public String getAttributeValue() {
        return getAttributeValue(attr);
    }
    
    /**
     * An xml:id attribute (local name "id" in the XML namespace) has its value passed through
     * XMLBeansUtil.normalizeXmlIdValue, unless its infoset type is already "ID". Every other
     * attribute returns the raw DOM value.
     */
    public static final String getAttributeValue(Attr attr) {
        String value = attr.getValue();
        if("id".equals(attr.getLocalName()) && 
        		"http://www.w3.org/XML/1998/namespace".equals(attr.getNamespaceURI()) &&
        		!hasIdAttributeProperty(attr)) {
           return XMLBeansUtil.normalizeXmlIdValue(value);
        }
        return value;
    }

    private static boolean hasIdAttributeProperty(Attr attr) {
        return "ID".equals(getAttributeInfoSetType(attr));
	}

    /**
     * Returns the type name only when the Attr has schema type info whose namespace is REC_XML_NS
     * and whose name is non-null. Otherwise it returns null.
     */
    public static final String getAttributeInfoSetType(Attr attr) {
    	if (attr.getSchemaTypeInfo() != null) {
    		TypeInfo ti = attr.getSchemaTypeInfo();
    		if (REC_XML_NS.equals(ti.getTypeNamespace()) && ti.getTypeName() != null) {
    			return ti.getTypeName();
    		}
    	}
    	return null;
    }
}
