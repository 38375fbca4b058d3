package oracle.xml.xquery.rewriting.optimizers;

/**
 * Same as the core optimizer, but built by SXUVMBuilder.
 */
public class SXUVMOptimizer extends CoreOptimizerImpl {
    Builder getBuilder() {
        return new SXUVMBuilder();
    }

    /**
     * The order matches the core pipeline; only plan printing and update application are left out.
     */
    static class SXUVMBuilder extends Builder {
        /*
         * Same as the core rule set, without plan printing and update rules.
         */
        protected void addRuleIterators ()
        {
          addFunctionInliningRules();
          addNormalizationRules(false);
          addSimpleCostReductionRules();
          addMinimizingRules();
          addNodeIdOperatorRules();

          addIndexJoinRules();
          addNodeConstructorImplementationAssignmentRules();

          /*
           * Translate the logical FLWGDOR representation into its physical form.
           */
          addLog2PhysXlationRules(false);

          addCodegenPrepareRules();
          addMultiQueryOptimizations();
          addVariableTypeAnnotationRules();

          addQuerycideRules();
          addDebugRules();
        }
    }
}
