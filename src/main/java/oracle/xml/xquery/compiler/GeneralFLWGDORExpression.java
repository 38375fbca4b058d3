package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.types.XQueryTypeTupleNode;
import oracle.xml.xquery.update.compiler.CClose;
import oracle.xml.xquery.update.compiler.CGet;
import oracle.xml.xquery.update.compiler.CNext;
import oracle.xml.xquery.update.compiler.COpen;
import oracle.xml.xquery.update.compiler.Cursor;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Goto;
import oracle.xml.xquery.update.compiler.If;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.SetLabel;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;

public class GeneralFLWGDORExpression extends SecondOrderExpression
{
  private List<Clause> m_clauses; //such as a flwgdor, for, let, where, groupby, and orderby.
  private Expression m_select; //return clause

  public GeneralFLWGDORExpression(Context ctx, List<Clause> clauses,
                                  Expression select)
  {
    super(ctx, Expression.FLWGDOR);
    m_clauses = clauses;
    m_select = select;
  }

  public GeneralFLWGDORExpression(Context ctx)
  {
    super(ctx, Expression.FLWGDOR);
    m_clauses = new ArrayList<Clause>();
  }

  public List<Variable> getSecondOrderVariables()
  {
    ArrayList<Variable> variables = new ArrayList<Variable>();
    getSecondOrderVariablesFromClauseList(m_clauses, variables);
    return variables;
  }

  private static void getSecondOrderVariablesFromClauseList(
    List<Clause> clauses, List<Variable> variables)
  {
    for(Clause clause : clauses)
    {
      switch(clause.getKind())
      {
      case Clause.FOR_CLAUSE:
        {
          ForClause forClause = (ForClause)clause;
          variables.add(forClause.getForVariable());
          CountVariable countVariable = forClause.getCountVariable();
          if (countVariable != null)
            variables.add(countVariable);
          break;
        }
      case Clause.LET_CLAUSE:
        variables.add(((LetClause)clause).getLetVariable());
        break;
      case Clause.GROUPBY_CLAUSE:
        {
          GroupbyClause groupbyClause = (GroupbyClause)clause;
          variables.addAll(groupbyClause.getGroupbyVariables());
          variables.addAll(groupbyClause.getFuncDepVariables());
          variables.add(groupbyClause.getPartitionVariable());
          variables.addAll(groupbyClause.getApplyVariables());
          break;
        }
      case Clause.JOIN_CLAUSE:
        getSecondOrderVariablesFromClauseList(((JoinClause)clause).getClauses(),
                                              variables);
      }
    }
  }


  public List<Expression> getSecondOrderFunctions()
  {
    return null;
  }


  public List<Clause> getClauses()
  {
    return m_clauses;
  }

  public void setClauses(List<Clause> clauses)
  {
    m_clauses = clauses;
  }

  public Expression getReturn()
  {
    return m_select;
  }

  public void setReturn(Expression ret)
  {
    m_select = ret;
  }

  public void addForClause(ForLetVariable var)
  {
    assert var.getVariableKind() == Variable.FOR
      : var.getVariableKind();
    m_clauses.add(new ForClause(var));
  }

  public void addLetClause(ForLetVariable var)
  {
    assert var.getVariableKind() == Variable.LET
      : var.getVariableKind();
    m_clauses.add(new LetClause(var));
  }

  public void addWhereClause(Expression whereExpr)
  {
    m_clauses.add(new WhereClause(whereExpr));
  }



  public Expression copyImpl(Substitution th)
  {
    List<Clause> clauses = new ArrayList<Clause>(m_clauses.size());
    for(Clause clause : m_clauses)
    {
      clauses.add(clause.copy(th,th));
    }

    Expression select = m_select.copy(th);

    return new GeneralFLWGDORExpression(m_ctx, clauses, select);
  }


  public List<Expression> getLoopingFunctions()
  {
    return null;
  }


  public List<Expression> getChildren()
  {
    List<Expression> children = new ArrayList<Expression>();
    getChildrenFromClauseList(m_clauses, children);
    children.add(m_select);
    return children;
  }

  public static void getChildrenFromClauseList(
      List<Clause> clauses, List<Expression> children)
  {
    for(Clause clause : clauses)
    {
      clause.getExpressions(children);
    }
  }


  public void getFreeVariables(Set<Variable> freeVariables)
  {
    // Free variables of the clauses, plus those of the return clause
    // that are not bound by the clauses

    Set<Variable> clauseVariables =
        getFreeVariablesInClauseList(m_clauses);

    // Now compute free variables of the return clause
    Set<Variable> selectVars = m_select.getFreeVariables();

    // take out variables bound by the clauses
    selectVars.removeAll(CompilerTools.getClauseListSchema(m_clauses));

    clauseVariables.addAll(selectVars);

    freeVariables.addAll(clauseVariables);
  }


  private static Set<Variable> getFreeVariablesInClauseList(
      List<Clause> clauses)
  {
    Set<Variable> seenVars = new HashSet<Variable>();
    Set<Variable> freeVariables = new HashSet<Variable>();

    for(Clause clause : clauses)
    {
      Set<Variable> candidateFreeVariables = clause.getFreeVariables();
      candidateFreeVariables.removeAll(seenVars);
      freeVariables.addAll(candidateFreeVariables);
      //Update schema 
      CompilerTools.updateClauseListSchemaIncrementallyTopDown(
          clause, seenVars, new HashSet<Variable>());
    }

    return freeVariables;
  }


  public void replaceChild(Expression oldExpr, Expression newExpr)
  {
    replaceChildInClauseList(m_clauses, oldExpr, newExpr);

    if (m_select == oldExpr) {
      m_select = newExpr;
    }
  }


  private static void replaceChildInClauseList(List<Clause> clauses,
      Expression oldExpr, Expression newExpr)
  {
    for(Clause clause : clauses)
    {
      switch(clause.getKind())
      {
      case Clause.FOR_CLAUSE:
        {
          ForLetVariable forVar = ((ForClause)clause).getForVariable();
          if (forVar.getSequence() == oldExpr)
            forVar.setSequence(newExpr);
          break;
        }
      case Clause.LET_CLAUSE:
        {
          ForLetVariable letVar = ((LetClause)clause).getLetVariable();
          if (letVar.getSequence() == oldExpr)
            letVar.setSequence(newExpr);
          break;
        }
      case Clause.WHERE_CLAUSE:
        {
          WhereClause where = (WhereClause)clause;
          if (where.getExpression() == oldExpr)
            where.setExpression(newExpr);
          break;
        }
      case Clause.GROUPBY_CLAUSE:
        {
          GroupbyClause groupby = (GroupbyClause)clause;

          for(ForLetVariable groupbyVar : groupby.getGroupbyVariables())
          {
            if (groupbyVar.getSequence() == oldExpr)
              groupbyVar.setSequence(newExpr);
          }

          for(ForLetVariable fdVar : groupby.getFuncDepVariables())
          {
            if (fdVar.getSequence() == oldExpr)
              fdVar.setSequence(newExpr);
          }

          List<Expression> partInput =
              groupby.getPartitionVariable().getInputExpressions();
          for(int i = partInput.size() - 1; i >= 0; i--)
          {
            if (partInput.get(i) == oldExpr)
              partInput.set(i, newExpr);
          }

          for(ForLetVariable applyVar : groupby.getApplyVariables())
          {
            if (applyVar.getSequence() == oldExpr)
              applyVar.setSequence(newExpr);
          }

          break;
        }
      case Clause.DISTINCTBY_CLAUSE:
        {
          CompilerTools.replaceInSequence(
              ((DistinctbyClause)clause).getDistinctbyExpressions(),
              oldExpr, newExpr);
          break;
        }
      case Clause.ORDERBY_CLAUSE:
        {
          CompilerTools.replaceInSequence(
              ((OrderbyClause)clause).getOrderingExpressions(),
              oldExpr, newExpr);
          break;
        }
      case Clause.JOIN_CLAUSE:
        {
          JoinClause join = (JoinClause)clause;
          if (join.getJoinExpression() == oldExpr)
            join.setJoinExpression(newExpr);

          replaceChildInClauseList(join.getClauses(), oldExpr, newExpr);
          break;
        }
      case Clause.LIMIT_CLAUSE:
        {
          LimitClause limit = (LimitClause)clause;
          if (limit.getStartExpression() == oldExpr)
            limit.setStartExpression(newExpr);
          if (limit.getZeroBasedStartExpression() == oldExpr)
            limit.setZeroBasedStartExpr(newExpr);
          if (limit.getLengthExpression() == oldExpr)
            limit.setLengthExpression(newExpr);
          if (limit.getEndExpression() == oldExpr)
            limit.setEndExpression(newExpr);
        }
      case Clause.CLUSTERBY_CLAUSE:
          // Not handled
      }
    }
  }


  public void resetType()
  {
    super.resetType();
    for(Clause clause : m_clauses)
    {
      clause.resetType();
    }
  }


  public boolean usesInsideLoop(Variable var)
  {
    return usesInsideLoop(var, 0);
  }

  public boolean usesInsideLoop(Variable var, int startInd)
  {
    return usesInsideLoop(var, m_clauses, startInd, m_select);
  }

  private static boolean usesInsideLoop(Variable var, List<Clause> clauses,
      int startInd, Expression useExpr)
  {
    boolean afterLoop = false;
    int sz = clauses.size();
    for(int i = startInd; i < sz; i++)
    {
      Clause clause = clauses.get(i);

      if (afterLoop)
      {
        // After a for or join clause, any use is inside a loop.
        if (clause.usesVariable(var))
          return true;
      }
      else
      {
        if (clause.usesInsideLoop(var))
          return true;

        if (clause.getKind() == Clause.FOR_CLAUSE ||
            clause.getKind() == Clause.JOIN_CLAUSE)
          afterLoop = true;
      }
    }

    if (useExpr != null)
    {
      if (afterLoop)
        return useExpr.usesVariable(var);
      else
        return useExpr.usesInsideLoop(var);
    }
    else
      return false;
  }


