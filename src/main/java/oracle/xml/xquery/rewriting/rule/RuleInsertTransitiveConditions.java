package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.LetClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.WhereClause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.compiler.tools.ExpressionComparator;
import oracle.xml.xquery.compiler.tools.PredicateTools;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Inserts additional conditions into a FLWOR expression.
 * If the conjunction of conditions that have been collected from the where clauses and joins
 * implies an additional condition then this condition is added as a where clause or as part of a join condition.
 * The collected conditions are reset at every for clause.
 * Precondition: Free variable annotation must be consistent during application of this rule.
 */
public class RuleInsertTransitiveConditions extends AbstractTopDownRule {

  @Override
  public Expression rewritePre(OptimizerData optimizerData, Expression expr) {

    // ###############
    // ### Checks ###
    // ###############
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    
    GeneralFLWGDORExpression flwor = (GeneralFLWGDORExpression) expr;
    
    if (Boolean.TRUE.equals( flwor.getAnnotation("predicate_handling_complete") )) {
      return fail(1);
    }

    // prevent multiple applications of this rule to the same FLWOR 
    insertTransitiveConditionsInClauseList(flwor.getContext(), flwor.getClauses(), new TransitiveConditionInfo(), flwor.getFreeVariables(), new HashSet<Variable>(), flwor.getReturn());
    flwor.replaceAnnotation("predicate_handling_complete", Boolean.TRUE);

    return pass(0, null);
  }

  
  /**
   * Inserts additional conditions into the clause list of the corresponding FLWOR expression.
   * 
   * @param context The context used to create new expressions.
   * @param clauseList The clause list where to insert the conditions.
   * @param condInfo The conditions collected so far.
   * @param outerVars The variables that are defined in the outer expression.
   * @param accessibleVars Receives the variables that are accessible within the clause list.
   * @param returnClause The return expression of the FLWOR expression, may be null.
   * @return The condition info collected at the end of the clause list.
   */
  private TransitiveConditionInfo insertTransitiveConditionsInClauseList(Context context, List<Clause> clauseList, TransitiveConditionInfo condInfo, Collection<Variable> outerVars, Set<Variable> accessibleVars, Expression returnClause) {
    
    accessibleVars.addAll(outerVars);
    
    // Iterate over the clause list
    for (int i = 0; i < clauseList.size(); i++) {
      
      Clause clause = clauseList.get(i);
      
      // ###################
      // ### LetClause ###
      // ###################
      if (clause.getKind() == Clause.LET_CLAUSE) {
        
        // If we process a let clause then we recursively try to insert additional conditions into the sequence that defines the let variable. 
        // We do this only if this sequence is a FLWOR expression that has not been processed yet.
        ForLetVariable var = ((LetClause) clause).getLetVariable();
        
        if (var.getSequence().getExpressionKind() == Expression.FLWGDOR) {
          GeneralFLWGDORExpression innerFlwor = (GeneralFLWGDORExpression) var.getSequence();
          
          if (Boolean.TRUE.equals( innerFlwor.getAnnotation("predicate_handling_complete") )) {
            // Nested FLWOR has already been processed => do nothing
            continue;
          }
          
          // The inner flowr expression has not yet been processed
          
          // Process nested flwor expression using a copy of the conditions collected so far.
          insertTransitiveConditionsInClauseList(context, innerFlwor.getClauses(), condInfo.copy(), outerVars, new HashSet<Variable>(), innerFlwor.getReturn());
          
          // Remember that we have processed this inner FLWR expressions to prevent endless application of this rule
          innerFlwor.replaceAnnotation("predicate_handling_complete", Boolean.TRUE);

        }
        
      }
      // ###################
      // ### WhereClause ###
      // ###################
      else if (clause.getKind() == Clause.WHERE_CLAUSE) {

        // If we process a where clause we add all interesting conjunctive conditions from its expression to the condition info
        WhereClause wClause = (WhereClause) clause;
  
        appendInterestingConditions(context, condInfo, wClause.getExpression(), outerVars);
      }
      // ##################
      // ### JoinClause ###
      // ##################
      else if (clause.getKind() == Clause.JOIN_CLAUSE) {
  
        JoinClause jClause = (JoinClause) clause;
              
        // Only joins of kind 0 are processed
        if (jClause.getJoinKind() != JoinClause.INNER_JOIN) {
          continue;
        }

        // Recursively process the join inner loop.
        // Collect all the conditions of the inner loop in a separate condition info
        // to avoid some conditions in this info to be inserted in a surrounding clause list.
        
        // Record variables that we insert on our way up from the inner join branch
        Set<Variable> joiningVars = new HashSet<Variable>();

        TransitiveConditionInfo innerCondInfo = insertTransitiveConditionsInClauseList(context, jClause.getClauses(), new TransitiveConditionInfo(), outerVars, joiningVars, null);

        TransitiveConditionInfo condInfoForJoin;
        if (jClause.getJoinKind() == JoinClause.INNER_JOIN) {
          condInfoForJoin = condInfo;
        }
        else {
          condInfoForJoin = condInfo.copy();
        }
        // Merge the condition info of the inner loop.
        condInfoForJoin.merge(innerCondInfo);
        
        // Add all the interesting conjunctive conditions which come from the join expression to the condition info.
        appendInterestingConditions(context, condInfoForJoin, jClause.getJoinExpression(), outerVars);
        
        // At this point the condition info contains the conditions of both the (inner and outer) join branches (as well as 
        // those from where clauses before the join).
        
        // Compute the transitive closure of this condition info
        condInfoForJoin.inferEquivalentConditions();

        // build all implied conditions
        List<Expression> transitiveConditions = condInfoForJoin.buildConditions();

        // get positions where the inserted conditions can be applied ...
        List<Expression> innerLoopTransitiveConditions = new ArrayList<Expression>();
        List<Expression> outerLoopTransitiveConditions = new ArrayList<Expression>();
        List<Expression> joinCondTransitiveConditions = new ArrayList<Expression>();
        List<Expression> afterflwrTransitiveConditions = new ArrayList<Expression>();
        

        Iterator<Expression> transitiveConditionsExpIt = transitiveConditions.iterator();
        
        while (transitiveConditionsExpIt.hasNext()) {
          
          Expression transitiveCondition = transitiveConditionsExpIt.next();
          Set<Variable> freeVars = transitiveCondition.getFreeVariables();
          
          // Constant condition => insert after the join clause
          if (freeVars.isEmpty()) {
            afterflwrTransitiveConditions.add(transitiveCondition);
            continue;
          }
          
          // for variables are excluded from the free variables
          
          Iterator<Variable> itFreeVars = freeVars.iterator();
          while (itFreeVars.hasNext()) {
            if (itFreeVars.next().getVariableKind() == Variable.EXTERNAL)
              itFreeVars.remove();
          }

          // free variables are defined (also) within the join inner loop => insert into the inner loop
          if (joiningVars.containsAll(freeVars)) {
            innerLoopTransitiveConditions.add(transitiveCondition);
            continue;
          }

          // free variables are accessible in front of the join => add before the join clause
          if (accessibleVars.containsAll(freeVars)) {
            outerLoopTransitiveConditions.add(transitiveCondition);
            continue;
          }
          
          // else: all free variables must be defined either within the join inner loop or in front of the join to be inserted
          // as join condition
          freeVars.removeAll(joiningVars);
          freeVars.removeAll(accessibleVars);
          
          if (freeVars.isEmpty()) {
            joinCondTransitiveConditions.add(transitiveCondition);
          }

        }
        
        // => add transitive conditions at the stored positions ...
        if (!outerLoopTransitiveConditions.isEmpty()) {
          // before this join clause
          FirstOrderExpression tranWhereCond = new FirstOrderExpression(context, CompilerConstants.AND, outerLoopTransitiveConditions);
          clauseList.add(i, new WhereClause(tranWhereCond));
          i++;
        }
        if (!innerLoopTransitiveConditions.isEmpty()) {
          // within join inner loop
          FirstOrderExpression tranWhereCond = new FirstOrderExpression(context, CompilerConstants.AND, innerLoopTransitiveConditions);
          jClause.getClauses().add(new WhereClause(tranWhereCond));
        }
        if (!afterflwrTransitiveConditions.isEmpty()) {
          // behind this join clause
          FirstOrderExpression tranWhereCond = new FirstOrderExpression(context, CompilerConstants.AND, afterflwrTransitiveConditions);
          clauseList.add(i + 1, new WhereClause(tranWhereCond));
        }
        if (!joinCondTransitiveConditions.isEmpty()) {
          // within join condition
          FirstOrderExpression join =  (FirstOrderExpression) jClause.getJoinExpression();
          assert(join.getOperator() == CompilerConstants.AND);
          List<Expression> args = join.getArguments();
          args.addAll(joinCondTransitiveConditions);
        }
        
      }
      // ####################
      // ### ForClause ###
      // ####################
      else if (clause.getKind() == Clause.GROUPBY_CLAUSE) {
        // if we process a for clause we reset the condInfo instead of modifying the existing one.
        condInfo = new TransitiveConditionInfo();
      }
      
      CompilerTools.updateClauseListSchemaIncrementallyTopDown(clauseList.get(i), accessibleVars, outerVars);

    } // for every clause

    // process return clause
    processReturnClause(clauseList, returnClause, condInfo, context);

    return condInfo;
  }

  
  /**
  * This method is called after the clause list has been processed.
  * 
  * @param clauseList  The processed clause list
  * @param returnClause  The return expression, may be null
  * @param condInfo  The condition info of the current scope
  * @param context  The context used to create new expressions
  */
  protected void processReturnClause(List<Clause> clauseList, Expression returnClause, TransitiveConditionInfo condInfo, Context context) {
    
  }
  
