package oracle.xml.xquery.update.compiler.tools;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.tools.ExpressionKindFilter;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.UVMIterator;

/**
 * Collects, over all the instructions of a routine, the subexpressions of their expressions
 * that an expression filter selects.
 */
public class ExpressionFilteringInstructionTraversal {

    private final ExpressionKindFilter m_filter;

    public ExpressionFilteringInstructionTraversal(ExpressionKindFilter filter) {
        m_filter = filter;
    }

    /**
     * @param instructions the instructions; read to their end
     * @return the selected expressions, in instruction order
     */
    public Set<Expression> filter(UVMIterator instructions) throws XQueryException {
        // Handles are collected first, so a handle shared by several instructions is filtered
        // once.
        Set<ExpressionHandle> handles = new LinkedHashSet<ExpressionHandle>();
        Instruction i;
        while ((i = instructions.next()) != null) {
            i.extractExpressionHandles(handles);
        }
        Set<Expression> result = new LinkedHashSet<Expression>();
        for (ExpressionHandle h : handles) {
            // The optimized form is filtered when the handle has one. A handle with no expression
            // adds nothing.
            Expression e = h.isOptimized() ? h.getOptimizedExpression() : h.getExpression();
            if (e != null) {
                result.addAll(m_filter.filter(e));
            }
        }
        return result;
    }
}