  protected XQueryType returnTypeNoCache(boolean requiredTypeOnly)
  {
    int selectQ = 1; //one
    for(Clause clause : m_clauses)
    {
      switch(clause.getKind())
      {
      case Clause.FOR_CLAUSE:
      {
        ForLetVariable forVar =
            ((ForClause)clause).getForVariable();

        if( forVar.returnType(requiredTypeOnly).equals(XQueryType.NONE)  )
        {
          //Expression does not return any value, hence empty seq
          return XQueryType.EMPTY_SEQ;
        }
        selectQ = XQueryType.quantifierProduct(selectQ,
          forVar.getSequence().returnType(requiredTypeOnly).quantifier() );
      }
      break;
      case Clause.LET_CLAUSE:
      break;
      case Clause.WHERE_CLAUSE:
        // a where clause may drop every tuple
        selectQ = XQueryType.quantifierProduct(selectQ, XQueryType.QUANT_QUES);
      break;
      case Clause.GROUPBY_CLAUSE:
      {
        GroupbyClause groupby = (GroupbyClause)clause;
        List<ForLetVariable> groupbyVars = groupby.getGroupbyVariables();
        if ( (groupbyVars.size() == 1) &&
            (groupbyVars.get(0).getSequence().getExpressionKind() ==
             Expression.CONSTANT) )
        {
          //Single grouping expression of kind 1
          selectQ = XQueryType.quantifierIntersect(selectQ, XQueryType.QUANT_QUES);
        }
      }
      break;
      case Clause.DISTINCTBY_CLAUSE:
      break;
      case Clause.CLUSTERBY_CLAUSE:
      break;
      case Clause.ORDERBY_CLAUSE:
      break;
      case Clause.JOIN_CLAUSE:
        selectQ = ((JoinClause)clause).getQuantifierProduct(selectQ, requiredTypeOnly);
        break;
      }
    }
    return XQueryType.of(m_select.returnType(requiredTypeOnly),selectQ);
  }

  protected XQueryType typeCheckNoCache(boolean requiredTypeOnly,
                                        boolean isRoot)
      throws XQueryException
  {
    XQueryType type = typeCheckClauseList(m_clauses, requiredTypeOnly, isRoot);

    if (XQueryType.EMPTY_SEQ.equals(type))
    {
      return XQueryType.EMPTY_SEQ;
    }

    m_select.typeCheck(requiredTypeOnly, isRoot);

    return (type == null)? returnType(requiredTypeOnly) : type;
  }

  private XQueryType typeCheckClauseList(List<Clause> clauses,
      boolean requiredTypeOnly, boolean isRoot)
      throws XQueryException
  {
    for(Clause clause : clauses)
    {
      switch(clause.getKind())
      {
      case Clause.FOR_CLAUSE:
      {
        ForLetVariable forVar = ((ForClause)clause).getForVariable();
        XQueryType type = forVar.typeCheck(requiredTypeOnly, isRoot);

        if (XQueryType.NONE.equals(type))
        {
          return XQueryType.EMPTY_SEQ;
        }
      }
      break;
      case Clause.LET_CLAUSE:
      {
        LetClause letClause = (LetClause)clause;
        letClause.getLetVariable().typeCheck(requiredTypeOnly, isRoot);
      }
      break;
      case Clause.WHERE_CLAUSE:
      {
        WhereClause whereClause = (WhereClause)clause;
        whereClause.getExpression().typeCheck(requiredTypeOnly, isRoot);
      }
      break;
      case Clause.GROUPBY_CLAUSE:
      {
        GroupbyClause groupby = (GroupbyClause)clause;
        for(ForLetVariable var : groupby.getGroupbyVariables())
        {
          var.typeCheck(requiredTypeOnly, isRoot);
        }
        for(ForLetVariable fdvar : groupby.getFuncDepVariables())
        {
          fdvar.typeCheck(requiredTypeOnly, isRoot);
        }
        for(ForLetVariable var : groupby.getApplyVariables())
        {
          var.typeCheck(requiredTypeOnly, isRoot);
        }
        groupby.getPartitionVariable().typeCheck(requiredTypeOnly, isRoot);
      }
      break;
      case Clause.DISTINCTBY_CLAUSE:
      {
        DistinctbyClause distinctby = (DistinctbyClause)clause;
        for(Expression expr : distinctby.getDistinctbyExpressions())
        {
          expr.typeCheck(requiredTypeOnly, isRoot);
        }
      }
      break;
      case Clause.CLUSTERBY_CLAUSE:
      break;
      case Clause.ORDERBY_CLAUSE:
      {
        OrderbyClause sortby = (OrderbyClause)clause;
        for(Expression expr : sortby.getOrderingExpressions())
        {
          expr.typeCheck(requiredTypeOnly, isRoot);
        }
      }
      break;
      case Clause.JOIN_CLAUSE:
      {
        JoinClause join = (JoinClause)clause;
        XQueryType type = typeCheckClauseList(join.getClauses(), requiredTypeOnly, isRoot);

        if (join.getJoinKind() != JoinClause.LEFT_OUTER_JOIN &&
            join.getJoinKind() != JoinClause.ANTI_SEMI_JOIN &&
            XQueryType.EMPTY_SEQ.equals(type))
        {
          return XQueryType.EMPTY_SEQ;
        }

        join.getJoinExpression().typeCheck(requiredTypeOnly, isRoot);
      }
      break;
      case Clause.LIMIT_CLAUSE:
      {
        LimitClause sp = (LimitClause)clause;
        sp.getStartExpression().typeCheck(requiredTypeOnly, isRoot);
        sp.getZeroBasedStartExpression().typeCheck(requiredTypeOnly, isRoot);
        if (sp.getLengthExpression() != null)
        {
          sp.getLengthExpression().typeCheck(requiredTypeOnly, isRoot);
        }
        if (sp.getEndExpression() != null)
        {
          sp.getEndExpression().typeCheck(requiredTypeOnly, isRoot);
        }
      }
      break;
      }
    }
    return null;
  }

  protected ExpressionCategory getCategoryNoCache()
  {
    LanguageProfile profile = m_ctx.getLanguageProfile();
    switch (profile)
    {
    case XPATH:
    case XQUERY:
      return ExpressionCategory.SIMPLE;

    case UPDATE_FACILITY:
      {
        if(XQRL.DEBUG_CATEGORY_INFERENCE)
          try {
            ExpressionCategory.assertNoCategory(getChildCategoriesFromClauseList(),
                ExpressionCategory.S_UPDATING);
          } catch (ExpressionCategory.InvalidCategoryException e) {
            throw e.asInternalException(getSourceLocation());
          }
        return m_select.getCategory();
      }
      case SCRIPTING_EXTENSION:
      {
        QueryMode mode = m_ctx.getQueryMode();
        switch (mode)
        {
        case SIMPLE:
        {
          if(XQRL.DEBUG_CATEGORY_INFERENCE)
            try {
               ExpressionCategory.assertNoCategory(
                getChildCategoriesFromClauseList(),
                ExpressionCategory.S_UPDATING_SEQUENTIAL);
            } catch (ExpressionCategory.InvalidCategoryException e) {
              throw e.asInternalException(getSourceLocation());
            }
          return m_select.getCategory();
        }
        case SEQUENTIAL:
        {
          EnumSet<ExpressionCategory> subcategories = getChildCategoriesFromClauseList();
          if (subcategories.contains(ExpressionCategory.UPDATING))
          {
            try
            {
              ExpressionCategory.assertCategory(subcategories,
                  ExpressionCategory.S_SIMPLE_UPDATING);
            } catch (ExpressionCategory.InvalidCategoryException e) {
              throw e.asInternalException(getSourceLocation());
            }
            return ExpressionCategory.UPDATING;
          }
          else if (subcategories.contains(ExpressionCategory.SEQUENTIAL))
          {
            if(XQRL.DEBUG_CATEGORY_INFERENCE)
              try {
                ExpressionCategory.assertCategory(subcategories,
                    ExpressionCategory.S_SIMPLE_SEQUENTIAL);
              } catch (ExpressionCategory.InvalidCategoryException e) {
                throw e.asInternalException(getSourceLocation());
              }
            return ExpressionCategory.SEQUENTIAL;
          }
          else
          {
            return m_select.getCategory();
          }
        }
        }
        throw new IllegalStateException(String.valueOf(mode));
      }
    }
    throw new IllegalStateException(String.valueOf(profile));
  }

