package oracle.xml.xquery.rewriting.rule;

public class RuleReplaceForClauseOnItemWithLetClauseAggressively extends RuleReplaceForClauseOnItemWithLetClause {

    protected boolean testForExprQuantifier(int quantifier) {
        // Also accepts quantifier 2, for which the base class adds a where exists($let) clause.
        return quantifier == 1 || quantifier == 2;
    }
}
