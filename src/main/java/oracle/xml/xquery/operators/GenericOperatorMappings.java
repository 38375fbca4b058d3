/*
 * Resolves a generic XQuery operator, such as value equality, addition or unary minus, into a
 * type-specific operator by testing the static types of its one or two arguments against a fixed
 * sequence of subtype checks. The two expression-based entry points read the operator and argument
 * list from a FirstOrderExpression. They get each argument's type either from the expression
 * itself under a strictness flag or from a TypeChecker, then hand off by argument count to the
 * unary or binary table. Each table returns a Result pairing the chosen operator with a swap flag,
 * or null when nothing matches. Checks run top to bottom and the first match returns at once, so
 * their order is part of the mapping; no state is kept between calls.
 */
package oracle.xml.xquery.operators;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.types.XQueryType;

/**
 * Defines mappings from generic operators to
 * typed operators based on argument types.
 */
public class GenericOperatorMappings
{
 /**
  * Result options for the generic to
  * specific operator mapping.
  */
  public static class Result 
  {


       /**
        * The specific operator chosen by one of the mapping tables. It is set once by the
        * constructor and nothing in this file changes it afterwards.
        */
       Operator operator;
       /**
        * True when the argument types matched in the mirror order of a plain entry for the same
        * operator. For example, a YEARMONTHDURATION_QUES left type with a DATE_QUES right type
        * yields DATE_PLUS_YMDURATION with this flag set, while DATE_QUES then
        * YEARMONTHDURATION_QUES yields the same operator with it clear.
        */
       boolean swap;
       /**
        * The constructor is package-private, so within this file instances come only from the
        * result and resultSwap helpers.
        */
       Result (Operator operator, boolean swap) 
       {
         this.operator = operator;
         this.swap = swap;
       }
       
       /**
        * Within this file a Result is built only when an entry matched, so a no-match case shows
        * up as a null Result rather than as a Result holding a null operator.
        */
       public Operator getOperator() {
         return operator;
       }

      /**
       * Read together with getOperator. A true value means the expression's argument order is the
       * reverse of the order that maps to this operator without swap, so a caller applying the
       * operator positionally has to exchange the two arguments.
       */
      public boolean getSwap() {
         return swap;
      }

  }
  
  /**
   * Builds a Result for an entry whose argument order already fits the operator, leaving swap
   * false.
   */
  private static Result result(Operator op) 
  {
      return new Result(op, false);
  }

  /**
   * Builds a Result flagged as swapped. It is used only for entries whose two types appear in the
   * mirror order of a plain entry, such as duration-then-date for addition and
   * number-then-duration for multiplication.
   */
  private static Result resultSwap(Operator op) 
  {
      return new Result(op, true);
  }


  /**
   * Maps generic operator and type(s) of arguments to a
   * specific operator.
   * 
   * @param expr expression that contains the generic operator
   * and its arguments
   * @param strict specifies whether strict static typing is in
   * effect
   * 
   * @return a specific operator or null if no specific operator
   * can be applied.
   */
    public final static Result mapGenericOperator(FirstOrderExpression expr,
                                                  boolean strict)
    {
	// Arity is read from the size of the argument list. Exactly two arguments go to the binary
	// table and exactly one to the unary table; any other count, including zero, yields null
	// without looking at the operator. Each argument's type comes from its own returnType, with
	// the strict flag passed straight through.
	List args = expr.getArguments();
	
	if (expr.getArguments().size() == 2)
            return mapGenericOperator (expr.getOperator(),
                                       ((Expression) args.get(0)).returnType(strict),
                                       ((Expression) args.get(1)).returnType(strict));
	else if (expr.getArguments().size() == 1)
            return mapGenericOperator (expr.getOperator(),
                                       ((Expression) args.get(0)).returnType(strict));
	else
	    return null;
    }
    
   /**
    * Maps generic operator and type(s) of arguments to a
    * specific operator.
    * 
    * @param expr expression that contains the generic operator
    * and its arguments
    * @param tc type checker to use
    * 
    * @return a specific operator or null if no specific operator
    * can be applied.
    */
    public final static Result mapGenericOperator 
        (FirstOrderExpression expr, TypeChecker tc)
    {
	// Uses the same dispatch by argument count as the strict-flag variant, but asks the given
	// TypeChecker for each argument's type instead of the expression, so the mapping follows that
	// checker's view of the arguments. A binary operator given a single argument still lands in
	// the unary table, which knows only GENERIC_UNARY_MINUS, and gets null.
	List args = expr.getArguments();
	
	if (expr.getArguments().size() == 2)
            return mapGenericOperator (expr.getOperator(),
                                       tc.returnType((Expression) args.get(0)),
                                       tc.returnType((Expression) args.get(1)));
	else if (expr.getArguments().size() == 1)
            return mapGenericOperator (expr.getOperator(),
                                       tc.returnType((Expression) args.get(0)));
	else
	    return null;
    }
    