  protected ExpressionCategory categoryCheckNoCache() throws XQueryException
  {
    EnumSet<ExpressionCategory> subcategories = checkChildCategoriesFromClauseList();
    m_select.categoryCheck();

    LanguageProfile profile = m_ctx.getLanguageProfile();
    switch (profile)
    {
    case XPATH:
    case XQUERY:
      return ExpressionCategory.SIMPLE;

    case UPDATE_FACILITY:
      try
      {
        ExpressionCategory.assertNoCategory(subcategories, ExpressionCategory.S_UPDATING);
      }
      catch (ExpressionCategory.InvalidCategoryException e)
      {
        throw XQueryUpdateException.XUST0001.create(this.getSourceLocation());
      }
      return m_select.getCategory();

    case SCRIPTING_EXTENSION:
      QueryMode mode = m_ctx.getQueryMode();
      switch (mode)
      {
      case SIMPLE:
        try
        {
          ExpressionCategory.assertNoCategory(subcategories,
              ExpressionCategory.S_UPDATING_SEQUENTIAL);
        }
        catch (ExpressionCategory.InvalidCategoryException e)
        {
          throw XQueryUpdateException.XUST0001.create(this.getSourceLocation());
        }
        return m_select.getCategory();

      case SEQUENTIAL:
        if (subcategories.contains(ExpressionCategory.UPDATING))
        {
          try {
            ExpressionCategory.assertCategory(subcategories, ExpressionCategory.S_SIMPLE_UPDATING);
          } catch (ExpressionCategory.InvalidCategoryException e) {
            throw XQueryScriptingException.SXST0002.create(this.getSourceLocation());
          }
          try {
            ExpressionCategory.assertCategory(m_select.getCategory(), ExpressionCategory.S_SIMPLE_UPDATING);
          } catch (ExpressionCategory.InvalidCategoryException e) {
            throw XQueryScriptingException.SXST0002.create(m_select.getSourceLocation());
          }
          return ExpressionCategory.UPDATING;
        }
        else if (subcategories.contains(ExpressionCategory.SEQUENTIAL))
        {
          try {
            ExpressionCategory.assertCategory(subcategories, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
          } catch (ExpressionCategory.InvalidCategoryException e) {
            throw XQueryScriptingException.SXST0002.create(this.getSourceLocation());
          }
          try {
            ExpressionCategory.assertCategory(m_select.getCategory(), ExpressionCategory.S_SIMPLE_SEQUENTIAL);
          } catch (ExpressionCategory.InvalidCategoryException e) {
            throw XQueryScriptingException.SXST0002.create(m_select.getSourceLocation());
          }
          return ExpressionCategory.SEQUENTIAL;
        }
        else
        {
          return m_select.getCategory();
        }
      }
      throw new IllegalStateException(String.valueOf(mode));
    }
    throw new IllegalStateException(String.valueOf(profile));
  }

  private EnumSet<ExpressionCategory> getChildCategoriesFromClauseList()
  {
    List<Expression> children = new ArrayList<Expression>();
    getChildrenFromClauseList(m_clauses, children);
    return ExpressionCategory.getCategory(children);
  }

  private EnumSet<ExpressionCategory> checkChildCategoriesFromClauseList() throws XQueryException
  {
    List<Expression> children = new ArrayList<Expression>();
    getChildrenFromClauseList(m_clauses, children);
    return ExpressionCategory.checkCategory(children);
  }


  public boolean returnsNodesOnSameLevel(TypeChecker typeChecker)
  {
    if (m_select.getExpressionKind() == Expression.NODECONSTR)
    {
      return true;
    }
    if (isFLWR())
    {
      List<List<Clause>> clauseGroups = selectClausesGroupByKind(Clause.FOR_LET_CLAUSE_KINDS,
          CompilerConstants.INT_2_1);
      List<Clause> fors = clauseGroups.get(0);

      switch (fors.size())
      {
        case 0:
          return m_select.returnsNodesOnSameLevel(typeChecker);
        case 1:
          if (!clauseGroups.get(1).isEmpty())
          {
            break;
          }
          ForLetVariable forVar = ((ForClause) fors.get(0)).getForVariable();
          Expression seq = forVar.getSequence();
          if (m_select.isMap(forVar))
          {
            return m_select.returnsNodesOnSameLevel(typeChecker) && seq.returnsNodesOnSameLevel(typeChecker);
          }
          if (m_select.computeDescendantLevelOffset(forVar) >= 0)
          {
            return seq.returnsNodesOnSameLevel(typeChecker);
          }
      }
    }
    return super.returnsNodesOnSameLevel(typeChecker);
  }

  public boolean returnsDuplicateNodes(TypeChecker typeChecker)
  {
    if (CompilerTools.allItemsAreUnique(m_select))
    {
      return false;
    }
    if (isFLWR())
    {
      List<List<Clause>> clauseGroups = selectClausesGroupByKind(Clause.FOR_LET_CLAUSE_KINDS,
          CompilerConstants.INT_2_1);
      List<Clause> fors = clauseGroups.get(0);

      switch (fors.size())
      {
        case 0:
          return m_select.returnsDuplicateNodes(typeChecker);
        case 1:
          if (!clauseGroups.get(1).isEmpty())
          {
            break;
          }
          ForLetVariable forVar = ((ForClause) fors.get(0)).getForVariable();
          Expression seq = forVar.getSequence();
          if (seq.returnsNodesOnSameLevel(typeChecker)
              && (m_select.isMap(forVar) || m_select.computeDescendantLevelOffset(forVar) >= 0))
          {
            return seq.returnsDuplicateNodes(typeChecker) || m_select.returnsDuplicateNodes(typeChecker);
          }
          if (m_select.getExpressionKind() == Expression.FIRSTORDER)
          {
            Expression inputSeq = CompilerTools.extractActualExpressionFromPartitionVariable((FirstOrderExpression) m_select);
            if (inputSeq != null)
            {
              return inputSeq.returnsDuplicateNodes(typeChecker);
            }
          }
      }
    }
    return super.returnsDuplicateNodes(typeChecker);
  }

  public boolean returnsNodesInDocumentOrder(TypeChecker typeChecker)
  {
    if (m_select.getExpressionKind() == Expression.NODECONSTR)
    {
      return true;
    }
    if (!isFLWR())
    {
      return false;
    }
    List<List<Clause>> clauseGroups = selectClausesGroupByKind(Clause.FOR_LET_CLAUSE_KINDS,
        CompilerConstants.INT_2_1);
    List<Clause> fors = clauseGroups.get(0);

    switch (fors.size())
    {
      case 0:
        return m_select.returnsNodesInDocumentOrder(typeChecker);
      case 1:
        if (!clauseGroups.get(1).isEmpty())
        {
          break;
        }
        ForLetVariable forVar = ((ForClause) fors.get(0)).getForVariable();
        Expression seq = forVar.getSequence();
        if (!m_select.isMap(forVar) && m_select.computeDescendantLevelOffset(forVar) < 0)
        {
          break;
        }
        return seq.returnsNodesOnSameLevel(typeChecker)
               && !seq.returnsDuplicateNodes(typeChecker)
               && seq.returnsNodesInDocumentOrder(typeChecker)
               && m_select.returnsNodesInDocumentOrder(typeChecker);
    }
    return false;
  }

  /**
   * Tells whether a variable has to be materialized, starting at the
   * given clause. Materialization is needed when:
   * - the variable is used inside a loop,
   * - the variable is used more than once,
   * - the variable is used after a for clause.
   */
  public boolean willMaterializeVar(ForLetVariable var, int startInd)
  {
    int numUsages = 0;
    boolean useOnlyForLoops=false;

    int sz = m_clauses.size();
    for(int i = startInd; i < sz; i++)
    {
      Clause clause = m_clauses.get(i);
      List<Expression> exprs = clause.getExpressions();
      for(Expression expr : exprs)
      {
        if (expr.usesInsideLoop(var))
        {
          // If inside loop
          return true;
        }
        int uc = expr.computeOccurences(var, 2);
        if (uc>0 && useOnlyForLoops)
        {
          return true;
        }
        numUsages += uc;
        if(numUsages > 1)
        {
          return true;
        }
      }
      if (!useOnlyForLoops)
      {
        if (clause.getKind() == Clause.FOR_CLAUSE)
        {
          // can't inline when used within different levels of looping,
          // even if in different clauses
          useOnlyForLoops=true;
        }
      }
    }

    if (m_select.usesInsideLoop(var))
    {
      return true;
    }
    
    int uc = m_select.computeOccurences(var, 2);
    return uc>0 && useOnlyForLoops || ((uc + numUsages) > 1);
  }


  public boolean isIdentityOnEmptySeq(Variable var)
  {
    for(Clause clause : getClauses())
    {
      if (clause.getKind() != Clause.FOR_CLAUSE) return false;
      if (!((ForClause)clause).getForVariable().getSequence().isIdentityOnEmptySeq(var)) return false;
    }
    return true;
  }



  protected void instructionGenImpl(
      InstructionGenData igd, MutableVariable returnVar)
    throws XQueryException
  {
    // Each for clause becomes a cursor loop, each let an assignment and
    // each where a conditional jump over the rest of the iteration. The
    // return expression is appended to the result, then the loops are
    // closed in reverse order.
    // With an orderby clause, every iteration appends a tuple
    // (result, ordering keys) to a buffer variable; after the loops the
    // buffer is sorted by a generated FLWGDOR expression into the result.
    
    // make a copy, mapped from vars in expr to new vars
    Substitution subst = new Substitution();
    List<Instruction[]> teardowns = new ArrayList<Instruction[]>();

    Expression initialize = CompilerTools.generateEmptySeqExpr(m_ctx);
    igd.addInstruction( new MSet( new ExpressionHandle(initialize), returnVar, true ));

    // for sorting
    MutableVariable orderReturnVar = null;
    MutableVariable orderByVar = null;
    XQueryType tupleType = null;
    
    // find orderby clause, if any
    for(Clause clause : m_clauses)
    {
      switch(clause.getKind())
      {
      case Clause.ORDERBY_CLAUSE:
        {
          if (orderByVar != null)
          {
            throw new IllegalStateException("Expected only one orderby clause");
          }
          OrderbyClause orderBy = (OrderbyClause)clause;
          List<Expression> orderExprs = orderBy.getOrderingExpressions();
          int exprSize = orderExprs.size();
          //Generate types of each element of the tuple
          XQueryType[] fieldsType = new XQueryType[exprSize];
          for(int i = 0; i < exprSize; i++)
          {
            Expression oe = orderExprs.get(i);
            XQueryType oeType = oe.returnType(false);
            fieldsType[i] = oeType;
          }
        
          XQueryTypeManager typeManager = m_ctx.getTypeManager();
          tupleType = XQueryType.of(
              XQueryTypeTupleNode.of(fieldsType),typeManager);
          
          XQueryType orderedVarType =  
              XQueryType.of(XQueryType.of(XQueryTypeTupleNode.of(  
                    new XQueryType[]{XQueryType.ITEM,tupleType}),
                   typeManager),
                  4 );
          orderByVar = igd.newMutableVariable(m_ctx);
          orderByVar.setType(orderedVarType);
          Expression initHack = CompilerTools.generateEmptySeqExpr(m_ctx);
          igd.addInstruction( new MSet( new ExpressionHandle(initHack), orderByVar, true ));
        }
        break;
      }
    }

    for(Clause clause : m_clauses)
    {
      switch(clause.getKind())
      {
      case Clause.FOR_CLAUSE:
      {
        ForClause forClause = (ForClause) clause;

        ForLetVariable forLetVar = forClause.getForVariable();
        CountVariable cntVar = forClause.getCountVariable();

        MutableVariable tmpVar = igd.newMutableVariable(m_ctx); // create tmp for

        // Compile expression to variable
        Expression e = forLetVar.getSequence();
        if (!subst.isEmpty())
        {
          e = e.copy(subst);
        }

        e.instructionGen(igd, tmpVar);

        Cursor cursor = igd.newCursor();

        // open a cursor on the compiled sequence
        igd.addInstruction(
          new COpen(
                new ExpressionHandle(tmpVar.createRef(m_ctx)), cursor));


        boolean rqCnt = cntVar != null;
        MutableVariable mutCntVar = null;

        if (rqCnt)
        {
          mutCntVar = igd.newMutableVariable(m_ctx,cntVar);

          // create the initialization of position variable
          Expression cntExpr = new ConstantExpression(m_ctx, CompilerConstants.INTEGER_0);
          cntExpr.setSourceLocation(cntVar.getSourceLocation());

          igd.addInstruction( new MSet( new ExpressionHandle(cntExpr), mutCntVar, true ));
        }

        // loop start label
        Label label = igd.newLabel();
        igd.addInstruction(new SetLabel(label));
  
  
        // create a end label
        Label endLab = igd.newLabel();

        // advance the cursor, condVar tells whether an item is available
        MutableVariable condVar = igd.newMutableVariable(m_ctx);

        igd.addInstruction(new CNext( cursor, condVar));

        // create notexpr as (not (?1))
        FirstOrderExpression notExpr =
          FirstOrderExpression.createNewFunctionCall(
          m_ctx,
          BaseContextOperators.NOT,
          CollectionTools.newList((Expression)condVar.createRef(m_ctx)));

        igd.addInstruction(
            new If(new ExpressionHandle(notExpr), endLab));
  
        // fetch the current item into the for variable
        MutableVariable forLetVarMut = igd.newMutableVariable(m_ctx, forLetVar);

        // location is set before the cget
        igd.at(forLetVar.getSourceLocation(),forLetVar.getContext());

        igd.addInstruction(new CGet( cursor, forLetVarMut ));

        if (rqCnt)
        {
          Expression intOne = new ConstantExpression( m_ctx, CompilerConstants.INTEGER_1);
          Expression posInc =
            new FirstOrderExpression( m_ctx, BaseContextOperators.INTEGER_ADD,
             CollectionTools.newList((Expression)mutCntVar.createRef(m_ctx), intOne));
          igd.addInstruction( new MSet( new ExpressionHandle(posInc), mutCntVar, true ));
        }

        Instruction[] tds = {
                new Goto(label),
                new SetLabel(endLab),
                new CClose(cursor) };
        teardowns.add(tds);

        // register the substitutions
        subst.put(forLetVar, forLetVarMut);

        if (rqCnt)
          subst.put(cntVar, mutCntVar);
      }
      break;
      case Clause.LET_CLAUSE:
      {
        LetClause letClause = (LetClause) clause;
        ForLetVariable forLetVar = letClause.getLetVariable();

        MutableVariable forLetVarMut = igd.newMutableVariable(m_ctx, forLetVar);
        Expression e = forLetVar.getSequence();
        if (!subst.isEmpty())
        {
          e = e.copy(subst);
        }

        e.instructionGen(igd, forLetVarMut);

        subst.put(forLetVar, forLetVarMut);

      }
      break;
      case Clause.WHERE_CLAUSE:
      {
        WhereClause whereClause = (WhereClause) clause;

        Expression e = whereClause.getExpression();
        if (!subst.isEmpty())
        {
         e = e.copy(subst);
        }

        MutableVariable tmpVar = igd.newMutableVariable(m_ctx);

        e.instructionGen(igd, tmpVar);

        FirstOrderExpression notExpr =
          FirstOrderExpression.createNewFunctionCall(
          m_ctx,
          BaseContextOperators.NOT,
          CollectionTools.newList((Expression)tmpVar.createRef(m_ctx)));



        Label endLabel = igd.newLabel();

        igd.addInstruction(
            new If(new ExpressionHandle(notExpr), endLabel));

        //Here no substitution since do not create a new var
        teardowns.add(new Instruction[]{ new SetLabel(endLabel) });

      }
      break;
      case Clause.ORDERBY_CLAUSE:
      {
        OrderbyClause orderBy = (OrderbyClause)clause;
        
        List<Expression> orderExprs = orderBy.getOrderingExpressions();
        int exprSize = orderExprs.size();
        List<Expression> compExps = new ArrayList<Expression>(exprSize);
        
        List<Expression> constructTupleArgs = new ArrayList<Expression>(exprSize);
        
        //Build tupleForVariable t ...
        ForLetVariable tupleForVariable = new ForLetVariable(
            m_ctx,
            orderByVar.createRef(m_ctx),
            Variable.FOR);
        
        //letVar is ti
        FirstOrderExpression getTiValue = new FirstOrderExpression(
            m_ctx,
            BaseContextOperators.GET_FIELD_VALUE,
            CollectionTools.newList(
                (Expression)tupleForVariable.createRef(m_ctx),
                (Expression)new ConstantExpression(m_ctx,CompilerConstants.INTEGER_1)
                ));
        
        ForLetVariable tupleLetVariable = new ForLetVariable(
            m_ctx, getTiValue,Variable.LET);
        
        for(int i=0;i<exprSize;i++)
        {
          Expression oe = orderExprs.get(i);
          
          if (!subst.isEmpty())
          {
            oe = oe.copy(subst);
          }
          //Compile each tuple field to a variable, prepare a let variable for later usage
          MutableVariable tmpVi = igd.newMutableVariable(m_ctx);
          oe.instructionGen(igd, tmpVi);
          constructTupleArgs.add((Expression)tmpVi.createRef(m_ctx));
          
          
          
          Expression selectiVi = new FirstOrderExpression(
              m_ctx,
              BaseContextOperators.GET_FIELD_VALUE,
              CollectionTools.newList(
                  (Expression)tupleLetVariable.createRef(m_ctx),
                  (Expression)new ConstantExpression(m_ctx,BasicTokenFactory.INSTANCE.createInteger(i))
                  ));
          compExps.add(selectiVi);
          
          
        }
        Expression selectReturn = new FirstOrderExpression(
            m_ctx,
            BaseContextOperators.GET_FIELD_VALUE,
            CollectionTools.newList(
                (Expression)tupleForVariable.createRef(m_ctx),
                (Expression)new ConstantExpression(m_ctx,CompilerConstants.INTEGER_0)
                ));
        
        FirstOrderExpression constructExpression = new FirstOrderExpression(
            m_ctx,BaseContextOperators.CONSTRUCT_TUPLE,constructTupleArgs);
        
        orderReturnVar = igd.newMutableVariable(m_ctx);
        orderReturnVar.setType(tupleType);
        //Compile the creation of initial tuple
        constructExpression.instructionGen(igd,orderReturnVar);
        
        
        
        List<Clause> tmpClauses = CollectionTools.newList(
                (Clause)new ForClause(tupleForVariable),
                (Clause)new LetClause( tupleLetVariable ),
                (Clause)new OrderbyClause(compExps,
                     orderBy.getOrderingDirections(),
                     orderBy.getEmptyOrders(),
                     orderBy.getCollations(),
                     orderBy.getClusterOnlyFlags(),
                     orderBy.getIsStable()
                     ));
        GeneralFLWGDORExpression newFlwgdor = new GeneralFLWGDORExpression(m_ctx,
            tmpClauses,selectReturn);
        
        // After the loops, sort the buffered tuples into the result
        teardowns.add(0,new Instruction[]{
              new MSet( new ExpressionHandle(newFlwgdor),returnVar,true )
        });
        
      }
      break;
      default:
        throw new IllegalStateException("Unsupported clause: " + clause.getClass().getName());
      }
    }


    //Return Expression itself must use substitution to use vars from the above
    
    MutableVariable targetVar = returnVar;
    MutableVariable tmpReturnVar = igd.newMutableVariable(m_ctx);
    Expression newRetExpr = m_select.copy(subst);
    newRetExpr.instructionGen(igd,tmpReturnVar);
    
    Expression concatExpressionResult;
    
    if (orderByVar != null)
    {
      //let tmpReturnVar = t[tmpReturnVar,oi]
      FirstOrderExpression constructAgain = new FirstOrderExpression(
          m_ctx,
          BaseContextOperators.CONSTRUCT_TUPLE,
          CollectionTools.newList(
              (Expression)tmpReturnVar.createRef(m_ctx),
              (Expression)orderReturnVar.createRef(m_ctx)
              ));
      
      // tuple of the result and its ordering keys
      tmpReturnVar = igd.newMutableVariable(m_ctx);
      constructAgain.instructionGen(igd,tmpReturnVar);
      
      targetVar = orderByVar;
    }   
    
    // append the iteration result to the target
    concatExpressionResult = new FirstOrderExpression(m_ctx,
            BaseContextOperators.CONCATENATE,
            CollectionTools.newList(
                (Expression)targetVar.createRef(m_ctx),
                (Expression)tmpReturnVar.createRef(m_ctx)
                ));
    concatExpressionResult.setSourceLocation(m_select.getSourceLocation());
    
    igd.addInstruction(
      new MSet( new ExpressionHandle(concatExpressionResult), targetVar,true));


    // unwind loops, call all cclose, tear down in reverse
    for(int i = teardowns.size() - 1; i >= 0; i--)
    {
      Instruction[] elem = teardowns.get(i);
      for(Instruction instr : elem)
      {
        igd.addInstruction(instr);
      }
    }
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitGeneralFLWGDORExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    for(Clause clause : m_clauses)
    {
      clause.toString(sb, indent);
    }
    sb.append(StringTools.indent(indent)).append("return\n");
    m_select.toString(sb, indent + 1);
  }

  public void draw(Grapher grapher)
  {
    throw new UnsupportedOperationException();
  }


  private boolean isFLWR()
  {
    for(Clause c : m_clauses)
    {
      switch(c.getKind())
      {
        case Clause.FOR_CLAUSE:
        case Clause.LET_CLAUSE:
        case Clause.WHERE_CLAUSE:
          break;
        default:
          return false;
      }
    }
    return true;
  }

  private List<List<Clause>> selectClausesGroupByKind(char[] kinds, int[] crds)
  {
    int k = kinds.length;
    List<List<Clause>> groupedClauses = new ArrayList<List<Clause>>(k);

    int[] bin = new int[Clause.CLAUSE_KIND_COUNT];
    int[] crd = new int[Clause.CLAUSE_KIND_COUNT];
    int c = 0;

    for(int i = 0; i < k; i++)
    {
      char kind = kinds[i];
      int kcrd = crds[i];
      bin[kind] = i;
      crd[kind] = kcrd;
      c += kcrd;
      groupedClauses.add(Collections.<Clause>emptyList());
    }

    int limit = m_clauses.size();
    for(int i = 0; (i < limit) && (c > 0); i++)
    {
      Clause cl = m_clauses.get(i);
      char kd = cl.getKind();
      if (crd[kd] > 0)
      {
        List<Clause> group;
        int gi = bin[kd];
        group = groupedClauses.get(gi);
        if (group.isEmpty())
        {
          groupedClauses.set(gi,
              group = new ArrayList<Clause>(Math.min(crds[gi],10)));
        }
        group.add(cl);
        crd[kd]--;
        c--;
      }
    }
    return groupedClauses;
  }

  public static abstract class Clause extends TreeNode
  {
    public final TreeNodeKind getTreeNodeKind()
    {
      return TreeNodeKind.CLAUSE;
    }

    
    public static final char FOR_CLAUSE = 0;
    public static final char LET_CLAUSE = 1;
    public static final char WHERE_CLAUSE = 2;
    public static final char GROUPBY_CLAUSE = 3;
    public static final char DISTINCTBY_CLAUSE = 4;
    public static final char CLUSTERBY_CLAUSE = 5;
    public static final char ORDERBY_CLAUSE = 6;
    public static final char JOIN_CLAUSE = 7;
    public static final char LIMIT_CLAUSE = 8;
    public static final char CLAUSE_KIND_COUNT = 9; // MUST ALWAYS BE MAX+1
    private static final char[] FOR_LET_CLAUSE_KINDS = 
      new char[] { FOR_CLAUSE, LET_CLAUSE };

    public abstract char getKind();

    public final Clause copy(Substitution t)
    {
      Clause copy = copyImpl(t);
      copyAnnotationsInto(copy);
      return copy;
    }

    protected abstract Clause copyImpl(Substitution t);

    /**
     * @param t
     *          Substitution applied to the expressions
     * @param fs
     *          Receives the mapping from the variables bound by this
     *          clause to their copies
     */
    public final Clause copy(Substitution t, Substitution fs)
    {
      Clause copy = copyImpl(t, fs);
      copyAnnotationsInto(copy);
      return copy;
    }

    /**
     * @see #copy(Substitution, Substitution)
     */
    protected abstract Clause copyImpl(Substitution t, Substitution fs);

    public abstract void copyExpressions(Substitution t);

    public abstract Set<Variable> getFreeVariables();
    
    public List<Expression> getExpressions()
    {
      List<Expression> children = new ArrayList<Expression>();
      getExpressions(children);
      return children;
    }
    public abstract void getExpressions(List<Expression> children);
    
    public Set<Variable> getOutputVariables()
    {
      HashSet<Variable> outputVariables = new HashSet<Variable>();
      getOutputVariables(outputVariables);
      return outputVariables;
    }
    /**
     * Adds the variables bound by this clause to the given set
     * @param outputVariables
     * @return outputVariables
     */
    public abstract Set<Variable> getOutputVariables(Set<Variable> outputVariables);

    public abstract boolean usesInsideLoop(Variable var);

    public boolean usesVariable(Variable var)
    {
      return getFreeVariables().contains(var);
    }

    public abstract void resetType();

    public abstract void toString(StringBuilder sb, int indent);

    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      toString(sb, 0);
      return sb.toString();
    }
  }