  /**
   * Appends all interesting conditions of the specified conjunction to the condition info.
   * Nested FLWOR expressions inside (negated) existential checks are processed recursively instead.
   * 
   * @param context  The context used to create new expressions
   * @param conditionsList  The condition info receiving the conditions
   * @param exp  The conjunction to investigate
   * @param outerVars  The variables that are defined in the outer expression
   */
  private void appendInterestingConditions(Context context, TransitiveConditionInfo conditionsList, Expression exp, Collection<Variable> outerVars) {

    List<Expression> conditions = CompilerTools.getConjunctiveConditionsFromExpression(exp);

    // If exp isn't another conjunction insert it directly as condition
    if (conditions == null) {
      conditions = new ArrayList<Expression>(1);
      conditions.add(exp);
    }

    Iterator<Expression> conditionsIt = conditions.iterator();
    
    while (conditionsIt.hasNext()) {
      
      Expression cond = conditionsIt.next();
      
      // Get the input of an existential or negated existential check
      Expression innerCond;
      if ((((innerCond = CompilerTools.getInputOfExistentialCheck(cond)) != null) 
           || ((innerCond = CompilerTools.getInputOfNegatedExistentialCheck(cond)) != null))
          && (innerCond.getExpressionKind() == Expression.FLWGDOR)) {
        
        GeneralFLWGDORExpression innerFlwr = (GeneralFLWGDORExpression) innerCond;
              
        if (Boolean.TRUE.equals( innerFlwr.getAnnotation("predicate_handling_complete") )) {
          continue;
        }
        
        // The inner flowr expression has not yet been processed
        
        // Process nested flwor expression using a copy of the conditions collected so far.
        insertTransitiveConditionsInClauseList(context, innerFlwr.getClauses(), conditionsList.copy(), outerVars, new HashSet<Variable>(), innerFlwr.getReturn());
        
        // Remember that we have processed this inner FLWR expressions to prevent endless application of this rule
        innerFlwr.replaceAnnotation("predicate_handling_complete", Boolean.TRUE);

      }
      else
        conditionsList.insertTransitiveCondition(cond);
    }
  }

  
  /**
   * This class represents the collected conditions as a graph of expressions.
   * It includes methods for detection of interesting conditions and inferring transitive conditions.
   *
   */
  public static class TransitiveConditionInfo {
    