   /**
    * Maps generic unary operator and type of argument to a
    * specific operator.
    * 
    * @param op generic operator
    * @param t1 type of the argument
    * 
    * @return a specific operator or null if no specific operator
    * can be applied.
    */
    public final static Result mapGenericOperator 
        (Operator op, XQueryType t1)
    {
	// Operators are compared by reference with ==, so op must be the very constant object from
	// CompilerConstants for a match. Only GENERIC_UNARY_MINUS is mapped here; every other operator
	// falls through to null.
	if (op == CompilerConstants.GENERIC_UNARY_MINUS)
	{
	    // The numeric types are tried in the order INTEGER, FLOAT, DECIMAL, DOUBLE, and the first
	    // subtype match wins. If INTEGER_QUES is itself a subtype of DECIMAL_QUES, as xs:integer
	    // is derived from xs:decimal in XML Schema, testing integer first is what selects
	    // INTEGER_UNARY_MINUS rather than the decimal operator for an integer argument.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_UNARY_MINUS);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_UNARY_MINUS);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_UNARY_MINUS);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_UNARY_MINUS);
	}
        // Reached when op is not GENERIC_UNARY_MINUS, or when t1 is a subtype of none of the four
        // numeric types, for example a STRING_QUES argument. The caller then gets no specific
        // operator.
        return null;
    }
    