  public static class ForClause extends Clause
  {
    protected ForLetVariable m_forVariable;
    protected CountVariable m_countVariable;

    public char getKind()
    {
      return FOR_CLAUSE;
    }

    protected Clause copyImpl(Substitution t)
    {
      return new ForClause(
          (ForLetVariable)m_forVariable.fullCopy(t),
          m_countVariable != null ? (CountVariable)m_countVariable.fullCopy(t)
                                  : null);
    }

    protected Clause copyImpl(Substitution t, Substitution fs)
    {
      ForClause copy = (ForClause) copy(t);
      fs.put(getForVariable(), copy.getForVariable());
      if (getCountVariable() != null)
        fs.put(getCountVariable(), copy.getCountVariable());
      return copy;
    }

    public void copyExpressions(Substitution t)
    {
      m_forVariable.setSequence(m_forVariable.getSequence().copy(t));
    }

    public Set<Variable> getOutputVariables(Set<Variable> outputVariables)
    {
      outputVariables.add(m_forVariable);
      if (hasCountVariable()) outputVariables.add(m_countVariable);
      return outputVariables;
    }

    public Set<Variable> getFreeVariables()
    {
      return m_forVariable.getSequence().getFreeVariables();
    }

    public void getExpressions(List<Expression> children)
    {
      children.add(m_forVariable.getSequence());
    }

