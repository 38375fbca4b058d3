/*
 * Turns a dateTime token, the kind named to the parent constructor, into a date token built from
 * its date part with the timezone kept.
 */
package oracle.xml.xquery.runtime.datetime.ext;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.runtime.datetime.ExtractionIterator;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Get Date with timezone from DateTime
 */
public class DateFromDateTime extends ExtractionIterator
{
    public DateFromDateTime(Context context, Context init, TokenIterator[] iters)
    {
        super(context, init, iters, Token.Kind.DATETIME);
    }


    protected Token extract(Token token) 
    {
        DateTime dt = ((DateTimeToken)token).getDateTimeValue();
        return m_tokenFactory.createDate(dt.getDateWithTimezone());
    }
}
