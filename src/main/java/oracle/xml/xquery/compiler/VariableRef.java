/*
 * Leaf expression that refers to a Variable. A ref is built either from a bare name, with the
 * variable bound later by setVariable, or straight from a Variable. Use, occurrence and
 * node-property queries compare the bound variable by identity. Type, code generation, visiting
 * and kind lookup all go through the bound variable, and types are recomputed on each call instead
 * of being cached on the ref. A global variable from a foreign context has its type mapped into
 * the referring context's type manager.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class VariableRef extends Expression {

    private QNameToken m_variableName;
    private Variable   m_variable;       // null during creation

    /**
     * Creates an unbound ref; codeGenImpl, the type methods, accept and getVariableKind
     * dereference m_variable and so need setVariable to run first.
     */
    public VariableRef(Context ctx, QNameToken variableName) {
        this(ctx, variableName, null);
    }

    public VariableRef(Context ctx, Variable v) {
        this(ctx, v.getName(), v);
    }

    private VariableRef(Context ctx, QNameToken variableName, Variable v) {
        super(ctx, Expression.VARIABLE_REF);
        m_variableName = variableName;
        m_variable     = v;
    }

    public Variable getVariable() {
        return m_variable;
    }

    public QNameToken getVariableName() {
        return m_variableName;
    }

    /**
     * The stored name is replaced by the variable's own name, so a resolved ref always prints the
     * variable's name.
     */
    public void setVariable(Variable v) {
        m_variable = v;
        m_variableName = v.getName();
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // copy
    //
    ///////////////////////////////////////////////////////////////////////

    @Override
    public final Expression copyImpl() {
        // The copy shares the same Variable object and name; only the ref node is new.
        return new VariableRef(m_ctx, m_variableName, m_variable);
    }

    /**
     * An unbound ref throws with its name. If the substitution has no entry, the copy keeps the
     * same variable. If the entry is a variable, the copy refers to that variable and takes its
     * name. If it is an expression, a fresh copy replaces the ref, so each inlined occurrence gets
     * its own tree; for example, mapping $x to 1+2 puts a new 1+2 at each place $x occurred.
     */
    @Override
    public final Expression copyImpl(Substitution subst) {

        if (m_variable == null) {
            throw new IllegalStateException(m_variableName.toString());
        }

        TreeNode n = subst.get(m_variable);

        if (n == null) {
            return new VariableRef(m_ctx, m_variableName, m_variable);
        }

        switch (n.getTreeNodeKind()) {
        case VARIABLE:
            return new VariableRef(m_ctx, (Variable)n);
        case EXPRESSION:
            return ((Expression)n).copy();
        default:
            throw new IllegalStateException(String.valueOf(n.getTreeNodeKind()));
        }
    }

    @Override
    public boolean isLeafExpression() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    public final int computeOccurences(Variable var, int maxCount) {
        // A leaf holds at most one occurrence, so the result is 1 for the bound variable by
        // identity and 0 otherwise, whatever maxCount is.
        return (m_variable == var)?1:0;
    }

    @Override
    public final List<Expression> getChildren() {
        return Collections.emptyList();
    }

    /**
     * No children exist, so there is nothing to replace.
     */
    @Override
    public final void replaceChild(Expression oldChild, Expression newChild) {

    }

    @Override
    public final boolean usesVariable(Variable v) {
        return v == m_variable;
    }

    /**
     * Free and all-variables give the same answer because a reference binds nothing; an unbound
     * ref adds nothing.
     */
    @Override
    public final void getFreeVariables(Set<Variable> vars) {
        if (m_variable != null) {
            vars.add(m_variable);
        }
    }

    @Override
    public final void getAllVariables(Set<Variable> vars) {
        if (m_variable != null) {
            vars.add(m_variable);
        }
    }

    ////////////////////////////////////////////////////////////

    @Override
    protected ExpressionCategory getCategoryNoCache() {
        return ExpressionCategory.SIMPLE;
    }

    @Override
    protected ExpressionCategory categoryCheckNoCache() throws XQueryException {
        return getCategory();
    }

    ////////////////////////////////////////////////////////////

    @Override
    public int computeDescendantLevelOffset(Variable v) {
        return (v == m_variable)?0:-1;
    }

    @Override
    public boolean isMap(Variable v) {
        return v == m_variable;
    }

    @Override
    public boolean isIdentityOnEmptySeq(Variable v) {
        return v == m_variable;
    }

    /**
     * An external variable without node ids gives true at once. For FOR and SORT for/let variables
     * the answer is true directly. For other for/let kinds the generic check is tried first, then
     * the variable's bound sequence is asked. External variables with node ids, and all other
     * variables, use the generic check.
     */
    @Override
    public boolean returnsNodesOnSameLevel(TypeChecker typeChecker) {
        if (m_variable instanceof ExternalVariable) {
            if (!((ExternalVariable)m_variable).hasNodeIds()) {
                return true;
            }
        } else if (m_variable instanceof ForLetVariable) {
            char vk = m_variable.getVariableKind();
            if (vk == Variable.FOR || vk == Variable.SORT) {
                return true;
            }
            if (super.returnsNodesOnSameLevel(typeChecker)) {
                return true;
            }
            Expression seq = ((ForLetVariable)m_variable).getSequence();
            return seq.returnsNodesOnSameLevel(typeChecker);
        }
        return super.returnsNodesOnSameLevel(typeChecker);
    }

    /**
     * Mirrors the method above with the sense inverted: false means no duplicates. The bound
     * sequence is consulted only when the generic check cannot rule them out.
     */
    @Override
    public boolean returnsDuplicateNodes(TypeChecker typeChecker) {
        if (m_variable instanceof ExternalVariable) {
            if (!((ExternalVariable)m_variable).hasNodeIds()) {
                return false;
            }
        } else if (m_variable instanceof ForLetVariable) {
            char vk = m_variable.getVariableKind();
            if (vk == Variable.FOR || vk == Variable.SORT) {
                return false;
            }
            if (!super.returnsDuplicateNodes(typeChecker)) {
                return false;
            }
            Expression seq = ((ForLetVariable)m_variable).getSequence();
            return seq.returnsDuplicateNodes(typeChecker);
        }
        return super.returnsDuplicateNodes(typeChecker);
    }

    /**
     * Same case order as returnsNodesOnSameLevel, applied to document order.
     */
    @Override
    public boolean returnsNodesInDocumentOrder(TypeChecker typeChecker) {
        if (m_variable instanceof ExternalVariable) {
            if (!((ExternalVariable)m_variable).hasNodeIds()) {
                return true;
            }
        } else if (m_variable instanceof ForLetVariable) {
            char vk = m_variable.getVariableKind();
            if (vk == Variable.FOR || vk == Variable.SORT) {
                return true;
            }
            if (super.returnsNodesInDocumentOrder(typeChecker)) {
                return true;
            }
            Expression seq = ((ForLetVariable)m_variable).getSequence();
            return seq.returnsNodesInDocumentOrder(typeChecker);
        }
        return super.returnsNodesInDocumentOrder(typeChecker);
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    protected TokenIterator codeGenImpl(CodeGenData cgd) {
        // Compiles through the variable with this ref's context, which creates and registers a new
        // runtime variable for this reference.
        return m_variable.codeGenImpl(cgd, m_ctx);
    }

    /**
     * For a global variable declared in a foreign context, the type is looked up in this context's
     * type manager. If no match exists, an IllegalStateException names the location, the variable
     * and the type.
     */
    @Override
    protected XQueryType returnTypeNoCache(boolean sgo) {

        XQueryType t  = m_variable.returnType(sgo);

        if (m_variable.isGlobal() && CompilerTools.isForeignContext(m_ctx, m_variable.getContext())) {
            // path for global variables

            XQueryType foreignType = CompilerTools.findByForeignType(m_ctx.getTypeManager(), t);

            if (foreignType == null) {
                throw new IllegalStateException(getSourceLocation() + " -> var:" + m_variable.getName() + ", type not found: " + t);
            }

            t = foreignType;
        }

        return t;

        // There is no caching of the type for VariableRef.
    }

    /**
     * Same mapping as returnTypeNoCache, but a missing type raises UNRESOLVED_IMPORTED_TYPE with
     * the type and the variable's namespace URI.
     */
    @Override
    protected XQueryType typeCheckNoCache(boolean sgo, boolean prn) throws XQueryException {

        XQueryType t  = m_variable.typeCheck(sgo, prn);

        if (m_variable.isGlobal() && CompilerTools.isForeignContext(m_ctx, m_variable.getContext())) {
            // path for global variables

            XQueryType foreignType = CompilerTools.findByForeignType(m_ctx.getTypeManager(), t);

            if (foreignType == null) {
                throw XQueryTypeException.UNRESOLVED_IMPORTED_TYPE.create(getSourceLocation(),
                        new Object[]{t, m_variable.getName().getURI()});
            }

            t = foreignType;
        }

        return t;
    }

    /**
     * Always reports no cached type, and setCachedType below discards its argument, so the type is
     * derived from the variable on every call.
     */
    @Override
    public XQueryType getCachedType() {
        return null;
    }

    @Override
    public void setCachedType(XQueryType t) {

    }

    /**
     * For a name that serializes as p:x, this returns "$p:x"; the builder is sized for the name
     * plus the '$'.
     */
    public static String toString(QNameToken varName) {
        String n = varName.serialize();
        StringBuilder sb = new StringBuilder(n.length()+1);
        sb.append('$').append(n);
        return sb.toString();
    }

    @Override
    public void draw(Grapher g) {
        String n = getExprName();
        g.node(n);
        g.attribute(n, "name", toString());
    }

    @Override
    public String toString() {
        return toString(m_variableName);
    }

    @Override
    public void toString(StringBuilder out, int indent) {
        // Writes the indentation and then $name, with no trailing newline.
        out.append(StringTools.indent(indent));
        out.append('$').append(m_variableName.serialize());
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    public void accept(ExpressionVisitor v) {
        // The visitor is handed the variable, not this ref, so no visit method for refs is reached
        // through here.
        m_variable.accept(v);
    }

    public char getVariableKind() {
        return m_variable.getVariableKind();
    }

}