    public ForClause(ForLetVariable forVariable)
    {
      this(forVariable, null);
    }

    public ForClause(ForLetVariable forVariable, CountVariable countVariable)
    {
      m_forVariable = forVariable;
      m_countVariable = countVariable;
    }

    public ForLetVariable getForVariable()
    {
      return m_forVariable;
    }

    public boolean hasCountVariable()
    {
      return m_countVariable != null;
    }

    public CountVariable getCountVariable()
    {
      return m_countVariable;
    }

    public boolean usesInsideLoop(Variable var)
    {
      return m_forVariable.getSequence().usesInsideLoop(var);
    }

    public void resetType()
    {
      m_forVariable.resetType();
      if (hasCountVariable())
        m_countVariable.resetType();
    }

    public void toString(StringBuilder sb, int indent)
    {
      sb.append(StringTools.indent(indent)).append("for ").append(
          m_forVariable.toString());
      if (hasCountVariable()) sb.append(" at ").append(
          m_countVariable.toString());
      sb.append(" in\n");
      m_forVariable.getSequence().toString(sb, indent + 1);
      sb.append("\n");
    }
  }

  public static class LetClause extends Clause
  {
    protected ForLetVariable m_letVariable;

    public char getKind()
    {
      return LET_CLAUSE;
    }

    protected Clause copyImpl(Substitution t)
    {
      return new LetClause((ForLetVariable)m_letVariable.fullCopy(t));
    }

    protected Clause copyImpl(Substitution t, Substitution fs)
    {
      LetClause copy = (LetClause) copy(t);
      fs.put(getLetVariable(), copy.getLetVariable());
      return copy;
    }

    public void copyExpressions(Substitution t)
    {
      m_letVariable.setSequence(m_letVariable.getSequence().copy(t));
    }

    public Set<Variable> getOutputVariables(Set<Variable> outputVariables)
    {
      outputVariables.add(m_letVariable);
      return outputVariables;
    }

    public Set<Variable> getFreeVariables()
    {
      return m_letVariable.getSequence().getFreeVariables();
    }

    public void getExpressions(List<Expression> children)
    {
      children.add(m_letVariable.getSequence());
    }

    public LetClause(ForLetVariable letVariable)
    {
      m_letVariable = letVariable;
    }

    public ForLetVariable getLetVariable()
    {
      return m_letVariable;
    }

    public boolean usesInsideLoop(Variable var)
    {
      return m_letVariable.getSequence().usesInsideLoop(var);
    }

    public void resetType()
    {
      m_letVariable.resetType();
    }

    public void toString(StringBuilder sb, int indent)
    {
      sb.append(StringTools.indent(indent)).append("let ").append(
          m_letVariable.toString()).append(" :=\n");
      m_letVariable.getSequence().toString(sb, indent + 1);
      sb.append("\n");
    }
  }

  public static class WhereClause extends Clause
  {
    protected Expression m_where;

    public char getKind()
    {
      return WHERE_CLAUSE;
    }

    protected Clause copyImpl(Substitution t)
    {
      return new WhereClause(m_where.copy(t));
    }

    /**
     * @see GeneralFLWGDORExpression.Clause#copyImpl(Substitution, Substitution)
     */
    protected Clause copyImpl(Substitution t, Substitution fs)
    {
      return copy(t);
    }

    public void copyExpressions(Substitution t)
    {
      m_where = m_where.copy(t);
    }

    public Set<Variable> getOutputVariables(Set<Variable> outputVariables)
    {
      return outputVariables;
    }

    public Set<Variable> getFreeVariables()
    {
      return m_where.getFreeVariables();
    }

    public void getExpressions(List<Expression> children)
    {
      children.add(m_where);
    }

    public WhereClause(Expression where)
    {
      m_where = where;
    }

    public Expression getExpression()
    {
      return m_where;
    }

    public void setExpression(Expression expr)
    {
      m_where = expr;
    }

    public boolean usesInsideLoop(Variable var)
    {
      return m_where.usesInsideLoop(var);
    }

    public void resetType()
    {
    }

    public void toString(StringBuilder sb, int indent)
    {
      sb.append(StringTools.indent(indent)).append("where\n");
      m_where.toString(sb, indent + 1);
      sb.append("\n");
    }
  }


  public static class GroupbyClause extends Clause
  {
    protected List<ForLetVariable> m_groupbyVariables;
    protected List<ForLetVariable> m_funcDepVariables;
    protected PartitionVariable m_partitionVariable;
    private GroupbyImplementation m_impl;
    protected boolean m_stable;
    protected boolean m_relational;


    protected List<ForLetVariable> m_applyVariables;


    public char getKind()
    {
      return GROUPBY_CLAUSE;
    }

    protected Clause copyImpl(Substitution t)
    {
      List<ForLetVariable> gbVars = new ArrayList<ForLetVariable>(
          m_groupbyVariables.size());
      for(Iterator<ForLetVariable> iGBVars = m_groupbyVariables.iterator();
          iGBVars.hasNext();)
      {
        ForLetVariable iGBVar = (ForLetVariable) iGBVars.next();
        gbVars.add((ForLetVariable)iGBVar.fullCopy(t));
      }

      List<ForLetVariable> fdVars = new ArrayList<ForLetVariable>(
          m_funcDepVariables.size());
      for(Iterator<ForLetVariable> iFDVars = m_funcDepVariables.iterator();
          iFDVars.hasNext();)
      {
        ForLetVariable iFDVar = (ForLetVariable) iFDVars.next();
        fdVars.add((ForLetVariable)iFDVar.fullCopy(t));
      }

      PartitionVariable psVar = 
          (PartitionVariable)m_partitionVariable.fullCopy(t);

      Substitution fs1 = new Substitution();
      fs1.putAll(t);
      fs1.put(m_partitionVariable,psVar);

      List<ForLetVariable> aggVars = new ArrayList<ForLetVariable>();
      for(Iterator<ForLetVariable> iAVars = m_applyVariables.iterator();
          iAVars.hasNext();)
      {
        ForLetVariable iAVar = (ForLetVariable) iAVars.next();
        aggVars.add((ForLetVariable)iAVar.fullCopy(fs1));
      }

      return new GroupbyClause(
        gbVars, fdVars, psVar, aggVars, m_stable, m_impl, m_relational);
    }

    protected Clause copyImpl(Substitution t, Substitution fs)
    {
      GroupbyClause copy = (GroupbyClause) copy(t);

      for(Iterator<ForLetVariable> oGbVars = getGroupbyVariables().iterator(),
          cGbVars = copy.getGroupbyVariables().iterator(); oGbVars.hasNext();)
      {
        fs.put((ForLetVariable)oGbVars.next(),
               (ForLetVariable)cGbVars.next());
      }

      for(Iterator<ForLetVariable> oFdVars = getFuncDepVariables().iterator(),
          cFdVars = copy.getFuncDepVariables().iterator(); oFdVars.hasNext();)
      {
        fs.put((ForLetVariable)oFdVars.next(),
               (ForLetVariable)cFdVars.next());
      }

      if (!fs.containsKey(getPartitionVariable()))
      {
        fs.put(getPartitionVariable(), copy.getPartitionVariable());
      }

      for(Iterator<ForLetVariable> oApVars = getApplyVariables().iterator(),
          cApVars = copy.getApplyVariables().iterator(); oApVars.hasNext();)
      {
        fs.put((ForLetVariable)oApVars.next(),
               (ForLetVariable)cApVars.next());
      }

      return copy;
    }

    public void copyExpressions(Substitution t)
    {
      for(Iterator<ForLetVariable> iGbVars = m_groupbyVariables.iterator();
          iGbVars.hasNext();)
      {
        ForLetVariable iGbVar = (ForLetVariable) iGbVars.next();
        iGbVar.setSequence(iGbVar.getSequence().copy(t));
      }

      for(Iterator<ForLetVariable> iFdVars = m_funcDepVariables.iterator();
          iFdVars.hasNext();)
      {
        ForLetVariable iFdVar = (ForLetVariable) iFdVars.next();
        iFdVar.setSequence(iFdVar.getSequence().copy(t));
      }

      m_partitionVariable.copyExpressions(t);

      for(Iterator<ForLetVariable> iApVars = m_applyVariables.iterator();
          iApVars.hasNext();)
      {
        ForLetVariable iApVar = (ForLetVariable) iApVars.next();
        iApVar.setSequence(iApVar.getSequence().copy(t));
      }

    }

    public Set<Variable> getFreeVariables()
    {
      Set<Variable> freeVariables = new HashSet<Variable>();
      for(ForLetVariable forLetVar : m_groupbyVariables)
      {
        freeVariables.addAll(forLetVar.getSequence().getFreeVariables());
      }
      for(ForLetVariable forLetVar : m_funcDepVariables)
      {
        freeVariables.addAll(forLetVar.getSequence().getFreeVariables());
      }
      for(Expression input : m_partitionVariable.getInputExpressions())
      {
        freeVariables.addAll(input.getFreeVariables());
      }
      for(ForLetVariable forLetVar : m_applyVariables)
      {
        freeVariables.addAll(forLetVar.getSequence().getFreeVariables());
      }


      // The partition variable is bound by this clause
      freeVariables.remove(m_partitionVariable);

      return freeVariables;
    }

