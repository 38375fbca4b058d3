/*
 * Assembles the rewrite pipeline of an XQuery optimizer as an ordered list of rule iterators, and
 * has its parent built with ReturnType.STRUCTURAL. getBuilder hands the parent an LDBuilder, whose
 * addRuleIterators calls one phase method after another, and each phase appends to the inherited
 * ruleIterators list. An entry is either a single-rule iterator from
 * RuleFactory.createSingletonRuleIterator or a grouped iterator from a RuleIteratorBuilder, where
 * several rules share one entry. Rules are identified by fully qualified class name strings. Some
 * entries depend on static XQRL flags read while the list is built, and the view unfolding group
 * is registered twice.
 */
package oracle.xml.xquery.rewriting.optimizers;

import oracle.xml.xquery.compiler.ReturnType;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.rewriting.framework.RuleFactory;
import oracle.xml.xquery.rewriting.framework.RuleIteratorBuilder;

// LD rule set
//

public class LDOptimizerImpl extends CoreOptimizerImpl {
  // ----------------------------- Constructors
  
  public LDOptimizerImpl () {
    // ReturnType.STRUCTURAL is the only argument this constructor passes to CoreOptimizerImpl; all
    // other behaviour of this subclass comes from the builder returned by getBuilder.
    super (ReturnType.STRUCTURAL);
  }
  
  // ----------------------------- Methods
  
  CoreOptimizerImpl.Builder getBuilder () {
    // Package-private override; each call creates a new LDBuilder instance rather than returning a
    // shared one.
    return new LDBuilder ();
  }
  
  /**
   * LDBuilder overrides phase methods of CoreOptimizerImpl.Builder, and each of them appends to
   * the inherited ruleIterators list, so the place where a method is called from addRuleIterators
   * fixes where its iterators sit relative to all the others.
   */
  static class LDBuilder extends CoreOptimizerImpl.Builder {
    
    // ----------------------------- Methods
    
    protected void addRuleIterators () {
      // The calls run top to bottom and each appends after the entries of the calls before it, so
      // moving a call moves its whole group of rules in the list. Filters, audit and caching come
      // first, and code generation preparation, multi-query passes and the query, debug and update
      // groups come last.
      addFilters ();
      addAuditRules ();
      addCachingRules ();
      addPreNormalizationRules ();
      addNormalizationRules (true);
      addSimpleCostReductionRules ();                      
      addFunctionInliningRules (); 
      // Duplicate elimination comes from the inherited implementation; the doc-order sorting
      // elimination that follows is overridden below to put an order annotation pass ahead of the
      // inherited rules.
      addDuplicateEliminationEliminationRules ();
      addDocOrderSortingEliminationRules ();
      addNodeIdOperatorRules ();
      addPreViewUnfoldingNormalizationRules ();
      // The view unfolding group is registered here and a second time by
      // addUserGroupbyOptimizationRules two calls later, after the function optimization group.
      addViewUnfoldingRules ();                 
      addFuncOptRules (); 
      addUserGroupbyOptimizationRules ();
      addPostViewUnfoldingNormalizationRules ();
      addNodeConstructorImplementationAssignmentRules ();
      addJoinAndSQLRules ();
      addFinalCleanupRules ();
      addLog2PhysXlationRules (true);
      addPreCodeGenPrepareRules ();
      addCodegenPrepareRules ();
      addMultiQueryOptimizations ();
      
      // These three inherited groups are appended after the multi-query optimizations, so they are
      // the last entries in the list.
      addQuerycideRules ();
      addDebugRules ();
      addUpdateRules ();
    }
    
