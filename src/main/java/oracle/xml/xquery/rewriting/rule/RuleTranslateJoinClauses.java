package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CPPIndexJoinExpression;
import oracle.xml.xquery.compiler.CPPNLJoinExpression;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.DummyVariable;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.ForClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause.JoinImpl;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause.Parameter;
import oracle.xml.xquery.compiler.IndexJoinExpression;
import oracle.xml.xquery.compiler.IndexJoinExpression.IndexJoinPair;
import oracle.xml.xquery.compiler.JoinExpression;
import oracle.xml.xquery.compiler.NLJoinExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeTools;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.xdbc.Context;

public class RuleTranslateJoinClauses extends AbstractTopDownRule {

  private static final String APPLIED_ANNOTATION
    = RuleTranslateJoinClauses.class.getName() + ".applied";

  @Override
  public Expression rewritePre(OptimizerData data, Expression expr)
    throws XQueryException {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    
    // We must be sure not to rewrite the same expression
    // twice, because CPP-based clauses _modify_ themselves.
    if (expr.getAnnotation(APPLIED_ANNOTATION) != null) {
      return fail(1);
    }
    expr.putAnnotation(APPLIED_ANNOTATION, Boolean.TRUE);
    
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression)expr;
    Context ctx = flwgdor.getContext();

    List<Clause> clauses = flwgdor.getClauses();
    ClauseSubstitution clauseSubst = translateClause(
        ctx, data, clauses, clauses.size()-1,
        flwgdor.getReturn().getFreeVariables());

    if (!clauseSubst.hasNewClauses()) {
      return fail(2);
    }