    public void getExpressions(List<Expression> children)
    {
      for(ForLetVariable gv : getGroupbyVariables())
        children.add(gv.getSequence());
      for(ForLetVariable fv : getFuncDepVariables())
        children.add(fv.getSequence());
      children.addAll(getPartitionVariable().getInputExpressions());
      for(ForLetVariable av : getApplyVariables())
        children.add(av.getSequence());
    }

    public Set<Variable> getOutputVariables(Set<Variable> outputVariables)
    {
      outputVariables.addAll(m_groupbyVariables);
      outputVariables.addAll(m_funcDepVariables);
      outputVariables.add(m_partitionVariable);
      outputVariables.addAll(m_applyVariables);
      return outputVariables;
    }

    public GroupbyClause(List<ForLetVariable> groupbyVars,
                         List<ForLetVariable> funcDepVars,
                         PartitionVariable partitionVar,
                         boolean stable)
    {
      this(groupbyVars, funcDepVars, partitionVar, new ArrayList<ForLetVariable>(), stable,
          GroupbyImplementation.HASH, false);
    }

    public GroupbyClause(List<ForLetVariable> groupbyVars,
                         List<ForLetVariable> funcDepVars,
                         PartitionVariable partitionVar,
                         boolean stable,
                         GroupbyImplementation impl)
    {
      this(groupbyVars, funcDepVars, partitionVar, new ArrayList<ForLetVariable>(), stable,
         impl, false);
    }

    public GroupbyClause(List<ForLetVariable> groupbyVars,
                         List<ForLetVariable> funcDepVars,
                         PartitionVariable partitionVar,
                         List<ForLetVariable> applyVars, 
                         boolean stable, 
                         GroupbyImplementation impl,
                         boolean relational)
    {
      m_groupbyVariables = groupbyVars;
      m_funcDepVariables = funcDepVars;
      m_partitionVariable = partitionVar;
      m_stable = stable;
      m_impl = impl;
      m_applyVariables = applyVars;
      m_relational = relational;
    }

    public List<ForLetVariable> getGroupbyVariables()
    {
      return m_groupbyVariables;
    }

    public List<ForLetVariable> getFuncDepVariables()
    {
      return m_funcDepVariables;
    }

    public PartitionVariable getPartitionVariable()
    {
      return m_partitionVariable;
    }

    public List<ForLetVariable> getApplyVariables()
    {
      return m_applyVariables;
    }
    
    public void setImplementation(GroupbyImplementation impl)
    {
      m_impl = impl;
    }
    
    public GroupbyImplementation getImplementation()
    {
      return m_impl;
    }
      
      

    public boolean getIsStable()
    {
      return m_stable;
    }

    public void setIsRelational(boolean relational)
    {
      m_relational = relational;
    }

    public boolean getIsRelational()
    {
      return m_relational;
    }

    public boolean usesInsideLoop(Variable var)
    {
      for(ForLetVariable forLetVar : m_groupbyVariables)
      {
        if (forLetVar.getSequence().usesInsideLoop(var))
          return true;
      }
      for(ForLetVariable forLetVar : m_funcDepVariables)
      {
        if (forLetVar.getSequence().usesInsideLoop(var))
          return true;
      }
      for(Expression input : m_partitionVariable.getInputExpressions())
      {
        if (input.usesInsideLoop(var))
          return true;
      }
      for(ForLetVariable forLetVar : m_applyVariables)
      {
        if (forLetVar.getSequence().usesInsideLoop(var))
          return true;
      }
      return false;
    }

    public void resetType()
    {
      for(ForLetVariable forLetVar : m_groupbyVariables)
      {
        forLetVar.resetType();
      }
      for(ForLetVariable forLetVar : m_funcDepVariables)
      {
        forLetVar.resetType();
      }
      for(ForLetVariable forLetVar : m_applyVariables)
      {
        forLetVar.resetType();
      }
      m_partitionVariable.resetType();
    }

    public void toString(StringBuilder sb, int indent)
    {
      sb.append(StringTools.indent(indent)).append("groupby ")
            .append('(').append(m_relational ? "" : "non-").append(
              "relational) ").append(m_impl).append("[");

      boolean firstGb = true;

      for(Iterator<ForLetVariable> iGb =
              m_groupbyVariables.iterator(); iGb.hasNext();)
      {
        ForLetVariable forLetVar = (ForLetVariable) iGb.next();
        if (!firstGb) sb.append(",\n");
        forLetVar.getSequence().toString(sb, indent + 1);
        sb.append("\n").append(StringTools.indent(indent + 1)).
              append("as ").append(forLetVar.toString());
        firstGb = false;
      }

      sb.append("\n").append(StringTools.indent(indent)).append("] ");

      boolean firstFd = true;

      sb.append("fd [");
      for(Iterator<ForLetVariable> iFd =
              m_funcDepVariables.iterator(); iFd.hasNext();)
      {
        ForLetVariable forLetVar = (ForLetVariable) iFd.next();
        if (!firstFd) sb.append(",\n");
        forLetVar.getSequence().toString(sb, indent + 1);
        sb.append("\n").append(StringTools.indent(indent + 1)).
              append("as ").append(forLetVar.toString());
        firstFd = false;
      }

      sb.append("\n").append(StringTools.indent(indent)).append("] ");

      sb.append("with ");
      sb.append(m_partitionVariable.toString()).append(" = [\n");
      boolean first = true;
      for(Expression input : m_partitionVariable.getInputExpressions())
      {
        if (!first) sb.append(",\n");
        input.toString(sb, indent + 1);
        first = false;
      }
      sb.append("\n").append(StringTools.indent(indent)).append("] ");
      sb.append("setting [ \n");
      for(ForLetVariable forLetVar : m_applyVariables)
      {
        sb.append(StringTools.indent(indent + 1)).append("let ").append(
            forLetVar.toString()).append(" :=\n");
        forLetVar.getSequence().toString(sb, indent + 2);
        sb.append("\n");
      }

      sb.append(StringTools.indent(indent)).append("]\n");
    }


    /**
     * An implementation of the GroupBy execution logic, named by a string.
     *
     * One instance of this object is accessible through each
     * of the static members.
     */
    public static class GroupbyImplementation
    {
      /**
       * Hash implementation
       */
      public static final GroupbyImplementation HASH = new GroupbyImplementation("hash");

      /**
       * Implementation for pre-clustered input
       */
      public static final GroupbyImplementation PRECLUSTERED = new GroupbyImplementation("preclustered");

      /**
       * Wrapper implementation
       */
      public static final GroupbyImplementation WRAPPER = new GroupbyImplementation("wrapper");
       
      private String m_impl;

      private GroupbyImplementation(String impl)
      {
        m_impl = impl;
      }
               
      public String toString()
      {
        return m_impl;
      }
    }

  }


  public static class DistinctbyClause extends Clause
  {
    protected List<Expression> m_distinctbyExpressions;

    public char getKind()
    {
      return DISTINCTBY_CLAUSE;
    }

    protected Clause copyImpl(Substitution t)
    {
      List<Expression> de = new ArrayList<Expression>(m_distinctbyExpressions.size());
      for(Iterator<Expression> iDe = m_distinctbyExpressions.iterator(); iDe.hasNext();)
      {
        Expression e = (Expression) iDe.next();
        de.add(e.copy(t));
      }
      return new DistinctbyClause(de);
    }

    protected Clause copyImpl(Substitution t, Substitution fs)
    {
      return copy(t);
    }

    public void copyExpressions(Substitution t)
    {
      for(int i = m_distinctbyExpressions.size() - 1; i >= 0; i--)
      {
        Expression expr = m_distinctbyExpressions.get(i);
        m_distinctbyExpressions.set(i, expr.copy(t));
      }
    }

    public Set<Variable> getFreeVariables()
    {
      Set<Variable> freeVariables = new HashSet<Variable>();
      for(Expression de : m_distinctbyExpressions)
      {
        freeVariables.addAll(de.getFreeVariables());
      }
      return freeVariables;
    }

    public void getExpressions(List<Expression> children)
    {
      children.addAll(getDistinctbyExpressions());
    }

    public Set<Variable> getOutputVariables(Set<Variable> outputVariables) {
      return outputVariables;
    }

    public DistinctbyClause(List<Expression> distinctbyExpressions)
    {
      m_distinctbyExpressions = distinctbyExpressions;
    }

    public List<Expression> getDistinctbyExpressions()
    {
      return m_distinctbyExpressions;
    }

    public boolean usesInsideLoop(Variable var)
    {
      for(Expression discriminator : m_distinctbyExpressions)
      {
        if (discriminator.usesInsideLoop(var))
          return true;
      }
      return false;
    }

    public void resetType()
    {
    }

    public void toString(StringBuilder sb, int indent)
    {
      sb.append(StringTools.indent(indent)).append("distinctby [\n");
      boolean first = true;
      for(Iterator<Expression> iGb = m_distinctbyExpressions.iterator(); iGb.hasNext();)
      {
        Expression e = (Expression) iGb.next();
        if (!first) sb.append(",\n");
        e.toString(sb, indent + 1);
        first = false;
      }
      sb.append("\n").append(StringTools.indent(indent)).append("]\n");
    }
  }


  public static class ClusterbyClause extends Clause
  {
    protected List<Expression> m_clusteringExpressions;

    public char getKind()
    {
      return CLUSTERBY_CLAUSE;
    }

    protected Clause copyImpl(Substitution t)
    {
      List<Expression> ce = new ArrayList<Expression>(m_clusteringExpressions.size());
      for(Iterator<Expression> iCe = m_clusteringExpressions.iterator(); iCe.hasNext();)
      {
        Expression e = (Expression) iCe.next();
        ce.add(e.copy(t));
      }
      return new ClusterbyClause(ce);
    }

    protected Clause copyImpl(Substitution t, Substitution fs)
    {
      return copy(t);
    }

    public void copyExpressions(Substitution t)
    {
      for(int i = m_clusteringExpressions.size() - 1; i >= 0; i--)
      {
        Expression expr = m_clusteringExpressions.get(i);
        m_clusteringExpressions.set(i, expr.copy(t));
      }
    }

    public Set<Variable> getFreeVariables()
    {
      Set<Variable> freeVariables = new HashSet<Variable>();
      for(Expression ie : m_clusteringExpressions)
      {
        freeVariables.addAll(ie.getFreeVariables());
      }
      return freeVariables;
    }

    public void getExpressions(List<Expression> children)
    {
      children.addAll(m_clusteringExpressions);
    }

    public Set<Variable> getOutputVariables(Set<Variable> outputVariables) {
      return outputVariables;
    }

