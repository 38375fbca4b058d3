/*
 * AST node for a scripting block: an ordered list of block variables, each with an optional
 * initializing expression, followed by a body expression. The block's static type is the body's
 * type. Its category is SEQUENTIAL when any initializer is sequential or updating, and otherwise
 * the body's category. Evaluation is produced only through instruction generation. There, each
 * variable becomes a mutable variable that its initializer writes into. Every later initializer
 * and a copy of the body are then rewritten to use those mutable variables. Copying registers each
 * variable copy in the substitution before anything that may refer to it is copied.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.Commit;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * AST node for <tt>block</tt> expressions.
 */
public class BlockExpression extends SecondOrderExpression {

    /**
     * Order matters: an initializer may refer to variables declared before it, and both copyImpl
     * and instructionGenImpl process the list front to back so that those earlier mappings already
     * exist. The accessors hand out and store this list itself.
     */
    private List<BlockVariable> m_variables;
    private Expression          m_body;

    public BlockExpression(Context ctx, List<BlockVariable> vars, Expression body) {
        super(ctx, Expression.BLOCK_EXPR);
        m_variables = vars;
        m_body = body;
    }

    public Expression getBlockBody()                  { return m_body; }
    public void setBlockBody(Expression e)            { m_body = e; }
    public List<BlockVariable> getBlockVariables()    { return m_variables; }
    public void setBlockVariables(List<BlockVariable> list)
                                                      { m_variables = list; }


    /** {@inheritDoc} */
    @Override
    public List<Expression> getChildren() {
        // Variables without an initializer contribute no child, so child positions do not line up
        // with variable positions; for example, three variables where only the second lacks an
        // initializer give three children: two initializers, then the body.
        int size = m_variables.size();
        List<Expression> list = new ArrayList<Expression>(size + 1);
        Expression seq;
        for (BlockVariable v : m_variables) {
            seq = v.getSequence();
            if (seq != null) list.add(seq);
        }
        list.add(m_body);
        return list;
    }

    /** {@inheritDoc} */
    @Override
    public void replaceChild(Expression oldChild, Expression newChild) {
        // Matching is by identity, so only the exact node instance is replaced, whether it is an
        // initializer or the body.
        for (BlockVariable v : m_variables)
            if (v.getSequence() == oldChild)
                v.setSequence(newChild);
        if (m_body == oldChild)
            m_body = newChild;
    }

    /** {@inheritDoc} */
    @Override
    protected Expression copyImpl(Substitution s) {
        // Each variable copy is put into the caller's substitution before the next variable is
        // copied, so a later initializer copied by fullCopy(s) refers to the copies of earlier
        // variables rather than the originals.
        List<BlockVariable> list = new ArrayList<BlockVariable>(m_variables.size());
        for (BlockVariable v : m_variables) {
            BlockVariable copyv = (BlockVariable) v.fullCopy(s);
            list.add(copyv);
            s.put(v, copyv);
        }
        // The body is copied only after every variable mapping is in place, so its references are
        // rebound to the new variables.
        Expression body = m_body.copy(s);
        return new BlockExpression(m_ctx, list, body);
    }

    /** {@inheritDoc} */
    @Override
    public List<Variable> getSecondOrderVariables() {
        // The block variables are reported as second-order variables in declaration order; a new
        // list is built on each call.
        return new ArrayList<Variable>(m_variables);
    }

    /** {@inheritDoc} */
    @Override
    public List<Expression> getSecondOrderFunctions() {
        // Only the body counts as a second-order function; initializers are reported through the
        // variables instead.
        return CollectionTools.newList(m_body);
    }

    public void accept(ExpressionVisitor v) { v.visitBlockExpression(this); }

    /** {@inheritDoc}
     * <br>
     * <b>Overrides:</b>
     * <br>
     * {@link Expression#returnTypeNoCache(boolean)}
     */
    @Override
    protected XQueryType returnTypeNoCache(boolean evaluationMode) {
        // Initializers do not affect the block's type; only the body's type is returned.
        return m_body.returnType(evaluationMode);
    }

    /** {@inheritDoc}
     * <br>
     * <b>Overrides:</b>
     * <br>
     * {@link Expression#typeCheckNoCache(boolean, boolean)}
     */
    @Override
    protected XQueryType typeCheckNoCache(boolean recursive, boolean evaluationMode) throws XQueryException {
        return m_body.typeCheck(recursive, evaluationMode);
    }

