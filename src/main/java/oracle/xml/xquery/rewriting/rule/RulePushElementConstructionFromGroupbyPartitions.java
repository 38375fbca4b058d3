/*
 * Looks through a FLWGDOR's group by clauses for a partition input that is an element constructor
 * with exactly two content items, the first a constant. The field must be read in later clauses
 * and the return only through for variables over the partition. rewritePre gathers the expressions
 * after the group by. reads then collects the get_field_value calls on that field index, or gives
 * up. Each collected read is replaced by a new element whose content is a copy of the constant
 * followed by a copy of the read. The partition input then becomes the constructor's second
 * content item.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.compiler.PartitionVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.tokens.IntegerToken;

/**
 * group by ... partition($p: ..., &lt;e&gt;{X}&lt;/e&gt;, ...) ... for $t in $p ... get_field_value($t, i)
 * -> group by ... partition($p: ..., X, ...) ... &lt;e&gt;{get_field_value($t, i)}&lt;/e&gt;
 * <p>An element constructed for each tuple of a partition is constructed where the partition's
 * tuples are read instead, so that the partition holds X only (which SQL can compute). Only when
 * every read of that field goes through a for variable over the partition.
 */
public class RulePushElementConstructionFromGroupbyPartitions extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    // Group by clauses are tried in order. The first qualifying input is rewritten and the method
    // returns, so one call moves at most one input.
    for (int g = 0; g < clauses.size(); g++) {
      if (clauses.get(g).getKind() != Clause.GROUPBY_CLAUSE) {
        continue;
      }
      PartitionVariable p = ((GeneralFLWGDORExpression.GroupbyClause) clauses.get(g)).getPartitionVariable();
      List<Expression> inputs = p.getInputExpressions();
      // The scope holds every expression of the clauses after the group by, plus the return. Reads
      // of the field are searched only there.
      List<Expression> scope = new ArrayList<Expression>();
      for (int k = g + 1; k < clauses.size(); k++) {
        scope.addAll(clauses.get(k).getExpressions());
      }
      scope.add(flwgdor.getReturn());
      for (int i = 0; i < inputs.size(); i++) {
        Expression in = inputs.get(i);
        // The constant first item is copied into every rebuilt element. The second item becomes
        // the new partition input.
        if (in.getExpressionKind() != Expression.NODECONSTR || ((NodeConstructor) in).getNodekind() != NodeConstructor.ELEMENT
            || ((NodeConstructor) in).getContent().size() != 2
            || ((NodeConstructor) in).getContent().get(0).getExpressionKind() != Expression.CONSTANT) {
          continue;
        }
        List<FirstOrderExpression> reads = reads(scope, p, i);
        // null means the field is also read directly from the partition variable. An empty list
        // means nothing reads it. In either case this input is left unchanged.
        if (reads == null || reads.isEmpty()) {
          continue;
        }
        NodeConstructor nc = (NodeConstructor) in;
        for (FirstOrderExpression read : reads) {
          List<Expression> content = new ArrayList<Expression>(2);
          content.add(nc.getContent().get(0).copy());
          Expression field = new FirstOrderExpression(read.getContext(), CompilerConstants.GET_FIELD_VALUE,
                                                      new ArrayList<Expression>(read.getArguments()));
          content.add(field);
          NodeConstructor rebuilt = new NodeConstructor(read.getContext(), NodeConstructor.ELEMENT, content);
          rebuilt.setSourceLocation(nc.getSourceLocation());
          // Every scope root and then the FLWGDOR itself are asked to replace the read, so the
          // rebuilt element takes its place wherever it sits.
          for (int s = 0; s < scope.size(); s++) {
            scope.get(s).replaceDescendant(read, rebuilt);
          }
          flwgdor.replaceChild(read, rebuilt);
        }
        // The input loses its element wrapper only after all reads are rebuilt. Example: input
        // <e>{X}</e> at index 1 with one read get_field_value($t, 1) becomes input X, and the read
        // becomes <e>{get_field_value($t, 1)}</e>.
        inputs.set(i, nc.getContent().get(1));
        // Both the partition's field and the reads now have other types, so the cached type is
        // reset.
        flwgdor.resetType();
        return pass(0, flwgdor);
      }
    }
    return fail(1);
  }

  /**
   * The get_field_value($t, i) calls reading field i of p through for variables over p; null when
   * the field is also read another way.
   */
  private static List<FirstOrderExpression> reads(List<Expression> scope, PartitionVariable p, int i) {
    List<FirstOrderExpression> reads = new ArrayList<FirstOrderExpression>();
    for (Expression root : scope) {
      // The root is added to its descendants so that a root that is itself a get_field_value call
      // is checked too.
      List<Expression> all = root.getDescendants();
      all.add(root);
      for (Expression e : all) {
        if (e.getExpressionKind() != Expression.FIRSTORDER
            || ((FirstOrderExpression) e).getOperator() != CompilerConstants.GET_FIELD_VALUE) {
          continue;
        }
        FirstOrderExpression gfv = (FirstOrderExpression) e;
        Expression tuple = gfv.getArguments().get(0);
        Expression index = gfv.getArguments().get(1);
        // Calls whose tuple is not a variable reference, whose index is not a constant, or whose
        // index differs are ignored. For i = 2, only get_field_value($x, 2) is considered.
        if (tuple.getExpressionKind() != Expression.VARIABLE_REF || index.getExpressionKind() != Expression.CONSTANT
            || ((IntegerToken) ((ConstantExpression) index).getValue()).longValue() != i) {
          continue;
        }
        Variable v = ((VariableRef) tuple).getVariable();
        // A read straight from the partition variable needs the field as constructed, so the whole
        // input is left alone.
        if (v == p) {
          return null;
        }
        // Only a for variable whose sequence is exactly a reference to p is collected. Reads
        // through other variables are neither collected nor do they stop the rewrite.
        if (v.getVariableKind() == Variable.FOR && isRefTo(((ForLetVariable) v).getSequence(), p)) {
          reads.add(gfv);
        }
      }
    }
    return reads;
  }

  /**
   * Compares variable objects by identity, not by name.
   */
  private static boolean isRefTo(Expression e, Variable v) {
    return e.getExpressionKind() == Expression.VARIABLE_REF && ((VariableRef) e).getVariable() == v;
  }
}