    public ClusterbyClause(List<Expression> clusteringExpressions)
    {
      m_clusteringExpressions = clusteringExpressions;
    }

    public List<Expression> getClusteringExpressions()
    {
      return m_clusteringExpressions;
    }

    public boolean usesInsideLoop(Variable var)
    {
      for(Expression discriminator : m_clusteringExpressions)
      {
        if (discriminator.usesInsideLoop(var))
          return true;
      }
      return false;
    }

    public void resetType()
    {
    }

    public void toString(StringBuilder sb, int indent)
    {
      sb.append(StringTools.indent(indent)).append("clusterby [\n");
      boolean first = true;
      for(Iterator<Expression> iGb = m_clusteringExpressions.iterator(); iGb.hasNext();)
      {
        Expression e = (Expression) iGb.next();
        if (!first) sb.append(",\n");
        sb.append(StringTools.indent(indent + 1)).append("[\n");
        e.toString(sb, indent + 2);
        sb.append("\n").append(StringTools.indent(indent + 1)).append("]");
        first = false;
      }
      sb.append("\n").append(StringTools.indent(indent)).append("]\n");
    }
  }

  public static class OrderbyClause extends Clause
  {
    protected List<Expression> m_orderingExpressions;
    protected List<Boolean> m_orderingDirections;
    protected List<EmptyOrder> m_emptyOrders;
    protected List<XQueryCollator> m_collations;
    protected List<Boolean> m_clusterOnlyFlags;
    protected int m_presortedSeparator; 
    protected boolean m_stable;

    public char getKind()
    {
      return ORDERBY_CLAUSE;
    }

    protected Clause copyImpl(Substitution t)
    {
      List<Expression> oe = new ArrayList<Expression>(
          m_orderingExpressions.size());
      for(Iterator<Expression> iOe = m_orderingExpressions.iterator(); iOe.hasNext();)
      {
        Expression e = (Expression) iOe.next();
        oe.add(e.copy(t));
      }

      return new OrderbyClause(
       oe,
       new ArrayList<Boolean>(m_orderingDirections),
       new ArrayList<EmptyOrder>(m_emptyOrders),
       new ArrayList<XQueryCollator>(m_collations),
       new ArrayList<Boolean>(m_clusterOnlyFlags),
       m_stable,
       m_presortedSeparator);
    }

    protected Clause copyImpl(Substitution t, Substitution fs)
    {
      return copy(t);
    }

    public void copyExpressions(Substitution t)
    {
      for(int i = m_orderingExpressions.size() - 1; i >= 0; i--)
      {
        Expression expr = m_orderingExpressions.get(i);
        m_orderingExpressions.set(i, expr.copy(t));
      }
    }

    public Set<Variable> getFreeVariables()
    {
      Set<Variable> freeVariables = new HashSet<Variable>();
      for(Expression oe : m_orderingExpressions)
      {
        freeVariables.addAll(oe.getFreeVariables());
      }
      return freeVariables;
    }

    public void getExpressions(List<Expression> children)
    {
      children.addAll(getOrderingExpressions());
    }

    public Set<Variable> getOutputVariables(Set<Variable> outputVariables) {
      return outputVariables;
    }

    public OrderbyClause(List<Expression> orderingExpressions,
                         List<Boolean> orderingDirections,
                         List<EmptyOrder> emptyOrders,
                         List<XQueryCollator> collations,
                         List<Boolean> clusterOnlyFlags,
                         boolean stable)
    {
      this(orderingExpressions,
          orderingDirections,
          emptyOrders,
          collations,
          clusterOnlyFlags,
          stable,
          0);
    }


    public OrderbyClause(List<Expression> orderingExpressions,
                         List<Boolean> orderingDirections,
                         List<EmptyOrder> emptyOrders,
                         List<XQueryCollator> collations,
                         List<Boolean> clusterOnlyFlags,
                         boolean stable,
                         int presortedSeparator)
    {
      m_orderingExpressions = orderingExpressions;
      m_orderingDirections = orderingDirections;
      m_emptyOrders = emptyOrders;
      m_collations = collations;
      m_clusterOnlyFlags = clusterOnlyFlags;
      m_stable = stable;
      m_presortedSeparator = presortedSeparator;
    }

    public List<Expression> getOrderingExpressions()
    {
      return m_orderingExpressions;
    }

    public List<Boolean> getOrderingDirections()
    {
      return m_orderingDirections;
    }

    public List<EmptyOrder> getEmptyOrders()
    {
      return m_emptyOrders;
    }

    public List<XQueryCollator> getCollations()
    {
      return m_collations;
    }

    public List<Boolean> getClusterOnlyFlags()
    {
      return m_clusterOnlyFlags;
    }

    public boolean getIsStable()
    {
      return m_stable;
    }

    /**
     * Indicates how many of the ordering keys are already sorted.
     * If 0 this means that the orderby clause is not
     * guaranteed to be already sorted.
     */
    public int getPresortedSeparator()
    {
      return m_presortedSeparator;
    }

    public void setPresortedSeparator(int count)
    {
      m_presortedSeparator = count;
    }

    public boolean usesInsideLoop(Variable var)
    {
      for(Expression discriminator : m_orderingExpressions)
      {
        if (discriminator.usesInsideLoop(var))
          return true;
      }
      return false;
    }

    public void resetType()
    {
    }

    public void toString(StringBuilder sb, int indent)
    {
      sb.append(StringTools.indent(indent)).append("orderby ").
        append(m_presortedSeparator > 0 ? 
            "presorted(" + m_presortedSeparator + ") ": ""). append("[\n");
      boolean first = true;
      Iterator<Expression> iOe = m_orderingExpressions.iterator();
      Iterator<Boolean> iOd = m_orderingDirections.iterator();
      Iterator<EmptyOrder> iEo = m_emptyOrders.iterator();
      Iterator<Boolean> iCo = m_clusterOnlyFlags.iterator();
      while(iOe.hasNext())
      {
        Expression e = iOe.next();
        Boolean dir = iOd.next();
        EmptyOrder eo = iEo.next();
        boolean co = iCo.next();
        if (!first) sb.append(",\n");
          sb.append(StringTools.indent(indent + 1)).append("[\n");
          e.toString(sb, indent + 2);
          sb.append(",\n");
          sb.append(StringTools.indent(indent + 2)).
            append(dir.booleanValue() ? "ASCENDING" : "DESCENDING");
          sb.append(",\n");
          sb.append(StringTools.indent(indent + 2)).
            append("EMPTY ").append(eo.toString().toUpperCase());
          if (co) {
            sb.append(",\n");
            sb.append(StringTools.indent(indent + 2)).append("CLUSTER_ONLY");
          }
          sb.append("\n").append(StringTools.indent(indent + 1)).append("]");
        first = false;
      }
      sb.append("\n").append(StringTools.indent(indent)).append("]\n");
    }
  }

  public static class JoinClause extends Clause
  {
    public static final byte INNER_JOIN = 0;

    public static final byte LEFT_OUTER_JOIN = 1;

    public static final byte SEMI_JOIN = 2;

    public static final byte ANTI_SEMI_JOIN = 3;

    public static final int CPP_CLUSTER_SIZE = 20;

    /** clauses of the joined input */
    protected List<Clause> m_clauses;

    /** join condition */
    protected Expression m_joinExpression;

    protected byte m_joinKind;

    protected JoinImpl m_implementation;

    protected List<Parameter> m_parameters;

    public char getKind()
    {
      return JOIN_CLAUSE;
    }

    public List<Parameter> copyParameters(Substitution t)
    {
      assert(m_parameters != null);
      List<Parameter> copy = new ArrayList<Parameter>(m_parameters.size());
      for(Parameter p : m_parameters)
      {
        copy.add(p.copy(t));
      }
      return copy;
    }

    protected Clause copyImpl(Substitution t)
    {
      List<Parameter> params = null;

      if (JoinImpl.NL_CPP == m_implementation ||
          JoinImpl.INDEX_CPP == m_implementation)
        params = copyParameters(t);

      List<Clause> clauses = new ArrayList<Clause>(m_clauses.size());

      for(Iterator<Clause> iClauses = m_clauses.iterator(); iClauses.hasNext();)
        clauses.add(iClauses.next().copy(t));

      Expression joinExpr =
        (m_joinExpression == null)? null : m_joinExpression.copy(t);

      JoinClause copy = new JoinClause(clauses, joinExpr, m_joinKind,
                                       m_implementation);
      copy.setParameters(params);
      return copy;
    }

    protected Clause copyImpl(Substitution t, Substitution fs)
    {

      List<Parameter> params = null;

      if (JoinImpl.NL_CPP == m_implementation ||
          JoinImpl.INDEX_CPP == m_implementation)
        params = copyParameters(t);

      List<Clause> clauses = new ArrayList<Clause>(m_clauses.size());

      for(Iterator<Clause> iClauses = m_clauses.iterator(); iClauses.hasNext();)
        clauses.add(((Clause)iClauses.next()).copy(t,fs));

      Expression joinExpr =
        (m_joinExpression == null)? null : m_joinExpression.copy(t);

      JoinClause copy = new JoinClause(clauses, joinExpr, m_joinKind,
          m_implementation);
      copy.setParameters(params);
      return copy;
    }

    public void copyExpressions(Substitution t)
    {
      for(Clause c : m_clauses)
        c.copyExpressions(t);
            
      m_joinExpression = m_joinExpression.copy(t);

      // Parameters are not copied
    }


    public Set<Variable> getFreeVariables()
    {
      Set<Variable> freeVariables =
        GeneralFLWGDORExpression.getFreeVariablesInClauseList(m_clauses);

      Set<Variable> joinExprVars = m_joinExpression.getFreeVariables();

      if (m_parameters != null)
      {
        for(Parameter p : m_parameters)
        {
          joinExprVars.addAll(p.m_parameter.getFreeVariables());
        }
      }

      joinExprVars.removeAll(CompilerTools.getClauseListSchema(m_clauses));

      freeVariables.addAll(joinExprVars);

      return freeVariables;
    }

    public void getExpressions(List<Expression> children)
    {
      getChildrenFromClauseList(getClauses(), children);
      children.add(getJoinExpression());
    }

    public Set<Variable> getFreeVariablesExcludingBranches()
    {
      Set<Variable> joinExprVars = m_joinExpression.getFreeVariables();
      if (m_parameters != null)
      {
        for(Parameter p : m_parameters)
        {
          joinExprVars.addAll(p.m_parameter.getFreeVariables());
        }
      }
      return joinExprVars;
    }

    public Set<Variable> getOutputVariables(Set<Variable> outputVariables) {
      if (preservesVariablesFromRight()) {
        for (Clause clause : m_clauses)
          clause.getOutputVariables(outputVariables);
      }
      return outputVariables;
    }

    public JoinClause(List<Clause> clauses,
                      Expression joinExpr,
                      byte joinKind)
    {
      this(clauses, joinExpr, joinKind, null);
    }