    /** {@inheritDoc} */
    @Override
    protected ExpressionCategory getCategoryNoCache() {
        // Only the scripting profile is handled; any other profile ends in an
        // IllegalStateException naming that profile.
        LanguageProfile languageProfile = m_ctx.getLanguageProfile();
        switch (languageProfile) {
        case SCRIPTING_EXTENSION:
            // In debug mode this cross-checks the rule that categoryCheckNoCache enforces. When an
            // initializer is updating or sequential, the body must be simple or sequential, and a
            // mismatch is reported as an internal error at this block's location.
            if (XQRL.DEBUG_CATEGORY_INFERENCE) {
                try {
                    EnumSet<ExpressionCategory> varcategories = getBlockVarCategories();
                    if (varcategories.contains(ExpressionCategory.UPDATING)
                    ||  varcategories.contains(ExpressionCategory.SEQUENTIAL)) {
                        ExpressionCategory exprcategory = m_body.getCategory();
                        ExpressionCategory.assertCategory(exprcategory, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
                    }
                } catch (ExpressionCategory.InvalidCategoryException e) {
                    throw e.asInternalException(getSourceLocation());
                }
            }
            // The first initializer in category SEQUENTIAL or UPDATING makes the whole block
            // SEQUENTIAL; for example, one updating initializer with a simple body yields
            // SEQUENTIAL. With no such initializer, the body's category is used.
            for (BlockVariable blockvar : m_variables) {
                Expression seq = blockvar.getSequence();
                if (seq != null) {
                    ExpressionCategory cat = seq.getCategory();
                    switch (cat) {
                    case SEQUENTIAL:
                    case UPDATING:
                        return ExpressionCategory.SEQUENTIAL;
                    }
                }
            }
            return m_body.getCategory();
        default:
            throw new IllegalStateException(String.valueOf(languageProfile));
        }
    }

    /** {@inheritDoc} */
    @Override
    protected ExpressionCategory categoryCheckNoCache() throws XQueryException {
        LanguageProfile languageProfile = m_ctx.getLanguageProfile();
        switch (languageProfile) {
        case SCRIPTING_EXTENSION:
            // Initializers are checked before the body, so their category errors are raised first.
            EnumSet<ExpressionCategory> varcategories = checkBlockVarCategories();
            ExpressionCategory exprcategory = m_body.categoryCheck();
            if (varcategories.contains(ExpressionCategory.UPDATING)
            ||  varcategories.contains(ExpressionCategory.SEQUENTIAL)) {
                try {
                    // A sequential or updating initializer forces the block to SEQUENTIAL, but
                    // only if the body is simple or sequential; any other body category becomes
                    // the scripting error SXST0002 at this location.
                    ExpressionCategory.assertCategory(exprcategory, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
                    return ExpressionCategory.SEQUENTIAL;
                } catch (ExpressionCategory.InvalidCategoryException e) {
                    throw XQueryScriptingException.SXST0002.create(getSourceLocation(), new Object[0]);
                }
            }
            return exprcategory;
        default:
            throw new IllegalStateException(String.valueOf(languageProfile));
        }
    }

    /**
     * Collects the distinct categories of all initializers without validating them; the result is
     * empty when no variable has an initializer.
     */
    public EnumSet<ExpressionCategory> getBlockVarCategories() {
        EnumSet<ExpressionCategory> varcategories = EnumSet.noneOf(ExpressionCategory.class);
        Expression seq;
        for (BlockVariable blockvar : m_variables) {
            seq = blockvar.getSequence();
            if (seq != null)
                varcategories.add(seq.getCategory());
        }
        return varcategories;
    }

    /**
     * Same as getBlockVarCategories, but it uses categoryCheck, so an invalid initializer throws
     * instead of being collected.
     */
    public EnumSet<ExpressionCategory> checkBlockVarCategories() throws XQueryException {
        EnumSet<ExpressionCategory> varcategories = EnumSet.noneOf(ExpressionCategory.class);
        Expression seq;
        for (BlockVariable blockvar : m_variables) {
            seq = blockvar.getSequence();
            if (seq != null)
                varcategories.add(seq.categoryCheck());
        }
        return varcategories;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isFunction(Set<UserDefinedFunction> context) {
        // A block is never treated as a function, whatever the context set holds.
        return false;
    }

    protected TokenIterator codeGenImpl(CodeGenData cgdata) throws XQueryException {
        // Blocks have no iterator form; they are always compiled through instructionGenImpl.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void instructionGenImpl(InstructionGenData igdata, MutableVariable target) throws XQueryException {
        // With no variables, the original body is generated as it is, with no copy.
        Expression body = m_body;
        // make pseudo-let declarations
        if (!m_variables.isEmpty()) {
            // Maps each processed block variable to its mutable variable. The map is applied to
            // later initializers, but only once it is non-empty, so the first initializer is used
            // uncopied. It is also applied to the body copy.
            Substitution subst = new Substitution();
            for (BlockVariable bvar : m_variables) {
                // Every variable gets a mutable variable, even one without an initializer, and it
                // is typed only when a type was declared.
                MutableVariable mvar = igdata.newMutableVariable(m_ctx, bvar);
                XQueryType type = bvar.getDeclaredType();
                if (type != null)
                    mvar.setType(type);
                Expression seq = bvar.getSequence();
                if (seq != null) {
                    if (!subst.isEmpty())
                        seq = seq.copy(subst);
                    XQuerySourceLocation src = getSourceLocation();
                    // The initializer's instructions write into the mutable variable. A Commit
                    // carrying the block's source location is emitted right after each
                    // initializer, before the next variable or the body.
                    seq.instructionGen(igdata, mvar);
                    Commit commit = new Commit(src);
                    igdata.addInstruction(commit);
                }
                // The mapping is added only after the variable's own initializer has been
                // generated, so that initializer still sees the original variable, not its mutable
                // form.
                subst.put(bvar, mvar);
            }
            // The body copy replaces every block-variable reference with its mutable variable, and
            // its result goes to the caller's target.
            body = m_body.copy(subst);
        }
        body.instructionGen(igdata, target);
    }

    /**
     * Dumps "block", then one "declare" line per variable with ":=" and its indented initializer
     * when present, then "return" and the body indented one level deeper.
     */
    public void toString(StringBuilder s, int indent) {
        s.append(StringTools.indent(indent)).append("block\n");
        for (BlockVariable v : m_variables) {
            s.append(StringTools.indent(indent)).append("declare ").append(v.toString());
            Expression seq = v.getSequence();
            if (seq != null) {
                s.append(" :=\n");
                seq.toString(s, indent + 1);
            }
            s.append("\n");
        }
        s.append(StringTools.indent(indent)).append("return\n");
        m_body.toString(s, indent + 1);
    }

}