    /**
     * Both inlining rules go into one RuleIteratorBuilder and so become a single iterator entry,
     * unlike the singleton iterators used by most phases.
     */
    protected void addFunctionInliningRules () {
      RuleIteratorBuilder builder = new RuleIteratorBuilder ();
      
      // Rules are named by fully qualified class name strings handed to RuleFactory, so the
      // compiler does not check them; renaming or moving a rule class means updating every literal
      // that names it, including the repeats across these methods.
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleInlinePartiallyOptimizedXQueryFunctions"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleInlinePartiallyOptimizedGlobalVariables"));
      ruleIterators.add (builder.buildRuleIterator ());
    }
                                 
    /**
     * RuleApplyFilters becomes the first entry of the list because addRuleIterators calls this
     * method before any other phase.
     */
    protected void addFilters () {
      // Filters
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleApplyFilters")); 
    }

    /**
     * Returns false in this class, so addAuditRules takes its non-inlined branch unless a subclass
     * overrides this hook.
     */
    protected boolean useInlinedAudit () {
      return false;
    }
      
    protected void addAuditRules () {
      
      // Exactly one of the two audit rules is registered, as one singleton iterator placed right
      // after the filters.
      if (useInlinedAudit()) {
        ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleRewriteAuditInlined"));
      } else {
        ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleRewriteAudit"));        
      }
    } 
    
    /**
     * The caching iterator sits after audit and before the pre-normalization rules.
     */
    protected void addCachingRules () {
      // Caching
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleRewriteCache"));
    }
    
    // Rules that must be applied prior to normalization.
    protected void addPreNormalizationRules () {
      // Normalization of functions and special syntactic forms.
      // Must be applied before their use with a subsequenceInt.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleUseSubstringInt"));
      // This also prepares subsequenceInt (start position argument)
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleMakeSubsequencesInternal"));
    }
    
    /**
     * Five singleton iterators in a fixed order, with dependencies recorded in the inline notes.
     * Quantified expressions are unnested before existential clauses on constants are folded, that
     * folding comes before quantifiers are replaced with FLWGDORs, and
     * RuleInsertEffectiveDataOfNode comes last so that the data-of-node push rules in the view
     * unfolding group find its TypeCheck(fnData(x)) form.
     */
    protected void addPreViewUnfoldingNormalizationRules () {
      // Expand some relational access
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleExpandRelationalAccessFunctions"));
      
      // Nested FLWGDOR normalization. Must be done so that maximum nesting happens 
      // in ForClause
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleUnnestQuantifiedExpressions"));
      
      // Boolify (needed before Data-of-Node push below  
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleFoldExistentialClausesOnConstants"));

      // Convert quantifs to FLWOR 
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleReplaceQuantifiedExpressionsWithFLWGDOR"));
      
      // Create TypeCheck(fnData(x)) so that fnData-of-Node push rules 
      // can be posed on it. this operation gets reset soon afterwards.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleInsertEffectiveDataOfNode"));
    }
    
    // First iteration of view unfolding because we need to remove some construct like
    // #%CancelNegativeSquish and => and  before attempting to remove 
    // Data(variable.text()). Otherwise the data is not swallowed where it should.
    
    protected void addViewUnfoldingRules () {
      // Every rule added to this local builder ends up in one combined iterator. Because the
      // builder is created per call, each call to this method yields its own separate entry, and
      // the order of the addRule calls is the order in which the rules are held in that entry.
      RuleIteratorBuilder builder = new RuleIteratorBuilder ();
      
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateSquish"));
      
      // Sequence-in-sequence flattening
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleFlattenSequencesInSequences"));
      
      // View Unfolding
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateConcatenateWithOneArgument"));
      // The match, axis and data push rules here are repeated in the grouped iterator near the end
      // of addJoinAndSQLRules, so a change to this set may need the same change there.
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushMatchThruMaps"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushAxisThruMaps"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushAxisThruRename"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushAxisThruNodeConstructor"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushDataThruFLWGDORs"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleFilterUnsatisfiablePartsInMatch"));
      
      // Push elimination of Normalization operations
       addEliminateNormalizationOperationsRules (builder);
      
      // The inherited addEliminateNormalizationOperationsRules just above receives this same
      // builder instead of a fresh one. Its return value is ignored here but is built into its own
      // iterator in addPostViewUnfoldingNormalizationRules.
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateForClauseIfReturnIsMap"));
      // FLWGDOR Normalization.
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleUnnestFLWGDORInForClause"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleUnnestFLWGDORInReturnClause"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateLetClausesInFLWGDOR"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleReplaceForClauseOnItemWithLetClauseAggressively"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleReplaceMatchOnAxisOnLetVariableIfPossible"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateFLWGDORWithEmptyReturn"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushFLWGDORThruConcatenate"));
      // RuleNormalizeFLWGDOR is also registered as the final singleton of addJoinAndSQLRules.
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleNormalizeFLWGDOR"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleMinimizeForClausesInFLWGDOR"));

      // Hoisting of Irrelevant conditions in existential where clause evaluation
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleHoistIndependentConditionsFromExistentialCondition"));
      
      // Push Data of Node
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushDataThruRename"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushDataThruConcatenate"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushDataThruIfThenElse"));
      
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateDataAndNodeConstructorWhenPossible"));
      
      // The inherited helper receives the shared builder here, while addJoinAndSQLRules passes it
      // a fresh builder and registers the result as a separate iterator.
      addReplaceGenericAtomicOperatorsRules (builder);
      
      // (Must replace unused quantifs as XX(EBV) before constant evaluated 
      // if the ebv always true, it shortens the quantif).
      
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEvaluateConstantExpressions"));
      // Inside this group the generic atomic operator rules come before constant evaluation.
      // addJoinAndSQLRules registers the pair the other way round, with constant evaluation first,
      // as two separate iterators.
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEvaluateNonDeterministicExpressions"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleOptimizeBooleanOperators"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleOptimizeInjectiveFunctions"));
      
      // ??? Instead should simply decay: exists(A,B) -> exists(A or neg(B))
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateArgumentOfExistsEmpty"));
      
      // Additional If rules, specifically to optimize SQL NOT EXISTS (subquery) 
      // cases where the false branch is ()
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushExistsEmptyThruIf"));
      
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleHoistFunctionsFromIf"));
      // RuleHoistFunctionsFromIf is placed before RuleEliminateIf within the group, after the
      // exists-empty rules that also act on if expressions.
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateIf"));   
      
      // To enable XF->XH translation of things like: (//*)[1]
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleIntroduceLimitClauses")); 

      // One combined iterator is appended per call. addUserGroupbyOptimizationRules calls this
      // method again, so each run of addRuleIterators leaves two such entries.
      ruleIterators.add (builder.buildRuleIterator ());
    }                                       
    
    /**
     * Registers the group-by partition element construction rule, then appends a second full view
     * unfolding group after it. The same partition rule is registered once more in
     * addPostViewUnfoldingNormalizationRules, which runs right after this phase.
     */
    protected void addUserGroupbyOptimizationRules () {      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator
                           ("oracle.xml.xquery.rewriting.rule.RulePushElementConstructionFromGroupbyPartitions"));
      
      // Redo our rules a second time on the unfolded group-by queries.
      addViewUnfoldingRules (); 
    }
    
    /**
     * Runs after both view unfolding groups. Its order is ordering elimination, the partition
     * construction rule, the n-ary boolean rewrite (kept after unfolding as its note says), then
     * normalization elimination as its own iterator, inverse reduction and effective data-of-node
     * insertion.
     */
    protected void addPostViewUnfoldingNormalizationRules () {
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleEliminateUselessOrdering")); 
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RulePushElementConstructionFromGroupbyPartitions"));
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleReplaceBinaryBooleanOperatorsWithNAry")); // After view unfold.
  
      // Push elimination of Normalization operations
      ruleIterators.add (addEliminateNormalizationOperationsRules (new RuleIteratorBuilder ()).buildRuleIterator ());
      
      // RuleReduceInverse appears here as a singleton and also inside the grouped iterator of
      // addFuncOptRules. RuleInsertEffectiveDataOfNode is added again after it, and
      // RuleEliminateEffectiveDataOfNode is registered later in addJoinAndSQLRules.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleReduceInverse"));
      // Create TypeCheck(fnData(x)) so that fnData-of-Node push rules 
      // can be posed on it. this operation gets reset soon afterwards.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleInsertEffectiveDataOfNode"));
    }
    
    /**
     * Overrides the inherited phase by appending the ignores-order annotation iterator ahead of
     * the parent's entries.
     */
    protected void addDocOrderSortingEliminationRules () {
      // Annotate for order before the inherited elimination rules
      ruleIterators.add (RuleFactory.createSingletonRuleIterator
                           ("oracle.xml.xquery.rewriting.rule.RuleAnnotateAllExpressionsWithIgnoresOrder"));
      // Calling super after the add keeps the annotation ahead of the inherited elimination rules;
      // swapping the two statements would reverse their order in ruleIterators.
      super.addDocOrderSortingEliminationRules ();
    }
    
    /**
     * Two singleton iterators, let-clause folding before general FLWGDOR replacement, in that
     * fixed order.
     */
    protected void addFLWGDORReplacementRules () {
      ruleIterators.add (RuleFactory.createSingletonRuleIterator
                           ("oracle.xml.xquery.rewriting.rule.RuleFoldLetClausesInFLWGDOR")); 
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleReplaceGeneralFLWGDOR"));
    }
    
    /**
     * Appends mostly singletons in this order: constant and atomic cleanup, moving projections and
     * expressions into lets, join insertion and condition pushing, optional join reordering, a
     * grouped push iterator, group-by and join implementation assignment, reordering and limit
     * pushes, SQL generation and its follow-ups, then join and limit translation and a final
     * FLWGDOR normalization. Several rules are registered more than once, each time at a later
     * position.
     */
    protected void addJoinAndSQLRules () {
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleEvaluateConstantExpressions"));
      // A fresh builder is passed, so the generic atomic operator rules form a separate iterator
      // here instead of joining another group.
      ruleIterators.add (addReplaceGenericAtomicOperatorsRules (new RuleIteratorBuilder ()).buildRuleIterator ());
      
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleIntroduceAggregateOfDistinctValues"));
      
      
      // Final Let-level Projection cleanup before CFLWGDORs formed.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleMoveProjectionsIntoLets"));
      
      // Let clauses are moved outward after projections have been moved into lets and before
      // complex expressions from aggregates, return clauses and partitions are moved into lets.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleMoveLetClausesAsFarOutAsPossible"));
      
      // Final Let-level Join cleanup before CFLWGDORs formed.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator
                           ("oracle.xml.xquery.rewriting.rule.RuleMoveComplexExpressionsFromAggregatesIntoLets"));          
      ruleIterators.add (RuleFactory.createSingletonRuleIterator
                           ("oracle.xml.xquery.rewriting.rule.RuleMoveComplexExpressionsFromReturnIntoLets"));
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleMoveExpressionsFromPartitionsIntoLets"));

      // Lets move into the outer FLWGDOR only after the projection and complex-expression moves
      // above have placed expressions into lets.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleMoveLetsIntoOuterFLWGDOR")); // Change #% to let-nesting
      
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleInsertAndInJoinConditions")); // Needed for a flwor case
      // Insert EBV style joins for code gen ease
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleInsertJoinsInFLWGDOR")); // To maintain code generation.
      // Once we have at least 1 join, try to push thru them. 
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RulePushLetClauses"));
      // Reduce cols in joins (not all funcs were applied in unfold, so let 
      // may have begotten extra column)
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleConsEquivalentLetVariables"));
             
      // RulePushConditionsIntoJoins is registered here, again after the semijoin and antisemijoin
      // replacements, and a third time inside the reorder group when MAXIMUM_JOIN_PUSH_ENABLED is
      // true.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RulePushConditionsIntoJoins"));
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RulePushNonQuantifiedConditions"));
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleInsertTransitiveConditions"));
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RulePushAllLetClauses"));
      // Joins in existential where clauses are rotated before the where-exists and
      // where-not-exists forms are replaced with semijoins and antisemijoins.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleRotateJoinsInExistentialWhereClause"));
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleReplaceWhereExistsWithSemijoin"));
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleReplaceWhereNotExistsWithAntiSemijoin"));
      // Second condition push, placed after the semijoin and antisemijoin replacements.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RulePushConditionsIntoJoins"));
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RulePushConditions"));
      
      // RuleCleanupConditions runs here after general condition pushing and again after the join
      // clause reversion further down.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleCleanupConditions"));
      
      // Shift where clauses to eval for-clauses coming from same FLWOR block
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleJuxtaposePushableClausesInFLWGDOR"));
      
      // The flag is read while the list is being built. When it is false, one rotation singleton
      // is added; when it is true, one grouped iterator that pairs inner-join reordering with
      // condition pushing is added. Either branch adds exactly one entry at this position.
      if (!XQRL.MAXIMUM_JOIN_PUSH_ENABLED) {
        ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                             ("oracle.xml.xquery.rewriting.rule.RuleRotateJuxtaposedSameSourceInnerJoins"));
      } else {
        // Reorder inner joins and push conditions into them together
        RuleIteratorBuilder builder = new RuleIteratorBuilder ();
        // This builder is scoped to the else block, so the builder declared later in the method is
        // a separate variable.
        builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleReorderInnerJoinsForMaximumPushability"));
        builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushConditionsIntoJoins"));
        ruleIterators.add (builder.buildRuleIterator ());
      }
      

      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleReplaceJoinInsideLetWithOuterJoin"));

      // Pushable clauses are juxtaposed a second time, after the outer-join replacement, and a
      // second condition cleanup follows after the join reversion.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleJuxtaposePushableClausesInFLWGDOR"));
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator
                           ("oracle.xml.xquery.rewriting.rule.RuleRevertJoinClauseIfFirstInFLWGDOR"));
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleCleanupConditions"));       
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleMovePushableWhereClausesAsFarOutAsPossible")); 
            
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleOptimizeNonNullValue"));
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleEliminateChoiceExpr"));
      
      // Second grouped iterator of this method. It holds RuleFoldPartitioningLetsIntoAggregates
      // plus a subset of the view unfolding rules: flattening, single-argument concatenate
      // elimination, match, axis and data pushes, unsatisfiable-match filtering and data/node
      // constructor elimination, without that group's FLWGDOR normalization rules.
      RuleIteratorBuilder builder = new RuleIteratorBuilder ();
      
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleFoldPartitioningLetsIntoAggregates"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleFlattenSequencesInSequences"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateConcatenateWithOneArgument"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushMatchThruMaps"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushAxisThruMaps"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushAxisThruRename"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushAxisThruNodeConstructor"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushDataThruRename"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushDataThruFLWGDORs"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushDataThruConcatenate"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RulePushDataThruIfThenElse"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleFilterUnsatisfiablePartsInMatch"));
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleEliminateDataAndNodeConstructorWhenPossible"));

      ruleIterators.add (builder.buildRuleIterator ());
      
      // Registered after the grouped push iterator above. RuleInsertEffectiveDataOfNode was last
      // added in addPostViewUnfoldingNormalizationRules.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleEliminateEffectiveDataOfNode"));
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleEliminateWhereExistsInsideAggregate"));
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleMakeRelationalGroupbyClauses"));
      
      // PUSH_GROUP_BY_ENABLED is tested twice in this method. When true, it adds group-by pushing
      // into joins here and PPK condition pushing below group-bys after join implementations are
      // assigned; when false, both are left out.
      if (XQRL.PUSH_GROUP_BY_ENABLED) {
        ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                             ("oracle.xml.xquery.rewriting.rule.RulePushGroupbyIntoJoins"));
      }
      
      // The join input swap is added only when OPT_JOIN_SOURCE_ORDER_ENABLED is true, and it sits
      // before cardinality computation and join implementation assignment.
      if (XQRL.OPT_JOIN_SOURCE_ORDER_ENABLED) {
        ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                             ("oracle.xml.xquery.rewriting.rule.RuleSwapJoinInputsBasedOnSystemProperty"));
      }
      
      // Cardinality is computed just before RuleAssignJoinImplementations in the list.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleComputeCardinalityInFLWGDOR"));
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleAssignJoinImplementations"));
      
      // partitioned-PPK push-out-of-order-by enabling
      if (XQRL.PUSH_GROUP_BY_ENABLED) {
        ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                             ("oracle.xml.xquery.rewriting.rule.RulePushPPKConditionsBelowGroupbys"));
      }
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RulePushOutSettingLetsFromGroupbyClauses"));

      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleOptimizeGroupbys"));

    
      // RulePushReorderingClauses is registered both before and after the cluster-by translation.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RulePushReorderingClauses"));
    
      // propagate the cluster by into the joins, the same should happen for group by
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleTranslateClusterbyClauses"));
    
      // post cluster by change
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RulePushReorderingClauses"));
      
      // Limit pushing is the last step before RuleGenerateSQL.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RulePushLimitClauses"));
      
      // SQL-Specific Rules
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleGenerateSQL"));
      // post sql generation
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleRewriteNonNestableSQLExits"));
      // The non-nestable exit rewrite and the warning emission both follow SQL generation, in that
      // order.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator
                           ("oracle.xml.xquery.rewriting.rule.RuleEmitSQLGenerationWarnings"));
            
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleAssignSpecificEmptyOrders"));
      // RuleRevertAggregateOfDistinctValues comes after SQL generation, while
      // RuleIntroduceAggregateOfDistinctValues was added near the start of this method.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleRevertAggregateOfDistinctValues"));
      // Diagnostics (after SQL generation)
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleGenerateSQLNotesForRelationalCNFs"));
      
      // post SQL prints plan for debugging
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleDumpPlanAdvanced"));
      
      // more SQL testing aids
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleEvaluateGetSQL"));
    
      // Join clauses and trivial limit clauses are translated only after SQL generation and its
      // diagnostic and testing rules, and RuleNormalizeFLWGDOR closes the phase.
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleTranslateJoinClauses"));
      ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleTranslateTrivialLimitClauses"));
      
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleNormalizeFLWGDOR"));    
    }
    
    /**
     * The body is empty, so this phase adds no iterators in LDBuilder. addRuleIterators still
     * calls it between the join/SQL phase and the logical-to-physical translation, so a subclass
     * can override it to insert rules at that position.
     */
    protected void addFinalCleanupRules () {
    }
    
    /**
     * One grouped iterator of three rules, registered after view unfolding and before the group-by
     * redo. RuleReduceInverse is also a post-unfolding singleton, and
     * RuleOptimizeInjectiveFunctions is also in the view unfolding group.
     */
    protected void addFuncOptRules () {
      RuleIteratorBuilder builder = new RuleIteratorBuilder ();      
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleReduceInverse"));
      // Function Optimizations
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleApplyFuncOpt"));
      
      builder.addRule (RuleFactory.createRule("oracle.xml.xquery.rewriting.rule.RuleOptimizeInjectiveFunctions"));
      
      ruleIterators.add (builder.buildRuleIterator ());
    }
    
    /**
     * A single subsequence preparation iterator, placed after the logical-to-physical translation
     * and before the inherited codegen prepare rules.
     */
    protected void addPreCodeGenPrepareRules () {
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RulePrepareSubsequenceForCodeGen"));
    }
    
    /**
     * MULTIPATH_ENABLED gates two iterators: path counting, then match replacement with multi
     * variables, in that order. RuleReplaceChildrenMatchesWithChildPath is added in either case,
     * after those two when they are present.
     */
    protected void addMultiQueryOptimizations () {
      if (XQRL.MULTIPATH_ENABLED) {
        ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleCountPathsPerSameInput"));
        ruleIterators.add (RuleFactory.createSingletonRuleIterator ("oracle.xml.xquery.rewriting.rule.RuleReplaceMatchExpressionsWithMultiVariables"));
      }
      ruleIterators.add (RuleFactory.createSingletonRuleIterator 
                           ("oracle.xml.xquery.rewriting.rule.RuleReplaceChildrenMatchesWithChildPath"));
    }
    
  }
}
