/*
 * Runs a query expression through a fixed sequence of rewriting rules chosen for generating update
 * templates. The nested builder appends rule iterators, in order, into the inherited ruleIterators
 * list. Rules are named by fully qualified class-name strings given to RuleFactory. Some rules are
 * grouped into one combined iterator through RuleIteratorBuilder, and others run alone as
 * singleton iterators. optimizeData then runs each entry of the inherited ruleIterArr against the
 * same OptimizerData, in array order, and logs the expression after every stage.
 */
package oracle.xml.xquery.rewriting.optimizers;

import java.util.logging.Level;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.rewriting.framework.RuleFactory;
import oracle.xml.xquery.rewriting.framework.RuleIteratorBuilder;

public class UpdateTemplateGeneratorOptimizerImpl extends LDOptimizerImpl
{
    public static final String DATASERVICE = "DATASERVICE";
    public static final String CLIENT = "CLIENT";
    public static final String CLIENT_TEMPLATE_GENERATOR= "CLIENT_TEMPLATE_GENERATOR";

    /**
     * Supplies the builder whose overridden addRuleIterators decides which rewriting stages this
     * optimizer runs and in what order.
     */
    @Override
    CoreOptimizerImpl.Builder getBuilder()
    {
        return new UpdateTemplateGeneratorBuilder();
    }

    /**
     * Each iterator processes the shared data once, in array order, so every stage works on the
     * expression as earlier stages left it. With an empty array nothing is rewritten.
     */
    @Override
    protected void optimizeData(OptimizerData data) throws XQueryException
    {
        int ruleIterCount = ruleIterArr.length;
        for(int i=0; i< ruleIterCount; i++)
        {
            ruleIterArr[i].process(data);
            // Re-reads the root from data after every stage rather than caching it, so the log
            // shows each stage's effect on the current expression.
            debug(data.getExpression());
        }
    }

    @Override
    protected void debug(Expression expr)
    {
        // The isLoggable guard keeps toString from being built for large trees unless FINEST
        // logging is on.
        if(m_optimizerLogger.isLoggable(Level.FINEST))
            m_optimizerLogger.finest(expr.toString());
    }

    /**
     * Overrides several rule-group hooks of the inherited builder and defines new ones, so that
     * template generation gets its own pipeline.
     */
    static class UpdateTemplateGeneratorBuilder extends LDOptimizerImpl.LDBuilder
    {

        /**
         * Registration order here is execution order in optimizeData. addViewUnfoldingRules is
         * called twice, so its whole block, including the surrounding fix-up iterators, is
         * appended twice in a row and the second round works on the first round's output.
         */
        @Override
        protected void addRuleIterators()
        {
            addInliningRule();
            addNormalizationRules(true);
            addFunctionRemovalRules();
            addSimpleCostReductionRules();
            addRulesToExpandVariablesWithComplexTypes();
            addDuplicateEliminationEliminationRules();
            addDocOrderSortingEliminationRules();
            addViewUnfoldingRules();
            // Second unfolding round, applied to whatever the first round produced.
            addViewUnfoldingRules();
            addPostViewUnfoldingNormalizationRules();
            addFinalRules();
        }