    return pass(0, clauseSubst.apply(flwgdor));
  }
  
  private ClauseSubstitution translateClause(
      Context ctx, OptimizerData data, List<Clause> clauses, int index, 
      Set<Variable> irreducibleVars) {
    if (index < 0) {
      return new ClauseSubstitution(ctx, data);
    }
    
    Clause clause = clauses.get(index);

    if (clause.getKind() != Clause.JOIN_CLAUSE) {
      irreducibleVars.removeAll(clause.getOutputVariables());
      irreducibleVars.addAll(clause.getFreeVariables());
      ClauseSubstitution lhsClauseSubst = translateClause(
          ctx, data, clauses, index-1, irreducibleVars);
      lhsClauseSubst.addClause(clause);
      return lhsClauseSubst;
    }
    
    JoinClause join = (JoinClause)clause;
    irreducibleVars.addAll(join.getFreeVariablesExcludingBranches());
    List<Clause> branchClauses = join.getClauses();

    ClauseSubstitution lhsClauseSubst = translateClause(
        ctx, data, clauses, index-1, new HashSet<Variable>(irreducibleVars));
    
    ClauseSubstitution rhsClauseSubst = translateClause(ctx, data,
        branchClauses, branchClauses.size()-1,
        new HashSet<Variable>(irreducibleVars));

    ClauseSubstitution resultClauseSubst
      = lhsClauseSubst.join(rhsClauseSubst, join, irreducibleVars);
    
    irreducibleVars.clear();
    irreducibleVars.add(resultClauseSubst.m_effectiveVar);

    return resultClauseSubst;
  }

  private static class ClauseSubstitution {
    private final Context m_ctx;
    private final OptimizerData m_optData;
    private final List<Clause> m_clauseList;
    private final Set<Variable> m_outputVars;
    private final Substitution m_effectiveVarSubst;
    private Variable m_effectiveVar;

    ClauseSubstitution(Context ctx, OptimizerData data) {
      this(ctx, data, null, null);
    }

    private ClauseSubstitution(Context ctx, OptimizerData data,
        Variable effectiveVar, Substitution effectiveVarSubst) {
      m_ctx = ctx;
      m_optData = data;
      m_clauseList = new ArrayList<Clause>();
      m_outputVars = new HashSet<Variable>();
      m_effectiveVarSubst = effectiveVarSubst;
      m_effectiveVar = effectiveVar;
    }
    
    void addClause(Clause clause) {
      if (hasEffectiveVarSubstitution()) {
        clause.copyExpressions(m_effectiveVarSubst);
      }
      addClauseAsIs(clause);
    }
    
    ClauseSubstitution join(ClauseSubstitution rhsClauseSubst,
        JoinClause join, Set<Variable> irreducibleVars) {
      if (m_effectiveVar != null) {
        irreducibleVars.add(m_effectiveVar);
      }
      if (rhsClauseSubst.m_effectiveVar != null) {
        irreducibleVars.add(rhsClauseSubst.m_effectiveVar);
      }

      // Wrap each branch's clause-list in a FLW(G)OR expression that has
      // only irreducible variables in its output. Create a substitution
      // of the wrapping-expression's return expression to make the
      // new branch variable work.
      
      m_outputVars.retainAll(irreducibleVars);
      Substitution lhsSubst = new Substitution();
      ForLetVariable lhsVar = createBranchVarAndSubstitution(lhsSubst);

      rhsClauseSubst.m_outputVars.retainAll(irreducibleVars);
      Substitution rhsSubst = new Substitution();
      ForLetVariable rhsVar = rhsClauseSubst.createBranchVarAndSubstitution(
          rhsSubst);

      Substitution branchSubst = new Substitution();
      branchSubst.putAll(lhsSubst);
      branchSubst.putAll(rhsSubst);

      Expression joinPredicate
        = join.getJoinExpression().copy(branchSubst);
      byte joinType = join.getJoinKind();
      JoinImpl joinImpl = join.getImplementation();

      // Create the 'tuple expression' to evaluate on if the
      // join predicate is true
      Variable oldReturnVar
        = new DummyVariable(m_ctx);
      Substitution returnSubst = new Substitution();
      Expression tupleReturnExpr;
      if (join.preservesVariablesFromRight()) {
        // E.g. tuple[$x, $y]

        // A branch whose values are not all single tuples
        // is wrapped in tuple(...); branches that already
        // consist of tuples only are used as is.
        XQueryType lhsType = m_optData.getTypeChecker()
          .returnType(lhsVar);
        boolean wrapLhs =
          (lhsType.quantifier() != XQueryType.QUANT_ONE &&
           lhsType.quantifier() != XQueryType.QUANT_QUES) ||
          XQueryType.NONE.equals(lhsType.primeType()) ||
          !lhsType.primeType().isSubtypeOf(XQueryType.ANYTUPLE);

        XQueryType rhsType = m_optData.getTypeChecker()
          .returnType(rhsVar);
        boolean wrapRhs =
          (rhsType.quantifier() != XQueryType.QUANT_ONE &&
           rhsType.quantifier() != XQueryType.QUANT_QUES) ||
          XQueryType.NONE.equals(rhsType.primeType()) ||
          !rhsType.primeType().isSubtypeOf(XQueryType.ANYTUPLE);

        if (wrapLhs && wrapRhs) {
          // E.g. tuple($lhsVar, $rhsVar)
          List<Expression> args = new ArrayList<Expression>();
          args.add(lhsVar.createRef(m_ctx));
          args.add(rhsVar.createRef(m_ctx));
          tupleReturnExpr = new FirstOrderExpression(
              m_ctx, CompilerConstants.CONSTRUCT_TUPLE, args);

          // E.g. getFieldValue(dummy($tupleVar), 0)
          args = new ArrayList<Expression>();
          args.add(oldReturnVar.createRef(m_ctx));
          args.add(new ConstantExpression(m_ctx,
          m_ctx.getTokenFactory().createInteger(0L)));
          returnSubst.put(lhsVar, new FirstOrderExpression(
                m_ctx, CompilerConstants.GET_FIELD_VALUE, args));
          
          // E.g. getFieldValue(dummy($tupleVar), 1)
          args = new ArrayList<Expression>();
          args.add(oldReturnVar.createRef(m_ctx));
          args.add(new ConstantExpression(m_ctx,
          m_ctx.getTokenFactory().createInteger(1L)));
          returnSubst.put(rhsVar, new FirstOrderExpression(
                m_ctx, CompilerConstants.GET_FIELD_VALUE, args));
        }
        else {
          Expression lhsExpr = lhsVar.createRef(m_ctx);
          Expression rhsExpr = rhsVar.createRef(m_ctx);
          
          int i = 0;
          if (wrapLhs) {
            // E.g. tuple($tupleVar)
            List<Expression> args = new ArrayList<Expression>();
            args.add(lhsVar.createRef(m_ctx));
            lhsExpr = new FirstOrderExpression(m_ctx,
                CompilerConstants.CONSTRUCT_TUPLE, args);

            // E.g. getFieldValue(dummy($tupleVar), 0)
            args = new ArrayList<Expression>();
            args.add(oldReturnVar.createRef(m_ctx));
            args.add(new ConstantExpression(
                m_ctx, m_ctx.getTokenFactory().createInteger(0L)));
            returnSubst.put(lhsVar, new FirstOrderExpression(
                  m_ctx, CompilerConstants.GET_FIELD_VALUE, args));
            i = 1;
          }
          else {
            // E.g. dummy($lhsVar)
            returnSubst.put(lhsVar, oldReturnVar);
            i = XQueryTypeTools.getTupleFieldCount(m_optData
                .getTypeChecker().returnType(lhsVar));
          }

          int j = 0;
          if (wrapRhs) {
            // E.g. tuple($tupleVar)
            List<Expression> args = new ArrayList<Expression>();
            args.add(rhsVar.createRef(m_ctx));
            rhsExpr = new FirstOrderExpression(m_ctx,
                CompilerConstants.CONSTRUCT_TUPLE, args);

            // E.g. getFieldValue(dummy($tupleVar), i)
            args = new ArrayList<Expression>();
            args.add(oldReturnVar.createRef(m_ctx));
            args.add(new ConstantExpression(m_ctx,
                m_ctx.getTokenFactory().createInteger(i)));
            returnSubst.put(rhsVar, new FirstOrderExpression(
                  m_ctx, CompilerConstants.GET_FIELD_VALUE, args));
            j = 1;
          }
          else {
            j = XQueryTypeTools.getTupleFieldCount(m_optData
                .getTypeChecker().returnType(rhsVar));
            List<Expression> args = new ArrayList<Expression>();
            args.add(oldReturnVar.createRef(m_ctx));
            args.add(new ConstantExpression(
                m_ctx, m_ctx.getTokenFactory().createInteger(i)));
            args.add(new ConstantExpression(
                m_ctx, m_ctx.getTokenFactory().createInteger(j)));
            returnSubst.put(rhsVar, new FirstOrderExpression(m_ctx,
                CompilerConstants.SUBTUPLE, args));
          }
          
          // E.g. concat-tuples($lhsTupleVar, i, $rhsTupleVar, j)
          List<Expression> args = new ArrayList<Expression>();
          args.add(lhsExpr);
          args.add(new ConstantExpression(m_ctx,
              m_ctx.getTokenFactory().createInteger(i)));
          args.add(rhsExpr);
          args.add(new ConstantExpression(m_ctx,
              m_ctx.getTokenFactory().createInteger(j)));
          tupleReturnExpr = new FirstOrderExpression(m_ctx,
              CompilerConstants.CONCAT_TUPLES, args);
        }
      }
      else {
        // E.g. dummy($lhsVar)
        tupleReturnExpr = lhsVar.createRef(m_ctx);
        returnSubst.put(lhsVar, oldReturnVar);
      }

      JoinExpression joinExpr;
      if (joinImpl == JoinImpl.NL || joinImpl == JoinImpl.BNL) {
        // E.g. nl-join($lhsVar, $rhsVar, $pred, $return-expr)
        boolean blockwiseJoin = (joinImpl == JoinImpl.BNL);
        joinExpr = new NLJoinExpression(
            m_ctx, lhsVar, rhsVar, joinPredicate,
            tupleReturnExpr, joinType, (byte)(blockwiseJoin?1:0));
      }
      else if (joinImpl == JoinImpl.NL_CPP) {
        // E.g. nl-join-cpp($lhsVar, $rhsVar, $pred, $return-expr)
        List<Parameter> params = createCPPJoinParameters(join, lhsSubst);
        joinExpr = new CPPNLJoinExpression(
            m_ctx, lhsVar, rhsVar, params,
            joinPredicate, tupleReturnExpr, joinType);
      }
      else if (joinImpl == JoinImpl.INDEX || joinImpl == JoinImpl.BLOCK_INDEX) {
        // E.g. index-join($lhsVar, $rhsVar, $pred, $return-expr)
        boolean blockwiseJoin = (joinImpl == JoinImpl.BLOCK_INDEX);
        List<IndexJoinPair> indexJoinPairs = createJoinPairs(joinPredicate);
        joinExpr = new IndexJoinExpression(
            m_ctx, lhsVar, rhsVar, indexJoinPairs,
            tupleReturnExpr, joinType, (byte)(blockwiseJoin?1:0));
      }
      else if (joinImpl == JoinImpl.INDEX_CPP) {
        // E.g. index-join-cpp($lhsVar, $rhsVar, $pred, $return-expr)
        List<Parameter> parameters = createCPPJoinParameters(join, lhsSubst);
        List<IndexJoinPair> indexJoinPairs = createJoinPairs(joinPredicate);
        joinExpr = new CPPIndexJoinExpression(
            m_ctx, lhsVar, rhsVar, parameters, indexJoinPairs,
            tupleReturnExpr, joinType);
      }
      else {
        throw new IllegalArgumentException(
            "Unsupported join implementation: " + joinImpl);
      }

      // E.g. for $joinVar in join-expr
      ForLetVariable joinVar = new ForLetVariable(m_ctx, joinExpr, Variable.FOR);
      ForClause forJoinClause = new ForClause(joinVar, null);

      // Maps the dummy return variable to the join variable
      Substitution joinVarSubst = new Substitution();
      joinVarSubst.put(oldReturnVar, joinVar);

      Substitution postJoinSubst = new Substitution();
      postJoinSubst.putAll(lhsSubst);
      postJoinSubst.putAll(rhsSubst);
      
      // Compose postJoinSubst over returnSubst
      postJoinSubst.composeWith(returnSubst);
      // ... add the return substitution
      postJoinSubst.putAll(returnSubst);
      // ... and compose over the join variable substitution
      postJoinSubst.composeWith(joinVarSubst);

      if (this.hasEffectiveVarSubstitution()) {
        // Then compose the effective-var substition after
        // the current postJoinSubst so the effective var
        // points to the variable bound to the join
        Substitution domSubst = new Substitution();
        domSubst.putAll(m_effectiveVarSubst);
        domSubst.composeWith(postJoinSubst);

        // finally, add the composed substitution to postJoinSubst
        // (an assignment in an overwriting sense, not
        // a composition!)
        postJoinSubst.putAll(domSubst);
      }

      ClauseSubstitution joinClauseSubst
        = new ClauseSubstitution(m_ctx, m_optData, joinVar, postJoinSubst);
      joinClauseSubst.addClauseAsIs(forJoinClause);

      return joinClauseSubst;
    }
    
    boolean hasNewClauses() {
      return this.hasEffectiveVarSubstitution();
    }
    
    GeneralFLWGDORExpression apply(GeneralFLWGDORExpression flwgdor) {
      assert(this.hasNewClauses());
      
      flwgdor.setClauses(m_clauseList);
      flwgdor.setReturn(flwgdor.getReturn().copy(m_effectiveVarSubst));

      return flwgdor;
    }

    private void addClauseAsIs(Clause clause) {
      assert clause != null;

      m_clauseList.add(clause);
      CompilerTools.updateClauseListSchemaIncrementallyTopDown(
          clause, m_outputVars, Collections.<Variable>emptySet());
    }

    private ForLetVariable createBranchVarAndSubstitution(
        Substitution resultSubst) {
      ForLetVariable branchVar = CompilerTools
        .createWrappedExpressionAndSubstitution(m_ctx, m_optData, m_clauseList,
            m_outputVars, resultSubst);
      if (hasEffectiveVarSubstitution()) {
        // Compose effectiveVarSubst over resultSubst
        Substitution varSubst = new Substitution();
        varSubst.putAll(m_effectiveVarSubst);
        varSubst.composeWith(resultSubst);
        
        // Then put the composed substitution in resultSubst
        // (note that here it's not a composition of two substitutions,
        // but an assignment in an overwriting sense!)
        resultSubst.putAll(varSubst);
      }

      return branchVar;
    }
    
    private boolean hasEffectiveVarSubstitution() {
      return (m_effectiveVarSubst != null);
    }

    private List<Parameter> createCPPJoinParameters(
        JoinClause join, Substitution subst) {
      List<Parameter> params = join.getParameters();
      for (Parameter p : params) {
        p.m_parameter = p.m_parameter.copy(subst);
        // There may be more than one clones that we must
        // set their sequence.
        for (ForLetVariable var : p.m_clones) {
          var.setSequence(p.m_parameter);
        }
      }
      return params;
    }

    private List<IndexJoinPair> createJoinPairs(Expression pred) {
      pred = CompilerTools.bypassBooleanEffValue(pred);
      List<Expression> joinTerms
        = CompilerTools.getConjunctiveConditionsFromExpression(pred);
      List<IndexJoinPair> pairs;
      if (joinTerms == null) {
        pairs = CollectionTools.newList(createJoinPair(pred));
      }
      else {
        pairs = new ArrayList<IndexJoinPair>(joinTerms.size());
        for (Expression term : joinTerms) {
          pairs.add(createJoinPair(term));
        }
      }
      return pairs;
    }

    private IndexJoinPair createJoinPair(Expression pred) {
      pred = CompilerTools.bypassBooleanEffValue(pred);
      FirstOrderExpression foe = (FirstOrderExpression)pred;
      List<Expression> args = foe.getArguments();
      Expression lhsExpr = args.get(0);
      Expression rhsExpr = args.get(1);
      return new IndexJoinPair(lhsExpr, rhsExpr);
    }
  }
}
