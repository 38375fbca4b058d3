/*
 * Builds an ordered list of XQuery rewrite-rule iterators once per optimizer instance and applies
 * them in that order to the expression held in an OptimizerData. The nested Builder fills the list
 * from its constructor by calling addRuleIterators, which calls the add* helpers; each helper
 * appends one or more iterators, so the call order inside addRuleIterators is the execution order.
 * Subclasses swap the whole pipeline by overriding getBuilder to return a Builder subclass, which
 * the ruleIterArr field initializer picks up during construction. optimizeData then walks that
 * fixed array, passing the same OptimizerData to every iterator, and finally hands the resulting
 * expression to debug.
 */
package oracle.xml.xquery.rewriting.optimizers;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.ReturnType;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.rewriting.framework.RuleFactory;
import oracle.xml.xquery.rewriting.framework.RuleIterator;
import oracle.xml.xquery.rewriting.framework.RuleIteratorBuilder;

/**
 * Runs the default pipeline: inlining, normalization, cost reduction, minimization, node-id and
 * index-join rules, logical-to-physical translation, code-generation preparation, plan dumping,
 * multi-query, type-annotation and timeout rules, optional debug rules and update application.
 */
public class CoreOptimizerImpl 
  extends AbstractOptimizer 
{
   /*
    * Constants
    */

   protected final RuleIterator [] ruleIterArr = 
     getBuilder().ruleIterators.toArray(new RuleIterator[]{});

   /*
    * Constructors
    */

   public CoreOptimizerImpl () {
     // Uses ReturnType.NOT_STRUCTURAL as the type checker handed to AbstractOptimizer.
     this(ReturnType.NOT_STRUCTURAL);
   }

   /**
    * Lets subclasses pass another type checker; the rule list still comes from getBuilder whatever
    * checker is passed.
    */
   protected CoreOptimizerImpl(TypeChecker aTypeChecker) {
     super(aTypeChecker);
   }

   /*
    * Methods
    */

   Builder getBuilder() {
     // Package-private so optimizers in this package can override it; each call builds a new
     // Builder and therefore a new rule list.
     return new Builder();
   }

   protected void optimizeData (OptimizerData aData) 
     throws XQueryException 
   {
     // Arrays cannot change length, so reading it once is enough.
     int n = this.ruleIterArr.length;

     // Iterators run in list order, each once per call, and each sees the expression as rewritten
     // by all earlier ones. If process throws XQueryException, the remaining iterators and the
     // debug call are skipped and the exception reaches the caller.
     for (int i = 0; i < n; i++) {
       this.ruleIterArr[i].process(aData);
     }

     // With an empty iterator list this is whatever expression aData held on entry.
     debug(aData.getExpression());
   }

   /**
    * Collects iterators in ruleIterators; subclasses override addRuleIterators to choose which
    * add* helpers run and in what order, or override a single helper to change one stage.
    */
   static class Builder {
     /**
      * Field initializers run before the constructor body, so the list exists when
      * addRuleIterators starts appending. Duplicate entries are allowed and simply run again at
      * their later position.
      */
     protected List<RuleIterator> ruleIterators = new ArrayList<RuleIterator>();
  
     /**
      * Calls the overridable addRuleIterators from the constructor, so in a subclass the override
      * runs before any field that subclass declares has been initialized.
      */
     protected Builder ()
     {
       addRuleIterators();
     }

     /*
      * Inlines functions, then normalizes and minimizes the expressions
      * before the physical translation and code generation phases.
      */
     protected void addRuleIterators ()
     {
       // Inlining comes first, so every later rule, normalization included, sees function bodies
       // and global variable definitions in place of calls and references.
       addFunctionInliningRules();
       // false selects the partial general-comparison rewrite and leaves out quantified-expression
       // nesting; in this pipeline the full comparison rewrite and nesting are added later by
       // addIndexJoinRules.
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

       // Code-generation preparation runs after physical translation, and the plan dump follows
       // it, so the dump shows the prepared physical plan.
       addCodegenPrepareRules();
       addPlanPrintingRules(false);
       addMultiQueryOptimizations();
       addVariableTypeAnnotationRules();

       addQuerycideRules();
       addDebugRules();

       // Update application is the last iterator of the core pipeline, after the debug rules.
       addUpdateRules();
     }

     protected void addVariableTypeAnnotationRules ()
     {
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleAnnotateFailoverVariables"));
     }

     protected void addFunctionInliningRules ()
     {
       // Both inlining rules go into one iterator built by a RuleIteratorBuilder instead of two
       // singleton iterators, so they are processed together as one pipeline step.
       RuleIteratorBuilder b = new RuleIteratorBuilder();

       /*
        * Replaces calls of XQuery (user-defined) functions with copies of
        * the function bodies.
        */
       b.addRule(
           RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleInlineXQueryFunctions"));

       /*
        * Replaces references to global variables with copies of the variables' 
        * definitional expressions.
        */
       b.addRule(
         RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleInlineGlobalVariables"));

       this.ruleIterators.add(b.buildRuleIterator());
     }

     protected void addMinimizingRules ()
     {
       // Distinct-node elimination is added both here and at the end of this stage, so the second
       // pass sees the expression after the unnesting, for-clause minimization and let inlining
       // that come between.
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleEliminateSuperfluousDistinctNodes"));

       // Adds four iterators between the two distinct-node passes, the last of them the type-cache
       // rule.
       addDocOrderSortingEliminationRules();

       /*
        * Eliminate for-clauses if the return clause is a map expression.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateForClauseIfReturnIsMap"));

       /*
        * Unnest FLWGDORs in return- and for-clauses.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleUnnestFLWGDORInReturnClause"));

       // Return-clause unnesting precedes for-clause unnesting; the same pair also appears in
       // normalization and in physical translation, so each repeat runs on the shape left by the
       // rules added between.
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleUnnestFLWGDORInForClause"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleMinimizeForClausesInFLWGDOR"));

       /*
        * Conservatively inline let-variables.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleConservativelyInlineLetClauses"));

       /*
        * Replaces child steps on descendant-or-self steps ('//'-shortcuts)
        * with descendant steps.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleReplaceChildrenOnDescendantOrSelfWithDescendant"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleEliminateSuperfluousDistinctNodes"));

       // Sort elimination was already added by addDocOrderSortingEliminationRules; this repeat
       // runs it again on the expression as rewritten by the later steps of this stage.
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleEliminateSuperfluousSorts"));
     }

     /**
      * expensive picks the full general-comparison rewrite and adds quantified-expression nesting.
      * Example: with false this method adds 21 iterators, with true 22, because each comparison
      * branch adds one iterator and nesting adds one more; the core and SXUVM builders pass false,
      * the view and SQL builders pass true.
      */
     protected void addNormalizationRules(boolean expensive)
     {
       /*
        * Eliminate un/ordered expression.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateUnordered"));

       /*
        * Replace blocks with equivalent FLWGDORs.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceBlockWithFLWGDOR"));

       /*
        * Replace general comparisons, fully or partially.
        */
       if (expensive) {
         this.ruleIterators.
           add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleReplaceGeneralComparisons"));
       } else {
         this.ruleIterators.
           add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleReplaceGeneralComparisonsPartial"));
       }

       /*
        * Replace generic atomic operators with specific operators.
        */
       this.ruleIterators.
         add(addReplaceGenericAtomicOperatorsRules(
               new RuleIteratorBuilder()).buildRuleIterator());

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleNormalizeSequences"));

       /*
        * Replace filter conditions.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceFilterConditions"));

       /*
        * Replace typeswitch expression with if/then/else.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceTypeswitchWithIfThenElse"));

       /*
        * Replace if/then/else with where-clauses if possible.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceReturnIfThenElseWithWhereClause"));

       // The five eliminations from addEliminateNormalizationOperationsRules form one iterator
       // here, placed after the filter, typeswitch and if/then/else rewrites and before the
       // boolean-value rules.
       this.ruleIterators.add(
           addEliminateNormalizationOperationsRules(
               new RuleIteratorBuilder()).buildRuleIterator());
       
       /*
        * Eliminate superfluous effective boolean value operations.
        */
       this.ruleIterators.add(
           RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleEliminateSuperfluousBooleanEffectiveValue"));
       
       // Only with expensive set; the core pipeline gets nesting from addIndexJoinRules instead.
       if (expensive) {
         this.ruleIterators.add(
             RuleFactory.createSingletonRuleIterator(
                   "oracle.xml.xquery.rewriting.rule.RuleNestQuantifiedExpressions"));
       }

       /*
        * Unnest FLWGDORs in return- and for-clauses.
        */
       this.ruleIterators.add(
           RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleUnnestFLWGDORInReturnClause"));

       this.ruleIterators.add(
           RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleUnnestFLWGDORInForClause"));

       this.ruleIterators.add(
           RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleMinimizeForClausesInFLWGDOR"));

       this.ruleIterators.add(
           RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleMinimizeBooleanEffectiveValue"));

       /*
        * Normalize boolean operators; transform and's into where-clauses or
        * if-expressions if possible.
        */
       this.ruleIterators.add(
           RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleOptimizeBooleanOperators"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleInsertAndInWhereClause"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleInsertAndInIf"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleReplaceBinaryBooleanOperatorsWithNAry"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RulePushBooleanEffectiveValueAsDeepAsPossible"));

       // The n-ary conversion runs a second time after effective boolean values are pushed down,
       // and the superfluous-boolean-value elimination added earlier in this method runs once more
       // at the end.
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleReplaceBinaryBooleanOperatorsWithNAry"));
       
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleEliminateSuperfluousBooleanEffectiveValue"));
     }

     /**
      * Six singleton iterators; FLWGDOR normalization is last, so it runs on the result of the
      * eliminations before it.
      */
     protected void addSimpleCostReductionRules()
     {
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateIf"));

       /*
        * Remove concatenate-operations with one argument.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateConcatenateWithOneArgument"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateForClauseOnItem"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateSelf"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleEliminateForClauseIfReturnIsMap"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleNormalizeFLWGDOR"));
     }

     /**
      * Not called by the core pipeline; the view and SQL builders call it right before doc-order
      * sort elimination.
      */
     protected void addDuplicateEliminationEliminationRules()
     {
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateSuperfluousDistinctNodes"));
     }

     /**
      * Annotation, propagation and sort elimination are added in that order, so each runs on the
      * result of the one before; the type-cache rule closes the group.
      */
     protected void addDocOrderSortingEliminationRules()
     {
       /*
        * Marks expressions for which overall order does not matter.
        */
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleAnnotateExpressionWithIgnoresOrder"));

       /*
        * Propagates the 'overall order does not matter' property to
        * enclosed expressions.
        */
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RulePropagateIgnoresOrderAnnotation"));

       /*
        * Eliminates sorting operations for which overall order does not matter.
        */
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateSuperfluousSorts"));

       /*
        * Remove cached types which are not used anymore
        */
       this.ruleIterators.add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleClearTypeCache"));
     }

     /**
      * Node-id type annotation is added before generate-node-id operator insertion, so insertion
      * runs on the annotated expression.
      */
     protected void addNodeIdOperatorRules()
     {
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleAnnotateExpressionWithNodeIdType"));
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleInsertGenerateNodeIdOperators"));
     }

     /**
      * Adds the full general-comparison rewrite and quantified-expression nesting unconditionally,
      * after index-join creation; in the core pipeline these are the passes that
      * addNormalizationRules(false) did only partially or left out.
      */
     protected void addIndexJoinRules()
     {
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleCreateIndexJoinsNew"));

       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceGeneralComparisons"));
       
       this.ruleIterators.add(RuleFactory
             .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleNestQuantifiedExpressions"));
     }

     protected void addNodeConstructorImplementationAssignmentRules()
     {
       /*
        * Assign implementations to node constructors.
        */
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleAssignNodeConstructorImplementation"));
     }

     /**
      * Five singleton iterators; constant-expression evaluation is last, after user-defined
      * functions have been prepared for code generation.
      */
     protected void addCodegenPrepareRules()
     {
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleInsertDeflate"));

       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleRemoveRedundantOperators"));

       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateTreat"));

       /*
        * Prepare user-defined functions for code generation.
        */
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RulePrepareUserDefinedFunctionsForCodeGen"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleEvaluateConstantExpressions"));
     }

     /**
      * always = true, as the SQL builder passes, adds the advanced dump; false, as the core and
      * sequential builders pass, adds the plain one. Exactly one dump iterator is added either
      * way.
      */
     protected void addPlanPrintingRules(boolean always)
     {
       /*
        * Dumps the plan, in advanced form if requested.
        */
       if ( always ) {
         this.ruleIterators.add(RuleFactory.
             createSingletonRuleIterator(
                 "oracle.xml.xquery.rewriting.rule.RuleDumpPlanAdvanced"));
       }
       else {
         this.ruleIterators.add(RuleFactory.
             createSingletonRuleIterator(
                 "oracle.xml.xquery.rewriting.rule.RuleDumpPlan"));
       }
     }

     /**
      * General FLWGDORs become FLWRs first so the second rule can turn those FLWRs into
      * let-bindings and map expressions.
      */
     protected void addFLWGDORReplacementRules()
     {
       /*
        * Replace general FLWGDORs with FLWRs.
        */
       this.ruleIterators.add(RuleFactory
           .createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceGeneralFLWGDORWithFLWR"));

       /*
        * Replace FLWRs with let-bindings and map expressions.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceFLWRWithLetAndMap"));
     }

     /**
      * aggressive = true, as the SQL builder passes, picks the aggressive for-on-item replacement;
      * false picks the plain one. Either way eleven iterators are added: GDOL translation,
      * subtuple elimination, two unnesting passes, the for-on-item rule, tuple navigation,
      * unused-let removal, FLWGDOR normalization, the two replacement rules and if-elimination.
      */
     protected void addLog2PhysXlationRules(boolean aggressive)
     {
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleTranslateGDOLClauses"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateSubtuple"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleUnnestFLWGDORInReturnClause"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleUnnestFLWGDORInForClause"));

       /*
        * Replace for-clauses on items with let-clauses.
        */
       if (aggressive) {
         this.ruleIterators.
           add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceForClauseOnItemWithLetClauseAggressively"));
       }
       else {
         this.ruleIterators.
           add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceForClauseOnItemWithLetClause"));
       }

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleReplaceTupleNavigationOnLetVariableIfPossible"));

       /*
        * Remove unused let clauses.
        */
       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateUnusedLetClausesInFLWGDOR"));

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleNormalizeFLWGDOR"));

       // Runs after unused let clauses are removed and FLWGDORs normalized, so the replacement
       // rules see that normalized form.
       addFLWGDORReplacementRules();

       this.ruleIterators.
         add(RuleFactory.createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleEliminateIf"));
     }

     /*
      * Eliminates operations left over by previous normalization steps.
      */
     protected RuleIteratorBuilder addEliminateNormalizationOperationsRules(
         RuleIteratorBuilder b) 
     {
       // Adds five rules to the caller's builder and returns that same builder, so callers can
       // chain buildRuleIterator; used by addNormalizationRules and by
       // SequentialExpressionOptimizer.
       b.addRule(
         RuleFactory.
         createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateAtomization"));

       b.addRule(
         RuleFactory.
         createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateConvertSimpleOperands"));

       b.addRule(
         RuleFactory.
         createRule("oracle.xml.xquery.rewriting.rule.RuleEliminatePromoteType"));

       b.addRule(
         RuleFactory.
         createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateTypeMatch"));

       b.addRule(
         RuleFactory.
         createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateCasts"));

       return b;
     }

     /**
      * Adds to and returns the caller's builder like the method above; promotion insertion is
      * added before the generic-to-specific replacement, and addNormalizationRules turns the pair
      * into one iterator.
      */
     protected RuleIteratorBuilder addReplaceGenericAtomicOperatorsRules(
         RuleIteratorBuilder b) {
       b.addRule(
         RuleFactory.
         createRule("oracle.xml.xquery.rewriting.rule.RuleInsertPromotionForGenericOperators"));

       b.addRule(
         RuleFactory.
         createRule("oracle.xml.xquery.rewriting.rule.RuleReplaceGenericOperatorsWithSpecificOperators"));

       return b;
     }

     protected void addSanityChecks() {
     }

     /**
      * Timeout propagation is added before asynchronous-variable materialization.
      */
     protected void addQuerycideRules() 
     {
       this.ruleIterators.
         add(RuleFactory.
             createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RulePropagateTimeout"));

       this.ruleIterators.
         add(RuleFactory.
             createSingletonRuleIterator("oracle.xml.xquery.rewriting.rule.RuleMaterializeAsyncVariables"));
     }

     protected void addMultiQueryOptimizations() 
     {
       // The flag is read when the Builder is constructed, so its value at optimizer creation
       // decides whether the two multipath rules join the list; changing it later does not alter
       // an existing optimizer's fixed array.
       if (XQRL.MULTIPATH_ENABLED) {
         this.ruleIterators.
           add(RuleFactory.
               createSingletonRuleIterator(
                   "oracle.xml.xquery.rewriting.rule.RuleCountPathsPerSameInput"));

         this.ruleIterators.add(
             RuleFactory.
             createSingletonRuleIterator(
                 "oracle.xml.xquery.rewriting.rule.RuleReplaceMatchExpressionsWithMultiVariables"));
       }

       // Added whatever the multipath flag says.
       this.ruleIterators.add(
           RuleFactory
           .createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleReplaceChildrenMatchesWithChildPath"));

       this.ruleIterators.
           add(RuleFactory
               .createSingletonRuleIterator(
           "oracle.xml.xquery.rewriting.rule.RuleInlineTrivialLetExpressions"));
     }

     protected void addDebugRules() 
     {
       // Adds nothing when XQRL.DEBUG_ITERATOR_PROTOCOL is false at construction time.
       if (XQRL.DEBUG_ITERATOR_PROTOCOL) {
         this.ruleIterators.add(
             RuleFactory.
               createSingletonRuleIterator(
               "oracle.xml.xquery.rewriting.rule.RuleInsertProtocolChecker"));
       }
     }
 
    protected void addUpdateRules() 
     {
       // SXUVMBuilder leaves this step out of its pipeline.
       this.ruleIterators.add(
           RuleFactory.
             createSingletonRuleIterator(
             "oracle.xml.xquery.rewriting.rule.RuleInsertApplyUpdates"));
     }
  } 

}
