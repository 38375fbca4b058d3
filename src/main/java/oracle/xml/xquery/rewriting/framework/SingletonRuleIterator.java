package oracle.xml.xquery.rewriting.framework;

import java.util.List;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Applies one rule over the whole expression tree, top down and/or bottom up as the rule asks,
 * and repeats the pass until a pass changes nothing (just once for a run-once rule).
 */
public class SingletonRuleIterator implements RuleIterator {

    protected static final Logger optimizerLogger = OptimizerDebug.getInstance().getLogger();

    private final Rule m_rule;

    public SingletonRuleIterator(Rule rule) {
        if (rule == null) {
            throw new IllegalArgumentException();
        }
        m_rule = rule;
    }

    public void process(OptimizerData optimizerData) throws XQueryException {
        do {
            // The count covers only this pass, so the loop ends after the first pass in which the
            // rule rewrote nothing.
            optimizerData.resetExpressionChange();
            Expression root = optimizerData.getExpression();
            Expression result = rewriteTree(optimizerData, null, root);
            // replace already stores a new root in the data, so this only repeats that store.
            if (result != root) {
                optimizerData.setExpression(result);
            }
        } while (optimizerData.getExpressionChangeCount() > 0 && !m_rule.isRunOnce());
    }

    /**
     * Offers expr and its subexpressions to the rule; a replaced subexpression is put in its
     * parent's place (the root is returned instead).
     */
    private Expression rewriteTree(OptimizerData optimizerData, Expression parent, Expression expr)
    throws XQueryException {
        Expression n;
        // rewritePre runs before the children are visited, so they are visited in their rewritten
        // form. A null result means no rewrite.
        if (m_rule.isTopDown() && (n = m_rule.rewritePre(optimizerData, expr)) != null) {
            optimizerData.setExpressionChange();
            expr = replace(optimizerData, parent, expr, n);
        }

        // The children are read from the node that may have been replaced. Their own replacements
        // go into expr through replaceChild, which is why the return value is ignored.
        List<Expression> children = expr.getChildren();
        for (int i = 0; i < children.size(); i++) {
            rewriteTree(optimizerData, expr, children.get(i));
        }

        // Any non-null result counts as a change, even the same node. A rule that returns its
        // input therefore keeps the loop running, and must return null when nothing changed.
        if (m_rule.isBottomUp() && (n = m_rule.rewritePost(optimizerData, expr)) != null) {
            optimizerData.setExpressionChange();
            expr = replace(optimizerData, parent, expr, n);
        }
        return expr;
    }

    private static Expression replace(OptimizerData optimizerData, Expression parent, Expression old,
                                      Expression n) {
        if (old != n) {
            if (parent != null) {
                parent.replaceChild(old, n);
            } else {
                optimizerData.setExpression(n);
            }
        }
        return n;
    }

    public String toString() {
        return "{" + getClass() + ": " + m_rule + "}";
    }
}
