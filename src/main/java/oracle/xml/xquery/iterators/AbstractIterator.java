package oracle.xml.xquery.iterators;

import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.SimplePlanGrapher;
import oracle.xml.xquery.xdbc.Context;

/**
 * Root of the runtime iterators: keeps the contexts the iterator runs in, its name in the plan
 * and the source location its errors point at. The token protocol itself is left to subclasses.
 */
public abstract class AbstractIterator implements ClonableIterator, Drawable {

    /** The dynamic (runtime) context. */
    protected Context m_context;

    /** The static context of the expression this iterator was generated for. */
    protected Context m_staticContext;

    /** Where the expression stands in the query text; errors are reported there. */
    protected XQuerySourceLocation m_sourceLoc;

    /**
     * Filled lazily by getName when unset. A name given by setName after the first getName
     * replaces the generated one.
     */
    protected String m_name;

    protected AbstractIterator() {
    }

    protected AbstractIterator(Context context, Context staticContext) {
        m_context = context;
        m_staticContext = staticContext;
    }

    public Context getContext() {
        return m_context;
    }

    public Context getStaticContext() {
        return m_staticContext;
    }

    public XQuerySourceLocation getSourceLocation() {
        return m_sourceLoc;
    }

    public void setSourceLocation(XQuerySourceLocation loc) {
        m_sourceLoc = loc;
    }

    public void setName(String name) {
        m_name = name;
    }

    /**
     * Without a name set, the simple class name followed by the identity hash.
     */
    public String getName() {
        if (m_name == null) {
            String name = getClass().getName();
            // The identity hash tells apart iterators of the same class in a plan graph: for a
            // class a.b.C the name is "C" followed by the hash in decimal.
            m_name = name.substring(name.lastIndexOf('.') + 1) + System.identityHashCode(this);
        }
        return m_name;
    }

    public void draw(Grapher grapher) {
        // The node is keyed by getName. Edges drawn by FirstOrderIterator refer to argument names,
        // so a name must not change once drawn.
        grapher.node(getName());
        grapher.attribute(getName(), "class", getClass().getName());
    }

    public String toString() {
        // Draws the whole plan below this iterator into a fresh grapher, so the cost grows with
        // the plan.
        Grapher grapher = new SimplePlanGrapher();
        draw(grapher);
        grapher.close();
        return grapher.toString();
    }
}