    /**
     * Enumeration of Operators for which a transitive condition is worth to add
     */
    private static final Set<Operator> INTERESTING_OPERATORS;
    static {
      Set<Operator> tmp = new LinkedHashSet<Operator>();
      tmp.add(CompilerConstants.INTEGER_EQ);
      tmp.add(CompilerConstants.INTEGER_NEQ);
      tmp.add(CompilerConstants.INTEGER_LESS);
      tmp.add(CompilerConstants.INTEGER_LESS_EQ);
      tmp.add(CompilerConstants.INTEGER_GREATER);
      tmp.add(CompilerConstants.INTEGER_GREATER_EQ);
      tmp.add(CompilerConstants.FLOAT_EQ);
      tmp.add(CompilerConstants.FLOAT_NEQ);
      tmp.add(CompilerConstants.FLOAT_LESS);
      tmp.add(CompilerConstants.FLOAT_LESS_EQ);
      tmp.add(CompilerConstants.FLOAT_GREATER);
      tmp.add(CompilerConstants.FLOAT_GREATER_EQ);
      tmp.add(CompilerConstants.DECIMAL_EQ);
      tmp.add(CompilerConstants.DECIMAL_NEQ);
      tmp.add(CompilerConstants.DECIMAL_LESS);
      tmp.add(CompilerConstants.DECIMAL_LESS_EQ);
      tmp.add(CompilerConstants.DECIMAL_GREATER);
      tmp.add(CompilerConstants.DECIMAL_GREATER_EQ);
      tmp.add(CompilerConstants.DOUBLE_EQ);
      tmp.add(CompilerConstants.DOUBLE_NEQ);
      tmp.add(CompilerConstants.DOUBLE_LESS);
      tmp.add(CompilerConstants.DOUBLE_LESS_EQ);
      tmp.add(CompilerConstants.DOUBLE_GREATER);
      tmp.add(CompilerConstants.DOUBLE_GREATER_EQ);
      tmp.add(CompilerConstants.STRING_EQ);
      tmp.add(CompilerConstants.STRING_NEQ);
      tmp.add(CompilerConstants.STRING_LESS);
      tmp.add(CompilerConstants.STRING_LESS_EQ);
      tmp.add(CompilerConstants.STRING_GREATER);
      tmp.add(CompilerConstants.STRING_GREATER_EQ);
      tmp.add(CompilerConstants.URI_EQ);
      tmp.add(CompilerConstants.URI_NEQ);
      tmp.add(CompilerConstants.QNAME_EQ);
      tmp.add(CompilerConstants.QNAME_NEQ);
      tmp.add(CompilerConstants.BOOLEAN_EQ);
      tmp.add(CompilerConstants.BOOLEAN_NEQ);
      tmp.add(CompilerConstants.DATETIME_EQ);
      tmp.add(CompilerConstants.DATETIME_NEQ);
      tmp.add(CompilerConstants.DATETIME_LESS);
      tmp.add(CompilerConstants.DATETIME_LESS_EQ);
      tmp.add(CompilerConstants.DATETIME_GREATER);
      tmp.add(CompilerConstants.DATETIME_GREATER_EQ);
      tmp.add(CompilerConstants.DATE_EQ);
      tmp.add(CompilerConstants.DATE_NEQ);
      tmp.add(CompilerConstants.DATE_LESS);
      tmp.add(CompilerConstants.DATE_LESS_EQ);
      tmp.add(CompilerConstants.DATE_GREATER);
      tmp.add(CompilerConstants.DATE_GREATER_EQ);
      tmp.add(CompilerConstants.TIME_EQ);
      tmp.add(CompilerConstants.TIME_NEQ);
      tmp.add(CompilerConstants.TIME_LESS);
      tmp.add(CompilerConstants.TIME_LESS_EQ);
      tmp.add(CompilerConstants.TIME_GREATER);
      tmp.add(CompilerConstants.TIME_GREATER_EQ);
      tmp.add(CompilerConstants.YMDURATION_EQ);
      tmp.add(CompilerConstants.YMDURATION_NEQ);
      tmp.add(CompilerConstants.YMDURATION_LESS);
      tmp.add(CompilerConstants.YMDURATION_LESS_EQ);
      tmp.add(CompilerConstants.YMDURATION_GREATER);
      tmp.add(CompilerConstants.YMDURATION_GREATER_EQ);
      tmp.add(CompilerConstants.DTDURATION_EQ);
      tmp.add(CompilerConstants.DTDURATION_NEQ);
      tmp.add(CompilerConstants.DTDURATION_LESS);
      tmp.add(CompilerConstants.DTDURATION_LESS_EQ);
      tmp.add(CompilerConstants.DTDURATION_GREATER);
      tmp.add(CompilerConstants.DTDURATION_GREATER_EQ);
      INTERESTING_OPERATORS = Collections.unmodifiableSet(tmp);
    }
    
