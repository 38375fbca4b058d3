/*
 * Applies a short pipeline of eight iterators from seven calls: filter replacement, the five
 * normalization-operation eliminations grouped as one iterator, single-argument concatenation
 * removal, return-clause unnesting, the two node-id iterators, debug-step aggregation and a plain
 * plan dump. It skips inlining, full normalization and physical translation.
 */
package oracle.xml.xquery.rewriting.optimizers;

import oracle.xml.xquery.compiler.ReturnType;
import oracle.xml.xquery.rewriting.framework.RuleFactory;
import oracle.xml.xquery.rewriting.framework.RuleIteratorBuilder;

public class SequentialExpressionOptimizer
  extends CoreOptimizerImpl
{
  public SequentialExpressionOptimizer () {
    // Passes the same type checker as the no-argument CoreOptimizerImpl constructor.
    super(ReturnType.NOT_STRUCTURAL);
  }

  Builder getBuilder() {
    return new SeqBuilder();
  }

    static class SeqBuilder extends Builder {

    protected void addRuleIterators()
    {
      this.ruleIterators.add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceFilterConditions"));
      this.ruleIterators.add(addEliminateNormalizationOperationsRules(new RuleIteratorBuilder()).buildRuleIterator());
      this.ruleIterators.add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateConcatenateWithOneArgument"));
      this.ruleIterators.add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleUnnestFLWGDORInReturnClause"));
      addNodeIdOperatorRules();
      this.ruleIterators.add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleAggregateDebugSteps"));
      addPlanPrintingRules(false);
    }
  }
}
