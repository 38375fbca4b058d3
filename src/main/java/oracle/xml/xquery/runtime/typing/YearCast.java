/*
 * Casts a simple atomic token to an xs:gYear token. A gYear token is returned as it is. Date and
 * dateTime values keep only their year and timezone, and the new value is wrapped by the token
 * factory. Any other kind is serialized and handed to the schema validator as gYear text, and the
 * validator builds the token through the same factory.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.GYear;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class YearCast  extends AbstractCast 
{
	public YearCast(final SimpleXMLValidator validator, final TokenFactory target) {
		super(validator, target);
	}

	public final Token cast(final Token token) throws XQueryException 
	{
		if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token)) throw new IllegalArgumentException();
		switch ( token.getKind() ){
			case Token.Kind.GYEAR :
				return token;
			
			case Token.Kind.DATE : 
			{
				// Month and day are dropped; the timezone is carried over unchanged, so a date
				// with no timezone gives a year with none.
				final oracle.xml.xquery.datetime.Date date = ((DateToken)token).getDateValue();
				return m_tokenFactory.createYear(new GYear(date.getYear(), date.getTimezone()));
			}
			
			case Token.Kind.DATETIME :
			{
				final DateTime dateTime = ((DateTimeToken)token).getDateTimeValue();
				return m_tokenFactory.createYear(new GYear(dateTime.getYear(), dateTime.getTimezone()));
			}
			
			default :
			{
				// Strings, untyped atomic values and all other kinds go through lexical
				// validation, so the validator alone decides whether the text is an acceptable
				// gYear.
				final String value = ((AtomicToken)token).serialize();
			 	return m_validator.validate(value, XMLSchemaType.GYEAR, m_tokenFactory);
			}
		}
	}
}
