package oracle.xml.xquery.rewriting.rule.sdo;

/**
 * Variant of the general rule eliminating the LET clauses in the FLWGDOR
 * expression, constructed with its flag set to true.
 */
public class RuleEliminateLetClausesInFLWGDOR extends oracle.xml.xquery.rewriting.rule.RuleEliminateLetClausesInFLWGDOR {
    /**
     * Constructor
     */
    public RuleEliminateLetClausesInFLWGDOR() {
        // true selects the flag variant of the general LET-elimination rule.
        super(true);
    }
}
