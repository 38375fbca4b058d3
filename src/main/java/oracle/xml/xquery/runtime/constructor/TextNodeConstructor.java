/*
 * Concatenates the string values of every token from all inputs, in order and separated by single
 * spaces, into one untyped atomic, and returns a text node wrapping it as the only item. open
 * resets the one-shot flag and the input cursor, and fetchNext returns null when no input has a
 * token.
 */
package oracle.xml.xquery.runtime.constructor;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Constructs one text node from the string values of all inputs,
 * separated by spaces.
 */
public class TextNodeConstructor extends GenericIterator {

    private TokenIterator[] input;

    /**
     * Set on the first fetchNext, so at most one text node is produced per open.
     */
    private boolean done;

    /**
     * Inputs below this index are known to be drained; getNext moves it forward.
     */
    private int currentInput;
    
    public TextNodeConstructor(Context context,
                               Context staticContext,
                               TokenIterator[] input) {
        super(context, staticContext);
        this.input = input;
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        TokenIterator[] inputClone = ctx.getCloneFor(input);
        TextNodeConstructor retval = new TextNodeConstructor(ctx.getContext(),
                m_staticContext, inputClone);
        retval.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        retval.setFrom(this);
        return retval;
    }

    public void draw(Grapher g) {
        super.draw(g);
        for (TokenIterator i : input) {
            g.edge(getName(), i.getName(), "stuff", "");
            ((Drawable) i).draw(g);
        }
    }

    public final void open() throws XQueryException {
        super.open();
        for (TokenIterator i : input) {
            i.open();
        }
        done = false;
        currentInput = 0;
    }

    protected final Token fetchNext() throws XQueryException {
        if (done) {
            return null;
        }

        done = true;
        if (!hasNextInput()) {
            return null;
        }

        // we are going to get the next result.
        String n = getNext();
        StringBuilder sb = new StringBuilder(n);
        // Inputs yielding "a" and "b", then nothing, then "c" give "a b c"; an empty input adds no
        // extra space.
        while (hasNextInput()) {
            sb.append(' ').append(getNext());
        }

        UntypedAtomicToken atomic = m_tokenFactory.createUntypedAtomic(sb);
        Token textNode = m_tokenFactory.createText(atomic);
        return textNode;
    }

    /**
     * Scans forward from currentInput for an input with a token, without moving the cursor.
     */
    public final boolean hasNextInput() throws XQueryException {
        int min = currentInput;
        while (min < input.length) {
            if (input[min].hasNext()) {
                return true;
            }
            min++;
        }
        return false;
    }

    /**
     * Every token must be a StringToken; the cursor moves past drained inputs, so later calls
     * start at the input that just yielded.
     */
    public final String getNext() throws XQueryException {
        int min = currentInput;
        while (min < input.length) {
            if (input[min].hasNext()) {
                return ((StringToken)input[min].next()).getStringValue();
            }
            min++;
            currentInput++;
        }
        return null;
    }

    public final void close() throws XQueryException{
        super.close();
        for (TokenIterator i : input) {
            i.close();
        }
    }
}