        /**
         * Appended last, so these two singleton iterators run only after unfolding and
         * post-unfolding normalization have finished.
         */
        private void addFinalRules()
        {
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules" +
                    ".RuleInsertTransitiveConditionsAssumingNoJoinConds"));
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules.RuleRemoveRenameWherePossible"));
        }

        /**
         * Replaces the inherited group with four singleton iterators that run one after another in
         * this order, instead of one combined iterator.
         */
        @Override
        protected void addSimpleCostReductionRules()
        {
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEliminateConcatenateWithOneArgument"));
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEliminateSelf"));
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEliminateForClauseIfReturnIsMap"));
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleNormalizeFLWGDOR"));
        }
        /**
         * Puts two rules into one combined iterator and adds a separate singleton iterator after
         * it. addViewUnfoldingRules calls this before and after its main iterator, so the pair is
         * registered four times across the two unfolding rounds.
         */
        protected void addGeneratorFixUpRules()
        {
            RuleIteratorBuilder rib = new RuleIteratorBuilder();

            // Rules added to the same RuleIteratorBuilder end up in one iterator together, unlike
            // the singleton iterators registered elsewhere.
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules.RulePullUpdateableOutOfData"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules." +
                    "RulePushConstructorInsideFLWGDORThatReturnsData"));
            ruleIterators.add(rib.buildRuleIterator());
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules.RuleTurnLetsIntoFors"));

        }

        /**
         * Builds one large combined iterator and places a round of generator fix-up iterators on
         * each side of it.
         */
        @Override
        protected void addViewUnfoldingRules()
        {
            addGeneratorFixUpRules();

            RuleIteratorBuilder rib = new RuleIteratorBuilder();

            rib.addRule(RuleFactory.createRule(
                "oracle.xml.xquery.rewriting.rule" +
                ".RuleEliminateSquish"));
            rib.addRule(RuleFactory.createRule(
                "oracle.xml.xquery.rewriting.rule" +
                ".RuleFlattenSequencesInSequences"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEliminateConcatenateWithOneArgument"));
            rib.addRule(RuleFactory.createRule(
                "oracle.xml.xquery.rewriting.rule" +
                ".RulePushMatchThruMaps"));
            rib.addRule(RuleFactory.createRule(
                "oracle.xml.xquery.rewriting.rule" +
                ".RulePushAxisThruMaps"));
            rib.addRule(RuleFactory.createRule(
                "oracle.xml.xquery.rewriting.rule" +
                ".RulePushAxisThruRename"));
            rib.addRule(RuleFactory.createRule(
                "oracle.xml.xquery.rewriting.rule" +
                ".RulePushAxisThruNodeConstructor"));
            rib.addRule(RuleFactory.createRule(
                "oracle.xml.xquery.rewriting.rule" +
                ".RulePushDataThruFLWGDORs"));
            rib.addRule(RuleFactory.createRule(
                "oracle.xml.xquery.rewriting.rule" +
                ".RuleFilterUnsatisfiablePartsInMatch"));
            // The helper adds its rules into this same rib, so they join the combined iterator
            // instead of forming a separate stage.
            addEliminateNormalizationOperationsRules(rib);
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEliminateForClauseIfReturnIsMap"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleUnnestFLWGDORInForClause"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleUnnestFLWGDORInReturnClause"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEliminateLetClausesInFLWGDOR"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules." +
                    "RuleReplaceForClauseOnItemWithLetClauseAggressively"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleReplaceMatchOnAxisOnLetVariableIfPossible"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEliminateFLWGDORWithEmptyReturn"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RulePushFLWGDORThruConcatenate"));

            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule.RuleNormalizeFLWGDOR"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule.RuleMinimizeForClausesInFLWGDOR"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule.RuleHoistIndependentConditionsFromExistentialCondition"));

            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RulePushDataThruRename"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RulePushDataThruConcatenate"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RulePushDataThruIfThenElse"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEliminateDataAndNodeConstructorWhenPossible"));

            // Again adds into rib, so the generic-atomic replacement rules run inside the same
            // combined iterator.
            addReplaceGenericAtomicOperatorsRules(rib);

            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEvaluateConstantExpressions"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleOptimizeBooleanOperators"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleOptimizeInjectiveFunctions"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEliminateArgumentOfExistsEmpty"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RulePushExistsEmptyThruIf"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleEliminateIf"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.rewriting.rule" +
                    ".RuleIntroduceLimitClauses"));
            // The combined iterator is registered only after every rule for this stage has been
            // added to rib.
            ruleIterators.add(rib.buildRuleIterator());
            // A second fix-up round after the combined iterator works on the unfolded expression.
            addGeneratorFixUpRules();

        }

        /**
         * Pairs the complex-type expansion rule with superfluous-match removal in one combined
         * iterator.
         */
        protected void addRulesToExpandVariablesWithComplexTypes()
        {
            RuleIteratorBuilder rib = new RuleIteratorBuilder();
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules" +
                    ".RuleExpandVariablesWithComplexTypes"));
            rib.addRule(RuleFactory.createRule(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules" +
                    ".RuleRemoveSuperfluousMatches"));
            ruleIterators.add(rib.buildRuleIterator());
        }

        /**
         * Registered first by addRuleIterators, so inlining happens before every other stage.
         */
        protected void addInliningRule()
        {
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules" +
                    ".RuleInlineLocalXQueryFunctions"));
        }

        /**
         * Three singleton iterators that run in the listed order, each separately.
         */
        protected void addFunctionRemovalRules()
        {
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules" +
                    ".RuleRemoveTransparentFunctions"));
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules" +
                    ".RuleEliminateTypeMatch"));
            ruleIterators.add(RuleFactory.createSingletonRuleIterator(
                    "oracle.xml.xquery.update.compiler.template" +
                    ".generator.optrules" +
                    ".RulePushNth"));

        }


    }
}