    /**
     * internal graph of all interesting binary conditions ...
     */
    List<ExpressionNode> m_expressionNodeList = new ArrayList<ExpressionNode>();

    TransitiveConditionInfo() {
    }
    
    private static class ExpressionNode {
      
      Expression m_expr;
      Map<ExpressionNode, List<EdgeData>> m_edges;
      
      ExpressionNode(Expression expr) {
        m_expr = expr;
        m_edges = new LinkedHashMap<ExpressionNode, List<EdgeData>>();
      }
      
      /**
       * @param e the destination node
       * @param op the operator of the edge
       * @param inferred whether the edge has been inferred
       * @return true if graph has changed
       */
      boolean addEdge(ExpressionNode e, Operator op, boolean inferred) {
        List<EdgeData> adjacencyList = (List<EdgeData>) m_edges.get(e);
        if (adjacencyList==null) {
          adjacencyList = new ArrayList<EdgeData>();
          adjacencyList.add(new EdgeData(op, inferred));
          m_edges.put(e, adjacencyList);
          return true; 
        }
        else {
          Iterator<EdgeData> it = adjacencyList.iterator();
          while (it.hasNext()) {
            EdgeData ed = it.next();
            if (ed.m_op.equals(op)) {
              // edge exists already ...
              ed.m_inferred =ed.m_inferred && inferred;
              return false;
            }
          }
          // didn't find specific edge in list, inform caller about change and append edge
          adjacencyList.add(new EdgeData(op, inferred));
          return true;
        }
      }
      
