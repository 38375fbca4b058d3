/*
 * Partial mode: the comparison rewrite fails whenever either operand may be a sequence.
 */
package oracle.xml.xquery.rewriting.rule;

public class RuleReplaceGeneralComparisonsPartial extends RuleReplaceGeneralComparisons {

    public RuleReplaceGeneralComparisonsPartial() {
        super(true);
    }
}
