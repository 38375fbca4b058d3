/*
 * Casts an atomic token to xs:date. Dates pass through, and a dateTime is reduced through
 * getDateWithTimezone. Any other value is serialized and validated as an xs:date lexical form.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class DateCast extends AbstractCast
{
  public DateCast( SimpleXMLValidator validator, TokenFactory tokenFactory )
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
      case Token.Kind.DATE:     return token;

      case Token.Kind.DATETIME:
      {
        oracle.xml.xquery.datetime.DateTime value =
          ( (DateTimeToken)token ).getDateTimeValue();
        oracle.xml.xquery.datetime.Date date = value.getDateWithTimezone();
        return m_tokenFactory.createDate( date );
      }

      default:
      {
        // Serializing gives the lexical form, so strings and untypedAtomic values are parsed by
        // the validator, which builds the result token with the factory.
        String svalue = ( (AtomicToken)token ).serialize();
        return m_validator.validate( svalue, XMLSchemaType.DATE, m_tokenFactory );
      }
    }
  }
}
