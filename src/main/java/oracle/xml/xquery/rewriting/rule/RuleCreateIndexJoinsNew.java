package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.IndexJoinExpression;
import oracle.xml.xquery.compiler.JoinExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

/**
 * Evaluates the last two for clauses of a FLWGDOR through an index join when the where clauses
 * after them compare a key of the first variable with a key of the second for equality:
 * <pre>
 * for $a in A, $b in B where ka($a) eq kb($b) and C return R
 *   -> index-join($a in A, $b in B on ka($a) = kb($b)) return if (C) then R else ()
 * </pre>
 * B must not depend on $a, and the comparison must be an equality whose operands the index
 * matches by value (see toPair).
 */
public class RuleCreateIndexJoinsNew extends AbstractTopDownRule {

  private static final Set<Operator> s_equalities = new HashSet<Operator>(Arrays.asList(new Operator[] {
    CompilerConstants.INTEGER_EQ, CompilerConstants.DECIMAL_EQ, CompilerConstants.DOUBLE_EQ,
    CompilerConstants.FLOAT_EQ, CompilerConstants.STRING_EQ, CompilerConstants.URI_EQ,
    CompilerConstants.BOOLEAN_EQ, CompilerConstants.DATE_EQ, CompilerConstants.DATETIME_EQ,
    CompilerConstants.TIME_EQ, CompilerConstants.QNAME_EQ }));

  /** Whether op is a typed value equality, whose operands can be matched through an index. */
  static boolean isIndexableEquality(Operator op) {
    return s_equalities.contains(op);
  }

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    int n = clauses.size();
    int w = n;
    // Step back over the trailing where clauses. For for, for, where, where: n = 4 and w stops at
    // 2, the index of the first trailing where.
    while (w > 0 && clauses.get(w - 1).getKind() == Clause.WHERE_CLAUSE) {
      w--;
    }
    // There must be at least one trailing where (w < n), and the two clauses right before the
    // wheres must both be for clauses.
    if (w < 2 || w == n || clauses.get(w - 2).getKind() != Clause.FOR_CLAUSE
        || clauses.get(w - 1).getKind() != Clause.FOR_CLAUSE) {
      return fail(1);
    }
    GeneralFLWGDORExpression.ForClause fa = (GeneralFLWGDORExpression.ForClause) clauses.get(w - 2);
    GeneralFLWGDORExpression.ForClause fb = (GeneralFLWGDORExpression.ForClause) clauses.get(w - 1);
    // For clauses with a count variable are not turned into an index join.
    if (fa.hasCountVariable() || fb.hasCountVariable()) {
      return fail(2);
    }
    ForLetVariable a = fa.getForVariable();
    ForLetVariable b = fb.getForVariable();
    // B must not depend on $a, as the class comment requires.
    if (b.getSequence().usesVariable(a)) {
      return fail(3);
    }
    List<Expression> conjuncts = new ArrayList<Expression>();
    for (int i = w; i < n; i++) {
      Expression where = ((GeneralFLWGDORExpression.WhereClause) clauses.get(i)).getExpression();
      // A null result means the where is not a conjunction, so the whole expression counts as one
      // conjunct.
      List<Expression> and = CompilerTools.getConjunctiveConditionsFromExpression(where);
      if (and != null) {
        conjuncts.addAll(and);
      } else {
        conjuncts.add(where);
      }
    }
    List<IndexJoinExpression.IndexJoinPair> pairs = new ArrayList<IndexJoinExpression.IndexJoinPair>();
    // Walk backwards so that remove(i) shifts no conjunct still to visit. add(0) keeps the pairs
    // in the order the conditions were written.
    for (int i = conjuncts.size() - 1; i >= 0; i--) {
      IndexJoinExpression.IndexJoinPair pair = toPair(conjuncts.get(i), a, b, data);
      if (pair != null) {
        pairs.add(0, pair);
        conjuncts.remove(i);
      }
    }
    if (pairs.isEmpty()) {
      return fail(4);
    }
    Expression ret = flwgdor.getReturn();
    // Conditions that are not join keys still filter each joined tuple: if (C) then R else ().
    if (!conjuncts.isEmpty()) {
      Expression rest = conjuncts.size() == 1 ? conjuncts.get(0)
        : new FirstOrderExpression(flwgdor.getContext(), CompilerConstants.AND, conjuncts);
      ret = new IfThenElseExpression(flwgdor.getContext(), rest, ret,
                                     CompilerTools.generateEmptySeqExpr(flwgdor.getContext()));
    }
    Expression join = new IndexJoinExpression(flwgdor.getContext(), a, b, pairs, ret,
                                              JoinExpression.NL_IMPL, (byte) 0);
    join.setSourceLocation(flwgdor.getSourceLocation());
    // The two for clauses and all trailing wheres are dropped, because the join now does their
    // work.
    clauses.subList(w - 2, n).clear();
    // With no clause left, the join replaces the whole FLWGDOR. Otherwise it becomes the return of
    // the remaining clauses.
    if (clauses.isEmpty()) {
      return pass(0, join);
    }
    flwgdor.setReturn(join);
    flwgdor.resetType();
    return pass(1, flwgdor);
  }

  /**
   * The keys of an equality between a key of a alone and a key of b alone, left key first. A
   * general or generic value equality qualifies when both sides are numbers, or both are strings
   * or untyped (the index matches untyped values as strings, so an untyped value must not meet a
   * typed one that is not a string).
   */
  private static IndexJoinExpression.IndexJoinPair toPair(Expression cond, ForLetVariable a, ForLetVariable b,
                                                          OptimizerData data) {
    cond = CompilerTools.bypassBooleanEffValue(cond);
    if (cond.getExpressionKind() != Expression.FIRSTORDER) {
      return null;
    }
    Operator op = ((FirstOrderExpression) cond).getOperator();
    List<Expression> args = ((FirstOrderExpression) cond).getArguments();
    if (args.size() != 2) {
      return null;
    }
    Expression x = args.get(0);
    Expression y = args.get(1);
    // General and generic value equalities qualify only on the operand types checked below. Typed
    // equalities qualify by operator alone.
    if (op == CompilerConstants.GENERAL_EQUAL || op == CompilerConstants.VALUE_EQUAL) {
      XQueryType tx = data.getTypeChecker().returnType(x);
      XQueryType ty = data.getTypeChecker().returnType(y);
      if (!(tx.primeType().isSubtypeOf(XQueryType.NUMERIC) && ty.primeType().isSubtypeOf(XQueryType.NUMERIC)
            || stringOrUntyped(tx) && stringOrUntyped(ty))) {
        return null;
      }
    } else if (!s_equalities.contains(op)) {
      return null;
    }
    // The pair always puts the key over a first, whichever side of the comparison it was written
    // on.
    if (only(x, a, b) && only(y, b, a)) {
      return new IndexJoinExpression.IndexJoinPair(x, y);
    }
    if (only(y, a, b) && only(x, b, a)) {
      return new IndexJoinExpression.IndexJoinPair(y, x);
    }
    return null;
  }

  private static boolean stringOrUntyped(XQueryType t) {
    return t.primeType().isSubtypeOf(XQueryType.alternateOf(XQueryType.STRING, XQueryType.UNTYPEDATOMIC));
  }

  /**
   * The key reads the variable "used" and never reads "unused".
   */
  private static boolean only(Expression key, ForLetVariable used, ForLetVariable unused) {
    return key.usesVariable(used) && !key.usesVariable(unused);
  }
}
