/*
 * Clones query runtime objects for a new execution context while keeping sharing intact. m_clones
 * maps each original to its clone, so an object reached twice is cloned once and both references
 * end up on the same copy. RTVariable, TokenStreamIndex and MutableVariable.Content clones are
 * memoized this way. Token factories, token iterators and MutableRTVariable wrappers are cloned
 * afresh on every call, and iterators are cloned with this context passed in.
 */
package oracle.xml.xquery.runtime.util;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.iterators.ClonableIterator;
import oracle.xml.xquery.iterators.TokenStreamIndex;
import oracle.xml.xquery.runtime.core.MutableRTVariable;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class CloningContext
{
    /**
     * Contains all the already cloned objects
     * add to this list are cloned objects.
     * if an object needs to be cloned check
     * here before clonning.
     */
    private Map<Object,Object> m_clones;

    private Context            m_context = null;

    public CloningContext(Context ctx)
    {
        m_context = ctx;
        m_clones = new HashMap<Object,Object>();
    }

    /**
     * Create a new cloning context
     * contining all the mapings from CloningContext ctx.
     * The mapings may differ for new execution context ex
     */
    public CloningContext(Context ex, CloningContext ctx)
    {
        this(ex);
        // The parent's mappings are copied, so objects already cloned there resolve to the same
        // clones here; later additions to this new map do not reach the parent.
        m_clones.putAll(ctx.m_clones);
    }

    public RTVariable getCloneFor(RTVariable var)
    {
        // is var already cloned or it is
        // private
        RTVariable rvar = (RTVariable)m_clones.get(var);
        // A null lookup means the variable was neither cloned before nor marked by doNotClone,
        // which maps a variable to itself.
        if( rvar == null )
        {
            rvar = var.cloneImpl(m_context);
            // The new clone is set from the original and then recorded, so a later request for
            // var, for example from another array, returns this same rvar.
            rvar.setFrom(var);
            m_clones.put(var, rvar);
        }

        return rvar;
    }

    public RTVariable[] getCloneFor(RTVariable[] vars)
    {
        RTVariable[] nv = new RTVariable[vars.length];
        for (int i = 0; i < vars.length; i++)
            nv[i] = getCloneFor(vars[i]);
        return nv;
    }

    public RTVariable[][] getCloneFor(RTVariable[][] vars)
    {
        // Only the outer array is new, and each row goes through the one-dimensional overload, so
        // a variable that appears in two rows maps to one clone.
        RTVariable[][] nv = new RTVariable[vars.length][];
        for (int i = 0; i < vars.length; i++)
            nv[i] = getCloneFor(vars[i]);
        return nv;
    }

    public TokenFactory getCloneFor(TokenFactory tf)
    {
        // Not memoized, so each call produces a separate factory clone; a null factory passes
        // through as null.
        if (tf != null)
            return tf.cloneFactory();
        return null;
    }

    public TokenIterator getCloneFor(TokenIterator ti)
    throws CloneNotSupportedException
    {
        if (ti == null)
            return null;

        // Every non-null TokenIterator passed here must implement ClonableIterator, or the cast
        // throws ClassCastException.
        return ((ClonableIterator) ti).clone(this);
    }

    public TokenIterator[] getCloneFor(TokenIterator[] ti)
    throws CloneNotSupportedException
    {
        TokenIterator[] res = new TokenIterator[ti.length];
        // Null entries stay null in the result.
        for (int i = 0; i < ti.length; i++)
            res[i] = getCloneFor(ti[i]);
        return res;
    }

    public TokenStreamIndex getCloneFor(TokenStreamIndex tsi)
    throws CloneNotSupportedException
    {
        if (m_clones.containsKey(tsi)) {
            return (TokenStreamIndex)m_clones.get(tsi);
        }

        // The index is cloned against this context and recorded, so iterators that share one index
        // get one shared cloned index.
        TokenStreamIndex rtsi = (TokenStreamIndex) tsi.clone(m_context);
        m_clones.put(tsi, rtsi);
        return rtsi;
    }

    /**
     * The wrapper is new on each call, but its content goes through the memoized Content overload,
     * so two mutable variables that share one content get clones that share one content.
     */
    public MutableRTVariable getCloneFor(MutableRTVariable var) {
        MutableRTVariable mv = new MutableRTVariable(
                        m_context,
                        var.getStaticContext(),
                        getCloneFor(var.getContent()));

        mv.setName(var.getName());
        return mv;
    }

    public MutableVariable.Content getCloneFor(MutableVariable.Content var) {
        MutableVariable.Content nc = (MutableVariable.Content) m_clones.get(var);

        if (nc == null) {
            // The fresh content is built only from the original's variable; setClone can register
            // a different replacement beforehand.
            nc = new MutableVariable.Content(var.getVariable());
            m_clones.put(var, nc);
        }

        return nc;
    }

    public Context getContext() {
        return m_context;
    }

    /**
     * Mapping var to itself makes getCloneFor return the original unchanged.
     */
    public void doNotClone(RTVariable var) {
        m_clones.put(var, var);
    }

    public void setClone(MutableVariable.Content var, MutableVariable.Content mcontent) {
        m_clones.put(var, mcontent);
    }

}
