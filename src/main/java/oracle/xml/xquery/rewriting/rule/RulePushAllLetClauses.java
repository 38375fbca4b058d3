package oracle.xml.xquery.rewriting.rule;

/**
 * This rule just inherits the behavior of RulePushLetClauses rule.
 * 
 */
public class RulePushAllLetClauses extends RulePushLetClauses {

    /**
     * Passing true selects the variant of RulePushLetClauses that pushes every let clause.
     */
    public RulePushAllLetClauses() {
        super(true);
    }

}