      @Override
      public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("("+this.hashCode()+") (" + m_expr + "\n)");
        sb.append("Edges: [\n");
        Iterator<ExpressionNode> it = m_edges.keySet().iterator(); 
        while (it.hasNext()) {
          ExpressionNode e = it.next();
          sb.append("    ("+e.hashCode()+") -> ").append((List)m_edges.get(e));
          sb.append('\n');
        }
        sb.append(']');
        return sb.toString();
      }
      
      
    }

    private static class EdgeData {

      Operator m_op;
      boolean m_inferred;
      
      EdgeData(Operator op, boolean inferred) {
        m_op = op;
        m_inferred = inferred;
      }
      
      @Override
      public String toString() {
        return "["+m_op+" "+m_inferred+"]";
      }
      
    }
    
    /**
     * creates a copy of this info
     */
    TransitiveConditionInfo copy() {

      TransitiveConditionInfo copy = new TransitiveConditionInfo();
      
      Iterator<ExpressionNode> nodeIt = m_expressionNodeList.iterator();
      // loop over all nodes of org graph which map to nodes in copy graph
      while (nodeIt.hasNext()) {
        ExpressionNode node = nodeIt.next();
        ExpressionNode cNode = copy.getExpressionNode(node.m_expr); // create corresponding node in copy
        
        // now connect copies of edges
        Iterator<ExpressionNode> destNodeIt = node.m_edges.keySet().iterator();
        while (destNodeIt.hasNext()) {
          ExpressionNode destNode = destNodeIt.next();
          ExpressionNode cDestNode = copy.getExpressionNode(destNode.m_expr);
          
          Iterator<EdgeData> edgeIt = ((List<EdgeData>) node.m_edges.get(destNode)).iterator();
          while (edgeIt.hasNext()) {
            EdgeData ed = edgeIt.next();
            cNode.addEdge(cDestNode, ed.m_op, ed.m_inferred);
          }
        }
      }
      
      return copy;
    }
    
    /**
     * This method merges the specified TransitiveConditionInfo to this object's internal graph.
     * Expressions are identified using the expression comparator.
     * If an edge exists in both graphs, the merge operation identifies them as "the same edge".
     * @param joinInfo the info to merge into this one
     */
    void merge(TransitiveConditionInfo joinInfo) {
   
      Iterator<ExpressionNode> nodeIt = joinInfo.m_expressionNodeList.iterator();
      // loop over all nodes of org graph which map to nodes in this graph
      while (nodeIt.hasNext()) {
        ExpressionNode node = nodeIt.next();
        
        // now merge edges
        Iterator<ExpressionNode> destNodeIt = node.m_edges.keySet().iterator();
        while (destNodeIt.hasNext()) {
          ExpressionNode destNode = destNodeIt.next();
          Iterator<EdgeData> edgeIt = ((List<EdgeData>) node.m_edges.get(destNode)).iterator();
          while (edgeIt.hasNext()) {
            EdgeData ed = edgeIt.next();
            getExpressionNode(node.m_expr).addEdge(
                getExpressionNode(destNode.m_expr), ed.m_op, ed.m_inferred);
          }
        }
      }
    }
    
