/*
 * Casts a simple atomic token to an xs:gYearMonth token. A gYearMonth token is returned unchanged.
 * Date and dateTime values are reduced to year, month and timezone, and the token factory wraps
 * the new value. Every other kind is serialized and parsed by the schema validator as gYearMonth
 * text, and the validator creates the result through the same factory.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.GYearMonth;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class YearMonthCast extends AbstractCast 
{
	public YearMonthCast(final SimpleXMLValidator validator, final TokenFactory target) {
		super(validator, target);
	}

	public final Token cast(final Token token) throws XQueryException 
	{
		if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token)) throw new IllegalArgumentException();
		switch ( token.getKind() )
		{
			case Token.Kind.GYEARMONTH :
				return token;
			
			case Token.Kind.DATE : 
			{ 
				final oracle.xml.xquery.datetime.Date date = ((DateToken)token).getDateValue();
				// Day of month is discarded; the timezone is copied so the result keeps the
				// source's offset or its lack of one.
				final GYearMonth yearMonth = new GYearMonth(date.getYear(), date.getMonth(), date.getTimezone());
				
				return m_tokenFactory.createYearMonth(yearMonth);
			}
				
			case Token.Kind.DATETIME :
			{
				final oracle.xml.xquery.datetime.DateTime dateTime = ((DateTimeToken)token).getDateTimeValue();
				// The date part is taken from the dateTime through getDateWithTimezone, so year,
				// month and timezone below are all read from one Date object.
				final oracle.xml.xquery.datetime.Date date = dateTime.getDateWithTimezone();
				
				final GYearMonth yearMonth = new GYearMonth(date.getYear(), date.getMonth(), date.getTimezone());
				
				return m_tokenFactory.createYearMonth(yearMonth);
			}
			
			default :
			{
				// Kinds without a direct conversion go through their lexical form, so any
				// rejection comes from the validator, not from this class.
				final String value = ((AtomicToken)token).serialize();
			 	return m_validator.validate(value, XMLSchemaType.GYEARMONTH, m_tokenFactory);
			}
		}
	}
}
