package oracle.xml.xquery.compiler.tools;

import static oracle.xml.xquery.compiler.CompilerConstants.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.BaseOperator.OperationKind;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.types.XQueryType;

/**
 * Tools for working with predicates and operators involved in predicates.
 */
public class PredicateTools
{
  // Comparison operators that can be commuted and composed
  private static final Set<Operator> INTERESTING_OPERATORS;

  // Operators whose result is NULL whenever one of their arguments is NULL
  private static final Set<Operator> NULL_DISQUALIFYING_OPERATORS;

  // Maps an operator to its commuted equivalent
  private static final Map<OperationKind, OperationKind> COMMUTE_MAP;

  // A table indexed by operator and returns a function mapped to the
  // composition of these two functions.  Composition here refers to the 
  // resulting simplified binary predicate that is semantically equivalent
  // to the application of two different predicates to a given args.
  private static final Map<OperationKind, Map<OperationKind, OperationKind>> COMPOSITION_MAP;
  
  // Two dimensionally indexed map of operations based on operator kind and primary argument type
  private static final Map<OperationKind, Map<XQueryType, BaseOperator>> OP_TYPE_MAP;

  /**
   * Fills the lookup tables in dependency order: NULL_DISQUALIFYING_OPERATORS copies
   * INTERESTING_OPERATORS and OP_TYPE_MAP is built from it, so those two sets must exist before
   * their users.
   */
  static
  {
    // Keyed by the operator for "a OP b"; the value is the operator giving the same answer for "b
    // OP a". EQ and NE map to themselves, ordering operators to their mirror, e.g. 3 < 5 is 5 > 3.
    Map commuteMap = new HashMap();
    
    commuteMap.put(OperationKind.EQ, OperationKind.EQ);
    commuteMap.put(OperationKind.NE, OperationKind.NE);

    commuteMap.put(OperationKind.LT, OperationKind.GT);
    commuteMap.put(OperationKind.LE, OperationKind.GE);

    commuteMap.put(OperationKind.GT, OperationKind.LT);
    commuteMap.put(OperationKind.GE, OperationKind.LE);

    COMMUTE_MAP = Collections.unmodifiableMap(commuteMap);

    Set interestingOperators = new HashSet();

    // Every operator added here must be a BaseOperator whose first argument type is set, because
    // the OP_TYPE_MAP loop casts each one and reads that type.
    interestingOperators.add(INTEGER_EQ);
    interestingOperators.add(INTEGER_NEQ);
    interestingOperators.add(INTEGER_LESS);
    interestingOperators.add(INTEGER_LESS_EQ);
    interestingOperators.add(INTEGER_GREATER);
    interestingOperators.add(INTEGER_GREATER_EQ);

    interestingOperators.add(FLOAT_EQ);
    interestingOperators.add(FLOAT_NEQ);
    interestingOperators.add(FLOAT_LESS);
    interestingOperators.add(FLOAT_LESS_EQ);
    interestingOperators.add(FLOAT_GREATER);
    interestingOperators.add(FLOAT_GREATER_EQ);

    interestingOperators.add(DECIMAL_EQ);
    interestingOperators.add(DECIMAL_NEQ);
    interestingOperators.add(DECIMAL_LESS);
    interestingOperators.add(DECIMAL_LESS_EQ);
    interestingOperators.add(DECIMAL_GREATER);
    interestingOperators.add(DECIMAL_GREATER_EQ);

    interestingOperators.add(DOUBLE_EQ);
    interestingOperators.add(DOUBLE_NEQ);
    interestingOperators.add(DOUBLE_LESS);
    interestingOperators.add(DOUBLE_LESS_EQ);
    interestingOperators.add(DOUBLE_GREATER);
    interestingOperators.add(DOUBLE_GREATER_EQ);

    interestingOperators.add(STRING_EQ);
    interestingOperators.add(STRING_NEQ);
    interestingOperators.add(STRING_LESS);
    interestingOperators.add(STRING_LESS_EQ);
    interestingOperators.add(STRING_GREATER);
    interestingOperators.add(STRING_GREATER_EQ);

    interestingOperators.add(URI_EQ);
    interestingOperators.add(URI_NEQ);

    interestingOperators.add(QNAME_EQ);
    interestingOperators.add(QNAME_NEQ);

    interestingOperators.add(BOOLEAN_EQ);
    interestingOperators.add(BOOLEAN_NEQ);

    interestingOperators.add(DATETIME_EQ);
    interestingOperators.add(DATETIME_NEQ);
    interestingOperators.add(DATETIME_LESS);
    interestingOperators.add(DATETIME_LESS_EQ);
    interestingOperators.add(DATETIME_GREATER);
    interestingOperators.add(DATETIME_GREATER_EQ);

    interestingOperators.add(DATE_EQ);
    interestingOperators.add(DATE_NEQ);
    interestingOperators.add(DATE_LESS);
    interestingOperators.add(DATE_LESS_EQ);
    interestingOperators.add(DATE_GREATER);
    interestingOperators.add(DATE_GREATER_EQ);

    interestingOperators.add(TIME_EQ);
    interestingOperators.add(TIME_NEQ);
    interestingOperators.add(TIME_LESS);
    interestingOperators.add(TIME_LESS_EQ);
    interestingOperators.add(TIME_GREATER);
    interestingOperators.add(TIME_GREATER_EQ);

    interestingOperators.add(YMDURATION_EQ);
    interestingOperators.add(YMDURATION_NEQ);
    interestingOperators.add(YMDURATION_LESS);
    interestingOperators.add(YMDURATION_LESS_EQ);
    interestingOperators.add(YMDURATION_GREATER);
    interestingOperators.add(YMDURATION_GREATER_EQ);

    interestingOperators.add(DTDURATION_EQ);
    interestingOperators.add(DTDURATION_NEQ);
    interestingOperators.add(DTDURATION_LESS);
    interestingOperators.add(DTDURATION_LESS_EQ);
    interestingOperators.add(DTDURATION_GREATER);
    interestingOperators.add(DTDURATION_GREATER_EQ);

    INTERESTING_OPERATORS = Collections.unmodifiableSet(interestingOperators);

    // Starts from every comparison, then adds the arithmetic operators, so both groups count as
    // yielding no result when an operand is NULL.
    Set nullDisqualifying = new HashSet();

    //
    // Interesting operators should disqualify NULL.  For example, NULL = 1, NULL LT 2, etc.
    //
    nullDisqualifying.addAll(INTERESTING_OPERATORS);

    //
    // +, -, *, etc.
    //
    nullDisqualifying.add(GENERIC_MINUS);
    nullDisqualifying.add(GENERIC_ADD);
    nullDisqualifying.add(GENERIC_MULTIPLY);
    nullDisqualifying.add(GENERIC_DIVIDE);
    nullDisqualifying.add(GENERIC_IDIVIDE);
    nullDisqualifying.add(GENERIC_MOD);
    nullDisqualifying.add(INTEGER_MINUS);
    nullDisqualifying.add(INTEGER_ADD);
    nullDisqualifying.add(INTEGER_MULTIPLY);
    nullDisqualifying.add(INTEGER_DIVIDE);
    nullDisqualifying.add(INTEGER_IDIVIDE);
    nullDisqualifying.add(INTEGER_MOD);

    nullDisqualifying.add(DECIMAL_MINUS);
    nullDisqualifying.add(DECIMAL_ADD);
    nullDisqualifying.add(DECIMAL_MULTIPLY);
    nullDisqualifying.add(DECIMAL_DIVIDE);
    nullDisqualifying.add(DECIMAL_IDIVIDE);
    nullDisqualifying.add(DECIMAL_MOD);

    nullDisqualifying.add(FLOAT_MINUS);
    nullDisqualifying.add(FLOAT_ADD);
    nullDisqualifying.add(FLOAT_MULTIPLY);
    nullDisqualifying.add(FLOAT_DIVIDE);
    nullDisqualifying.add(FLOAT_IDIVIDE);
    nullDisqualifying.add(FLOAT_MOD);

    nullDisqualifying.add(DOUBLE_MINUS);
    nullDisqualifying.add(DOUBLE_ADD);
    nullDisqualifying.add(DOUBLE_MULTIPLY);
    nullDisqualifying.add(DOUBLE_DIVIDE);
    nullDisqualifying.add(DOUBLE_IDIVIDE);
    nullDisqualifying.add(DOUBLE_MOD);

    nullDisqualifying.add(DATE_PLUS_YMDURATION);
    nullDisqualifying.add(DATE_PLUS_DTDURATION);
    nullDisqualifying.add(DATE_MINUS);
    nullDisqualifying.add(DATE_MINUS_YMDURATION);
    nullDisqualifying.add(DATE_MINUS_DTDURATION);
    nullDisqualifying.add(TIME_PLUS_DTDURATION);
    nullDisqualifying.add(TIME_MINUS_TIME);
    nullDisqualifying.add(TIME_MINUS_DTDURATION);
    nullDisqualifying.add(DATETIME_PLUS_YMDURATION);
    nullDisqualifying.add(DATETIME_PLUS_DTDURATION);
    nullDisqualifying.add(DATETIME_MINUS);
    nullDisqualifying.add(DATETIME_MINUS_YMDURATION);
    nullDisqualifying.add(DATETIME_MINUS_DTDURATION);
    nullDisqualifying.add(YMDURATION_PLUS_YMDURATION);
    nullDisqualifying.add(YMDURATION_MINUS_YMDURATION);
    nullDisqualifying.add(YMDURATION_MULTIPLY);
    nullDisqualifying.add(YMDURATION_DIVIDE);
    nullDisqualifying.add(DTDURATION_PLUS_DTDURATION);
    nullDisqualifying.add(DTDURATION_MINUS_DTDURATION);
    nullDisqualifying.add(DTDURATION_MULTIPLY);
    nullDisqualifying.add(DTDURATION_DIVIDE);

    NULL_DISQUALIFYING_OPERATORS = Collections.unmodifiableSet(nullDisqualifying);

    //
    // A key, V value pair of this map holds the simplest operator that
    // corresponds to the application of two functions to the same 
    // arguments successively.  For example K(x, ...), V(x, ...) is simply K LOP V(x, ...).
    // 
    // K, V -> K V
    //
    Map compositionMap = new HashMap();

    // Rows are keyed by the outer (second applied) kind, columns by the inner kind. A pair with no
    // entry yields null from composeOperators, meaning the two predicates do not collapse into one
    // operator.
    Map eqMap = new HashMap();

    //
    // If K is EQ then the composition is V
    //
    eqMap.put(OperationKind.EQ, OperationKind.EQ);
    eqMap.put(OperationKind.NE, OperationKind.NE);
    eqMap.put(OperationKind.LT, OperationKind.LT);
    eqMap.put(OperationKind.LE, OperationKind.LE);
    eqMap.put(OperationKind.GT, OperationKind.GT);
    eqMap.put(OperationKind.GE, OperationKind.GE);

    compositionMap.put(OperationKind.EQ, Collections.unmodifiableMap(eqMap));

    //
    // If K is NE then only (NE, EQ) composes, giving NE
    //
    Map neMap = new HashMap();

    // NE only composes with EQ: a = b and b != c gives a != c, while a != b and b != c allows any
    // relation between a and c.
    neMap.put(OperationKind.EQ, OperationKind.NE);

    compositionMap.put(OperationKind.NE, Collections.unmodifiableMap(neMap));

    //
    // K V are (EQ, LT) then K V LT,  (LE, LT) then K V LT, (LT, LT) then K V LT
    //
    Map ltMap = new HashMap();

    // For example a = b then b < c gives a < c, and a <= b then b < c also gives a < c.
    ltMap.put(OperationKind.EQ, OperationKind.LT);
    ltMap.put(OperationKind.LT, OperationKind.LT);
    ltMap.put(OperationKind.LE, OperationKind.LT);

    compositionMap.put(OperationKind.LT, Collections.unmodifiableMap(ltMap));

    //
    // K V are (EQ, LE) then K V LE,  (LT, LE) then K V LT, (LE, LE) then K V LE
    //
    Map leMap = new HashMap();

    leMap.put(OperationKind.EQ, OperationKind.LE);
    // A strict step anywhere makes the result strict: a < b and b <= c gives a < c.
    leMap.put(OperationKind.LT, OperationKind.LT);
    leMap.put(OperationKind.LE, OperationKind.LE);

    compositionMap.put(OperationKind.LE, Collections.unmodifiableMap(leMap));

    //
    // K V are (EQ, GT) then K V GT,  (GT, GT) then K V GT, (GE, GT) then K V GT
    //
    Map gtMap = new HashMap();

    gtMap.put(OperationKind.EQ, OperationKind.GT);
    gtMap.put(OperationKind.GT, OperationKind.GT);
    gtMap.put(OperationKind.GE, OperationKind.GT);

    compositionMap.put(OperationKind.GT, Collections.unmodifiableMap(gtMap));

    //
    // K V are (EQ, GE) then K V GE,  (GT, GE) then K V GT, (GE, GE) then K V GE
    //
    Map geMap = new HashMap();

    geMap.put(OperationKind.EQ, OperationKind.GE);
    geMap.put(OperationKind.GT, OperationKind.GT);
    geMap.put(OperationKind.GE, OperationKind.GE);

    compositionMap.put(OperationKind.GE, Collections.unmodifiableMap(geMap));

    COMPOSITION_MAP = Collections.unmodifiableMap(compositionMap);

    Map opTypeMap = new HashMap();

    // Indexes each comparison by its kind and the prime type of its first argument, so a kind
    // found by commuting or composing can be turned back into an operator of the same type. Two
    // operators with the same kind and type would overwrite each other, the later one winning.
    for (Iterator iter = INTERESTING_OPERATORS.iterator(); iter.hasNext(); )
    {
      BaseOperator op = (BaseOperator) iter.next();
      Map typeMap = (Map) opTypeMap.get(op.getOperator());

      if (typeMap == null)
      {
        typeMap = new HashMap();
        
        opTypeMap.put(op.getOperator(), typeMap);
      }
      
      typeMap.put(op.getTypeNthArgument(0).primeType(), op);
    }
    
    OP_TYPE_MAP = Collections.unmodifiableMap(opTypeMap);
  }