   /**
    * Maps generic binary operator and type(s) of argument to a
    * specific operator.
    * 
    * @param op generic operator
    * @param t1 type of the first argument
    * @param t2 type of the second argument
    * 
    * @return a specific operator or null if no specific operator
    * can be applied.
    */
    public final static Result mapGenericOperator (Operator op, XQueryType t1, XQueryType t2)
    {
	// Each generic operator has its own block, chosen by reference comparison as in the unary
	// method. Within a block, t1 must pass the entry's first test and t2 its second, and the first
	// passing entry returns at once. A block with no passing entry ends at the shared null at the
	// bottom.
	if (op == CompilerConstants.VALUE_EQUAL)
	{
	    // Equality covers every type from INTEGER_QUES down to NOTATION_QUES, each only when both
	    // sides fall under that same type. Trace t1 INTEGER_QUES with t2 DECIMAL_QUES: the integer
	    // pair fails on t2, the float pair fails, and the decimal pair passes only if INTEGER_QUES
	    // is a subtype of DECIMAL_QUES. A pair such as INTEGER_QUES with STRING_QUES passes no
	    // entry and returns null.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_EQ);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_EQ);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_EQ);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_EQ);
            if (t1.isSubtypeOf(XQueryType.STRING_QUES) &&
                t2.isSubtypeOf(XQueryType.STRING_QUES))
		return result(CompilerConstants.STRING_EQ);
            if (t1.isSubtypeOf(XQueryType.ANYURI_QUES) &&
                t2.isSubtypeOf(XQueryType.ANYURI_QUES))
		return result(CompilerConstants.URI_EQ);
            if (t1.isSubtypeOf(XQueryType.BOOLEAN_QUES) &&
                t2.isSubtypeOf(XQueryType.BOOLEAN_QUES))
		return result(CompilerConstants.BOOLEAN_EQ);
            if (t1.isSubtypeOf(XQueryType.QNAME_QUES) &&
                t2.isSubtypeOf(XQueryType.QNAME_QUES))
		return result(CompilerConstants.QNAME_EQ);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DATETIME_QUES))
		return result(CompilerConstants.DATETIME_EQ);
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.DATE_QUES))
		return result(CompilerConstants.DATE_EQ);
            if (t1.isSubtypeOf(XQueryType.TIME_QUES) &&
                t2.isSubtypeOf(XQueryType.TIME_QUES))
		return result(CompilerConstants.TIME_EQ);
            if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.YMDURATION_EQ);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DTDURATION_EQ);
            if (t1.isSubtypeOf(XQueryType.GDAY_QUES) &&
                t2.isSubtypeOf(XQueryType.GDAY_QUES))
		return result(CompilerConstants.GDAY_EQ);
            if (t1.isSubtypeOf(XQueryType.GMONTH_QUES) &&
                t2.isSubtypeOf(XQueryType.GMONTH_QUES))
		return result(CompilerConstants.GMONTH_EQ);
            if (t1.isSubtypeOf(XQueryType.GMONTHDAY_QUES) &&
                t2.isSubtypeOf(XQueryType.GMONTHDAY_QUES))
		return result(CompilerConstants.GMONTHDAY_EQ);
            if (t1.isSubtypeOf(XQueryType.GYEAR_QUES) &&
                t2.isSubtypeOf(XQueryType.GYEAR_QUES))
		return result(CompilerConstants.GYEAR_EQ);
            if (t1.isSubtypeOf(XQueryType.GYEARMONTH_QUES) &&
                t2.isSubtypeOf(XQueryType.GYEARMONTH_QUES))
		return result(CompilerConstants.GYEARMONTH_EQ);
            if (t1.isSubtypeOf(XQueryType.BASE64BINARY_QUES) &&
                t2.isSubtypeOf(XQueryType.BASE64BINARY_QUES))
		return result(CompilerConstants.BASE64BINARY_EQ);
            if (t1.isSubtypeOf(XQueryType.HEXBINARY_QUES) &&
                t2.isSubtypeOf(XQueryType.HEXBINARY_QUES))
		return result(CompilerConstants.HEXBINARY_EQ);
            if (t1.isSubtypeOf(XQueryType.NOTATION_QUES) &&
                t2.isSubtypeOf(XQueryType.NOTATION_QUES))
		return result(CompilerConstants.NOTATION_EQ);
	}
	else if (op == CompilerConstants.VALUE_NOT_EQUAL)
	{
	    // Inequality repeats the equality block entry for entry and in the same order, returning
	    // the _NEQ counterpart of each _EQ operator. The two lists stay aligned, so a type added
	    // to one block is mapped by the other only if added there too.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_NEQ);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_NEQ);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_NEQ);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_NEQ);
            if (t1.isSubtypeOf(XQueryType.STRING_QUES) &&
                t2.isSubtypeOf(XQueryType.STRING_QUES))
		return result(CompilerConstants.STRING_NEQ);
            if (t1.isSubtypeOf(XQueryType.ANYURI_QUES) &&
                t2.isSubtypeOf(XQueryType.ANYURI_QUES))
		return result(CompilerConstants.URI_NEQ);
            if (t1.isSubtypeOf(XQueryType.BOOLEAN_QUES) &&
                t2.isSubtypeOf(XQueryType.BOOLEAN_QUES))
		return result(CompilerConstants.BOOLEAN_NEQ);
            if (t1.isSubtypeOf(XQueryType.QNAME_QUES) &&
                t2.isSubtypeOf(XQueryType.QNAME_QUES))
		return result(CompilerConstants.QNAME_NEQ);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DATETIME_QUES))
		return result(CompilerConstants.DATETIME_NEQ);
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.DATE_QUES))
		return result(CompilerConstants.DATE_NEQ);
            if (t1.isSubtypeOf(XQueryType.TIME_QUES) &&
                t2.isSubtypeOf(XQueryType.TIME_QUES))
		return result(CompilerConstants.TIME_NEQ);
            if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.YMDURATION_NEQ);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DTDURATION_NEQ);
            if (t1.isSubtypeOf(XQueryType.GDAY_QUES) &&
                t2.isSubtypeOf(XQueryType.GDAY_QUES))
		return result(CompilerConstants.GDAY_NEQ);
            if (t1.isSubtypeOf(XQueryType.GMONTH_QUES) &&
                t2.isSubtypeOf(XQueryType.GMONTH_QUES))
		return result(CompilerConstants.GMONTH_NEQ);
            if (t1.isSubtypeOf(XQueryType.GMONTHDAY_QUES) &&
                t2.isSubtypeOf(XQueryType.GMONTHDAY_QUES))
		return result(CompilerConstants.GMONTHDAY_NEQ);
            if (t1.isSubtypeOf(XQueryType.GYEAR_QUES) &&
                t2.isSubtypeOf(XQueryType.GYEAR_QUES))
		return result(CompilerConstants.GYEAR_NEQ);
            if (t1.isSubtypeOf(XQueryType.GYEARMONTH_QUES) &&
                t2.isSubtypeOf(XQueryType.GYEARMONTH_QUES))
		return result(CompilerConstants.GYEARMONTH_NEQ);
            if (t1.isSubtypeOf(XQueryType.BASE64BINARY_QUES) &&
                t2.isSubtypeOf(XQueryType.BASE64BINARY_QUES))
		return result(CompilerConstants.BASE64BINARY_NEQ);
            if (t1.isSubtypeOf(XQueryType.HEXBINARY_QUES) &&
                t2.isSubtypeOf(XQueryType.HEXBINARY_QUES))
		return result(CompilerConstants.HEXBINARY_NEQ);
            if (t1.isSubtypeOf(XQueryType.NOTATION_QUES) &&
                t2.isSubtypeOf(XQueryType.NOTATION_QUES))
		return result(CompilerConstants.NOTATION_NEQ);
	}
        else if (op == CompilerConstants.VALUE_LESS_THEN)
	{
	    // Ordering comparisons map only ten type pairs: the four numeric types, STRING_QUES,
	    // DATETIME_QUES, DATE_QUES, TIME_QUES and the two duration types. An ordered comparison of
	    // two BOOLEAN_QUES or two QNAME_QUES arguments, for instance, matches nothing here and
	    // returns null even though equality maps them.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_LESS);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_LESS);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_LESS);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_LESS);
            if (t1.isSubtypeOf(XQueryType.STRING_QUES) &&
                t2.isSubtypeOf(XQueryType.STRING_QUES))
		return result(CompilerConstants.STRING_LESS);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DATETIME_QUES))
		return result(CompilerConstants.DATETIME_LESS);
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.DATE_QUES))
		return result(CompilerConstants.DATE_LESS);
            if (t1.isSubtypeOf(XQueryType.TIME_QUES) &&
                t2.isSubtypeOf(XQueryType.TIME_QUES))
		return result(CompilerConstants.TIME_LESS);
            if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.YMDURATION_LESS);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DTDURATION_LESS);
	}
        else if (op == CompilerConstants.VALUE_LESS_EQUAL)
	{
	    // Uses the same ten type pairs in the same order as the less-than block, mapped to the
	    // _LESS_EQ operators.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_LESS_EQ);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_LESS_EQ);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_LESS_EQ);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_LESS_EQ);
            if (t1.isSubtypeOf(XQueryType.STRING_QUES) &&
                t2.isSubtypeOf(XQueryType.STRING_QUES))
		return result(CompilerConstants.STRING_LESS_EQ);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DATETIME_QUES))
		return result(CompilerConstants.DATETIME_LESS_EQ);
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.DATE_QUES))
		return result(CompilerConstants.DATE_LESS_EQ);
            if (t1.isSubtypeOf(XQueryType.TIME_QUES) &&
                t2.isSubtypeOf(XQueryType.TIME_QUES))
		return result(CompilerConstants.TIME_LESS_EQ);
            if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.YMDURATION_LESS_EQ);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DTDURATION_LESS_EQ);
	}
        else if (op == CompilerConstants.VALUE_GREATER_THEN)
	{
	    // Uses the same ten pairs again, mapped to the _GREATER operators. No entry reuses a
	    // less-than operator with the swap flag, so each comparison direction has its own specific
	    // operator.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_GREATER);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_GREATER);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_GREATER);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_GREATER);
            if (t1.isSubtypeOf(XQueryType.STRING_QUES) &&
                t2.isSubtypeOf(XQueryType.STRING_QUES))
		return result(CompilerConstants.STRING_GREATER);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DATETIME_QUES))
		return result(CompilerConstants.DATETIME_GREATER);
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.DATE_QUES))
		return result(CompilerConstants.DATE_GREATER);
            if (t1.isSubtypeOf(XQueryType.TIME_QUES) &&
                t2.isSubtypeOf(XQueryType.TIME_QUES))
		return result(CompilerConstants.TIME_GREATER);
            if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.YMDURATION_GREATER);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DTDURATION_GREATER);
	}
        else if (op == CompilerConstants.VALUE_GREATER_EQUAL)
	{
	    // Completes the four ordering blocks with the same ten pairs mapped to the _GREATER_EQ
	    // operators.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_GREATER_EQ);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_GREATER_EQ);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_GREATER_EQ);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_GREATER_EQ);
            if (t1.isSubtypeOf(XQueryType.STRING_QUES) &&
                t2.isSubtypeOf(XQueryType.STRING_QUES))
		return result(CompilerConstants.STRING_GREATER_EQ);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DATETIME_QUES))
		return result(CompilerConstants.DATETIME_GREATER_EQ);
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.DATE_QUES))
		return result(CompilerConstants.DATE_GREATER_EQ);
            if (t1.isSubtypeOf(XQueryType.TIME_QUES) &&
                t2.isSubtypeOf(XQueryType.TIME_QUES))
		return result(CompilerConstants.TIME_GREATER_EQ);
            if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.YMDURATION_GREATER_EQ);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DTDURATION_GREATER_EQ);
	}
        else if (op == CompilerConstants.GENERIC_ADD)
	{
	    // Addition first handles same-type numeric pairs. It then handles a date or time type on
	    // the left with a duration on the right, and finally the duration-first forms, which map
	    // back to those same operators with the swap flag.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_ADD);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_ADD);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_ADD);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_ADD);
            // For the date and time entries, the left type picks the base (DATE, TIME or DATETIME)
            // and the right type picks which duration operator applies. TIME_QUES appears only
            // with DAYTIMEDURATION_QUES.
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.DATE_PLUS_YMDURATION);
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DATE_PLUS_DTDURATION);
            if (t1.isSubtypeOf(XQueryType.TIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.TIME_PLUS_DTDURATION);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.DATETIME_PLUS_YMDURATION);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DATETIME_PLUS_DTDURATION);
	    // Duration-first forms reuse the date-first operators with swap set, so each pairing of a
	    // date type and a duration type has one operator whichever side it appears on. Trace t1
	    // YEARMONTHDURATION_QUES with t2 DATE_QUES: the earlier entries need a numeric, date or
	    // time type on the left, so this entry returns DATE_PLUS_YMDURATION with swap true.
	    if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DATE_QUES))
		return resultSwap(CompilerConstants.DATE_PLUS_YMDURATION);
            if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DATETIME_QUES))
		return resultSwap(CompilerConstants.DATETIME_PLUS_YMDURATION);
	    // Two year-month durations map to their own operator without swap, since both sides have
	    // the same type.
	    if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.YMDURATION_PLUS_YMDURATION);
	    // For a day-time duration on the left, the three swapped entries cover DATE_QUES,
	    // TIME_QUES and DATETIME_QUES on the right, mirroring the three date-first day-time
	    // entries above.
	    if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DATE_QUES))
		return resultSwap(CompilerConstants.DATE_PLUS_DTDURATION);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.TIME_QUES))
		return resultSwap(CompilerConstants.TIME_PLUS_DTDURATION);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DATETIME_QUES))
		return resultSwap(CompilerConstants.DATETIME_PLUS_DTDURATION);
	    // Two day-time durations map to their own operator without swap, as the year-month pair
	    // does.
	    if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DTDURATION_PLUS_DTDURATION);
	}
        else if (op == CompilerConstants.GENERIC_MINUS)
	{
	    // Subtraction has no swapped entries. Order matters for subtraction, so every entry keeps
	    // the left argument as the left operand.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_MINUS);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_MINUS);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_MINUS);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_MINUS);
            // Two values of the same date or time type each map to a dedicated operator:
            // DATE_MINUS, TIME_MINUS_TIME or DATETIME_MINUS. A date or time type with a duration
            // on the right takes the separate duration entries beside it, so both kinds of right
            // operand are distinguished by t2 alone.
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.DATE_QUES))
		return result(CompilerConstants.DATE_MINUS);
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.DATE_MINUS_YMDURATION);
            if (t1.isSubtypeOf(XQueryType.DATE_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DATE_MINUS_DTDURATION);
            if (t1.isSubtypeOf(XQueryType.TIME_QUES) &&
                t2.isSubtypeOf(XQueryType.TIME_QUES))
		return result(CompilerConstants.TIME_MINUS_TIME);
            if (t1.isSubtypeOf(XQueryType.TIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.TIME_MINUS_DTDURATION);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DATETIME_QUES))
		return result(CompilerConstants.DATETIME_MINUS);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.DATETIME_MINUS_YMDURATION);
            if (t1.isSubtypeOf(XQueryType.DATETIME_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DATETIME_MINUS_DTDURATION);
            // Duration minus duration is mapped only within one duration kind; each of the two
            // kinds has its own operator.
            if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.YMDURATION_MINUS_YMDURATION);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DTDURATION_MINUS_DTDURATION);
	}
        else if (op == CompilerConstants.GENERIC_MULTIPLY)
	{
	    // Multiplication interleaves each same-type numeric pair with a
	    // number-times-YEARMONTHDURATION_QUES entry. Trace t1 INTEGER_QUES with t2
	    // YEARMONTHDURATION_QUES: the integer pair fails on t2, and the next entry returns
	    // YMDURATION_MULTIPLY with swap true, the same operator the duration-first entry returns
	    // without swap.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_MULTIPLY);
            if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return resultSwap(CompilerConstants.YMDURATION_MULTIPLY);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_MULTIPLY);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return resultSwap(CompilerConstants.YMDURATION_MULTIPLY);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_MULTIPLY);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return resultSwap(CompilerConstants.YMDURATION_MULTIPLY);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_MULTIPLY);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return resultSwap(CompilerConstants.YMDURATION_MULTIPLY);
	    // For duration-first products, t2 is tested against NUMERIC_QUES instead of each numeric
	    // type, so one entry covers every numeric right operand. The operator is the same one the
	    // swapped entries above return.
	    if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.NUMERIC_QUES))
		return result(CompilerConstants.YMDURATION_MULTIPLY);
            // A day-time duration times any NUMERIC_QUES right operand maps to its own operator
            // without swap.
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.NUMERIC_QUES))
		return result(CompilerConstants.DTDURATION_MULTIPLY);
	}
        else if (op == CompilerConstants.GENERIC_DIVIDE)
	{
	    // Division first handles same-type numeric pairs and then durations. There are no swapped
	    // entries, since the dividend must stay on the left.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_DIVIDE);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_DIVIDE);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_DIVIDE);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_DIVIDE);
            // Duration divided by number and duration divided by a duration of the same kind are
            // separate operators. The numeric-divisor entries are tried first, and the two forms
            // are told apart only by whether t2 falls under NUMERIC_QUES or under the duration
            // type.
            if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.NUMERIC_QUES))
		return result(CompilerConstants.YMDURATION_DIVIDE);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.NUMERIC_QUES))
		return result(CompilerConstants.DTDURATION_DIVIDE);
            // Dividing a year-month duration by another year-month duration has its own operator,
            // as the day-time pair below does. Mixed duration kinds match neither entry and return
            // null.
            if (t1.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.YEARMONTHDURATION_QUES))
		return result(CompilerConstants.YMDURATION_DIVIDE_YMDURATION);
            if (t1.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES) &&
                t2.isSubtypeOf(XQueryType.DAYTIMEDURATION_QUES))
		return result(CompilerConstants.DTDURATION_DIVIDE_DTDURATION);
	}
        else if (op == CompilerConstants.GENERIC_IDIVIDE)
	{
	    // Integer division maps only the four same-type numeric pairs. Any other pair, including
	    // any pair involving a duration, returns null.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_IDIVIDE);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_IDIVIDE);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_IDIVIDE);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_IDIVIDE);
	}
	else if (op == CompilerConstants.GENERIC_MOD)
	{
	    // Modulus maps the same four same-type numeric pairs as integer division, in the same
	    // order.
	    if (t1.isSubtypeOf(XQueryType.INTEGER_QUES) &&
                t2.isSubtypeOf(XQueryType.INTEGER_QUES))
		return result(CompilerConstants.INTEGER_MOD);
            if (t1.isSubtypeOf(XQueryType.FLOAT_QUES) &&
                t2.isSubtypeOf(XQueryType.FLOAT_QUES))
		return result(CompilerConstants.FLOAT_MOD);
            if (t1.isSubtypeOf(XQueryType.DECIMAL_QUES) &&
                t2.isSubtypeOf(XQueryType.DECIMAL_QUES))
		return result(CompilerConstants.DECIMAL_MOD);
            if (t1.isSubtypeOf(XQueryType.DOUBLE_QUES) &&
                t2.isSubtypeOf(XQueryType.DOUBLE_QUES))
		return result(CompilerConstants.DOUBLE_MOD);
	}
        // This is the shared fall-through for every block. It is reached when op is none of the
        // listed generic operators, including GENERIC_UNARY_MINUS, which only the unary method
        // handles, or when no type pair in the chosen block matched. A null result is the only
        // no-match signal this class gives its callers.
        return null;
    }    
}
