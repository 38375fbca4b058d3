package oracle.xml.xquery.runtime.tuple;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Joins two tuples into one: the fields of the tuple of the first operand followed by those of
 * the tuple of the third. The second and fourth operands give the field counts of the two,
 * which the tuples carry themselves, so they are not read. A missing tuple counts as one
 * without fields.
 */
public class ConcatTuples extends FunctionIterator
{
    public ConcatTuples(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    protected Token execute()
        throws XQueryException
    {
        if (XQRL.DEBUG_RUNTIME)
            assertArity(4, 4);
        List<List<Token>> fields = new ArrayList<List<Token>>();
        // Reads only operands 0 and 2, the tuples. The counts in 1 and 3 are not read.
        for (int arg = 0; arg < 4; arg += 2)
        {
            Token tuple = m_subIters[arg].next();
            if (tuple != null)
                fields.addAll(Tuples.fields(tuple, m_subIters[arg]));
        }
        return Tuples.create(m_tokenFactory, fields);
    }
}
