/*
 * Plugs in an SQL-oriented pipeline by returning SQLBuilder. Its addRuleIterators adds filters
 * first, then the view-style stages plus function optimization, then node-constructor assignment,
 * join and SQL rules, final cleanup, aggressive physical translation, SQL-specific cleanup,
 * code-generation preparation, the advanced plan dump, hoisting, timeout and debug rules; it adds
 * no update rules.
 */
package oracle.xml.xquery.rewriting.optimizers;

import oracle.xml.xquery.rewriting.framework.RuleFactory;

public class SQLOptimizerImpl extends LDOptimizerImpl {

    Builder getBuilder() {
        return new SQLBuilder();
    }

    static class SQLBuilder extends LDBuilder {
        /*
         * Builds a list of rewrite rule iterators.
         */
        protected void addRuleIterators() {
            addFilters();
            addAuditRules();
            addCachingRules();
            addPreNormalizationRules();
            addNormalizationRules(true);
            addSimpleCostReductionRules();
            addFunctionInliningRules();
            addDuplicateEliminationEliminationRules();
            addDocOrderSortingEliminationRules();
            addNodeIdOperatorRules();
            addPreViewUnfoldingNormalizationRules();
            addViewUnfoldingRules();
            addFuncOptRules();
            addUserGroupbyOptimizationRules();
            addPostViewUnfoldingNormalizationRules();
            addNodeConstructorImplementationAssignmentRules();
            addJoinAndSQLRules();
            addFinalCleanupRules();
            // true picks the aggressive for-on-item replacement; the SQL-specific cleanup follows
            // right after, before code-generation preparation.
            addLog2PhysXlationRules(true);
            addSQLSpecificCleanupRules();
            addCodegenPrepareRules();
            addPlanPrintingRules(true);
            addHoistingRules();
            addQuerycideRules();
            addDebugRules();
        }

        private void addSQLSpecificCleanupRules()
        {
            ruleIterators.
                add(RuleFactory.
                    createSingletonRuleIterator(
                        "oracle.xml.xquery.rewriting.rule.RuleEliminateMapAndTupleConstructorIfPossible"));
        }

        private void addHoistingRules()
        {
            ruleIterators.add(RuleFactory.
                    createSingletonRuleIterator(
                            "oracle.xml.xquery.rewriting.rule.RuleHoistExpensiveExpressionsFromLoops"));
        }
    }

}
