package oracle.xml.xquery.runtime.tuple;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Makes one tuple whose fields are the values of the operands, in order; an operand may give
 * any sequence, the empty one included.
 */
public class ConstructTuple extends FunctionIterator
{
    public ConstructTuple(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    protected Token execute()
        throws XQueryException
    {
        List<List<Token>> fields = new ArrayList<List<Token>>(m_subIters.length);
        for (TokenIterator arg : m_subIters)
        {
            // An empty operand gives a field with no tokens. Such a field makes the result a
            // buffer tuple.
            List<Token> field = new ArrayList<Token>(1);
            Token t;
            while ((t = arg.next()) != null)
                field.add(t.materialize());
            fields.add(field);
        }
        return Tuples.create(m_tokenFactory, fields);
    }
}
