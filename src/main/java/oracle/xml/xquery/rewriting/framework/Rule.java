package oracle.xml.xquery.rewriting.framework;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;

/**
 * A rewrite rule. The rule iterators walk the expression tree and offer each expression to the
 * rule, on the way down (rewritePre, for top down rules) and on the way up (rewritePost, for
 * bottom up rules). A rewrite returns null when the rule does not apply, otherwise the
 * replacement, which may be the same expression changed in place.
 */
public interface Rule {

    /**
     * Offered only to rules whose isTopDown is true.
     */
    Expression rewritePre(OptimizerData optimizerData, Expression expr) throws XQueryException;

    /**
     * On the way up the children have already been visited, so the expression holds any rewrites
     * made below it.
     */
    Expression rewritePost(OptimizerData optimizerData, Expression expr) throws XQueryException;

    /** Whether the rule rewrites on the way down. */
    boolean isTopDown();

    /** Whether the rule rewrites on the way up. */
    boolean isBottomUp();

    /** Whether one pass over the tree is enough: the rule is not rerun until nothing changes. */
    boolean isRunOnce();

    /** Whether one instance of the rule can serve all the optimizers (it keeps no state). */
    boolean isCachable();
}
