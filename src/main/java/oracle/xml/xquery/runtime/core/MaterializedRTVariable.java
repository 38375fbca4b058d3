package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.MaterializedTokenIterator;
import oracle.xml.xquery.xdbc.Context;

/**
 * A reference to a variable whose value is held in memory: it is bound to a materialized
 * stream, and is itself one, so that a let binding it to another variable shares the tokens
 * instead of copying them.
 */
public class MaterializedRTVariable extends RTVariable implements MaterializedTokenIterator {

    public MaterializedRTVariable(Context context, Context staticContext) {
        super(context, staticContext);
    }

    /**
     * A copy of the bound value's stream; the variable must be bound to a materialized stream.
     */
    public MaterializedTokenIterator getRuntimeClone() throws XQueryException {
        // Fails when the variable is unbound, before the cast is reached.
        checkBound();
        // The bound value must be materialized, or this cast throws ClassCastException.
        return ((MaterializedTokenIterator) m_value).getRuntimeClone();
    }

    public RTVariable cloneImpl(Context context) {
        // Only the context and the static context are carried over to the new variable.
        return new MaterializedRTVariable(context, m_staticContext);
    }
}
