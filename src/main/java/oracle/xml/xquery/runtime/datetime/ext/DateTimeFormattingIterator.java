/*
 * Shared base for the pattern-driven formatting and parsing functions. execute reads a pattern
 * string, then a value, then an optional locale sequence from the sub-iterators. It builds a
 * strict SimpleDateFormat that works in GMT and passes all three to the subclass's format method.
 * A ParseException from format becomes a BAD_FORMAT error naming the serialized value and the
 * pattern. hasZone lets subclasses tell whether a pattern can carry a zone.
 */
package oracle.xml.xquery.runtime.datetime.ext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class DateTimeFormattingIterator extends FunctionIterator
{
    protected DateTimeFormattingIterator(Context ctx, Context init, TokenIterator[] subIters)
    {
        super(ctx, init, subIters);
    }


    protected void init() throws XQueryException
    {
        super.init();
        if (XQRL.DEBUG_RUNTIME)
        {
            // The two-or-three argument check runs only when DEBUG_RUNTIME is set.
            assertArity(2, 3);
        }
    }


    protected final Token execute() throws XQueryException
    {
        StringToken pattern = (StringToken) m_subIters[0].next();
        // An empty pattern or value sequence gives a null (empty) result before any locale or
        // formatter is built.
        if (pattern == null)
        {
            return null;
        }

        Token value = m_subIters[1].next();
        if (value == null)
        {
            return null;
        }

        // The locale argument is optional, and without it the default locale is used.
        Locale lc = createLocale(m_subIters.length > 2 ? m_subIters[2] : null);

        String patternStr = pattern.getStringValue();
        DateFormat df = createFormatter(patternStr, lc);
        try
        {
            return format(value, df, patternStr);
        }
        catch (ParseException e)
        {
            throw XQueryDynamicException.BAD_FORMAT.create(m_sourceLoc, e,
                                                           new Object[] {((AtomicToken)value).serialize(), patternStr});
        }
    }


    protected abstract Token format(Token value, DateFormat df, String pattern) throws XQueryException, ParseException;


    /**
     * Whether the pattern has a zone letter, z or Z, outside its quoted text.
     */
    protected static boolean hasZone(String pattern)
    {
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c == '\'')
            {
                // Each apostrophe flips the quoted state, so letters between single quotes are
                // skipped. For example, "HH 'z' mm" returns false and "HH z" returns true.
                quoted = !quoted;
            }
            else if (!quoted && (c == 'z' || c == 'Z'))
            {
                return true;
            }
        }
        return false;
    }


    private Locale createLocale(TokenIterator iter) throws XQueryException
    {
        if ((iter == null) || (!iter.hasNext()))
        {
            return Locale.getDefault();
        }

        // Items are read in the order language, country, variant. For example, the sequence ("de",
        // "CH") gives new Locale("de", "CH").
        String lang = ((StringToken) iter.next()).getStringValue();
        if (!iter.hasNext())
        {
            return new Locale(lang);
        }

        String country = ((StringToken) iter.next()).getStringValue();
        if (!iter.hasNext())
        {
            return new Locale(lang, country);
        }

        String variant = ((StringToken) iter.next()).getStringValue();
        // A fourth item is an error that names that item and the function.
        if (iter.hasNext())
        {
            String additional = ((StringToken) iter.next()).getStringValue();
            throw XQueryDynamicException.FN_BAD_ARG.create
                (m_sourceLoc, new Object[] {additional, getOperator().getName().canonicalString()});
        }
        return new Locale(lang, country, variant);
    }


    private DateFormat createFormatter(String format, Locale lc) throws XQueryException
    {
        try
        {
            DateFormat result = new SimpleDateFormat(format, lc);
            result.setTimeZone(TimeZone.getTimeZone("GMT"));
            // With lenient parsing off, out-of-range fields such as month 13 raise ParseException
            // instead of rolling over into the next year.
            result.setLenient(false);
            return result;
        }
        catch (IllegalArgumentException e)
        {
            // An invalid pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException, which is reported here as a bad argument naming the
            // pattern and the function.
            throw XQueryDynamicException.FN_BAD_ARG.create(
                m_sourceLoc, e, new Object[] {format, getOperator().getName().canonicalString()});
        }
    }
}
