/*
 * Produces a slice of a tuple: from the tuple read from the first sub-iterator, it keeps the
 * fields starting at a zero-based offset (read from the second sub-iterator), for a count of
 * fields (read from the third). Array tuples are copied by index into a new array tuple. Buffer
 * tuples are re-streamed into a new buffered tuple. An inline stream that starts with BEGIN_TUPLE
 * is filtered token by token across fetchNext calls, with m_state, m_nesting and m_remaining
 * keeping the position between calls. Fields are delimited by FIELD_SEPARATOR tokens at nesting
 * depth zero, so nested tuples inside a field pass through whole.
 */
package oracle.xml.xquery.runtime.tuple;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.ArrayTupleToken;
import oracle.xml.xquery.tokens.BufferTupleToken;
import oracle.xml.xquery.tokens.ExtendedTokenFactory;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Subtuple extends FirstOrderIterator
{
    /**
     * States: ST_DONE yields no more tokens, ST_BEGIN reads the source tuple and dispatches on its
     * kind, and ST_CONTENT relays the fields of an inline tuple.
     */
    private static final byte ST_DONE    = 0;
    private static final byte ST_BEGIN   = 1;
    private static final byte ST_CONTENT = 2;


    private ExtendedTokenFactory m_extendedTokenFactory;

    private byte  m_state;
    /**
     * Offset and length start at -1, meaning not yet read. Each is read once from its sub-iterator
     * and kept, and init does not reset them.
     */
    private int   m_offset = -1;
    private int   m_length = -1;
    /**
     * Depth of nested BEGIN_TUPLE tokens inside the current field, and the number of fields still
     * to emit; both are used only in ST_CONTENT.
     */
    private int   m_nesting;
    private int   m_remaining;


    public Subtuple(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }


    public void setTokenFactory(TokenFactory tf)
    {
        // Tuple tokens are created through this factory, so it must be an ExtendedTokenFactory;
        // any other factory fails this cast.
        m_extendedTokenFactory = (ExtendedTokenFactory)tf;
    }


    public TokenIterator clone(CloningContext cc)
        throws CloneNotSupportedException
    {
        Subtuple clone = (Subtuple)super.clone(cc);
        // The copied reference would still point at the original's factory, so it is replaced with
        // its counterpart from the cloning context.
        clone.setTokenFactory(cc.getCloneFor(m_extendedTokenFactory));
        return clone;
    }


    protected final void init()
    {
        if (XQRL.DEBUG_RUNTIME)
            assertArity(3, 3);
        m_state = ST_BEGIN;
    }


    protected final void deinit()
    {
        m_state = ST_DONE;
    }


    public Token fetchNext()
        throws XQueryException
    {
        switch (m_state)
        {
        case ST_DONE:
            return null;

        case ST_BEGIN:
        {
            Token tt = m_subIters[0].next();
            // An empty source yields no slice and ends the iterator.
            if (tt == null)
            {
                m_state = ST_DONE;
                return null;
            }

            int offset = getOffset();
            int length = getLength();

            switch (tt.getKind())
            {
            case Token.Kind.ARRAY_TUPLE:
            {
                Token[] fields = new Token[length];
                ArrayTupleToken ttt = (ArrayTupleToken)tt;
                // Copies items offset through offset+length-1; for example, offset 1 and length 2
                // take items 1 and 2.
                for (int ix = 0; ix < length; ix++)
                    fields[ix] = ttt.getItem(offset + ix);
                m_state = ST_DONE;
                return m_extendedTokenFactory.createArrayTuple(fields);
            }

            case Token.Kind.BUFFER_TUPLE:
            {
                BufferTupleToken ttt = (BufferTupleToken)tt;
                TokenIterator ti = ttt.getStream();
                ti.open();
                TokenBuffer buffer = new TokenBuffer();
                // Keeps the stream's first token, the tuple's opening token, before the unwanted
                // fields are skipped.
                buffer.add(ti.next());
                skipFields(ti, offset);
                int nesting = 0;
                // Counts down once per top-level separator or closing END_TUPLE, and the token
                // that ends the last wanted field is not buffered. Example: BEGIN a SEP b SEP c
                // SEP d END with offset 1 and length 2 leaves BEGIN b SEP c in the buffer.
                while (length > 0)
                {
                    tt = ti.next();
                    switch (tt.getKind())
                    {
                        case Token.Kind.FIELD_SEPARATOR:
                            if (nesting == 0) length--;
                            break;
                        case Token.Kind.BEGIN_TUPLE:
                            nesting++;
                            break;
                        case Token.Kind.END_TUPLE:
                            if (nesting == 0) length--;
                            else nesting--;
                            break;
                    }
                    if (length > 0)
                        buffer.add(tt);
                }
                // The closing token is added separately because the loop drops the delimiter that
                // ended the last field.
                buffer.add(m_extendedTokenFactory.createEndTuple());
                ti.close();
                return m_extendedTokenFactory.createBufferTuple(buffer.iterator());
            }

            case Token.Kind.BEGIN_TUPLE:
                // Consumes the first offset fields of the source and then emits a fresh opening
                // token; the wanted fields follow in ST_CONTENT.
                skipFields(m_subIters[0], offset);
                m_nesting   = 0;
                m_remaining = length;
                m_state     = ST_CONTENT;
                return m_extendedTokenFactory.createBeginTuple();

            default:
                throw new IllegalArgumentException(tt.toString());
            }
        }

        case ST_CONTENT:
        {
            Token tt = m_subIters[0].next();
            switch (tt.getKind())
            {
            case Token.Kind.FIELD_SEPARATOR:
                if (m_nesting == 0)
                {
                    // A top-level separator ends one wanted field, and it is relayed only if
                    // another wanted field follows.
                    m_remaining--;
                    if (m_remaining > 0)
                        return tt;
                    else
                    {
                        // drain source iterator to next end tuple token
                        for (int nesting = 0; nesting >= 0;)
                            switch (m_subIters[0].next().getKind())
                            {
                            // Nesting starts at zero, and the drain stops when an END_TUPLE takes
                            // it to -1, which is the end of the source tuple itself.
                            case Token.Kind.BEGIN_TUPLE:
                                nesting++;
                                break;
                            case Token.Kind.END_TUPLE:
                                nesting--;
                                break;
                            }
                        m_state = ST_DONE;
                        return m_extendedTokenFactory.createEndTuple();
                    }
                }
                else return tt;
            case Token.Kind.BEGIN_TUPLE:
                m_nesting++;
                return tt;
            case Token.Kind.END_TUPLE:
                // A top-level END_TUPLE means the source tuple ran out of fields before the count
                // was reached, so the slice is closed there.
                if (m_nesting == 0)
                {
                    m_state = ST_DONE;
                    return m_extendedTokenFactory.createEndTuple();
                }
                else
                {
                    m_nesting--;
                    return tt;
                }
            default:
                return tt;
            }
        }

        default:
            throw new IllegalStateException();
        }
    }


    /**
     * Consumes tokens up to and including the count-th top-level FIELD_SEPARATOR, ignoring
     * separators inside nested tuples. A count of zero consumes nothing.
     */
    private static void skipFields(TokenIterator ti, int count)
        throws XQueryException
    {
        int nesting = 0;
        while (count > 0)
        {
            Token tt = ti.next();
            switch (tt.getKind())
            {
            case Token.Kind.FIELD_SEPARATOR:
                if (nesting == 0)
                    count--;
                break;
            case Token.Kind.BEGIN_TUPLE:
                nesting++;
                break;
            case Token.Kind.END_TUPLE:
                nesting--;
                break;
            }
        }
    }


    private int getOffset()
        throws XQueryException
    {
        if (m_offset < 0)
            m_offset = getInt(m_subIters[1]);
        return m_offset;
    }


    private int getLength()
        throws XQueryException
    {
        if (m_length < 0)
            m_length = getInt(m_subIters[2]);
        return m_length;
    }


    private int getInt(TokenIterator subIter)
        throws XQueryException
    {
        // Reads the next token as an integer and converts it exactly to int; negative values are
        // rejected.
        IntegerToken it = (IntegerToken)subIter.next();
        int value = CompilerTools.intValueExact(it);
        if (value < 0)
            throw new IllegalArgumentException(Long.toString(value));
        return value;
    }
}
