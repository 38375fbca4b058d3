/*
 * Converts an atomic token to xs:base64Binary. Base64 values pass through, and hexBinary values
 * are re-encoded from their raw bytes. Any other atomic value is serialized and validated by the
 * validator as a base64Binary lexical form.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class Base64BinaryCast extends AbstractCast
{
  public Base64BinaryCast( SimpleXMLValidator validator,
                           TokenFactory tokenFactory )
  {
    super( validator, tokenFactory );
  }

  public final Token cast( Token token )
    throws XQueryException
  {
    if ( XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple( token ) )
      throw new IllegalArgumentException();

    switch ( token.getKind() )
    {
      case Token.Kind.BASE64BINARY:   return token;

      case Token.Kind.HEXBINARY:
      {
        byte[] raw = ( (HexBinaryToken)token ).getHexBinaryValue();
        // The raw bytes are handed straight to the factory, so no string round trip is needed for
        // hexBinary input.
        return m_tokenFactory.createBase64( raw );
      }

      default:
      {
        String svalue = ( (AtomicToken)token ).serialize();
        return m_validator.validate( svalue, XMLSchemaType.BASE64BINARY, m_tokenFactory );
      }
    }
  }
}