    public void inferEquivalentConditions() {
      boolean unchanged = false; // iterate until graph unchanged
      while (!unchanged) {
        unchanged = true; // cleared when graph actually changed
        
        // loop over all nodes
        Iterator<ExpressionNode> nodeIt = m_expressionNodeList.iterator();
        while (nodeIt.hasNext()) {
          ExpressionNode n1 = nodeIt.next();
          // try to compute transitive closure ... in the first step all conditions relating n1 to other nodes n2
          List<EdgeInfo> edgeInfoList = new ArrayList<EdgeInfo>();
          Iterator<ExpressionNode> n2It = n1.m_edges.keySet().iterator();
          while (n2It.hasNext()) {
            ExpressionNode n2 = n2It.next();
            if (n1 == n2) continue; // skip self links
            // loop over operators between n1 and n2
            Iterator<EdgeData> edUnderN2It = ((List<EdgeData>)n1.m_edges.get(n2)).iterator();
            while (edUnderN2It.hasNext()) {
              EdgeData edN1N2 = edUnderN2It.next();
              // 1st do commuted link  e(x,y) -> e(y,x)
              Operator revOperator = PredicateTools.getCommutedOperator(edN1N2.m_op);
              if (revOperator != null) {
                edgeInfoList.add(new EdgeInfo(n2, n1, revOperator));
              }
              
              // now 2nd combine links (e(x1,x2),e(x2,x3)) -> e(x1,x3)
              // loop over all nodes n3 s.t. n2 -> n3
              Iterator<ExpressionNode> n3It = n2.m_edges.keySet().iterator();
              while (n3It.hasNext()) {
                ExpressionNode n3 = n3It.next();
                if (n3 == n1) continue; // skip links back to n1
                // loop over operators between n2 and n3
                Iterator<EdgeData> edUnderN3It = ((List<EdgeData>)n2.m_edges.get(n3)).iterator();
                while (edUnderN3It.hasNext()) {
                  EdgeData edN2N3 = edUnderN3It.next();
                  // check if we can compose these two Operators
                  Operator op = PredicateTools.composeOperators(
                      edN1N2.m_op, edN2N3.m_op);
                  if (op != null) {
                    edgeInfoList.add(new EdgeInfo(n1, n3, op));
                  }
                }
              }
            }
          }
          
          // Now we try to perform the modifications on the graph
          Iterator<EdgeInfo> edgeInfoIt = edgeInfoList.iterator();
          while (edgeInfoIt.hasNext()) {
            EdgeInfo ei = edgeInfoIt.next();
            if (ei.m_node1.addEdge(ei.m_node2, ei.m_op, true)) {
              unchanged = false;
            }
          }
        }
      }
    }

    /**
     * Holder to hold edge info before actually modifing the graph.
     *
     */
    private final static class EdgeInfo {
      ExpressionNode m_node1;
      ExpressionNode m_node2;
      Operator m_op;
      
      EdgeInfo(ExpressionNode n1, ExpressionNode n2, Operator op) {
        m_node1 = n1;
        m_node2 = n2;
        m_op = op;
      }
    }
    