  private PredicateTools() {}

  /**
   * If the argument is a binary operator such that swapping operands has
   * the same semantic value, returns the operator to use with operands swapped.
   * 
   * @param  operator The operator to commute.
   * @return The operator with the operands swapped, or null.
   */
  public static final Operator getCommutedOperator(Operator operator)
  {
    Operator commutedOperator = null;

    if (operator instanceof BaseOperator)
    {
      BaseOperator baseOperator = (BaseOperator) operator;
      OperationKind kind = commute(baseOperator.getOperator());

      if (kind != null)
      {
        // Assumes every kind the commute table returns has a row in OP_TYPE_MAP; that holds while
        // the interesting set holds at least one operator of each kind. The result is null when no
        // operator of this type exists for the commuted kind, e.g. URI and QName offer only EQ/NE.
        commutedOperator = OP_TYPE_MAP.get(kind).get(baseOperator.getTypeNthArgument(0).primeType());
      }
    }

    return commutedOperator;
  }

  /**
   * Return the OperationKind that correponds to the operation
   * on operands in reverse order.  Null if the operator does not reverse operands.
   * 
   * @param  operator The operator to commute.
   * @return The OperationKind that corresponds to the operation with operands reversed.
   */
  public static OperationKind commute(OperationKind operator)
  {
    // Returns null for every kind outside the six comparisons.
    return (OperationKind) COMMUTE_MAP.get(operator);
  }

