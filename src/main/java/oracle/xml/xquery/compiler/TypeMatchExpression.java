/*
 * Wraps one child expression and checks its result against an expected sequence type, both at
 * compile time and at run time. Type checking first checks the child, then either requires the
 * child's static type to be a subtype of the expected type, or, in optimistic or inline mode, only
 * rejects cases where no value could match. Code generation wraps the child's iterator in a
 * SeqTypeMatching iterator that carries the dynamic error objects. The two flags and the error
 * objects must be set before typeCheck or codeGen runs to have an effect, and they are carried
 * over by copies.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.runtime.typing.SeqTypeMatching;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class TypeMatchExpression extends Expression {
    private Expression m_expr;
    private final XQueryType m_expectedType;
    /**
     * When true, typeCheckNoCache takes the intersection path even when it is not inlining.
     */
    private boolean m_forceOptimisticTypeCheck;
    /**
     * Passed unchanged to the SeqTypeMatching iterator built in codeGenImpl.
     */
    private boolean m_forceSkipOccurenceCheckOnClose;

    public TypeMatchExpression(Context ctx, Expression expr,
                               XQueryType expectedType) {
        super(ctx, Expression.TYPEMATCH);
        // Both values are required, because the later methods dereference them without checking.
        if (expr == null || expectedType == null) {
            throw new IllegalArgumentException();
        }
        m_expr = expr;
        m_expectedType = expectedType;
    }

    /**
     * Sets the force-optimistic-type-check flag of this node.
     * When this flag is set to true, typeCheck() will always differ the static
     * part of the static type check (= list of static errors) to run-time.
     * @param flag the new flag
     */
    public void setForceOptimisticTypeCheck(boolean flag) {
        m_forceOptimisticTypeCheck = flag;
    }

    /**
     * Sets the force-skip-occurence-check flag of this node.
     * If the flag is set to true then the occurence check will be skipped by
     * the close() method of the iterator.
     * @param flag the new flag
     */
    public void setForceSkipOccurenceCheckOnClose(boolean flag) {
        m_forceSkipOccurenceCheckOnClose = flag;
    }

    /**
     * Sets the static, dynamic type and occurence errors.
     * @param se static error
     */
    public void setErrors(XQueryException se) {
        // The same exception object is placed in every error slot.
        setErrors(se, se, se, se);
    }

    /**
     * Sets the static, dynamic type and occurence errors.
     * @param se static error
     * @param dte dynamic type error
     * @param doe dynamic occurence error
     */
    public void setErrors(XQueryException se, 
                          XQueryException dte, XQueryException doe, XQueryException se2) {
        if (se == null || dte == null || doe == null || se2 == null) {
            throw new NullPointerException();
        }
        m_staticError = se;
        m_dynamicTypeError = dte;
        m_dynamicOccurenceError = doe;
    }

    public XQueryType getExpectedType() {
        return m_expectedType;
    }

    public Expression getChild() {
        return m_expr;
    }

    public List<Expression> getChildren() {
        // This node has exactly one child.
        return Collections.singletonList(m_expr);
    }

    public void replaceChild(Expression child, Expression newChild) {
        // Matches by identity, so a child that is not the wrapped expression leaves the node
        // unchanged.
        if (m_expr == child) {
            m_expr = newChild;
        }
    }

    protected Expression copyImpl() {
        // Deep-copies the child, while the expected type is passed as the same reference to the
        // new node.
        Expression exprCopy = m_expr.copy();
        TypeMatchExpression result = new TypeMatchExpression(m_ctx, exprCopy, m_expectedType);
        copyRestInto(result);
        return result;
    }

    protected Expression copyImpl(Substitution subst) {
        Expression exprCopy = m_expr.copy(subst);
        TypeMatchExpression result = new TypeMatchExpression(m_ctx, exprCopy, m_expectedType);
        copyRestInto(result);
        return result;
    }

    /**
     * Copies the flags and error objects, so that the copy behaves the same in typeCheck and
     * codeGen.
     */
    protected void copyRestInto(TypeMatchExpression result) {
        result.m_forceOptimisticTypeCheck = m_forceOptimisticTypeCheck;
        result.m_forceSkipOccurenceCheckOnClose = m_forceSkipOccurenceCheckOnClose;
        result.m_staticError = m_staticError;
        result.m_dynamicTypeError = m_dynamicTypeError;
        result.m_dynamicOccurenceError = m_dynamicOccurenceError;
    }

    public boolean isMap(Variable var) {
        // A map only when the expected quantifier is *; a cardinality constraint applies to the
        // whole sequence, not to each item.
        boolean result =
            m_expectedType.quantifier() == XQueryType.QUANT_STAR
            && m_expr.isMap(var);
        return result;
    }

    public boolean returnsNodesOnSameLevel(TypeChecker tc) {
        // If the child guarantees this property, the node reports it; otherwise it falls back to
        // the base class's answer.
        if (m_expr.returnsNodesOnSameLevel(tc)) {
            return true;
        }
        return super.returnsNodesOnSameLevel(tc);
    }

    public int computeDescendantLevelOffset(Variable var) {
        int result = m_expr.computeDescendantLevelOffset(var);
        return result;
    }

    public boolean returnsDuplicateNodes(TypeChecker tc) {
        // A child that yields no duplicates makes this node yield none as well.
        if (!m_expr.returnsDuplicateNodes(tc)) {
            return false;
        }
        return super.returnsDuplicateNodes(tc);
    }

    public boolean returnsNodesInDocumentOrder(TypeChecker tc) {
        if (m_expr.returnsNodesInDocumentOrder(tc)) {
            return true;
        }
        return super.returnsNodesInDocumentOrder(tc);
    }

    public boolean isIdentityOnEmptySeq(Variable var) {
        // True only if intersecting the expected quantifier with ? gives ? back, that is, the
        // expected type admits an empty sequence, and the child is itself an identity on empty
        // input.
        boolean result =
            XQueryType.quantifierIntersect(m_expectedType.quantifier(),
                                           XQueryType.QUANT_QUES)
                == XQueryType.QUANT_QUES
            && m_expr.isIdentityOnEmptySeq(var);
        return result;
    }

    protected XQueryType returnTypeNoCache(boolean optimistic) {
        // Narrows the child's return type to the part that the expected type admits.
        return m_expr.returnType(optimistic).intersect(m_expectedType);
    }

    protected XQueryType typeCheckNoCache(boolean optimistic, boolean forInline)
            throws XQueryException {
        // The child is checked first, so errors inside it surface before this node's own errors.
        XQueryType type = m_expr.typeCheck(optimistic, forInline);
        XQueryType rt;
        // Optimistic path: only a match that is provably impossible fails here, and the rest is
        // left to the runtime check.
        if (m_forceOptimisticTypeCheck || forInline) {
            // A child typed NONE passes through unchanged without an error.
            if (type.equals(XQueryType.NONE)) {
                rt = type;
            } else {
                rt = type.intersect(m_expectedType);
                // An empty intersection means no value of the child's type can match, so the
                // static error carries the child's type.
                if (rt.equals(XQueryType.NONE)) {
                    throw getStaticError(forInline).create(getSourceLocation(),
                                                           type);
                }
                // The intersection collapsed to the empty sequence, although neither the expected
                // type nor the child's type is the empty sequence, so the error nests an
                // EMPTY_SEQ_IN_TYPE_MATCH detail.
                if (rt.equals(XQueryType.EMPTY_SEQ)
                    && (!m_expectedType.equals(XQueryType.EMPTY_SEQ)
                        && !type.equals(XQueryType.EMPTY_SEQ))) {
                    throw getStaticError(forInline).create(getSourceLocation(),
                        XQueryTypeException.EMPTY_SEQ_IN_TYPE_MATCH.create(getSourceLocation(), m_expectedType.toString(), type.toString()),
                        type);
                }
            }
        } else {
            // Strict path: the child's type must be a subtype of the expected type. The result is
            // the child's type, not the intersection.
            if (!type.isSubtypeOf(m_expectedType)) {
                throw getStaticError(forInline).create(getSourceLocation(), type);
            }
            rt = type;
        }
        return rt;
    }

    private XQueryException getStaticError(boolean forInline) {
        // While inlining, a configured dynamic type error that is not an XQueryTypeException
        // replaces the static error.
        return forInline
            && !(m_dynamicTypeError instanceof XQueryTypeException)
            ? m_dynamicTypeError
            : m_staticError;
    }

    protected ExpressionCategory getCategoryNoCache() {
        return m_expr.getCategory();
    }

    protected ExpressionCategory categoryCheckNoCache() throws XQueryException {
        return m_expr.categoryCheck();
    }

    public void accept(ExpressionVisitor v) {
        v.visitTypeMatchExpression(this);
    }

    protected TokenIterator codeGenImpl(CodeGenData cgd) throws XQueryException {
        Context ctx = cgd.getContext();
        // The child's iterator is generated first and then wrapped. The runtime check reports the
        // dynamic errors, never m_staticError.
        TokenIterator iter = m_expr.codeGenCommonImpl(cgd);
        TokenIterator result;
        result = new SeqTypeMatching(ctx, 
                                     m_ctx, 
                                     m_expectedType, 
                                     iter, 
                                     m_forceSkipOccurenceCheckOnClose, 
                                     m_dynamicTypeError, 
                                     m_dynamicOccurenceError);
        ((SeqTypeMatching)result).setName(CompilerTools.newName(ctx, "TypeMatch"));
        ((SeqTypeMatching)result).setSourceLocation(getSourceLocation());
        return result;
    }

    public void toString(StringBuilder sb, int level) {
        // Prints the form type-match(child, type), with the child and the type indented one level
        // deeper.
        sb.append(StringTools.indent(level)).append("type-match(\n");
        m_expr.toString(sb, level+1);
        sb.append(",\n");
        sb.append(StringTools.indent(level+1)).append(CompilerTools.displayType(m_expectedType)).append("\n");
        sb.append(StringTools.indent(level)).append(")");
    }

    /**
     * The three defaults hold until setErrors replaces them.
     */
    private XQueryException m_staticError
        = XQueryTypeException.BAD_STATIC_TYPE;
    private XQueryException m_dynamicTypeError
        = XQueryTypeException.BAD_VAL_FOR_TYPE;
    private XQueryException m_dynamicOccurenceError
        = XQueryTypeException.BAD_TYPE;
}
