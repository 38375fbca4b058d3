/*
 * Streams a return expression once for each item of m_seq. For every item, bindItem copies the
 * item's tokens into a new buffer, binds each return variable to its own iterator over that
 * buffer, and reopens the return expression. fetchNext moves on to the next item whenever the
 * current expression is exhausted, so the output is the concatenation of the per-item results.
 */
package oracle.xml.xquery.runtime.join;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class ReturnVariableBindingIterator extends GenericIterator {
    TokenBuffer m_itemBuffer;
    TokenIterator m_retIter, m_seq;
    RTVariable[] m_retVars;
    ItemIterator m_itemIter;
    /**
     * Stays true until the first bindItem; while it is true the return iterator has never been
     * opened, so close and bindItem skip closing it.
     */
    boolean m_first;

    protected ReturnVariableBindingIterator(TokenIterator seq, RTVariable[] retVars, TokenIterator retIter) {
        m_retIter = retIter;
        m_retVars = retVars;
        m_seq = seq;
        m_itemIter = new ItemIterator();
    }

    public void open()
            throws XQueryException {
        super.open();
        m_seq.open();
        m_first = true;
    }

    public void close()
            throws XQueryException {
        super.close();
        m_seq.close();
        if (!m_first) {
            m_retIter.close();
        }
    }


    public void bindItem()
            throws XQueryException {
        if (!m_first) {
            m_retIter.close();
        } else {
            m_first = false;
        }
        // A new buffer is created per item rather than cleared, so iterators bound for an earlier
        // item are left over their own tokens.
        m_itemBuffer = new TokenBuffer();
        m_itemIter.bind(m_seq);
        m_itemIter.open();
        m_itemBuffer.addAll(m_itemIter);
        m_itemIter.close();
        for (int i = 0; i < m_retVars.length; i++) {
            // Each variable gets a separate iterator over the same buffer, so the variables can be
            // read independently.
            m_retVars[i].bind(m_itemBuffer.iterator());
        }
        m_retIter.open();
    }

    protected Token fetchNext()
            throws XQueryException {
        // A new item is bound before the first call and whenever the return expression is
        // exhausted; an item whose return expression is empty is skipped.
        while (m_first || !m_retIter.hasNext()) {
            if (!m_seq.hasNext()) {
                return null;
            }
            bindItem();
        }
        return m_retIter.next();
    }

    public TokenIterator clone(CloningContext cloningContext)
            throws CloneNotSupportedException {
        // Cloning is never supported for this iterator.
        throw new CloneNotSupportedException();
    }
}
