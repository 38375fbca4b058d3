/*
 * Casts a token to xs:gMonth. A gMonth token is returned unchanged. For date and dateTime tokens,
 * the month and timezone are copied into a new value, and the year, day and time of day are
 * dropped. Every other simple kind is serialized and parsed as a gMonth lexical form by the
 * validator.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.GMonth;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class MonthCast extends AbstractCast {
    public MonthCast(SimpleXMLValidator validator, TokenFactory tokenFactory) {
        super(validator, tokenFactory);
    }

    public final Token cast(Token token) throws XQueryException {
        if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token))
            throw new IllegalArgumentException();

        switch (token.getKind()) {
        case Token.Kind.GMONTH:
            return token;
        case Token.Kind.DATE: {
            Date d= ((DateToken) token).getDateValue();
            // The timezone is carried over as is, so a date with a timezone yields a gMonth with
            // the same one.
            GMonth m= new GMonth(d.getMonth(), d.getTimezone());
            return m_tokenFactory.createMonth(m);
        }
        case Token.Kind.DATETIME: {
            DateTime dt= ((DateTimeToken) token).getDateTimeValue();
            GMonth m= new GMonth(dt.getMonth(), dt.getTimezone());
            return m_tokenFactory.createMonth(m);
        }
        default:
            // Strings and any other kinds succeed only if their text is a valid gMonth lexical
            // form.
            return m_validator.validate(((AtomicToken) token).serialize(), XMLSchemaType.GMONTH, m_tokenFactory);
        }
    }
}
