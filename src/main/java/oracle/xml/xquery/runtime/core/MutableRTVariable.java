/*
 * Open asks the shared content for its current binding and reads a fresh iterator over it, so each
 * run sees the value held at that moment. Close releases that iterator; cloning leaves everything
 * to the cloning context.
 */
package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A reference to an assignable variable: it reads the value the variable holds when it is
 * opened, so assignments between two runs are seen by the next run.
 */
public class MutableRTVariable extends GenericIterator {

    private final MutableVariable.Content m_content;
    /**
     * Null except between open and close.
     */
    private TokenBuffer.Iterator m_current;

    public MutableRTVariable(Context context, Context staticContext, MutableVariable.Content content) {
        super(context, staticContext);
        m_content = content;
    }

    public MutableVariable.Content getContent() {
        return m_content;
    }

    public void open() throws XQueryException {
        super.open();
        // The binding is fetched on each open, so a value assigned after an earlier run is read by
        // the next one.
        m_current = m_content.getBinding().iterator();
        m_current.open();
    }

    protected Token fetchNext() throws XQueryException {
        return m_current.next();
    }

    public void close() throws XQueryException {
        // The check allows close after a failed open or a repeated close.
        if (m_current != null) {
            m_current.close();
            m_current = null;
        }
        super.close();
    }

    public TokenIterator clone(CloningContext ctx) {
        // The cloning context decides what stands for this reference; no new iterator is built
        // here.
        return ctx.getCloneFor(this);
    }
}
