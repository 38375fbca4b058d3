/*
 * Selects a view-oriented pipeline by returning ViewBuilder, which reports inlined audit and
 * reorders the stages: audit and caching rules first, then expensive normalization, cost reduction
 * and only then function inlining, followed by duplicate and sort elimination, node-id rules, view
 * unfolding and group-by optimization.
 */
package oracle.xml.xquery.rewriting.optimizers;

public class LDViewOptimizerImpl 
  extends LDOptimizerImpl
{
   /*
    * Methods
    */

   Builder getBuilder() {
     return new ViewBuilder();
   }

   static class ViewBuilder 
     extends LDBuilder
   {
     protected boolean useInlinedAudit() 
     {
       return true;
     }

     protected void addRuleIterators()
     {
       addAuditRules();

       /*
        * Materialize documents if they keep being referenced.
        */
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
       addUserGroupbyOptimizationRules();
       addPostViewUnfoldingNormalizationRules();
     }

   } // ViewBuilder

}
