package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * One reference to a variable at run time. The clause that binds the variable gives it the
 * stream of its value through bind; opening the variable opens that stream and reading the
 * variable reads it. A bound stream is read by this reference only.
 */
public class RTVariable extends GenericIterator {

    /** The stream of the current value; null while unbound. */
    protected TokenIterator m_value;

    public RTVariable(Context context, Context staticContext) {
        super(context, staticContext);
    }

    /**
     * Binds the variable to the value delivered by value, an unopened stream.
     */
    public void bind(TokenIterator value) {
        m_value = value;
    }

    /**
     * The stream bound, or null while unbound.
     */
    public TokenIterator getBinding() {
        return m_value;
    }

    public void open() throws XQueryException {
        super.open();
        openValue();
    }

    protected void openValue() throws XQueryException {
        // Opening an unbound reference fails here, before any read. fetchNext and doSkip can
        // therefore use m_value without a null check.
        checkBound();
        m_value.open();
    }

    /**
     * Reading a variable no value was bound to (an external variable left unset) is an error.
     */
    protected final void checkBound() throws XQueryException {
        if (m_value == null) {
            throw XQueryDynamicException.UNBOUND_EXT_VAR.create(m_sourceLoc, getName());
        }
    }

    protected void closeValue() throws XQueryException {
        if (m_value != null) {
            m_value.close();
        }
    }

    protected Token fetchNext() throws XQueryException {
        return m_value.next();
    }

    protected void doSkip() throws XQueryException {
        m_value.skipToNextNode();
    }

    public void close() throws XQueryException {
        // Only an open reference closes its stream. Closing one that was never opened leaves the
        // bound stream alone, even if it has been rebound since.
        if (isOpen()) {
            closeValue();
        }
        super.close();
    }

    /**
     * A new, unbound variable of the same kind for the context given.
     */
    public RTVariable cloneImpl(Context context) {
        // The copy is unbound. Its binder binds it again in the new context.
        return new RTVariable(context, m_staticContext);
    }

    /**
     * Variables are cloned once per cloning context, so that the binder and the references of one
     * variable stay joined in the copy.
     */
    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        return ctx.getCloneFor(this);
    }

    public void draw(Grapher g) {
        super.draw(g);
        // A stream whose node is already drawn is neither linked nor drawn again, so a value
        // shared by several references appears once.
        if (m_value instanceof Drawable && !g.hasNode(m_value.getName())) {
            g.edge(getName(), m_value.getName(), "value", "");
            ((Drawable) m_value).draw(g);
        }
    }
}
