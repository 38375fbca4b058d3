package oracle.xml.xquery.runtime.tuple;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The value of one field of the tuple read from the first operand; the second operand gives the
 * index of the field, counted from 0. No tuple gives the empty sequence.
 */
public class GetFieldValue extends FirstOrderIterator
{
    private List<Token> m_field;
    private int m_next;

    public GetFieldValue(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    protected final void init()
    {
        if (XQRL.DEBUG_RUNTIME)
            assertArity(2, 2);
        // Cleared so the next evaluation reads a new tuple and index.
        m_field = null;
    }

    protected final void deinit()
    {
        m_field = null;
    }

    protected Token fetchNext()
        throws XQueryException
    {
        // The first call reads the tuple and the index. Later calls stream the tokens of that
        // field.
        if (m_field == null)
        {
            Token tuple = m_subIters[0].next();
            if (tuple == null)
                return null;
            // The index counts from 0. An index outside the fields makes List.get throw
            // IndexOutOfBoundsException.
            int index = CompilerTools.intValueExact((IntegerToken)m_subIters[1].next());
            m_field = Tuples.fields(tuple, m_subIters[0]).get(index);
            m_next = 0;
        }
        // null ends the sequence once every token of the field has been returned.
        return m_next < m_field.size() ? m_field.get(m_next++) : null;
    }
}
