/*
 * Represents a conditional as a compiler expression node whose condition, then-branch and
 * else-branch sit in a three-slot list at positions 0, 1 and 2; the accessors, replaceChild and
 * both copy methods all work on those slots. Its result type is the alternate of the two branch
 * types. Its update/scripting category is worked out per language profile. It claims ordering,
 * duplicate and level properties only when both branches agree, and otherwise defers to the
 * superclass. There are two back-ends: codeGenImpl wraps the three operand iterators in an
 * IfThenElse runtime iterator, while instructionGenImpl lowers the conditional to labels and
 * jumps.
 */
package oracle.xml.xquery.compiler;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.runtime.core.IfThenElse;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Goto;
import oracle.xml.xquery.update.compiler.If;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.SetLabel;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IfThenElseExpression extends Expression
{

    /**
     * Always holds exactly three entries in the order condition, then, else, and the getters and
     * setters depend on those positions. Because the list is copy-on-write, a caller iterating
     * over getChildren() does not get a ConcurrentModificationException when replaceChild sets an
     * element meanwhile.
     */
    private CopyOnWriteArrayList<Expression> m_children;

    /**
     * Creates an if-then-else expression; none of the operands may be null.
     */
    public IfThenElseExpression(Context ctx, Expression if_expr,
            Expression then_expr, Expression else_expr)
    {
        super(ctx, Expression.IF);
        // The null check happens only here; the setters and replaceChild store whatever they are
        // given.
        if (if_expr == null || then_expr == null || else_expr == null)
            throw new IllegalArgumentException();
        m_children = new CopyOnWriteArrayList<Expression>();
        m_children.add(if_expr);
        m_children.add(then_expr);
        m_children.add(else_expr);
    }

    public Expression getIf()
    {
        return m_children.get(0);
    }

    public void setIf(Expression newIf)
    {
        m_children.set(0, newIf);
    }

    public Expression getThen()
    {
        return m_children.get(1);
    }

    public void setThen(Expression newThen)
    {
        m_children.set(1, newThen);
    }
    public Expression getElse()
    {
        return m_children.get(2);
    }

    public void setElse(Expression newElse)
    {
        m_children.set(2, newElse);
    }
    public Expression copyImpl()
    {
        // Deep-copies each operand through copy() and builds a new node that shares the same
        // m_ctx.
        return new IfThenElseExpression(m_ctx, getIf().copy(), getThen()
                .copy(), getElse().copy());
    }

    public Expression copyImpl(Substitution subst)
    {
        // Same as the plain copy, but each operand copy applies the substitution, so variable
        // references inside the branches can be redirected.
        return new IfThenElseExpression(m_ctx, getIf().copy(subst), getThen()
                .copy(subst), getElse().copy(subst));
    }

    public List<Expression> getChildren()
    {
        // Returns the live backing list rather than a copy, so callers see later replacements.
        return m_children;
    }

    public void replaceChild(Expression tobeReplaced, Expression by)
    {
    	// Matches by identity (==), not equals; if one expression object occupies several slots,
    	// every one of them is replaced.
    	for (int i=0;i<m_children.size(); i++)
    	    if (m_children.get(i) == tobeReplaced)
    	        m_children.set(i,by);
    }

    protected XQueryType returnTypeNoCache(boolean staticContextOnly)
    {
        // The condition's type plays no part: the result is whatever either branch may yield. For
        // example, a then of xs:integer and an else of xs:string give the alternate of both.
        return XQueryType.alternateOf(getThen().returnType(staticContextOnly),
                getElse().returnType(staticContextOnly));
    }

    protected XQueryType typeCheckNoCache(boolean disregardFocus,
            boolean nodesMatterOnly) throws XQueryException
    {
        // All three operands are type-checked, so errors inside the condition surface even though
        // its type is not used in the result.
        getIf().typeCheck(disregardFocus, nodesMatterOnly);
        getThen().typeCheck(disregardFocus, nodesMatterOnly);
        getElse().typeCheck(disregardFocus, nodesMatterOnly);
        // Passes disregardFocus as the staticContextOnly argument of the cached returnType.
        return returnType(disregardFocus);
    }

    protected ExpressionCategory getCategoryNoCache()
    {
        LanguageProfile profile = m_ctx.getLanguageProfile();
        switch (profile)
        {
        case XPATH:
        case XQUERY:
        {
            // Plain XPath and XQuery have no updating or sequential expressions, so the result is
            // SIMPLE whatever the operands are.
            return ExpressionCategory.SIMPLE;
        }

        case UPDATE_FACILITY:
        {
            // categorization for debugging
            if (XQRL.DEBUG_CATEGORY_INFERENCE)
            {
                try
                {
                    ExpressionCategory.assertNoCategory(getIf().getCategory(),
                            ExpressionCategory.S_UPDATING);
                    Set<ExpressionCategory> categories = ExpressionCategory
                            .getCategory(getThen(), getElse());
                    if (categories.contains(ExpressionCategory.UPDATING))
                    {
                        ExpressionCategory.assertCategory(categories,
                                ExpressionCategory.S_UPDATING_VACUOUS);
                    }
                }
                catch (ExpressionCategory.InvalidCategoryException e)
                {
                    throw e.asInternalException(getSourceLocation());
                }
            }

            // implementation bases on category inference, non-debug
            boolean vacuous = false;
            ExpressionCategory cat = getThen().getCategory();
            switch (cat)
            {
            case UPDATING: 
                return ExpressionCategory.UPDATING;

            // No default case, so every other category leaves vacuous false and falls through to
            // the else check.
            case VACUOUS:
                vacuous = true;
            }
            cat = getElse().getCategory();
            switch (cat)
            {
            case UPDATING: 
                return ExpressionCategory.UPDATING;

            case VACUOUS:
                if (vacuous) return ExpressionCategory.VACUOUS;
            }
            return ExpressionCategory.SIMPLE;
        }

        case SCRIPTING_EXTENSION:
        {
            // Unlike the update profile, the condition is included here alongside both branches.
            List<Expression> operands = getChildren(); // if, then, else
            // categorization for debugging
            if (XQRL.DEBUG_CATEGORY_INFERENCE)
            {
                try
                {
                    ExpressionCategory.assertCategoryAlt(ExpressionCategory
                            .getCategory(operands),
                            ExpressionCategory.S_SIMPLE_UPDATING,
                            ExpressionCategory.S_SIMPLE_SEQUENTIAL);
                }
                catch (ExpressionCategory.InvalidCategoryException e)
                {
                    throw e.asInternalException(getSourceLocation());
                }
            }
            // implementation based on category inference, non-debug

            // determined by restrictions
            for (Expression operand : operands)
            {
                ExpressionCategory cat = operand.getCategory();
                switch (cat)
                {
                case UPDATING:
                    return ExpressionCategory.UPDATING;
                case SEQUENTIAL:
                    return ExpressionCategory.SEQUENTIAL;
                default:
                    // no op
                }
            }
            // determined by restrictions
            return ExpressionCategory.SIMPLE;
        }

        default:
            // Any profile not handled above is rejected with its name in the message.
            throw new IllegalStateException(String.valueOf(profile));
        }
    }

    protected ExpressionCategory categoryCheckNoCache()
            throws XQueryException
    {
        // All three operands are category-checked before the profile switch, so their own checks
        // run even for XPath and XQuery, where the result is fixed.
        ExpressionCategory ifExpressionCategory = getIf().categoryCheck();
        // The EnumSet collapses duplicates, so two branches of the same category leave a set of
        // size 1.
        Set<ExpressionCategory> categories = EnumSet
                .noneOf(ExpressionCategory.class);
        categories.add(getThen().categoryCheck());
        categories.add(getElse().categoryCheck());

        LanguageProfile profile = m_ctx.getLanguageProfile();
        switch (profile)
        {
        case XPATH:
        case XQUERY:
            return ExpressionCategory.SIMPLE;

        case UPDATE_FACILITY:
            // If either branch is updating, the set must fit within updating/vacuous, otherwise
            // XUST0001 is raised. For example, {UPDATING, SIMPLE} fails, while {UPDATING, VACUOUS}
            // passes and yields UPDATING. The condition's category is not part of this check.
            if (categories.contains(ExpressionCategory.UPDATING))
            {
                try
                {
                    ExpressionCategory.assertCategory(categories,
                            ExpressionCategory.S_UPDATING_VACUOUS);
                }
                catch (ExpressionCategory.InvalidCategoryException e)
                {
                    throw XQueryUpdateException.XUST0001.create(
                            getSourceLocation());
                }
                return ExpressionCategory.UPDATING;
            }
            else if (categories.size() == 1
                    && categories.contains(ExpressionCategory.VACUOUS))
                return ExpressionCategory.VACUOUS;
            else
                return ExpressionCategory.SIMPLE;
            
        case SCRIPTING_EXTENSION:
        {
            // the categories of all operands must not be mixed
            Set<ExpressionCategory> mixedCategories = EnumSet
                    .noneOf(ExpressionCategory.class);
            // The condition's category joins the branch categories. assertNotMixed returns the
            // combined category or throws, and a throw is reported as SXST0002.
            mixedCategories.add(ifExpressionCategory);
            mixedCategories.addAll(categories);
            try
            {
                return ExpressionCategory.assertNotMixed(mixedCategories);
            }
            catch (ExpressionCategory.InvalidCategoryException e)
            {
                throw XQueryScriptingException.SXST0002
                        .create(getSourceLocation());
            }
        }
        default:
            throw new IllegalStateException(String.valueOf(profile));
        }
    }

    public boolean returnsNodesOnSameLevel(TypeChecker cond)
    {
        // Returns true only when both branches report it; otherwise it defers to the superclass
        // instead of answering false.
        if (getThen().returnsNodesOnSameLevel(cond)
                && getElse().returnsNodesOnSameLevel(cond))
            return true;
        else
            return super.returnsNodesOnSameLevel(cond);
    }


    public int computeDescendantLevelOffset(Variable var)
    {
        // Both branches must report the same offset, and -1 is treated as having no usable offset.
        // For example, 2 and 2 give 2, while 2 and 3, or -1 in the then-branch, defer to the
        // superclass.
        int x = getThen().computeDescendantLevelOffset(var);
        if (x == -1 || x != getElse().computeDescendantLevelOffset(var))
            return super.computeDescendantLevelOffset(var);
        return x;
    }

    public boolean returnsDuplicateNodes(TypeChecker tc)
    {
        // false is returned only when neither branch can yield duplicates; if either can, the
        // superclass decides.
        if (getThen().returnsDuplicateNodes(tc)
                || getElse().returnsDuplicateNodes(tc))
            return super.returnsDuplicateNodes(tc);
        return false;
    }

    public boolean returnsNodesInDocumentOrder(TypeChecker tc)
    {
        // true only when both branches preserve document order; otherwise the superclass decides.
        if (getThen().returnsNodesInDocumentOrder(tc)
                && getElse().returnsNodesInDocumentOrder(tc))
            return true;
        return super.returnsNodesInDocumentOrder(tc);
    }

    protected TokenIterator codeGenImpl(CodeGenData codeGenData)
            throws XQueryException
    {
        Context ctx = codeGenData.getContext();
        // Iterators are generated for the condition, then and else in that order. The runtime node
        // receives both the code-generation context and this node's own m_ctx.
        TokenIterator iif = getIf().codeGenCommonImpl(codeGenData);
        TokenIterator ithen = getThen().codeGenCommonImpl(codeGenData);
        TokenIterator ielse = getElse().codeGenCommonImpl(codeGenData);
        IfThenElse ite = new IfThenElse(ctx, m_ctx, iif, ithen, ielse);
        // CompilerTools.newName gives the iterator a generated name from this prefix, and the
        // source location is attached for diagnostics.
        ite.setName(CompilerTools.newName(ctx, "IfThenElseIterator"));
        ite.setSourceLocation(getSourceLocation());
        return ite;
    }

    protected void instructionGenImpl(InstructionGenData instructionGenData,
            MutableVariable mvar) throws XQueryException
    {
        // The condition's result goes into a fresh mutable variable. The emitted layout is:
        // condition code; If on that variable jumping to then_label; else code; Goto endif_label;
        // then_label; then code; endif_label.
        final MutableVariable cond_mvar = instructionGenData
                .newMutableVariable(m_ctx);

        final Label then_label = instructionGenData.newLabel();
        final Label endif_label = instructionGenData.newLabel();

        getIf().instructionGen(instructionGenData, cond_mvar);

        instructionGenData.addInstruction(new If(new ExpressionHandle(cond_mvar
                .createRef(m_ctx)), then_label));

        // The else-branch is laid out as the fall-through path directly after the conditional
        // jump, and both branches write into the same mvar.
        getElse().instructionGen(instructionGenData, mvar);

        // Without this jump, execution after the else-branch would run on into the then-branch and
        // overwrite mvar.
        instructionGenData.addInstruction(new Goto(endif_label));

        instructionGenData.addInstruction(new SetLabel(then_label));
        getThen().instructionGen(instructionGenData, mvar);

        // Both paths meet here, after exactly one branch has written mvar.
        instructionGenData.addInstruction(new SetLabel(endif_label));
    }

    public void accept(ExpressionVisitor visitor)
    {
        visitor.visitIfThenElseExpression(this);
    }

    public void toString(StringBuilder sb, int depth)
    {
        // Renders "if (", the indented condition, ") then (", the then-branch, ") else (", the
        // else-branch and ")", with each operand one indent level deeper.
        sb.append(StringTools.indent(depth)).append("if (").append("\n");
        getIf().toString(sb, depth + 1);
        sb.append("\n").append(StringTools.indent(depth)).append(") then (")
                .append("\n");
        getThen().toString(sb, depth + 1);
        sb.append("\n").append(StringTools.indent(depth)).append(") else (")
                .append("\n");
        getElse().toString(sb, depth + 1);
        sb.append("\n").append(StringTools.indent(depth)).append(")");
    }
    public void draw(Grapher g)
    {
        // Adds this node, then for each operand an edge labelled if, then or else, followed by a
        // recursive draw of that operand.
        String node = getExprName();
        g.node(node);
        g.edge(node,getIf().getExprName(),"if","");
        getIf().draw(g);
        g.edge(node,getThen().getExprName(),"then","");
        getThen().draw(g);
        g.edge(node,getElse().getExprName(),"else","");
        getElse().draw(g);
    }
}
