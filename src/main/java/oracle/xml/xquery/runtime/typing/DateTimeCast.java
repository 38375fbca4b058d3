/*
 * Casts an atomic token to xs:dateTime. A date becomes a dateTime with zero time fields, and
 * dateTimes pass through. Any other value is serialized and validated as an xs:dateTime lexical
 * form.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public final class DateTimeCast extends AbstractCast
{
  public DateTimeCast( SimpleXMLValidator validator, TokenFactory tokenFactory )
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
      case Token.Kind.DATE:
      {
        Date date = ( (DateToken)token ).getDateValue();
        // The date's year, month and day are combined with zero hour, minute, second and fraction
        // and no timezone. adjustToTimezone is then called with the date's own timezone.
        DateTime value = new DateTime( date.getYear().intValue(),
                                       date.getMonth(), date.getDay(),
                                       0, 0, 0, 0, null ).
          adjustToTimezone( date.getTimezone() );
        return m_tokenFactory.createDateTime( value );
      }

      case Token.Kind.DATETIME: return token;

      default:
      {
        // Serializing gives the lexical form, so strings and untypedAtomic values are parsed by
        // the validator, which builds the result token with the factory.
        String svalue = ( (AtomicToken)token ).serialize();
        return m_validator.validate( svalue, XMLSchemaType.DATETIME, m_tokenFactory );
      }
    }
  }
}
