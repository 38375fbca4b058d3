/*
 * Also turns for clauses over zero-or-one items into let clauses, and the parent then guards them
 * with an exists() where clause.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.types.XQueryType;

public class RuleReplaceForClauseOnItemWithLetClauseAggressively extends RuleReplaceForClauseOnItemWithLetClause {

    protected boolean testForExprQuantifier(int quantifier) {
        return quantifier == XQueryType.QUANT_ONE || quantifier == XQueryType.QUANT_QUES;
    }
}