  /**
   * Returns an operator whose effect on a value is the same as applying
   * operatorOne followed by operatorTwo.
   * 
   * @param  operatorOne The first operator to apply.
   * @param  operatorTwo The second operator to apply.
   * @return The composed operator, or null.
   */
  public static final Operator composeOperators(Operator operatorOne, Operator operatorTwo)
  {
    Operator composedOperator = null;

    if (operatorOne instanceof BaseOperator && operatorTwo instanceof BaseOperator)
    {
      BaseOperator baseOperatorOne = (BaseOperator) operatorOne;
      BaseOperator baseOperatorTwo = (BaseOperator) operatorTwo;
      XQueryType type = baseOperatorOne.getTypeNthArgument(0).primeType();

      // Only operators on the same prime type compose, so no operator from a different type family
      // can be picked.
      if (type == null || !type.equals(baseOperatorTwo.getTypeNthArgument(0).primeType()))
      {
        // binary operators are different types
        return null;
      }

      // Fails with a NullPointerException when operatorOne's kind has no row in COMPOSITION_MAP,
      // i.e. it is not one of the six comparisons; callers must pass comparison operators only.
      OperationKind operationKind = (OperationKind) ((Map) COMPOSITION_MAP.get(baseOperatorOne.getOperator())).get(
                                                                                                                   baseOperatorTwo.getOperator());

      if (operationKind != null)
      {
        composedOperator = OP_TYPE_MAP.get(operationKind).get(type);
      }
    }

    return composedOperator;
  }