    /**
     * builds conditions for all inferred edges of the internal graph
     * and marks these edges as no longer inferred.
     */
    public List<Expression> buildConditions() {
      
      Map<ExpressionNodePair, EdgeData> uniqueEdgesMap = new LinkedHashMap<ExpressionNodePair, EdgeData>();
      
      List<Expression> transitiveConditionList = new ArrayList<Expression>();
      
      // loop over all nodes
      Iterator<ExpressionNode> nodeIt = m_expressionNodeList.iterator();
      while (nodeIt.hasNext()) {
        ExpressionNode n1 = nodeIt.next();
        // Investigate all conditions relating n1 to other nodes n2
        Iterator<ExpressionNode> n2It = n1.m_edges.keySet().iterator();
        while (n2It.hasNext()) {
          ExpressionNode n2 = n2It.next();
          ExpressionNodePair enp = new ExpressionNodePair(n1,n2);
          EdgeData edN1N2 = null;
          boolean changed = false;
          // find "best" edge between n1 and n2 (prefer non inferred edge)
          edN1N2 = (EdgeData) uniqueEdgesMap.get(enp);
          Iterator<EdgeData> edUnderN1It = ((List<EdgeData>)n1.m_edges.get(n2)).iterator();
          while (edUnderN1It.hasNext()) {
            EdgeData ed = edUnderN1It.next();
            if (edN1N2 == null || (edN1N2.m_inferred && !ed.m_inferred)) {
              edN1N2 = ed;
              changed = true;
            }
          }
          // store referenced / updated edge
          if (changed) uniqueEdgesMap.put(enp, edN1N2);
        }
      }
      // now build conditions for updated edges (if not already known ...)
      Iterator<ExpressionNodePair> edgeIt = uniqueEdgesMap.keySet().iterator();
      while (edgeIt.hasNext()) {
        ExpressionNodePair enp = edgeIt.next();
        ExpressionNode n1 = enp.m_node1;
        ExpressionNode n2 = enp.m_node2;
        EdgeData ed = (EdgeData) uniqueEdgesMap.get(enp);
        // only create / add new conditions for new (really inferred edges)
        if (ed != null && ed.m_inferred) {
          ed.m_inferred=false; // we know it now ...
          // is it worth adding this condition
          if (skipEdge(n1, n2, ed)) {
            // skip ...
            continue;
          }
          
          List<Expression> args = new ArrayList<Expression>();
          args.add(n1.m_expr.copy());
          args.add(n2.m_expr.copy());
         
          FirstOrderExpression tmpCond = new FirstOrderExpression(n1.m_expr.getContext(), ed.m_op, args);

          List<Expression> argsBEFV = new ArrayList<Expression>();
          argsBEFV.add(tmpCond);
          FirstOrderExpression cond = new FirstOrderExpression(n1.m_expr.getContext(), CompilerConstants.BOOLEFFVALUE, argsBEFV);
          
          if (skipExpression(cond)) {
            // skip
          }
          else {
            transitiveConditionList.add(cond);
          }
        }
      }
      
      return transitiveConditionList;
    }

    /**
     * Investigates the expression, returning true if it is expensive or a closed function call evaluating to true
     * 
     * @param expression   The expression to be investigated
     * @return  True if the expression should not be added, false otherwise
     */
    private boolean skipExpression(Expression expression) {
      
      if (CompilerTools.containsExpensiveFunctions(expression))
        return true;
      
      // Only function calls are evaluated
      if (!expression.isFunction()) {
        return false;
      }
      
      // Expressions with free variables cannot be evaluated here
      if (!expression.getFreeVariables().isEmpty()) {
        return false;
      }
      
      // Evaluate closed function call
      TokenIterator ti = null;
      try {
        ti = expression.codeGen(new CodeGenData(expression.getContext()));
        ti.open();
        Token tok = ti.next();
        if (tok!=null && tok.getKind() == 3076) {
          return ((BooleanToken)tok).getBooleanValue();
        } else {
          return false;
        }
      }
      catch (Throwable e) {
        // conservative -> keep the expression
        return false;
      }
      finally {
        try {
          if (ti != null) ti.close();
        }
        catch (Exception e) {
          // ignore failures while closing
        }
      }
    }

