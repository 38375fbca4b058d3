/*
 * Static factory that hides the concrete validators: both methods return XMLBeans-backed
 * implementations built from the given schema manager, and the private constructor blocks
 * instantiation.
 */
package oracle.xml.xquery.schema;

import oracle.xml.xquery.schema.xmlbeans.SimpleXMLValidatorForXMLBeans;
import oracle.xml.xquery.schema.xmlbeans.XMLValidatorForXMLBeans;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;

public final class XMLValidatorFactory
{
    public static XMLValidator createValidator(XQuerySchemaManager sm, TokenFactory tf, QNameToken typeName)
    {
        return new XMLValidatorForXMLBeans(sm, tf, typeName);
    }

    public static SimpleXMLValidator createSimpleValidator(XQuerySchemaManager sm)
    {
        return new SimpleXMLValidatorForXMLBeans(sm);
    }

    private XMLValidatorFactory()
    {
    }
}
