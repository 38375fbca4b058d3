/*
 * Casts a token to xs:gMonthDay. A gMonthDay token is returned unchanged. For date and dateTime
 * tokens, the month, day and timezone are copied into a new value, and the year and time of day
 * are dropped. Every other simple kind is serialized and checked by the validator as a gMonthDay
 * lexical form.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.GMonthDay;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class MonthDayCast extends AbstractCast {
    public MonthDayCast(SimpleXMLValidator validator, TokenFactory tokenFactory) {
        super(validator, tokenFactory);
    }

    public final Token cast(Token token) throws XQueryException {
        if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token))
            throw new IllegalArgumentException();

        switch (token.getKind()) {
        case Token.Kind.GMONTHDAY:
            return token;
        case Token.Kind.DATE: {
            Date d= ((DateToken) token).getDateValue();
            // The month, the day and the original timezone are kept; the year is discarded.
            GMonthDay md= new GMonthDay(d.getMonth(), d.getDay(), d.getTimezone());
            return m_tokenFactory.createMonthDay(md);
        }
        case Token.Kind.DATETIME: {
            DateTime dt= ((DateTimeToken) token).getDateTimeValue();
            GMonthDay md= new GMonthDay(dt.getMonth(), dt.getDay(), dt.getTimezone());
            return m_tokenFactory.createMonthDay(md);
        }
        default:
            // Any other kind succeeds only if its text is a valid gMonthDay lexical form.
            return m_validator.validate(((AtomicToken) token).serialize(), XMLSchemaType.GMONTHDAY, m_tokenFactory);
        }
    }

}