    /**
     * Checks if the input expressions/nodes is not worth to add in an additional condition.
     */
    private boolean skipEdge(ExpressionNode n1, ExpressionNode n2, EdgeData ed) {
      // ignore constant relations c1 op c2
      if (n1.m_expr.getExpressionKind() == Expression.CONSTANT
          && n2.m_expr.getExpressionKind() == Expression.CONSTANT) {
        short k1 = ((ConstantExpression)n1.m_expr).getValue().getKind();
        short k2 = ((ConstantExpression)n2.m_expr).getValue().getKind();
        if ((k1 == 3077 || k1 == 3092 || k1 == 3078)
          && (k2 == 3077 || k2 == 3092 || k2 == 3078)) {
          return true;
        }
      }
      // don't add transitive conditions between for variable references only
      if (n1.m_expr.getExpressionKind() == Expression.VARIABLE_REF
          && ((VariableRef) n1.m_expr).getVariableKind() == '\u0004'
          && n2.m_expr.getExpressionKind() == Expression.VARIABLE_REF
          && ((VariableRef) n2.m_expr).getVariableKind() == '\u0004') {
        return true;
      }
      // Don't add transitive conditions if the new condition does not contain free variables
      if (n1.m_expr.getFreeVariables().isEmpty() && n2.m_expr.getFreeVariables().isEmpty()) {
        return true;
      }
      // Don't add transitive conditions if neither side is worth pushing
      if (heuristicallyNotPushable(n1.m_expr) && heuristicallyNotPushable(n2.m_expr)) {
        return true;
      }
      return false;
    }

    /*
     * This function implements a heuristic to determine expressions that should not be pushed into another clause.
     */
    private boolean heuristicallyNotPushable(Expression expr) {
      if (expr.getExpressionKind() == Expression.VARIABLE_REF) {
        Variable var = ((VariableRef) expr).getVariable();
        if (var.getVariableKind() == Variable.LET) {
          // If the variable is a let variable, investigate the expression that the let variable represents
          return heuristicallyNotPushable(((ForLetVariable)var).getSequence());
        }
        if (var.getVariableKind() == Variable.EXTERNAL) {
          return true; // Heuristic -> introduces dependencies between two loop branches if pushed into a join
        }
        return false;
      }
      if (expr.getExpressionKind() == Expression.NODECONSTR) {
        return true;
      }
      for (Expression child : expr.getChildren()) {
        if (heuristicallyNotPushable(child)) {
          // If at least one of the children shall not be pushed then the parent shall not be pushed either
          return true; 
        }
      }
      return false;
    }

    /**
     * represents an unordered pair of two expressionNodes
     */
    private static final class ExpressionNodePair {
      ExpressionNode m_node1;
      ExpressionNode m_node2;
      
      ExpressionNodePair(ExpressionNode node1, ExpressionNode node2) {
        if (node1==null||node2==null) throw new IllegalArgumentException();
        m_node1 = node1;
        m_node2 = node2;
      }
      
      @Override
      public boolean equals(Object obj) {
        if ( !(obj instanceof ExpressionNodePair)) return false;
        ExpressionNodePair enp = (ExpressionNodePair) obj;
        return (m_node1.equals(enp.m_node1) && m_node2.equals(enp.m_node2)) ||
               (m_node1.equals(enp.m_node2) && m_node2.equals(enp.m_node1)); 
      }
      
      @Override
      public int hashCode() {
        return m_node1.hashCode() + m_node2.hashCode();
      }
    }

    /**
     * Inserts the specified conjunctive condition into the internal graph if it is of type e1 op e2 with an interesting operator op.
     * 
     * @param cond the condition to insert
     */
    void insertTransitiveCondition(Expression cond) {
      
      if (cond.getExpressionKind() != Expression.FIRSTORDER) {
        return;
      }
      
      FirstOrderExpression comparison = (FirstOrderExpression) cond;
      Operator op = comparison.getOperator();
      
      if (INTERESTING_OPERATORS.contains(op)) {
        List<Expression> args = comparison.getArguments();
        getExpressionNode(args.get(0)).addEdge(getExpressionNode(args.get(1)), op, false);
      }
      else if (op == CompilerConstants.BOOLEFFVALUE) {
        // if we find an effective boolean value conversion => we (recursively) investigate the single argument
        insertTransitiveCondition(((List<Expression>)comparison.getArguments()).get(0));
      }
    }
    
    /**
     * Returns the first expression node that is equal to the parameter expression.
     * If no such expression node exists an object of type expression node is created for this expression.
     */
    private ExpressionNode getExpressionNode(Expression exp) {

      Iterator<ExpressionNode> it = m_expressionNodeList.iterator();
      while (it.hasNext()) {
        ExpressionNode e = it.next();
        if (ExpressionComparator.equal(e.m_expr, exp)) {
          return e;
        }
      }
      // Not found => add this expression to the expression list
      ExpressionNode e = new ExpressionNode(exp);
      m_expressionNodeList.add(e);
      return e;
    }



  }


}
