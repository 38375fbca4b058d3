package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.compiler.Annotations;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.nodeids.GenerateThinNodeIds;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.AbstractStore;
import oracle.xml.xquery.storeimpl.adv.AdvMutableSource;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCVariableValue;

/**
 * The value of one external variable of a prepared query: a bound value is checked against the
 * variable's declared type and given to every run-time reference of the variable.
 */
public class VariableBinding {

    /**
     * What a bound value is checked against: the whole declared type, or only its item type
     * (any number of items).
     */
    public static enum TypeMatchKind {
        DECLARED_TYPE,
        DECLARED_PRIME_TYPE
    }

    private final Variable m_variable;
    private final RTVariable[] m_rtVars;
    private final TypeMatchKind m_matchKind;
    private final Context m_context;
    private final Context m_staticContext;
    private final TokenBuffer m_value = new TokenBuffer();
    private boolean m_bound;
    /**
     * The content the references of a mutable (scripting) variable read, or that of the mutable
     * variable the routines read the variable through (the context's global variable
     * substitution), else null.
     */
    private MutableVariable.Content m_content;

    public VariableBinding(Variable variable, RTVariable[] rtVars, TypeMatchKind matchKind,
            Context context, Context staticContext) {
        m_variable = variable;
        m_rtVars = rtVars;
        m_matchKind = matchKind;
        m_context = context;
        m_staticContext = staticContext;
        Substitution routines = context.getGlobalVariableSubstitution();
        // If the routines reach the variable through a substitute, its content is the one to
        // update. Otherwise the variable itself is checked for being mutable.
        Object target = routines != null && routines.containsKey(variable) ? routines.get(variable) : variable;
        m_content = target instanceof MutableVariable ? ((MutableVariable) target).getContent() : null;
    }

    public Variable getVariable() {
        return m_variable;
    }

    /**
     * The type a value bound to v must match; without a declared type, any sequence.
     */
    public static XQueryType getTypeMatchType(Variable v, TypeMatchKind kind, Context ctx) {
        XQueryType declared = v.getDeclaredType();
        if (declared == null) {
            // Without a declared type, any sequence is accepted.
            return XQueryType.ITEM_STAR;
        }
        if (kind == TypeMatchKind.DECLARED_PRIME_TYPE) {
            // Only the item type is kept, with any number of items: a declared xs:integer? is
            // checked as xs:integer*.
            return XQueryType.of(declared.primeType(), XQueryType.QUANT_STAR);
        }
        return declared;
    }

    /**
     * The value for v, checked against its type, with the node ids the optimizer asks for (the
     * references of external variables are not wrapped): thin ids for order and identity within
     * the value; thick ids where the nodes must have a lasting identity (as targets of updates),
     * the nodes then being held in an editable store of their own.
     */
    public static TokenIterator materialize(Variable v, OXQCVariableValue value, TypeMatchKind kind,
            Context context, Context staticContext) throws XQueryException {
        XQueryType type = getTypeMatchType(v, kind, staticContext);
        TokenIterator it = value.materialize(type, context, staticContext).iterator();
        Object ids = v.getAnnotation(Annotations.NODE_IDS);
        // The string is compared from the literal side, so a missing annotation (null) selects
        // neither branch.
        if ("thick".equals(ids)) {
            it = AbstractStore.storeSequence(it,
                    new AdvMutableSource(context.getDataSourceIdManager()), false).iterator();
        } else if ("thin".equals(ids)) {
            GenerateThinNodeIds thin = new GenerateThinNodeIds(context, staticContext, new TokenIterator[] { it });
            thin.setTokenFactory(context.getTokenFactory());
            it = thin;
        }
        return it;
    }

    /**
     * Checks value against the variable's type and binds the references to it.
     */
    public void bind(OXQCVariableValue value) throws XQueryException {
        // If this call throws, the earlier value and its bindings are left as they were.
        TokenIterator it = materialize(m_variable, value, m_matchKind, m_context, m_staticContext);
        m_value.clear();
        it.open();
        // The value is read once into memory, and every run then reads it from there.
        m_value.addAll(it);
        it.close();
        m_bound = true;
        for (RTVariable var : m_rtVars) {
            // Each reference gets its own iterator over the shared buffer.
            var.bind(m_value.iterator());
        }
        if (m_content != null) {
            // The content receives the buffer itself, not a copy.
            m_content.setBinding(m_value);
        }
    }

    /**
     * Drops the value; reading a reference is an error until the next bind.
     */
    public void unbind() {
        m_value.clear();
        m_bound = false;
        for (RTVariable var : m_rtVars) {
            // A null binding makes any later read of a reference fail as an unbound variable.
            var.bind(null);
        }
        if (m_content != null) {
            m_content.reset();
        }
    }

    public VariableBinding clone(CloningContext ctx) {
        VariableBinding clone = new VariableBinding(m_variable, ctx.getCloneFor(m_rtVars),
                m_matchKind, ctx.getContext(), m_staticContext);
        // the content of a mutable variable is cloned unbound; a bound value is set into it below
        if (m_content != null) {
            // This replaces the content the constructor found through the new context's
            // substitution.
            clone.m_content = ctx.getCloneFor(m_content);
        }
        if (m_bound) {
            // The copy holds its own tokens, so clearing or rebinding the original leaves the
            // copy's value intact.
            clone.m_value.addAll(m_value);
            clone.m_bound = true;
            for (RTVariable var : clone.m_rtVars) {
                var.bind(clone.m_value.iterator());
            }
            if (clone.m_content != null) {
                clone.m_content.setBinding(clone.m_value);
            }
        }
        return clone;
    }
}
