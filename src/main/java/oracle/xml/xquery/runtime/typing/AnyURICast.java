/*
 * Sets the inherited ShortcutCast fields to the anyURI token kind and schema type; the casting
 * itself is inherited from the superclass.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class AnyURICast extends ShortcutCast
{
  public AnyURICast( SimpleXMLValidator validator, TokenFactory tokenFactory )
  {
    super( validator, tokenFactory );
    m_tokenKind = Token.Kind.ANYURI;
    m_type = XMLSchemaType.ANYURI;
  }
}