    public JoinClause(List<Clause> clauses,
                      Expression joinExpr,
                      byte joinKind,
                      JoinImpl impl)
    {
      m_clauses = clauses;
      m_joinExpression = joinExpr;
      m_joinKind = joinKind;
      m_implementation = impl;
    }

    public List<Clause> getClauses()
    {
      return m_clauses;
    }

    public Expression getJoinExpression()
    {
      return m_joinExpression;
    }

    public void setJoinExpression(Expression joinExpression)
    {
      m_joinExpression = joinExpression;
    }

    public byte getJoinKind()
    {
      return m_joinKind;
    }

    public void setJoinKind(byte jk)
    {
      m_joinKind = jk;
    }

    public void setImplementation(JoinImpl impl)
    {
      m_implementation = impl;
    }

    public JoinImpl getImplementation()
    {
      return m_implementation;
    }

    public void setParameters(List<Parameter> parameters)
    {
      m_parameters = parameters;
    }

    public List<Parameter> getParameters()
    {
      return m_parameters;
    }

    public boolean preservesVariablesFromRight()
    {
      return m_joinKind == INNER_JOIN || m_joinKind == LEFT_OUTER_JOIN;
    }

    public boolean usesInsideLoop(Variable var)
    {
      if (GeneralFLWGDORExpression.usesInsideLoop(var, m_clauses, 0, null))
        return true;

      if (m_joinExpression.usesVariable(var))
        return true;

      if (m_parameters != null)
      {
        for(Parameter p : m_parameters)
        {
          if (p.m_parameter.usesInsideLoop(var))
          {
            return true;
          }
        }
      }
      return false;
    }

    public void resetType()
    {
    }

    public void toString(StringBuilder sb, int indent)
    {
      sb.append(StringTools.indent(indent)).append("join").
        append(m_joinKind == LEFT_OUTER_JOIN ? "LO" : 
               m_joinKind == SEMI_JOIN ? "S" : 
               m_joinKind == ANTI_SEMI_JOIN ? "AS":
               "").append(" ").
        append(m_implementation).
        append(" [\n");
      for(Clause clause : m_clauses)
      {
        clause.toString(sb, indent + 1);
      }
      sb.append(StringTools.indent(indent)).append("] on [\n");
      if (m_joinExpression != null)
      {
        m_joinExpression.toString(sb, indent + 1);
      }
      sb.append("\n").append(StringTools.indent(indent)).append("]\n");

      if (JoinImpl.NL_CPP == m_implementation ||
          JoinImpl.INDEX_CPP == m_implementation)
      {
        sb.append(StringTools.indent(indent)).append("with parameters [\n");
        if (m_parameters != null)
        {
          for(Parameter p : m_parameters)
          {
            p.toString(sb, indent+1);
          }
        }
        sb.append(StringTools.indent(indent)).append("]\n");
      }
    }
    int getQuantifierProduct(int input, boolean requiredTypeOnly)
    {
      int quantifier = input;
      for( Clause clause : m_clauses)
      {
        if (clause.getKind() == Clause.FOR_CLAUSE)
        {
          ForLetVariable forVar =
              ((ForClause)clause).getForVariable();

          if( forVar.returnType(requiredTypeOnly).equals(XQueryType.NONE)  )
          {
            //Expression does not return any value, hence empty seq
            return 0; 
          }
          quantifier = XQueryType.quantifierProduct(quantifier,
            forVar.getSequence().returnType(requiredTypeOnly).quantifier() );
        }
        else if (clause.getKind() == Clause.JOIN_CLAUSE)
        {
          quantifier = ((JoinClause)clause).getQuantifierProduct(quantifier,requiredTypeOnly);
        }
      }
      return quantifier;
    }


    /**
     * An implementation of the Join execution logic, named by a string.
     */
    public static enum JoinImpl {
      /** wrapper join */
      WRAPPER("wrapper"),
      
      /** nested loop join */
      NL("nl"),
      
      /** nested loop join, working at the C++ level */
      NL_CPP("nl-cpp"),
      
      /** index join */
      INDEX("index"),
      
      /** index join, working at the C++ level */
      INDEX_CPP("index-cpp"),
      
      /** block nested loop join */
      BNL("bnl"),
      
      /** block index join */
      BLOCK_INDEX("block-index");
      
      private final String m_implName;
      
      private JoinImpl(String implName) {
        m_implName = implName;
      }
               
      public String toString()
      {
        return m_implName;
      }
      
    }

    public static final class JoinKind
    {
      public static String toString(byte jk)
      {
        switch(jk)
        {
          case INNER_JOIN:
            return "inner";
          case LEFT_OUTER_JOIN:
            return "left-outer";
          case SEMI_JOIN:
            return "semi";
          case ANTI_SEMI_JOIN:
            return "anti-semi";
        }
        throw new IllegalArgumentException();
      }
    }

    public static class Parameter
    {
      public Expression m_parameter;
      public List<ForLetVariable> m_clones;

      public Parameter(Expression parameter,
                       List<ForLetVariable> clones)
      {
        m_parameter = parameter;
        m_clones = clones;
      }

      Parameter copy(Substitution t)
      {
        Expression paramExpr = m_parameter.copy(t);
        List<ForLetVariable> cls = new ArrayList<ForLetVariable>(m_clones.size());
        for(ForLetVariable cl : m_clones)
        {
          ForLetVariable nl = new ForLetVariable(cl.getContext(), paramExpr,
                                                 Variable.LET);
          cls.add(nl);
          t.put(cl,nl);
        }
        return new Parameter(paramExpr, cls);
      }

      void toString(StringBuilder sb, int indent)
      {
        sb.append(StringTools.indent(indent)).append("[").
          append(m_parameter).append(" -> ").
          append(m_clones).append("]").append("\n");
      }
    }
  }

  public static class LimitClause extends Clause
  {
    protected Expression m_startExpr;
    protected Expression m_zeroBasedStartExpr;
    protected Expression m_lengthExpr;
    protected Expression m_endExpr;

    public char getKind()
    {
      return LIMIT_CLAUSE;
    }

    protected Clause copyImpl(Substitution t)
    {
      Expression startExpr = m_startExpr.copy(t);
      Expression zeroStartExpr = m_zeroBasedStartExpr.copy(t);

      return hasLength() ? 
          new LimitClause(
              startExpr, zeroStartExpr, 
              m_lengthExpr.copy(t), 
              m_endExpr.copy(t)) :
           new LimitClause( startExpr, zeroStartExpr );
    }

    protected Clause copyImpl(Substitution t, Substitution fs)
    {
      return copy(t);
    }

    public void copyExpressions(Substitution t)
    {
      m_startExpr = m_startExpr.copy(t);
      m_zeroBasedStartExpr = m_zeroBasedStartExpr.copy(t);
      if (hasLength())
      {
        m_lengthExpr = m_lengthExpr.copy(t);
        m_endExpr = m_endExpr.copy(t);
      }
    }

    public Set<Variable> getFreeVariables()
    {
      Set<Variable> startExprVars = m_startExpr.getFreeVariables();
      Set<Variable> zeroStartExprVars = m_zeroBasedStartExpr.getFreeVariables();

      Set<Variable> freeVariables = new HashSet<Variable>();
      freeVariables.addAll(startExprVars);
      freeVariables.addAll(zeroStartExprVars);

      if (hasLength())
      {
        freeVariables.addAll(m_lengthExpr.getFreeVariables());
        freeVariables.addAll(m_endExpr.getFreeVariables());
      }

      return freeVariables;
    }

    public void getExpressions(List<Expression> children)
    {
      children.add(getStartExpression());
      children.add(getZeroBasedStartExpression());
      if (getLengthExpression() != null) {
        children.add(getLengthExpression());
      }
      if (getEndExpression() != null) {
        children.add(getEndExpression());
      }
    }

    public Set<Variable> getOutputVariables(Set<Variable> outputVariables) {
      return outputVariables;
    }

    public LimitClause(Expression startExpr, Expression zeroStartExpr)
    {
      assert(startExpr != null);
      assert(zeroStartExpr != null);
      m_startExpr = startExpr;
      m_zeroBasedStartExpr = zeroStartExpr;
    }

    public LimitClause(Expression startExpr, Expression zeroStartExpr,
       Expression lengthExpr, Expression endExpr)
    {
      this(startExpr,zeroStartExpr);
      assert lengthExpr!=null && endExpr!=null;
      m_lengthExpr = lengthExpr;
      m_endExpr = endExpr;
    }

    public Expression getStartExpression()
    {
      return m_startExpr;
    }

    public Expression getZeroBasedStartExpression()
    {
      return m_zeroBasedStartExpr;
    }

    public boolean hasLength()
    {
      return m_lengthExpr!=null;
    }
    public Expression getLengthExpression()
    {
      return m_lengthExpr;
    }

    public Expression getEndExpression()
    {
      return m_endExpr;
    }


    public void setStartExpression(Expression startExpression)
    {
      assert(startExpression!=null);
      m_startExpr = startExpression;
    }

    public void setZeroBasedStartExpr(Expression zeroBasedStartExpr)
    {
      assert(zeroBasedStartExpr!=null);
      m_zeroBasedStartExpr = zeroBasedStartExpr;
    }

    public void setLengthExpression(Expression lengthExpression)
    {
      m_lengthExpr = lengthExpression;
    }

    public void setEndExpression(Expression endExpression)
    {
      m_endExpr = endExpression;
    }

    public boolean usesInsideLoop(Variable var)
    {
      return m_startExpr.usesInsideLoop(var) ||
             m_zeroBasedStartExpr.usesInsideLoop(var) ||
             ( hasLength() &&
                 ( m_lengthExpr.usesInsideLoop(var) ||
                   m_endExpr.usesInsideLoop(var)))
             ;
    }

    public void resetType()
    {
    }

    public void toString(StringBuilder sb, int indent)
    {
      sb.append(StringTools.indent(indent)).append("limit [\n");
      sb.append(StringTools.indent(indent+1)).append("[\n");
      m_startExpr.toString(sb, indent + 2);
      sb.append("\n").append(StringTools.indent(indent + 1)).append("]\n");

      sb.append(StringTools.indent(indent+1)).append("[\n");
      m_zeroBasedStartExpr.toString(sb, indent + 2);
      sb.append("\n").append(StringTools.indent(indent + 1)).append("]\n");
      
      if (hasLength())
      {
        sb.append(StringTools.indent(indent+1)).append("[\n");
        m_lengthExpr.toString(sb, indent + 2);
        sb.append("\n").append(StringTools.indent(indent + 1)).append("]\n");

        sb.append(StringTools.indent(indent+1)).append("[\n");
        m_endExpr.toString(sb, indent + 2);
        sb.append("\n").append(StringTools.indent(indent + 1)).append("]\n");
      }

      sb.append(StringTools.indent(indent)).append("]\n");
    }

  }


}