  /**
   * Returns true if the Expression is guaranteed not to be satisfied when
   * any of the collected variables is NULL.
   *
   * @param  expr The expression to analyze.
   * @param  nullVars Receives the variables in expr that make the expression
   *              NULL when any of them is NULL.
   * @return True if the expression is NULL disqualifying
   */
  public static final boolean nullDisqualifyingVariables(Expression expr, Set nullVars)
  {
    // Walks the expression tree. nullVars only gains entries, so the caller's set carries
    // variables from every branch already visited.
    boolean isNullDisqualifying = false;
    boolean handled = false;
    FirstOrderExpression FirstOrderExpr = null;

    // variable reference
    if (expr.getExpressionKind() == Expression.VARIABLE_REF)
    {
      // A bare variable is NULL exactly when it is, so it marks the expression disqualifying and
      // is recorded.
      isNullDisqualifying = true;

      // If the Expression is a variable then it is NULL disqualifying
      nullVars.add(expr);
      handled = true;
    }
    // built-in operator application
    else if (expr.getExpressionKind() == Expression.FIRSTORDER)
    {
      FirstOrderExpr = (FirstOrderExpression) expr;

      Operator op = FirstOrderExpr.getOperator();
      List args = FirstOrderExpr.getArguments();

      // A disjunction is ruled out by NULL only through variables that rule out every branch, so
      // it keeps the intersection of the per-branch sets. Each branch fills a fresh set so it
      // cannot pollute nullVars. With no arguments the intersection stays null and nothing is
      // added, yet the result is still true.
      if (op == OR)
      {
        isNullDisqualifying = true;

        Set intersection = null;

        for (Iterator iter = args.iterator(); iter.hasNext(); )
        {
          Expression argExpr = (Expression) iter.next();
          Set candidateVariables = new HashSet();

          isNullDisqualifying &= nullDisqualifyingVariables(argExpr, candidateVariables);

          if (intersection == null)
          { // first branch -> simply add all
            intersection = candidateVariables;
          }
          else
          { // subsequent branch -> do an intersection
            // Shrinks the set gathered from the first branch; every later branch must contain a
            // variable for it to remain.
            intersection.retainAll(candidateVariables);
          }
        }

        if (intersection != null)
        {
          nullVars.addAll(intersection);
        }

        handled = true;
      }
      else if (NULL_DISQUALIFYING_OPERATORS.contains(op) ||
                 op == BOOLEFFVALUE || op == AND)
      { // Any of the operators in NULL_DISQUALIFYING_OPERATORS is disqualifying
        // For AND, the effective boolean value, arithmetic and comparisons, one NULL operand is
        // enough, so the variables of all arguments are merged into nullVars. The &= keeps
        // visiting later arguments even after one returns false, so their variables are still
        // collected.
        isNullDisqualifying = true;

        for (Iterator iter = args.iterator(); iter.hasNext(); )
        {
          Expression argExpr = (Expression) iter.next();

          isNullDisqualifying &= nullDisqualifyingVariables(argExpr, nullVars);
        }

        handled = true;
      }
      else
      {
        Expression inputOfExistentialCheck = null;

        if ((inputOfExistentialCheck = CompilerTools.getInputOfExistentialCheck(expr)) != null)
        {
          // An existential check takes on the answer for the expression it tests.
          isNullDisqualifying = nullDisqualifyingVariables(inputOfExistentialCheck, nullVars);

          handled = true;
        }
      }
    }

    if (!handled)
    {
      // With no free variables, no variable can make the expression NULL, so it counts as
      // disqualifying with nothing collected. Any other unhandled expression returns false.
      if (expr.getFreeVariables().isEmpty())
      {
        // the expression does not contain any free variables
        isNullDisqualifying = true;
      }
    }

    return isNullDisqualifying;
  } // nullDisqualifyingVariables
}
