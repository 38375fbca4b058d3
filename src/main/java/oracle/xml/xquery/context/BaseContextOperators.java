/*
 * Builds the built-in operator table of the XQuery base context in one static initializer. It
 * creates four library modules, one each for the op, fn, ora-op and fn-bea namespaces, and adds
 * the operators to them. Each operator starts from a factory (fn, op, ora or bea), which creates a
 * Def holding the module, the qualified name, the runtime iterator class and the signature.
 * Chained Def setters then record typing, node and optimizer properties on a BaseOperator.Builder,
 * and add() builds the operator and puts it in its module. Family helpers such as axis, cmp, arith
 * and dateArith bundle the settings a group shares. The modules must exist before the first Def is
 * made, and they are marked loaded only after the last add.
 */
package oracle.xml.xquery.context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.BuiltInLibraryModule;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.Param;
import oracle.xml.xquery.operators.PolymorphicCategoryFunctions;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Namespace;

/**
 * Holds the operators that are necessary
 * in the base context but not necessarily defined in XQuery-OP.
 */
public class BaseContextOperators {

  /**
   * The four modules the operators are added to. They are created first in the static block,
   * because every Def captures one of them in its constructor.
   */
  public static final BuiltInLibraryModule MODULE_OP;
  public static final BuiltInLibraryModule MODULE_FN;
  public static final BuiltInLibraryModule MODULE_OP_ORA;
  public static final BuiltInLibraryModule MODULE_FN_BEA;

  /**
   * Engine-internal and debugging operators. ENCRYPT to SET_SELECTIVITY are in ora-op; SQLSIGN to
   * SQLTIMESTAMPDIFF are fn-bea functions despite their SQL prefix.
   */
  public static final Operator ENCRYPT;
  public static final Operator FENCE;
  public static final Operator DEBUG_NOTIFIER;
  public static final Operator DEBUG_PROBE;
  public static final Operator DEBUG_PROBE1;
  public static final Operator PROTOCOL_CHECKER;
  public static final Operator ENDLESS_TIMEOUT_AWARE;
  public static final Operator SET_CARDINALITY;
  public static final Operator SET_SELECTIVITY;
  public static final Operator SQLSIGN;
  public static final Operator SQLSQRT;
  public static final Operator SQLPOWER;
  public static final Operator SQLROUND;
  public static final Operator SQLTIMESTAMPDIFF;
  
  /**
   * Built by fn with no parameters, so each one takes no argument and declares a single
   * non-optional time, date or dateTime result.
   */
  public static final Operator CURRENT_TIME;
  public static final Operator CURRENT_DATE;
  public static final Operator CURRENT_DATETIME;
  
  /**
   * AND and OR are ora-op operators over optional booleans. NOT, TRUE, FALSE and BOOLEFFVALUE are
   * fn:not, fn:true, fn:false and fn:boolean.
   */
  public static final Operator AND;
  public static final Operator OR;
  public static final Operator NOT;
  public static final Operator TRUE;
  public static final Operator FALSE;
  public static final Operator BOOLEFFVALUE;
  
  /**
   * Built by generalAtomic. The field names end in THEN, while the registered names end in -than,
   * for example general-atomic-less-than.
   */
  public static final Operator GENERAL_ATOMIC_EQUAL;
  public static final Operator GENERAL_ATOMIC_NOT_EQUAL;
  public static final Operator GENERAL_ATOMIC_LESS_THEN;
  public static final Operator GENERAL_ATOMIC_GREATER_THEN;
  public static final Operator GENERAL_ATOMIC_LESS_EQUAL;
  public static final Operator GENERAL_ATOMIC_GREATER_EQUAL;
  
  /**
   * Internal value comparisons over any optional atomic operands, built by valueComparison; each
   * has its own iterator in runtime.compare.
   */
  public static final Operator VALUE_EQUAL;
  public static final Operator VALUE_NOT_EQUAL;
  public static final Operator VALUE_LESS_THEN;
  public static final Operator VALUE_GREATER_THEN;
  public static final Operator VALUE_LESS_EQUAL;
  public static final Operator VALUE_GREATER_EQUAL;
  
  /**
   * Sequence-level general comparisons. All six share the iterator
   * runtime.compare.GeneralComparison and differ only in the operation kind passed to generic().
   */
  public static final Operator GENERAL_EQUAL;
  public static final Operator GENERAL_NOT_EQUAL;
  public static final Operator GENERAL_LESS_THEN;
  public static final Operator GENERAL_GREATER_THEN;
  public static final Operator GENERAL_LESS_EQUAL;
  public static final Operator GENERAL_GREATER_EQUAL;
  
  /**
   * Node identity and order tests, plus the range operator to. All take two optional operands and
   * list both as empty-identity arguments.
   */
  public static final Operator IS_SAME_NODE;
  public static final Operator IS_NOT_SAME_NODE;
  public static final Operator NODE_BEFORE;
  public static final Operator NODE_AFTER;
  public static final Operator TO;
  
  /**
   * fn:element-with-id, fn:id and fn:idref. Each takes a string* and a node and asks for THICK ids
   * on its input.
   */
  public static final Operator ELEMENT_WITH_ID;
  public static final Operator ID;
  public static final Operator IDREF;
  
  /**
   * Node-sequence operators and the axes. Every axis field here comes from axis(), except ROOT.
   */
  public static final Operator CONCATENATE;
  public static final Operator SORT_DOCORDER;
  public static final Operator INTERSECT;
  public static final Operator EXCEPT;
  public static final Operator CHILDREN;
  public static final Operator ATTRIBUTES;
  public static final Operator FOLLOW_SIBLING;
  public static final Operator FOLLOWING;
  public static final Operator ATTRIBUTES_SINGLE;
  public static final Operator ANCESTOR;
  public static final Operator ANCESTOR_OR_SELF;
  public static final Operator PARENT;
  public static final Operator PRECEDING;
  public static final Operator PRECEDING_SIBLING;
  public static final Operator ROOT;
  public static final Operator BASEURI;
  public static final Operator LANG;
  public static final Operator DESCENDANT;
  public static final Operator DESCENDANT_OR_SELF;
  public static final Operator SELF;
  public static final Operator NAMESPACES;
  
  /**
   * fn:data plus two ora-op names. All three share the Data iterator, the Data typer, the map flag
   * and argument 1 as empty identity.
   */
  public static final Operator DATA;
  public static final Operator EFF_DATA_OF_NODE;
  public static final Operator DATA_MAP;
  
  /**
   * MIN2 and MAX2 add the collation string of fn:min and fn:max. SUM2 adds the zero value of
   * fn:sum. The -distinct forms are ora-op operators on runtime.Fake.
   */
  public static final Operator COUNT;
  public static final Operator COUNT_DISTINCT;
  public static final Operator MIN;
  public static final Operator MIN2;
  public static final Operator MIN_DISTINCT;
  public static final Operator MAX;
  public static final Operator MAX2;
  public static final Operator MAX_DISTINCT;
  public static final Operator AVG;
  public static final Operator AVG_DISTINCT;
  public static final Operator SUM;
  public static final Operator SUM2;
  public static final Operator SUM_DISTINCT;
  
  /**
   * NTH and GET_LAST are internal. The subsequence fields come in fn forms with double positions
   * and ora-op forms with integer arguments.
   */
  public static final Operator NTH;
  public static final Operator GET_LAST;
  public static final Operator SUBSEQUENCE;
  public static final Operator SUBSEQUENCE2;
  public static final Operator SUBSEQUENCE_INTERNAL2;
  public static final Operator SUBSEQUENCE_INTERNAL3;
  public static final Operator SUBSEQUENCE_INTERNAL4;
  /**
   * fn:doc and three ora-op variants, which name nested classes of the Doc iterator. The untyped
   * variants declare an untyped document as their result.
   */
  public static final Operator DOC;
  public static final Operator DOC_UNTYPED;
  public static final Operator DOC_THIN_NODES;
  public static final Operator DOC_THIN_NODES_UNTYPED;
  /**
   * fn:collection without an argument and with one optional string. Both run the Collection
   * iterator and return node()*.
   */
  public static final Operator COLLECTION0;
  public static final Operator COLLECTION;

  
  /**
   * Schema validation and node-id generation. The two THICK generators share
   * runtime.indexes.StoreStream: the doc form takes an extra optional string, the other does not.
   */
  public static final Operator VALIDATE;
  public static final Operator VALIDATE_LAX;
  public static final Operator GENERATE_THIN_DOC_NODE_IDS;
  public static final Operator GENERATE_THICK_DOC_NODE_IDS;
  public static final Operator GENERATE_THIN_NODE_IDS;
  public static final Operator GENERATE_THICK_NODE_IDS;
  /**
   * String and QName functions; most are plain fn functions with no optimizer properties beyond
   * name, signature and iterator.
   */
  public static final Operator STRING;
  public static final Operator STRING_LENGTH;
  public static final Operator NORMALIZE_SPACE;
  public static final Operator NAME;
  public static final Operator LOCAL_NAME;
  public static final Operator NAMESPACE_URI;
  public static final Operator RESOLVE_QNAME;
  public static final Operator NAMESPACE_URI_FOR_PREFIX;
  public static final Operator IN_SCOPE_PREFIXES;
  public static final Operator CANONICALIZE_INSCOPE_NAMESPACES;  
  public static final Operator NUMBER;
  public static final Operator CONTAINS;
  public static final Operator STARTS_WITH;
  public static final Operator ENDS_WITH;
  public static final Operator LOWER_CASE;
  public static final Operator UPPER_CASE;
  /**
   * SUBSTRING2 and SUBSTRING3 are fn:substring with double positions. The _INT forms are ora-op
   * overloads on the same Substring iterator that take integer positions.
   */
  public static final Operator SUBSTRING2;
  public static final Operator SUBSTRING2_INT;
  public static final Operator SUBSTRING3;
  public static final Operator SUBSTRING3_INT;
  
  /**
   * Each returns an optional dayTimeDuration and lists its one argument as empty identity.
   */
  public static final Operator TIMEZONE_FROM_DATETIME;
  public static final Operator TIMEZONE_FROM_DATE;
  public static final Operator TIMEZONE_FROM_TIME;
  
  /**
   * Built by extraction(). The years-to-minutes parts return optional integers; the seconds part
   * returns an optional decimal.
   */
  public static final Operator YEARS_FROM_DURATION;
  public static final Operator MONTHS_FROM_DURATION;
  public static final Operator DAYS_FROM_DURATION;
  public static final Operator HOURS_FROM_DURATION;
  public static final Operator MINUTES_FROM_DURATION;
  public static final Operator SECONDS_FROM_DURATION;
  
  public static final Operator YEAR_FROM_DATETIME;
  public static final Operator MONTH_FROM_DATETIME;
  public static final Operator DAY_FROM_DATETIME;
  public static final Operator HOURS_FROM_DATETIME;
  public static final Operator MINUTES_FROM_DATETIME;
  public static final Operator SECONDS_FROM_DATETIME;
  public static final Operator YEAR_FROM_DATE;
  public static final Operator MONTH_FROM_DATE;
  public static final Operator DAY_FROM_DATE;
  public static final Operator HOURS_FROM_TIME;
  public static final Operator MINUTES_FROM_TIME;
  public static final Operator SECONDS_FROM_TIME;
  
  /**
   * The fn rounding functions are typed by DemoteArg and list argument 1 as empty identity. The
   * DECIMAL_TRUNCATE pair is the fn-bea decimal-truncate, without and with an integer precision.
   */
  public static final Operator ABS;
  public static final Operator CEILING;
  public static final Operator FLOOR;
  public static final Operator ROUND;
  public static final Operator ROUND_HALF_TO_EVEN_1;
  public static final Operator ROUND_HALF_TO_EVEN_2;
  public static final Operator DECIMAL_TRUNCATE_1;
  public static final Operator DECIMAL_TRUNCATE_2;
  
  public static final Operator DATE_FROM_DATETIME;
  public static final Operator TIME_FROM_DATETIME;
  
  /**
   * index-of without and with a collation string, then position, last, insert-before and remove.
   */
  public static final Operator INDEX_OF2;
  public static final Operator INDEX_OF3;
  public static final Operator POSITION;
  public static final Operator LAST;
  public static final Operator INSERT_BEFORE;
  public static final Operator REMOVE;
  
  /**
   * NUMERIC_* take any numeric operands and reuse the generic runtime.compare iterators of the
   * value comparisons. The INTEGER_ to DECIMAL_ groups, and the typed groups after them, are
   * one-type comparisons built by cmp.
   */
  public static final Operator NUMERIC_EQ;
  public static final Operator NUMERIC_NEQ;
  public static final Operator NUMERIC_LESS;
  public static final Operator NUMERIC_LESS_EQ;
  public static final Operator NUMERIC_GREATER;
  public static final Operator NUMERIC_GREATER_EQ;
  
  public static final Operator INTEGER_EQ;
  public static final Operator INTEGER_NEQ;
  public static final Operator INTEGER_LESS;
  public static final Operator INTEGER_LESS_EQ;
  public static final Operator INTEGER_GREATER;
  public static final Operator INTEGER_GREATER_EQ;
  
  public static final Operator FLOAT_EQ;
  public static final Operator FLOAT_NEQ;
  public static final Operator FLOAT_LESS;
  public static final Operator FLOAT_LESS_EQ;
  public static final Operator FLOAT_GREATER;
  public static final Operator FLOAT_GREATER_EQ;
  
  public static final Operator DECIMAL_EQ;
  public static final Operator DECIMAL_NEQ;
  public static final Operator DECIMAL_LESS;
  public static final Operator DECIMAL_LESS_EQ;
  public static final Operator DECIMAL_GREATER;
  public static final Operator DECIMAL_GREATER_EQ;

  /**
   * fn-bea conversions between strings and dates or times using a format string; each _3 form adds
   * a string* argument. The SQL*_FROM_STRING fields are ora-op conversions from a single optional
   * string.
   */
  public static final Operator DATE_FROM_STRING;
  public static final Operator DATE_FROM_STRING_3;
  public static final Operator TIME_FROM_STRING;
  public static final Operator TIME_FROM_STRING_3;
  public static final Operator DATETIME_FROM_STRING;
  public static final Operator DATETIME_FROM_STRING_3;
  public static final Operator DATE_TO_STRING;
  public static final Operator DATE_TO_STRING_3;
  public static final Operator TIME_TO_STRING;
  public static final Operator TIME_TO_STRING_3;
  public static final Operator DATETIME_TO_STRING;
  public static final Operator DATETIME_TO_STRING_3;
  public static final Operator SQLTIME_FROM_STRING;
  public static final Operator SQLDATE_FROM_STRING;
  public static final Operator SQLDATETIME_FROM_STRING;
  public static final Operator SQLDAYTIMEDURATION_FROM_STRING;
  public static final Operator SQLYEARMONTHDURATION_FROM_STRING;
  public static final Operator SQLDURATION_FROM_STRING;

  public static final Operator DOUBLE_EQ;
  public static final Operator DOUBLE_NEQ;
  public static final Operator DOUBLE_LESS;
  public static final Operator DOUBLE_LESS_EQ;
  public static final Operator DOUBLE_GREATER;
  public static final Operator DOUBLE_GREATER_EQ;
  
  public static final Operator STRING_EQ;
  public static final Operator STRING_NEQ;
  public static final Operator STRING_LESS;
  public static final Operator STRING_LESS_EQ;
  public static final Operator STRING_GREATER;
  public static final Operator STRING_GREATER_EQ;
  
  public static final Operator URI_EQ;
  public static final Operator URI_NEQ;
  public static final Operator URI_LESS;
  public static final Operator URI_LESS_EQ;
  public static final Operator URI_GREATER;
  public static final Operator URI_GREATER_EQ;
  
  /**
   * Equality is put in the op module and inequality in ora-op, through the module argument given
   * to cmp.
   */
  public static final Operator QNAME_EQ;
  public static final Operator QNAME_NEQ;
  
  public static final Operator BOOLEAN_EQ;
  public static final Operator BOOLEAN_NEQ;
  
  /**
   * In most date and time groups, eq, lt and gt go to the op module and ne, le and ge to ora-op.
   * The two duration equalities below are the exceptions that stay in ora-op.
   */
  public static final Operator DATETIME_EQ;
  public static final Operator DATETIME_NEQ;
  public static final Operator DATETIME_LESS;
  public static final Operator DATETIME_LESS_EQ;
  public static final Operator DATETIME_GREATER;
  public static final Operator DATETIME_GREATER_EQ;
  
  public static final Operator DATE_EQ;
  public static final Operator DATE_NEQ;
  public static final Operator DATE_LESS;
  public static final Operator DATE_LESS_EQ;
  public static final Operator DATE_GREATER;
  public static final Operator DATE_GREATER_EQ;
  
  public static final Operator TIME_EQ;
  public static final Operator TIME_NEQ;
  public static final Operator TIME_LESS;
  public static final Operator TIME_LESS_EQ;
  public static final Operator TIME_GREATER;
  public static final Operator TIME_GREATER_EQ;

  /**
   * Only plain duration equality has a field; duration-not-equal is registered further down
   * without one.
   */
  public static final Operator DURATION_EQ;

  public static final Operator YMDURATION_EQ;
  public static final Operator YMDURATION_NEQ;
  public static final Operator YMDURATION_LESS;
  public static final Operator YMDURATION_LESS_EQ;
  public static final Operator YMDURATION_GREATER;
  public static final Operator YMDURATION_GREATER_EQ;
  
  public static final Operator DTDURATION_EQ;
  public static final Operator DTDURATION_NEQ;
  public static final Operator DTDURATION_LESS;
  public static final Operator DTDURATION_LESS_EQ;
  public static final Operator DTDURATION_GREATER;
  public static final Operator DTDURATION_GREATER_EQ;

  /**
   * The g-type comparisons reuse the DateTimeEqual and DateTimeNotEqual iterators, each registered
   * under its own type.
   */
  public static final Operator GDAY_EQ;
  public static final Operator GDAY_NEQ;
  public static final Operator GMONTH_EQ;
  public static final Operator GMONTH_NEQ;
  public static final Operator GMONTHDAY_EQ;
  public static final Operator GMONTHDAY_NEQ;
  public static final Operator GYEAR_EQ;
  public static final Operator GYEAR_NEQ;
  public static final Operator GYEARMONTH_EQ;
  public static final Operator GYEARMONTH_NEQ;
  
  /**
   * Binary comparisons have their own iterators in runtime.binary.compare. Equality is in op and
   * inequality in ora-op.
   */
  public static final Operator BASE64BINARY_EQ;
  public static final Operator BASE64BINARY_NEQ;
  
  public static final Operator HEXBINARY_EQ;
  public static final Operator HEXBINARY_NEQ;
  
  public static final Operator NOTATION_EQ;
  public static final Operator NOTATION_NEQ;

  /**
   * GENERIC_* take any optional atomic operands (ora-op); NUMERIC_* take numeric ones (op). For
   * each operation kind, both forms use the same runtime.arithmetic iterator.
   */
  public static final Operator GENERIC_MINUS;
  public static final Operator GENERIC_ADD;
  public static final Operator GENERIC_MULTIPLY;
  public static final Operator GENERIC_DIVIDE;
  public static final Operator GENERIC_IDIVIDE;
  public static final Operator GENERIC_MOD;
  public static final Operator GENERIC_UNARY_PLUS;
  public static final Operator GENERIC_UNARY_MINUS;

  public static final Operator NUMERIC_MINUS;
  public static final Operator NUMERIC_ADD;
  public static final Operator NUMERIC_MULTIPLY;
  public static final Operator NUMERIC_DIVIDE;
  public static final Operator NUMERIC_IDIVIDE;
  public static final Operator NUMERIC_MOD;
  public static final Operator NUMERIC_UNARY_PLUS;
  public static final Operator NUMERIC_UNARY_MINUS;
  
  /**
   * Integer specific arithmetic operators.
   */
  public static final Operator INTEGER_MINUS;
  public static final Operator INTEGER_ADD;
  public static final Operator INTEGER_MULTIPLY;
  public static final Operator INTEGER_DIVIDE;
  public static final Operator INTEGER_IDIVIDE;
  public static final Operator INTEGER_MOD;
  public static final Operator INTEGER_UNARY_MINUS;
  
  /**
   * Decimal specific arithmetic operators.
   */
  public static final Operator DECIMAL_MINUS;
  public static final Operator DECIMAL_ADD;
  public static final Operator DECIMAL_MULTIPLY;
  public static final Operator DECIMAL_DIVIDE;
  public static final Operator DECIMAL_IDIVIDE;
  public static final Operator DECIMAL_MOD;
  public static final Operator DECIMAL_UNARY_MINUS;

  /**
   * Float specific arithmetic operators.
   */
  public static final Operator FLOAT_MINUS;
  public static final Operator FLOAT_ADD;
  public static final Operator FLOAT_MULTIPLY;
  public static final Operator FLOAT_DIVIDE;
  public static final Operator FLOAT_IDIVIDE;
  public static final Operator FLOAT_MOD;
  public static final Operator FLOAT_UNARY_MINUS;
  
  /**
   * Double specific arithmetic operators.
   */
  public static final Operator DOUBLE_MINUS;
  public static final Operator DOUBLE_ADD;
  public static final Operator DOUBLE_MULTIPLY;
  public static final Operator DOUBLE_DIVIDE;
  public static final Operator DOUBLE_IDIVIDE;
  public static final Operator DOUBLE_MOD;
  public static final Operator DOUBLE_UNARY_MINUS;
  
  /**
   * Built by dateArith, so all are in the op module. Subtracting dates and subtracting dateTimes
   * both use SubtractDateTimes and return a dayTimeDuration.
   */
  public static final Operator DATE_PLUS_YMDURATION;
  public static final Operator DATE_PLUS_DTDURATION;
  public static final Operator DATE_MINUS;
  public static final Operator DATE_MINUS_YMDURATION;
  public static final Operator DATE_MINUS_DTDURATION;
  
  public static final Operator TIME_PLUS_DTDURATION;
  public static final Operator TIME_MINUS_TIME;
  public static final Operator TIME_MINUS_DTDURATION;
  
  public static final Operator DATETIME_PLUS_YMDURATION;
  public static final Operator DATETIME_PLUS_DTDURATION;
  public static final Operator DATETIME_MINUS;
  public static final Operator DATETIME_MINUS_YMDURATION;
  public static final Operator DATETIME_MINUS_DTDURATION;
  
  /**
   * Multiplying or dividing a duration takes an optional double. Dividing one duration by another
   * of the same kind returns an optional decimal.
   */
  public static final Operator YMDURATION_PLUS_YMDURATION;
  public static final Operator YMDURATION_MINUS_YMDURATION;
  public static final Operator YMDURATION_MULTIPLY;
  public static final Operator YMDURATION_DIVIDE;
  public static final Operator YMDURATION_DIVIDE_YMDURATION;
  
  public static final Operator DTDURATION_PLUS_DTDURATION;
  public static final Operator DTDURATION_MINUS_DTDURATION;
  public static final Operator DTDURATION_MULTIPLY;
  public static final Operator DTDURATION_DIVIDE;
  public static final Operator DTDURATION_DIVIDE_DTDURATION;

  /**
   * fn:concat, declared with two optional atomic parameters and opened by varArity to two or more
   * arguments.
   */
  public static final Operator STRING_CONCAT;

  /**
   * Duplicate removal over nodes (two ora-op forms) and over atomic values (fn:distinct-values),
   * then fn:empty and fn:exists.
   */
  public static final Operator DISTINCT_SORTED;
  public static final Operator DISTINCT_UNSORTED;
  public static final Operator DISTINCT_VALUES;
  public static final Operator EMPTY;
  public static final Operator EXISTS;
  
  /**
   * Each fn:error overload is a separate operator on ErrorIterator. Each returns the none type and
   * is marked notFunction.
   */
  public static final Operator ERROR;
  public static final Operator ERROR1;
  public static final Operator ERROR2;
  public static final Operator ERROR3;
  /**
   * The four fn:error operators in one unmodifiable set, so a caller can test any error call with
   * a single contains.
   */
  public static final Set<Operator> ERROR_ALL;
  public static final Operator TRACE;
  public static final Operator COMPILE_ERROR;
  
  /**
   * Internal conversions from item* to sequences of integer, float, decimal or double, all on
   * runtime.Fake.
   */
  public static final Operator INTEGER_SEQUENCE;
  public static final Operator FLOAT_SEQUENCE;
  public static final Operator DECIMAL_SEQUENCE;
  public static final Operator DOUBLE_SEQUENCE;

  /**
   * Auditing, caching, fail-over, time-outs, asynchronous calls, and the deflate and inflate
   * operators.
   */
  public static final Operator AUDIT;
  public static final Operator AUDIT_PROC;
  public static final Operator CACHE;
  public static final Operator FAILOVER;
  public static final Operator FAILOVER_LABEL;
  public static final Operator FAILOVER_RETRY2;
  public static final Operator FAILOVER_RETRY3;
  /**
   * The fn-bea timeout takes three or four arguments. The ora-op forms add a trailing optional
   * string and reuse the same iterators and typers: TIMEOUTL4 pairs with TIMEOUT3, TIMEOUTL5 with
   * TIMEOUT4.
   */
  public static final Operator TIMEOUT3;
  public static final Operator TIMEOUT4;
  public static final Operator TIMEOUTL4;
  public static final Operator TIMEOUTL5;
  public static final Operator GET_TIMEOUT_INTERNAL;
  public static final Operator ASYNC;
  public static final Operator ASYNC1;
  public static final Operator DEFLATE;
  public static final Operator DEFLATE_REC;
  public static final Operator INFLATE_REC;
  
  /**
   * All six take a string and an item* and return item*. Each is on runtime.Fake and flagged
   * notFunction and sideEffects.
   */
  public static final Operator EXECUTE_SQL;
  public static final Operator EXECUTE_SQL_TYPED;
  public static final Operator EXECUTE_SQL_INTERNAL;
  public static final Operator EXECUTE_SQL_INSERT_INTERNAL;
  public static final Operator EXECUTE_SQL_UPDATE_INTERNAL;
  public static final Operator EXECUTE_SQL_DELETE_INTERNAL;
  /**
   * The six SQL execution operators as one unmodifiable set for membership tests.
   */
  public static final Set<Operator> EXECUTE_SQL_ALL;

  /**
   * Operators that report the SQL or the plan for their item* argument. Only GET_PLAN and
   * GET_RAW_PLAN name runtime.debug iterators.
   */
  public static final Operator GET_SQL;
  public static final Operator GET_SQL_FORMATTED;
  public static final Operator GET_SQL_DETAILS;
  public static final Operator GET_PLAN;
  public static final Operator GET_RAW_PLAN;
  
  /**
   * fn-bea sql-like with two or three arguments, and an internal pattern helper, all on
   * runtime.Fake.
   */
  public static final Operator SQL_LIKE_2;
  public static final Operator SQL_LIKE_3;
  public static final Operator MARSHAL_SQL_LIKE_PATTERN;
  
  /**
   * fn-bea string extensions. SQLTRIM and its left/right forms are ora-op names for the same Trim
   * iterators as the fn-bea trim functions.
   */
  public static final Operator LEFT;
  public static final Operator RIGHT;
  public static final Operator TRIM;
  public static final Operator TRIM_LEFT;
  public static final Operator TRIM_RIGHT;
  public static final Operator SQLTRIM;
  public static final Operator SQLTRIM_LEFT;
  public static final Operator SQLTRIM_RIGHT;
  public static final Operator PAD_LEFT_2;
  public static final Operator PAD_LEFT_3;
  public static final Operator PAD_RIGHT_2;
  public static final Operator PAD_RIGHT_3;
  public static final Operator REPLACE;
  public static final Operator REPEAT;
  
  /**
   * Tuple operators in runtime.tuple. Construction is variadic and field access is by integer
   * position.
   */
  public static final Operator CONSTRUCT_TUPLE;
  public static final Operator CONSTRUCT_STREAM_TUPLE;
  public static final Operator GET_FIELD_VALUE;
  public static final Operator CONCAT_TUPLES;
  public static final Operator SUBTUPLE;
  public static final Operator TUPLE_INFLATE;

  /**
   * GENERATE_KEY has no arguments and is notFunction. ASSEMBLE_KEY takes one or more atomic
   * sequences and returns a string.
   */
  public static final Operator GENERATE_KEY;
  public static final Operator ASSEMBLE_KEY; 
  
  public static final Operator  GET_NON_NULL_VALUE;
  
  /**
   * UNORDERED is fn:unordered; RENAME takes nodes and an optional QName and is flagged as creating
   * nodes.
   */
  public static final Operator UNORDERED;
  public static final Operator RENAME;
  
  public static final Operator SQUISH_EMPTY_ELEMENT;
  
  /**
   * fn-bea and ora-op operators about values, update kinds, keys, transactions and logs. Several
   * run iterators in update.runtime.xxdm.
   */
  public static final Operator BEA_ID;
  public static final Operator CHOICE;
  public static final Operator USERID;
  public static final Operator X_CHILDREN;
  public static final Operator X_ATTRIBUTES;
  public static final Operator X_VALUE_CONSTRUCTOR;
  public static final Operator VALUE;
  public static final Operator CREATED_OR_UNMODIFIED_VALUE;
  public static final Operator DELETED_OR_UNMODIFIED_VALUE;
  public static final Operator OLDEST_VALUE;
  public static final Operator NEWEST_VALUE;
  public static final Operator COMPUTE_UPDATE_KIND;
  public static final Operator COMBINE_UPDATE_KIND;
  public static final Operator KEY;
  public static final Operator UPDATE_OPERATION;
  public static final Operator CURRENT_VALUE;
  public static final Operator OLD_VALUE;
  public static final Operator PROMOTE_TO_CREATED;
  public static final Operator COALESCE_EQUAL;
  public static final Operator COALESCE;
  public static final Operator AMBIGUOUS;
  public static final Operator PRIMARY_CUD_PROCEDURE_NOT_FOUND;
  public static final Operator XID;
  public static final Operator ENSURETX;
  public static final Operator FLUSHLOG;
  public static final Operator WRITELOG;

  /**
   * Cardinality checks from fn, and the op union of two node sequences.
   */
  public static final Operator EXACTLY_ONE;
  public static final Operator ONE_OR_MORE;
  public static final Operator ZERO_OR_ONE;
  public static final Operator UNION;
  
  /**
   * fn:resolve-uri and two ora-op forms that name nested classes of ResolveURI.
   */
  public static final Operator RESOLVE_URI;
  public static final Operator RESOLVE_URI_COLLECTION;
  public static final Operator RESOLVE_URI_DOC;

  /**
   * Pending-update operators. PUT is the only operator given an expression category.
   */
  public static final Operator APPLY_UPDATES;
  public static final Operator MERGE_UPDATES;
  public static final Operator APPLY_PUTS;
  public static final Operator PUT;
  
  /**
   * An argument-position list for emptyIdentity and nonEmpty, counted from 1 like the argN
   * parameter names. It is unmodifiable because the same instance is handed to every builder that
   * uses it.
   */
  private static final List<Integer> INTLIST_ONE =
      Collections.unmodifiableList(Arrays.asList(1));

  /**
   * Both operands of a binary operator. arith falls back to INTLIST_ONE when an operator has one
   * parameter.
   */
  private static final List<Integer> INTLIST_ONE_TWO =
      Collections.unmodifiableList(Arrays.asList(1, 2));

  /**
   * typer() appends a dollar sign and a nested name to this. For example, typer("Self") gives
   * oracle.xml.xquery.types.PolymorphicFunctions$Self.
   */
  private static final String POLY_FUNCS =
      "oracle.xml.xquery.types.PolymorphicFunctions";
  

  /** The namespace of the operators of the XQuery 1.0 and XPath 2.0 Functions and Operators. */
  private static final Namespace NS_OP =
      new Namespace("op", "http://www.w3.org/2005/xpath-operators");

  /**
   * The namespace of the engine's internal operators. The base context imports their module, so
   * a query that declares this namespace can call them by name; the prefix ora-op is not
   * predeclared.
   */
  private static final Namespace NS_OP_ORA =
      new Namespace("ora-op", Namespace.XDK_XQUERY.uri() + "/operators");

  /** The namespace of the fn-bea extension functions. */
  private static final Namespace NS_FN_BEA =
      new Namespace("fn-bea", "http://www.bea.com/xquery/xquery-functions");

  /** Package prefix of the iterator class names given relative to it. */
  private static final String PKG = "oracle.xml.xquery.";

  /** Iterator of the operators that have no runtime implementation. */
  private static final String FAKE = "runtime.Fake";

  /**
   * Package fragments relative to PKG, each ending in a dot so a class name can follow. For
   * example, CMP_NUM + "IntegerEqual" becomes
   * oracle.xml.xquery.runtime.numeric.compare.IntegerEqual once Def prepends PKG.
   */
  private static final String CMP_NUM = "runtime.numeric.compare.";
  private static final String ARITH_NUM = "runtime.numeric.arithmetic.";
  private static final String CMP_STR = "runtime.strings.compare.";
  private static final String CMP_DT = "runtime.datetime.compare.";
  private static final String ARITH_DT = "runtime.datetime.arithmetic.";
  private static final String DT = "runtime.datetime.";
  private static final String DT_EXT = "runtime.datetime.ext.";
  private static final String SEQ = "runtime.sequences.";
  private static final String NAV = "runtime.navigation.";
  private static final String NODE = "runtime.node.";
  private static final String STR = "runtime.strings.";
  private static final String NUM = "runtime.numeric.";
  private static final String LOGIC = "runtime.logic.";
  /**
   * Under update.runtime rather than runtime, unlike the other fragments.
   */
  private static final String XXDM = "update.runtime.xxdm.";
  private static final String TUPLE = "runtime.tuple.";

  static {
    // The modules must be created before the first factory call. A Def made earlier would read
    // these static fields while still null, and its add() would then fail on m_module.
    MODULE_OP = newModule(NS_OP);
    MODULE_FN = newModule(Namespace.FN);
    MODULE_OP_ORA = newModule(NS_OP_ORA);
    MODULE_FN_BEA = newModule(NS_FN_BEA);

    // Short aliases of XQueryType constants. The suffixes Q, S and P stand for the _QUES, _STAR
    // and _PLUS variants, as the right-hand sides show.
    final XQueryType item = XQueryType.ITEM;
    final XQueryType itemQ = XQueryType.ITEM_QUES;
    final XQueryType itemS = XQueryType.ITEM_STAR;
    final XQueryType itemP = XQueryType.ITEM_PLUS;
    final XQueryType nodeQ = XQueryType.NODE_QUES;
    final XQueryType nodeS = XQueryType.NODE_STAR;
    final XQueryType atomQ = XQueryType.ANYATOMICTYPE_QUES;
    final XQueryType atomS = XQueryType.ANYATOMICTYPE_STAR;
    final XQueryType bool = XQueryType.BOOLEAN;
    final XQueryType boolQ = XQueryType.BOOLEAN_QUES;
    final XQueryType str = XQueryType.STRING;
    final XQueryType strQ = XQueryType.STRING_QUES;
    final XQueryType strS = XQueryType.STRING_STAR;
    final XQueryType integer = XQueryType.INTEGER;
    final XQueryType intQ = XQueryType.INTEGER_QUES;
    final XQueryType intS = XQueryType.INTEGER_STAR;
    final XQueryType dblQ = XQueryType.DOUBLE_QUES;
    final XQueryType decQ = XQueryType.DECIMAL_QUES;
    final XQueryType numQ = XQueryType.NUMERIC_QUES;
    final XQueryType uriQ = XQueryType.ANYURI_QUES;
    final XQueryType qnameQ = XQueryType.QNAME_QUES;
    final XQueryType dateQ = XQueryType.DATE_QUES;
    final XQueryType timeQ = XQueryType.TIME_QUES;
    final XQueryType dtQ = XQueryType.DATETIME_QUES;
    final XQueryType ymdQ = XQueryType.YEARMONTHDURATION_QUES;
    final XQueryType dtdQ = XQueryType.DAYTIMEDURATION_QUES;
    final XQueryType durQ = XQueryType.DURATION_QUES;
    final XQueryType docQ = XQueryType.DOCUMENT_QUES;
    final XQueryType elemS = XQueryType.ANYELEMENT_STAR;

    // the node ids an operator needs on its input nodes: THIN for their identity and order,
    // THICK to navigate from them (see RuleAnnotateExpressionWithNodeIdType)
    final DataSource.Kind THIN = DataSource.Kind.THIN;
    final DataSource.Kind THICK = DataSource.Kind.THICK;

    // Aliases of the operation kinds handed to generic() and operator() below.
    final BaseOperator.OperationKind EQ = BaseOperator.OperationKind.EQ;
    final BaseOperator.OperationKind NE = BaseOperator.OperationKind.NE;
    final BaseOperator.OperationKind LT = BaseOperator.OperationKind.LT;
    final BaseOperator.OperationKind LE = BaseOperator.OperationKind.LE;
    final BaseOperator.OperationKind GT = BaseOperator.OperationKind.GT;
    final BaseOperator.OperationKind GE = BaseOperator.OperationKind.GE;
    final BaseOperator.OperationKind ADD = BaseOperator.OperationKind.ADD;
    final BaseOperator.OperationKind SUB = BaseOperator.OperationKind.SUB;
    final BaseOperator.OperationKind MUL = BaseOperator.OperationKind.MUL;
    final BaseOperator.OperationKind DIV = BaseOperator.OperationKind.DIV;
    final BaseOperator.OperationKind IDIV = BaseOperator.OperationKind.IDIV;
    final BaseOperator.OperationKind MOD = BaseOperator.OperationKind.MOD;
    final BaseOperator.OperationKind UPLUS = BaseOperator.OperationKind.UNARY_PLUS;
    final BaseOperator.OperationKind UMINUS = BaseOperator.OperationKind.UNARY_MINUS;

    // ---------------------------------------------------------------- engine internals, debugging
    ENCRYPT = ora("encrypt", FAKE, str, strQ).add();
    // FENCE runs the UnionAll iterator, which CONCATENATE, SELF, UNORDERED and other pass-through
    // operators also use, and is typed Self.
    FENCE = ora("fence", SEQ + "UnionAll", itemS, itemS).typer("Self").nodes(2, 2, 2).add();
    DEBUG_NOTIFIER = ora("debug-notifier", FAKE, itemS, itemS).typer("Self").sideEffects().add();
    // There are two probe overloads. The one-argument form is typed Self with node properties
    // 2,2,2; the form with an optional string is typed Copy with 1,2,2.
    DEBUG_PROBE = ora("probe", "runtime.debug.Probe", itemS, itemS)
        .typer("Self").sideEffects().nodes(2, 2, 2).add();
    DEBUG_PROBE1 = ora("probe", "runtime.debug.Probe", itemS, itemS, strQ)
        .typer("Copy").sideEffects().nodes(1, 2, 2).add();
    PROTOCOL_CHECKER = ora("protocol-checker", FAKE, itemS, itemS).typer("Self").add();
    // the optimizer adds the time limit as a second argument (RulePropagateTimeout)
    ENDLESS_TIMEOUT_AWARE = ora("endless-timeout-aware", "runtime.debug.EndlessTimeoutAware",
        intS, integer).notFunction().add();
    // Both take item* plus a double and are typed Self, so their static type comes from Self like
    // FENCE's.
    SET_CARDINALITY = ora("set-cardinality", FAKE, itemS, itemS,
        XQueryType.DOUBLE).typer("Self").add();
    SET_SELECTIVITY = ora("set-selectivity", FAKE, itemS, itemS,
        XQueryType.DOUBLE).typer("Self").add();
    // fn-bea numeric functions in runtime.numeric.ext. sqrt and power declare an optional double
    // result; sign and round are typed DemoteArg from their numeric argument.
    SQLSIGN = bea("sign", NUM + "ext.BEASign", numQ, numQ).typer("DemoteArg").add();
    SQLSQRT = bea("sqrt", NUM + "ext.BEASqrt", dblQ, numQ).add();
    SQLPOWER = bea("power", NUM + "ext.BEAPower", dblQ, numQ, intQ).add();
    SQLROUND = bea("round", NUM + "ext.BEARound", numQ, numQ, intQ).typer("DemoteArg").add();
    // Takes a string and two optional dateTimes and returns an optional integer; it is on
    // runtime.Fake.
    SQLTIMESTAMPDIFF = bea("timestamp-diff", FAKE, intQ, str, dtQ, dtQ).add();

    // ---------------------------------------------------------------- current date and time
    CURRENT_TIME = fn("current-time", DT + "CurrentTime", XQueryType.TIME).add();
    CURRENT_DATE = fn("current-date", DT + "CurrentDate", XQueryType.DATE).add();
    CURRENT_DATETIME = fn("current-dateTime", DT + "CurrentDateTime", XQueryType.DATETIME).add();

    // ---------------------------------------------------------------- boolean logic
    // of one operand or more
    AND = ora("and", LOGIC + "XqrlAND", boolQ, boolQ, boolQ).varArity(1, Integer.MAX_VALUE)
        .typer("ThreeValuedLogicBoolean").add();
    // Same shape as AND: two declared optional boolean parameters, widened by varArity to one or
    // more operands.
    OR = ora("or", LOGIC + "XqrlOR", boolQ, boolQ, boolQ).varArity(1, Integer.MAX_VALUE)
        .typer("ThreeValuedLogicBoolean").add();
    // ignores(true, true, false, false) sets the order and duplicates flags and clears both push
    // flags. fn:boolean, count-like checks and fn:empty and fn:exists below use the same pattern.
    NOT = fn("not", LOGIC + "Not", bool, itemS).ignores(true, true, false, false).add();
    TRUE = fn("true", LOGIC + "TrueIterator", bool).add();
    FALSE = fn("false", LOGIC + "FalseIterator", bool).add();
    BOOLEFFVALUE = fn("boolean", LOGIC + "BoolEffValue", bool, itemS)
        .ignores(true, true, false, false).add();

    // ---------------------------------------------------------------- generic comparisons
    GENERAL_ATOMIC_EQUAL = generalAtomic("general-atomic-equal", "GeneralAtomicEqual", EQ);
    GENERAL_ATOMIC_NOT_EQUAL = generalAtomic("general-atomic-not-equal", "GeneralAtomicNotEqual",
        NE);
    GENERAL_ATOMIC_LESS_THEN = generalAtomic("general-atomic-less-than", "GeneralAtomicLess", LT);
    GENERAL_ATOMIC_GREATER_THEN = generalAtomic("general-atomic-greater-than",
        "GeneralAtomicGreater", GT);
    GENERAL_ATOMIC_LESS_EQUAL = generalAtomic("general-atomic-less-equal",
        "GeneralAtomicLessEqual", LE);
    GENERAL_ATOMIC_GREATER_EQUAL = generalAtomic("general-atomic-greater-equal",
        "GeneralAtomicGreaterEqual", GE);

    // Registered names end in -than although the fields end in THEN. Each comparison has its own
    // runtime.compare iterator.
    VALUE_EQUAL = valueComparison("value-equal", "ValueEqual", EQ);
    VALUE_NOT_EQUAL = valueComparison("value-not-equal", "ValueNotEqual", NE);
    VALUE_LESS_THEN = valueComparison("value-less-than", "ValueLess", LT);
    VALUE_GREATER_THEN = valueComparison("value-greater-than", "ValueGreater", GT);
    VALUE_LESS_EQUAL = valueComparison("value-less-equal", "ValueLessEqual", LE);
    VALUE_GREATER_EQUAL = valueComparison("value-greater-equal", "ValueGreaterEqual", GE);

    // general comparisons on sequences; the optimizer turns them into quantified atomic
    // comparisons (RuleReplaceGeneralComparisons) where it can
    GENERAL_EQUAL = generalComparison("general-equal", EQ);
    GENERAL_NOT_EQUAL = generalComparison("general-not-equal", NE);
    GENERAL_LESS_THEN = generalComparison("general-less-than", LT);
    GENERAL_GREATER_THEN = generalComparison("general-greater-than", GT);
    GENERAL_LESS_EQUAL = generalComparison("general-less-equal", LE);
    GENERAL_GREATER_EQUAL = generalComparison("general-greater-equal", GE);

    // ---------------------------------------------------------------- node comparisons, ranges
    IS_SAME_NODE = op("is-same-node", NODE + "IsSameNode", boolQ, nodeQ, nodeQ)
        .emptyIdentity(INTLIST_ONE_TWO).idType(THIN).add();
    IS_NOT_SAME_NODE = ora("is-not-same-node", NODE + "IsNotSameNode", boolQ, nodeQ, nodeQ)
        .emptyIdentity(INTLIST_ONE_TWO).idType(THIN).add();
    NODE_BEFORE = op("node-before", NODE + "NodeBefore", boolQ, nodeQ, nodeQ)
        .emptyIdentity(INTLIST_ONE_TWO).idType(THIN).add();
    NODE_AFTER = op("node-after", NODE + "NodeAfter", boolQ, nodeQ, nodeQ)
        .emptyIdentity(INTLIST_ONE_TWO).idType(THIN).add();
    // Two optional integers in, integer* out. There is no idType, since it takes no nodes.
    TO = op("to", SEQ + "To", intS, intQ, intQ).emptyIdentity(INTLIST_ONE_TWO).add();

    // The dollar sign reaches a nested class of XmlId, in the binary-name form Java gives nested
    // classes. ID and IDREF use sibling nested classes of XmlId.
    ELEMENT_WITH_ID = fn("element-with-id", NODE + "XmlId$ElementWithId", elemS, strS,
        XQueryType.NODE).idType(THICK).add();
    ID = fn("id", NODE + "XmlId$Id", elemS, strS, XQueryType.NODE).idType(THICK).add();
    IDREF = fn("idref", NODE + "XmlId$IdRef", nodeS, strS, XQueryType.NODE).idType(THICK).add();

    // ---------------------------------------------------------------- sequences of nodes, axes
    CONCATENATE = op("concatenate", SEQ + "UnionAll", itemS, itemS, itemS)
        .varArity(0, Integer.MAX_VALUE).typer("UnionAll")
        .categoryChecker(new PolymorphicCategoryFunctions.Concatenate()).nodes(1, 0, 1)
        .ignores(false, false, true, true).add();
    // Argument 1 is both the empty-identity and the non-empty-preserving argument. THIN ids are
    // requested for sorting into document order.
    SORT_DOCORDER = ora("sort-docorder", SEQ + "SortDocOrder", itemS, itemS)
        .typer("DocOrderSort").nodes(2, 2, 0).emptyIdentity(INTLIST_ONE).nonEmpty(INTLIST_ONE)
        .idType(THIN).ignores(false, false, true, true).add();
    // both merge operands given in document order (the compiler sorts them)
    INTERSECT = op("intersect", SEQ + "Intersect", nodeS, nodeS, nodeS)
        .typer("IntersectAll").nodes(1, 2, 2).emptyIdentity(INTLIST_ONE_TWO).idType(THIN).add();
    // Unlike INTERSECT, only argument 1 is listed as empty identity.
    EXCEPT = op("except", SEQ + "Except", nodeS, nodeS, nodeS)
        .typer("ExceptAll").nodes(1, 2, 2).emptyIdentity(INTLIST_ONE).idType(THIN).add();
    // Example: axis("children", "runtime.navigation.ChildPath", "Children", 1, 2, 1) gives
    // ora-op:children(node()?) as node()*. It is typed by PolymorphicFunctions$Children, with node
    // properties 1,2,1, map true, empty identity [1], and no idType.
    CHILDREN = axis("children", NAV + "ChildPath", "Children", 1, 2, 1);
    ATTRIBUTES = axis("attributes", NAV + "AttributesMap", "Attributes", 1, 2, 1);
    // With a null typer, axis() skips typer(), so no type checker is set. THICK asks for navigable
    // ids on the input.
    FOLLOW_SIBLING = axis("following-sibling", NAV + "FollowingSibling", null, 1, 0, 1, THICK);
    FOLLOWING = axis("following", NAV + "Following", null, 1, 0, 1, THICK);
    ATTRIBUTES_SINGLE = axis("attributes-single", NAV + "AttributesSingle", "Attributes", 1, 2, 1);
    ANCESTOR = axis("ancestor", NAV + "Ancestor", "Ancestor", 1, 0, 1, THICK);
    ANCESTOR_OR_SELF = axis("ancestor-or-self", NAV + "AncestorOrSelf", null, 1, 0, 1, THICK);
    PARENT = axis("parent", NAV + "Parent", "Parent", 1, 0, 1, THICK);
    PRECEDING = axis("preceding", NAV + "Preceding", null, 1, 0, 1, THICK);
    PRECEDING_SIBLING = axis("preceding-sibling", NAV + "PrecedingSibling", null, 1, 0, 1, THICK);
    // Built with fn directly rather than axis(), so it declares node()? as its result. It still
    // gets map, empty identity, non-empty preservation and THICK ids like the upward axes.
    ROOT = fn("root", NAV + "Root", nodeQ, nodeQ).map(true).emptyIdentity(INTLIST_ONE)
        .nonEmpty(INTLIST_ONE).idType(THICK).add();
    // fn:base-uri takes an optional node, needs THICK ids, and lists its argument as empty
    // identity.
    BASEURI = fn("base-uri", NODE + "BaseUri", uriQ, nodeQ).emptyIdentity(INTLIST_ONE)
        .idType(THICK).add();
    LANG = fn("lang", NODE + "Lang", bool, strQ, XQueryType.NODE).idType(THICK).add();
    // The downward axes pass no id kind, unlike the upward and sideways ones. They use the Stream
    // iterators.
    DESCENDANT = axis("descendant", NAV + "StreamDescendant", "Descendant", 1, 0, 1);
    DESCENDANT_OR_SELF = axis("descendant-or-self", NAV + "StreamDescendantOrSelf",
        "DescendantOrSelf", 1, 0, 1);
    // The self axis runs the UnionAll iterator and is typed Self, with node properties 2,2,2.
    SELF = axis("self", SEQ + "UnionAll", "Self", 2, 2, 2);
    // No typer and no id kind, so only the defaults of axis() apply.
    NAMESPACES = axis("namespaces", NAV + "Namespaces", null, 1, 2, 1);

    // ---------------------------------------------------------------- atomization
    DATA = fn("data", NODE + "Data", atomS, itemS).typer("Data").map(true)
        .emptyIdentity(INTLIST_ONE).add();
    EFF_DATA_OF_NODE = ora("effective-data-of-node", NODE + "Data", atomS, itemS).typer("Data")
        .map(true).emptyIdentity(INTLIST_ONE).add();
    DATA_MAP = ora("data-map", NODE + "Data", atomS, itemS).typer("Data").map(true)
        .emptyIdentity(INTLIST_ONE).add();

    // ---------------------------------------------------------------- aggregates
    COUNT = fn("count", SEQ + "Count", integer, itemS).ignores(true, false, false, false).add();
    // Returns a plain integer and has no typer, unlike the min, max, avg and sum distinct forms.
    COUNT_DISTINCT = ora("count-distinct", FAKE, integer, atomS).add();
    MIN = fn("min", SEQ + "Min", atomQ, atomS).typer("MinMax")
        .ignores(true, true, false, false).add();
    MIN2 = fn("min", SEQ + "Min", atomQ, atomS, str).typer("MinMax")
        .ignores(true, true, false, false).add();
    MIN_DISTINCT = ora("min-distinct", FAKE, atomQ, atomS).typer("MinMax").add();
    MAX = fn("max", SEQ + "Max", atomQ, atomS).typer("MinMax")
        .ignores(true, true, false, false).add();
    MAX2 = fn("max", SEQ + "Max", atomQ, atomS, str).typer("MinMax")
        .ignores(true, true, false, false).add();
    MAX_DISTINCT = ora("max-distinct", FAKE, atomQ, atomS).typer("MinMax").add();
    AVG = fn("avg", SEQ + "Avg", atomQ, atomS).typer("Avg")
        .ignores(true, false, false, false).add();
    AVG_DISTINCT = ora("avg-distinct", FAKE, atomQ, atomS).typer("Avg").add();
    // Declares a non-optional anyAtomicType result, since fn:sum of an empty sequence yields zero.
    // SUM2 returns optional because its zero argument may itself be empty.
    SUM = fn("sum", SEQ + "Sum", XQueryType.ANYATOMICTYPE, atomS).typer("Sum")
        .ignores(true, false, false, false).add();
    SUM2 = fn("sum", SEQ + "Sum", atomQ, atomS, atomQ).typer("Sum")
        .ignores(true, false, false, false).add();
    SUM_DISTINCT = ora("sum-distinct", FAKE, XQueryType.ANYATOMICTYPE, atomS).typer("Sum").add();

    // ---------------------------------------------------------------- positional access, documents
    NTH = ora("nth", SEQ + "ItemAt", itemQ, itemS, XQueryType.DOUBLE).typer("Nth").nodes(0, 1, 0)
        .emptyIdentity(INTLIST_ONE).add();
    // Shares the Nth typer and node properties with NTH. It also keeps argument 1 as non-empty
    // preserving.
    GET_LAST = ora("get-last", SEQ + "GetLast", itemQ, itemS).typer("Nth").nodes(0, 1, 0)
        .emptyIdentity(INTLIST_ONE).nonEmpty(INTLIST_ONE).add();
    // fn:subsequence with a start position only, then start and length. Both take double
    // positions.
    SUBSEQUENCE = fn("subsequence", SEQ + "Subsequence", itemS, itemS, XQueryType.DOUBLE)
        .typer("Subsequence").nodes(1, 2, 2).emptyIdentity(INTLIST_ONE).add();
    SUBSEQUENCE2 = fn("subsequence", SEQ + "Subsequence", itemS, itemS, XQueryType.DOUBLE,
        XQueryType.DOUBLE).typer("Subsequence").nodes(1, 2, 2).emptyIdentity(INTLIST_ONE).add();
    SUBSEQUENCE_INTERNAL2 = ora("subsequence", SEQ + "Subsequence", itemS, itemS, integer)
        .typer("Subsequence").nodes(1, 2, 2).emptyIdentity(INTLIST_ONE).add();
    SUBSEQUENCE_INTERNAL3 = ora("subsequence", SEQ + "Subsequence", itemS, itemS, integer, integer)
        .typer("Subsequence").nodes(1, 2, 2).emptyIdentity(INTLIST_ONE).add();
    // The only subsequence form on SubsequenceInternal, taking three integers after the sequence.
    SUBSEQUENCE_INTERNAL4 = ora("subsequence", SEQ + "SubsequenceInternal", itemS, itemS, integer,
        integer, integer).typer("Subsequence").nodes(1, 2, 2).emptyIdentity(INTLIST_ONE).add();
    // An optional string in, an optional document out. Argument 1 is empty identity.
    DOC = fn("doc", SEQ + "Doc", docQ, strQ).nodes(0, 1, 0).emptyIdentity(INTLIST_ONE).add();
    DOC_UNTYPED = ora("doc-untyped", SEQ + "Doc$DocUntyped", XQueryType.UNTYPEDDOCUMENT_QUES, strQ)
        .nodes(0, 1, 0).emptyIdentity(INTLIST_ONE).add();
    DOC_THIN_NODES = ora("doc-thin-nodes", SEQ + "Doc$DocThinNodes", docQ, strQ)
        .nodes(0, 1, 0).emptyIdentity(INTLIST_ONE).add();
    DOC_THIN_NODES_UNTYPED = ora("doc-thin-nodes-untyped", SEQ + "Doc$DocThinNodesUntyped",
        XQueryType.UNTYPEDDOCUMENT_QUES, strQ).nodes(0, 1, 0).emptyIdentity(INTLIST_ONE).add();
    COLLECTION0 = fn("collection", SEQ + "Collection", nodeS).add();
    COLLECTION = fn("collection", SEQ + "Collection", nodeS, strQ).add();

    // ---------------------------------------------------------------- validation, node ids
    VALIDATE = ora("validate", "schema.ValidatingIterator", nodeS,
        nodeS).typer("Validate").createsNodes().add();
    VALIDATE_LAX = ora("validate-lax", "schema.ValidatingIteratorLax", nodeS,
        nodeS).typer("ValidateLax").createsNodes().add();
    // Takes item* and an optional string and is typed Copy. The node-id variants without a string
    // are typed Self.
    GENERATE_THIN_DOC_NODE_IDS = ora("generate-thin-doc-node-ids",
        "runtime.nodeids.GenerateThinDocNodeIds", itemS, itemS, strQ).typer("Copy")
        .nodes(1, 2, 2).add();
    GENERATE_THICK_DOC_NODE_IDS = ora("generate-thick-doc-node-ids",
        "runtime.indexes.StoreStream", itemS, itemS, strQ).typer("Copy")
        .nodes(1, 2, 2).add();
    GENERATE_THIN_NODE_IDS = ora("generate-thin-node-ids", "runtime.nodeids.GenerateThinNodeIds",
        itemS, itemS).typer("Self").nodes(2, 2, 2).add();
    GENERATE_THICK_NODE_IDS = ora("generate-thick-node-ids", "runtime.indexes.StoreStream",
        itemS, itemS).typer("Self").nodes(2, 2, 2).add();

    // ---------------------------------------------------------------- strings, names
    STRING = fn("string", STR + "StringFunction", str, itemQ).add();
    STRING_LENGTH = fn("string-length", STR + "StringLength", integer, strQ).add();
    NORMALIZE_SPACE = fn("normalize-space", STR + "NormalizeSpace", str, strQ).add();
    NAME = fn("name", NODE + "Name", str, nodeQ).add();
    LOCAL_NAME = fn("local-name", NODE + "LocalName", str, nodeQ).add();
    NAMESPACE_URI = fn("namespace-uri", NODE + "NamespaceUri", XQueryType.ANYURI, nodeQ).add();
    // Takes an optional string and an element, needs THICK ids, and lists argument 1 as empty
    // identity. NAMESPACE_URI_FOR_PREFIX has no empty-identity list.
    RESOLVE_QNAME = fn("resolve-QName", "runtime.qname.ResolveQName", qnameQ, strQ,
        XQueryType.ANYELEMENT).emptyIdentity(INTLIST_ONE).idType(THICK).add();
    NAMESPACE_URI_FOR_PREFIX = fn("namespace-uri-for-prefix", "runtime.qname.NamespaceUriForPrefix",
        uriQ, strQ, XQueryType.ANYELEMENT).idType(THICK).add();
    IN_SCOPE_PREFIXES = fn("in-scope-prefixes", "runtime.qname.InScopePrefixes", strS,
        XQueryType.ANYELEMENT).idType(THICK).add();
    // Typed Self on node* and registered on runtime.Fake.
    CANONICALIZE_INSCOPE_NAMESPACES = ora("canonicalize-in-scope-namespaces", FAKE, nodeS, nodeS)
        .typer("Self").add();
    // Takes an optional atomic value and returns a non-optional double.
    NUMBER = fn("number", NUM + "Number", XQueryType.DOUBLE, atomQ).add();
    CONTAINS = fn("contains", STR + "Contains", bool, strQ, strQ).add();
    STARTS_WITH = fn("starts-with", STR + "StartsWith", bool, strQ, strQ).add();
    ENDS_WITH = fn("ends-with", STR + "EndsWith", bool, strQ, strQ).add();
    LOWER_CASE = fn("lower-case", STR + "LowerCase", str, strQ).add();
    UPPER_CASE = fn("upper-case", STR + "UpperCase", str, strQ).add();
    SUBSTRING2 = fn("substring", STR + "Substring", str, strQ, XQueryType.DOUBLE).add();
    // Same registered name as fn:substring but in ora-op, so the two never collide. The integer
    // parameter selects this overload.
    SUBSTRING2_INT = ora("substring", STR + "Substring", str, strQ, integer).add();
    SUBSTRING3 = fn("substring", STR + "Substring", str, strQ, XQueryType.DOUBLE,
        XQueryType.DOUBLE).add();
    SUBSTRING3_INT = ora("substring", STR + "Substring", str, strQ, integer, integer).add();

    // ---------------------------------------------------------------- date, time, duration parts
    TIMEZONE_FROM_DATETIME = fn("timezone-from-dateTime", DT + "GetTimezoneFromDateTime", dtdQ, dtQ)
        .emptyIdentity(INTLIST_ONE).add();
    TIMEZONE_FROM_DATE = fn("timezone-from-date", DT + "GetTimezoneFromDate", dtdQ, dateQ)
        .emptyIdentity(INTLIST_ONE).add();
    TIMEZONE_FROM_TIME = fn("timezone-from-time", DT + "GetTimezoneFromTime", dtdQ, timeQ)
        .emptyIdentity(INTLIST_ONE).add();

    // Example: extraction gives fn:years-from-duration(duration?) as integer? on
    // runtime.datetime.GetYearsFromDuration, with argument 1 as empty identity.
    YEARS_FROM_DURATION = extraction("years-from-duration", "GetYearsFromDuration", intQ, durQ);
    MONTHS_FROM_DURATION = extraction("months-from-duration", "GetMonthsFromDuration", intQ, durQ);
    DAYS_FROM_DURATION = extraction("days-from-duration", "GetDaysFromDuration", intQ, durQ);
    HOURS_FROM_DURATION = extraction("hours-from-duration", "GetHoursFromDuration", intQ, durQ);
    MINUTES_FROM_DURATION = extraction("minutes-from-duration", "GetMinutesFromDuration", intQ,
        durQ);
    // Seconds may carry a fraction, hence the decimal result.
    SECONDS_FROM_DURATION = extraction("seconds-from-duration", "GetSecondsFromDuration", decQ,
        durQ);

    YEAR_FROM_DATETIME = extraction("year-from-dateTime", "GetYearFromDateTime", intQ, dtQ);
    MONTH_FROM_DATETIME = extraction("month-from-dateTime", "GetMonthFromDateTime", intQ, dtQ);
    DAY_FROM_DATETIME = extraction("day-from-dateTime", "GetDayFromDateTime", intQ, dtQ);
    HOURS_FROM_DATETIME = extraction("hours-from-dateTime", "GetHoursFromDateTime", intQ, dtQ);
    MINUTES_FROM_DATETIME = extraction("minutes-from-dateTime", "GetMinutesFromDateTime", intQ,
        dtQ);
    SECONDS_FROM_DATETIME = extraction("seconds-from-dateTime", "GetSecondsFromDateTime", decQ,
        dtQ);
    YEAR_FROM_DATE = extraction("year-from-date", "GetYearFromDate", intQ, dateQ);
    MONTH_FROM_DATE = extraction("month-from-date", "GetMonthFromDate", intQ, dateQ);
    DAY_FROM_DATE = extraction("day-from-date", "GetDayFromDate", intQ, dateQ);
    HOURS_FROM_TIME = extraction("hours-from-time", "GetHoursFromTime", intQ, timeQ);
    MINUTES_FROM_TIME = extraction("minutes-from-time", "GetMinutesFromTime", intQ, timeQ);
    SECONDS_FROM_TIME = extraction("seconds-from-time", "GetSecondsFromTime", decQ, timeQ);

    // ---------------------------------------------------------------- numeric functions
    ABS = fn("abs", NUM + "Abs", numQ, numQ).typer("DemoteArg").emptyIdentity(INTLIST_ONE).add();
    CEILING = fn("ceiling", NUM + "Ceiling", numQ, numQ).typer("DemoteArg")
        .emptyIdentity(INTLIST_ONE).add();
    FLOOR = fn("floor", NUM + "Floor", numQ,
        numQ).typer("DemoteArg").emptyIdentity(INTLIST_ONE).add();
    ROUND = fn("round", NUM + "Round", numQ,
        numQ).typer("DemoteArg").emptyIdentity(INTLIST_ONE).add();
    // The one-argument and two-argument forms share RoundHalfToEven. The second form adds a
    // non-optional integer precision.
    ROUND_HALF_TO_EVEN_1 = fn("round-half-to-even", NUM + "RoundHalfToEven", numQ, numQ)
        .typer("DemoteArg").emptyIdentity(INTLIST_ONE).add();
    ROUND_HALF_TO_EVEN_2 = fn("round-half-to-even", NUM + "RoundHalfToEven", numQ, numQ, integer)
        .typer("DemoteArg").emptyIdentity(INTLIST_ONE).add();
    // The fn-bea forms name their iterator through the ext subpackage of runtime.numeric.
    DECIMAL_TRUNCATE_1 = bea("decimal-truncate", NUM + "ext.BEADecimalTruncate", decQ, decQ)
        .emptyIdentity(INTLIST_ONE).add();
    DECIMAL_TRUNCATE_2 = bea("decimal-truncate", NUM + "ext.BEADecimalTruncate", decQ, decQ,
        integer)
        .emptyIdentity(INTLIST_ONE).add();

    // fn-bea extractions of the date or time part of an optional dateTime, each keeping argument 1
    // as empty identity.
    DATE_FROM_DATETIME = bea("date-from-dateTime", DT_EXT + "DateFromDateTime", dateQ, dtQ)
        .emptyIdentity(INTLIST_ONE).add();
    TIME_FROM_DATETIME = bea("time-from-dateTime", DT_EXT + "TimeFromDateTime", timeQ, dtQ)
        .emptyIdentity(INTLIST_ONE).add();

    // ---------------------------------------------------------------- sequence functions
    INDEX_OF2 = fn("index-of", SEQ + "IndexOf", intS, atomS, XQueryType.ANYATOMICTYPE).add();
    // The third argument is a collation string for the same IndexOf iterator.
    INDEX_OF3 = fn("index-of", SEQ + "IndexOf", intS, atomS, XQueryType.ANYATOMICTYPE, str).add();
    // position() and last() are compiled into references to the position and size variables
    POSITION = fn("position", FAKE, integer).add();
    // Like POSITION, LAST takes no arguments and is registered on runtime.Fake.
    LAST = fn("last", FAKE, integer).add();
    // Typed InsertBefore and given no empty-identity list, unlike REMOVE.
    INSERT_BEFORE = fn("insert-before", SEQ + "InsertBefore", itemS, itemS, integer, itemS)
        .typer("InsertBefore").add();
    // Typed Remove, which fn:reverse also uses further down.
    REMOVE = fn("remove", SEQ + "Remove", itemS, itemS, integer).typer("Remove").nodes(1, 2, 2)
        .emptyIdentity(INTLIST_ONE).add();

    // ---------------------------------------------------------------- typed comparisons
    NUMERIC_EQ = numericComparison("numeric-equal", "ValueEqual", EQ);
    NUMERIC_NEQ = numericComparison("numeric-not-equal", "ValueNotEqual", NE);
    NUMERIC_LESS = numericComparison("numeric-less-than", "ValueLess", LT);
    NUMERIC_LESS_EQ = numericComparison("numeric-less-equal", "ValueLessEqual", LE);
    NUMERIC_GREATER = numericComparison("numeric-greater-than", "ValueGreater", GT);
    NUMERIC_GREATER_EQ = numericComparison("numeric-greater-equal", "ValueGreaterEqual", GE);

    // Example: cmp(MODULE_OP_ORA, "integer-equal", …, EQ, intQ) yields
    // ora-op:integer-equal(integer?, integer?) as boolean?. It records operator kind EQ and lists
    // arguments 1 and 2 as empty identity.
    INTEGER_EQ = cmp(MODULE_OP_ORA, "integer-equal", CMP_NUM + "IntegerEqual", EQ, intQ);
    INTEGER_NEQ = cmp(MODULE_OP_ORA, "integer-not-equal", CMP_NUM + "IntegerNotEqual", NE, intQ);
    INTEGER_LESS = cmp(MODULE_OP_ORA, "integer-less-than", CMP_NUM + "IntegerLess", LT, intQ);
    INTEGER_LESS_EQ = cmp(MODULE_OP_ORA, "integer-less-equal", CMP_NUM + "IntegerLessEqual", LE,
        intQ);
    INTEGER_GREATER = cmp(MODULE_OP_ORA, "integer-greater-than", CMP_NUM + "IntegerGreater", GT,
        intQ);
    INTEGER_GREATER_EQ = cmp(MODULE_OP_ORA, "integer-greater-equal",
        CMP_NUM + "IntegerGreaterEqual", GE, intQ);

    // The float group spells out XQueryType.FLOAT_QUES in each call, because the fltQ alias is
    // only declared later, at the float arithmetic.
    FLOAT_EQ = cmp(MODULE_OP_ORA, "float-equal", CMP_NUM + "FloatEqual", EQ, XQueryType.FLOAT_QUES);
    FLOAT_NEQ = cmp(MODULE_OP_ORA, "float-not-equal", CMP_NUM + "FloatNotEqual", NE,
        XQueryType.FLOAT_QUES);
    FLOAT_LESS = cmp(MODULE_OP_ORA, "float-less-than", CMP_NUM + "FloatLess", LT,
        XQueryType.FLOAT_QUES);
    FLOAT_LESS_EQ = cmp(MODULE_OP_ORA, "float-less-equal", CMP_NUM + "FloatLessEqual", LE,
        XQueryType.FLOAT_QUES);
    FLOAT_GREATER = cmp(MODULE_OP_ORA, "float-greater-than", CMP_NUM + "FloatGreater", GT,
        XQueryType.FLOAT_QUES);
    FLOAT_GREATER_EQ = cmp(MODULE_OP_ORA, "float-greater-equal", CMP_NUM + "FloatGreaterEqual",
        GE, XQueryType.FLOAT_QUES);

    DECIMAL_EQ = cmp(MODULE_OP_ORA, "decimal-equal", CMP_NUM + "DecimalEqual", EQ, decQ);
    DECIMAL_NEQ = cmp(MODULE_OP_ORA, "decimal-not-equal", CMP_NUM + "DecimalNotEqual", NE, decQ);
    DECIMAL_LESS = cmp(MODULE_OP_ORA, "decimal-less-than", CMP_NUM + "DecimalLess", LT, decQ);
    DECIMAL_LESS_EQ = cmp(MODULE_OP_ORA, "decimal-less-equal", CMP_NUM + "DecimalLessEqual", LE,
        decQ);
    DECIMAL_GREATER = cmp(MODULE_OP_ORA, "decimal-greater-than", CMP_NUM + "DecimalGreater", GT,
        decQ);
    DECIMAL_GREATER_EQ = cmp(MODULE_OP_ORA, "decimal-greater-equal",
        CMP_NUM + "DecimalGreaterEqual", GE, decQ);

    // ------------------------------------------------------- formatted dates, SQL literals
    DATE_FROM_STRING = bea("date-from-string-with-format", DT_EXT + "DateFromStringWithFormat",
        dateQ, strQ, strQ).add();
    // Each _3 form adds a string* after the value and format string and shares the iterator of its
    // two-argument form.
    DATE_FROM_STRING_3 = bea("date-from-string-with-format", DT_EXT + "DateFromStringWithFormat",
        dateQ, strQ, strQ, strS).add();
    TIME_FROM_STRING = bea("time-from-string-with-format", DT_EXT + "TimeFromStringWithFormat",
        timeQ, strQ, strQ).add();
    TIME_FROM_STRING_3 = bea("time-from-string-with-format", DT_EXT + "TimeFromStringWithFormat",
        timeQ, strQ, strQ, strS).add();
    DATETIME_FROM_STRING = bea("dateTime-from-string-with-format",
        DT_EXT + "DateTimeFromStringWithFormat", dtQ, strQ, strQ).add();
    DATETIME_FROM_STRING_3 = bea("dateTime-from-string-with-format",
        DT_EXT + "DateTimeFromStringWithFormat", dtQ, strQ, strQ, strS).add();
    // the pattern first, then the value, then up to three locale strings
    // (DateTimeFormattingIterator)
    DATE_TO_STRING = bea("date-to-string-with-format", DT_EXT + "DateToStringWithFormat",
        strQ, strQ, dateQ).add();
    // In the to-string forms the format string comes first and the date value second, unlike the
    // from-string forms.
    DATE_TO_STRING_3 = bea("date-to-string-with-format", DT_EXT + "DateToStringWithFormat",
        strQ, strQ, dateQ, strS).add();
    TIME_TO_STRING = bea("time-to-string-with-format", DT_EXT + "TimeToStringWithFormat",
        strQ, strQ, timeQ).add();
    TIME_TO_STRING_3 = bea("time-to-string-with-format", DT_EXT + "TimeToStringWithFormat",
        strQ, strQ, timeQ, strS).add();
    DATETIME_TO_STRING = bea("dateTime-to-string-with-format",
        DT_EXT + "DateTimeToStringWithFormat", strQ, strQ, dtQ).add();
    DATETIME_TO_STRING_3 = bea("dateTime-to-string-with-format",
        DT_EXT + "DateTimeToStringWithFormat", strQ, strQ, dtQ, strS).add();
    // Each takes one optional string and returns the optional type named in the operator.
    SQLTIME_FROM_STRING = ora("sql-time-from-string", DT_EXT + "SQLTimeFromString", timeQ,
        strQ).add();
    SQLDATE_FROM_STRING = ora("sql-date-from-string", DT_EXT + "SQLDateFromString", dateQ,
        strQ).add();
    SQLDATETIME_FROM_STRING = ora("sql-dateTime-from-string", DT_EXT + "SQLDateTimeFromString",
        dtQ, strQ).add();
    SQLDAYTIMEDURATION_FROM_STRING = ora("sql-dayTimeDuration-from-string",
        DT_EXT + "SQLDayTimeDurationFromString", dtdQ, strQ).add();
    SQLYEARMONTHDURATION_FROM_STRING = ora("sql-yearMonthDuration-from-string",
        DT_EXT + "SQLYearMonthDurationFromString", ymdQ, strQ).add();
    SQLDURATION_FROM_STRING = ora("sql-duration-from-string", DT_EXT + "SQLDurationFromString",
        durQ, strQ).add();

    // Double comparisons follow the integer, float and decimal groups: all ora-op, one iterator
    // per kind.
    DOUBLE_EQ = cmp(MODULE_OP_ORA, "double-equal", CMP_NUM + "DoubleEqual", EQ, dblQ);
    DOUBLE_NEQ = cmp(MODULE_OP_ORA, "double-not-equal", CMP_NUM + "DoubleNotEqual", NE, dblQ);
    DOUBLE_LESS = cmp(MODULE_OP_ORA, "double-less-than", CMP_NUM + "DoubleLess", LT, dblQ);
    DOUBLE_LESS_EQ = cmp(MODULE_OP_ORA, "double-less-equal", CMP_NUM + "DoubleLessEqual", LE, dblQ);
    DOUBLE_GREATER = cmp(MODULE_OP_ORA, "double-greater-than", CMP_NUM + "DoubleGreater", GT, dblQ);
    DOUBLE_GREATER_EQ = cmp(MODULE_OP_ORA, "double-greater-equal",
        CMP_NUM + "DoubleGreaterEqual", GE, dblQ);

    // String and anyURI comparisons both take their iterators from runtime.strings.compare.
    STRING_EQ = cmp(MODULE_OP_ORA, "string-equal", CMP_STR + "StringEqual", EQ, strQ);
    STRING_NEQ = cmp(MODULE_OP_ORA, "string-not-equal", CMP_STR + "StringNotEqual", NE, strQ);
    STRING_LESS = cmp(MODULE_OP_ORA, "string-less-than", CMP_STR + "StringLess", LT, strQ);
    STRING_LESS_EQ = cmp(MODULE_OP_ORA, "string-less-equal", CMP_STR + "StringLessEqual", LE, strQ);
    STRING_GREATER = cmp(MODULE_OP_ORA, "string-greater-than", CMP_STR + "StringGreater", GT, strQ);
    STRING_GREATER_EQ = cmp(MODULE_OP_ORA, "string-greater-equal",
        CMP_STR + "StringGreaterEqual", GE, strQ);

    URI_EQ = cmp(MODULE_OP_ORA, "anyURI-equal", CMP_STR + "URIEqual", EQ, uriQ);
    URI_NEQ = cmp(MODULE_OP_ORA, "anyURI-not-equal", CMP_STR + "URINotEqual", NE, uriQ);
    URI_LESS = cmp(MODULE_OP_ORA, "anyURI-less-than", CMP_STR + "URILess", LT, uriQ);
    URI_LESS_EQ = cmp(MODULE_OP_ORA, "anyURI-less-equal", CMP_STR + "URILessEqual", LE, uriQ);
    URI_GREATER = cmp(MODULE_OP_ORA, "anyURI-greater-than", CMP_STR + "URIGreater", GT, uriQ);
    URI_GREATER_EQ = cmp(MODULE_OP_ORA, "anyURI-greater-equal", CMP_STR + "URIGreaterEqual", GE,
        uriQ);

    // With MODULE_OP, cmp picks NS_OP, so this registers op:QName-equal. The not-equal form gets
    // ora-op.
    QNAME_EQ = cmp(MODULE_OP, "QName-equal", "runtime.qname.compare.QNameEqual", EQ, qnameQ);
    QNAME_NEQ = cmp(MODULE_OP_ORA, "QName-not-equal", "runtime.qname.compare.QNameNotEqual", NE,
        qnameQ);

    // Boolean comparison iterators live under runtime.logic.compare rather than a compare package
    // of their own.
    BOOLEAN_EQ = cmp(MODULE_OP, "boolean-equal", LOGIC + "compare.BooleanEqual", EQ, boolQ);
    BOOLEAN_NEQ = cmp(MODULE_OP_ORA, "boolean-not-equal", LOGIC + "compare.BooleanNotEqual", NE,
        boolQ);

    DATETIME_EQ = cmp(MODULE_OP, "dateTime-equal", CMP_DT + "DateTimeEqual", EQ, dtQ);
    DATETIME_NEQ = cmp(MODULE_OP_ORA, "dateTime-not-equal", CMP_DT + "DateTimeNotEqual", NE, dtQ);
    DATETIME_LESS = cmp(MODULE_OP, "dateTime-less-than", CMP_DT + "DateTimeLess", LT, dtQ);
    DATETIME_LESS_EQ = cmp(MODULE_OP_ORA, "dateTime-less-equal", CMP_DT + "DateTimeLessEqual",
        LE, dtQ);
    DATETIME_GREATER = cmp(MODULE_OP, "dateTime-greater-than", CMP_DT + "DateTimeGreater", GT, dtQ);
    DATETIME_GREATER_EQ = cmp(MODULE_OP_ORA, "dateTime-greater-equal",
        CMP_DT + "DateTimeGreaterEqual", GE, dtQ);

    // Date comparisons reuse the DateTime iterators; only the declared type differs.
    DATE_EQ = cmp(MODULE_OP, "date-equal", CMP_DT + "DateTimeEqual", EQ, dateQ);
    DATE_NEQ = cmp(MODULE_OP_ORA, "date-not-equal", CMP_DT + "DateTimeNotEqual", NE, dateQ);
    DATE_LESS = cmp(MODULE_OP, "date-less-than", CMP_DT + "DateTimeLess", LT, dateQ);
    DATE_LESS_EQ = cmp(MODULE_OP_ORA, "date-less-equal", CMP_DT + "DateTimeLessEqual", LE, dateQ);
    DATE_GREATER = cmp(MODULE_OP, "date-greater-than", CMP_DT + "DateTimeGreater", GT, dateQ);
    DATE_GREATER_EQ = cmp(MODULE_OP_ORA, "date-greater-equal", CMP_DT + "DateTimeGreaterEqual",
        GE, dateQ);

    // Time comparisons have their own iterators, unlike date and the g-types.
    TIME_EQ = cmp(MODULE_OP, "time-equal", CMP_DT + "TimeEqual", EQ, timeQ);
    TIME_NEQ = cmp(MODULE_OP_ORA, "time-not-equal", CMP_DT + "TimeNotEqual", NE, timeQ);
    TIME_LESS = cmp(MODULE_OP, "time-less-than", CMP_DT + "TimeLess", LT, timeQ);
    TIME_LESS_EQ = cmp(MODULE_OP_ORA, "time-less-equal", CMP_DT + "TimeLessEqual", LE, timeQ);
    TIME_GREATER = cmp(MODULE_OP, "time-greater-than", CMP_DT + "TimeGreater", GT, timeQ);
    TIME_GREATER_EQ = cmp(MODULE_OP_ORA, "time-greater-equal", CMP_DT + "TimeGreaterEqual", GE,
        timeQ);

    // The one duration comparison with a field. It shares DurationEqual with the yearMonth and
    // dayTime equalities.
    DURATION_EQ = cmp(MODULE_OP, "duration-equal", CMP_DT + "DurationEqual", EQ, durQ);

    // Unlike the yearMonth less-than and greater-than, yearMonth equality is put in ora-op.
    YMDURATION_EQ = cmp(MODULE_OP_ORA, "yearMonthDuration-equal", CMP_DT + "DurationEqual", EQ,
        ymdQ);
    YMDURATION_NEQ = cmp(MODULE_OP_ORA, "yearMonthDuration-not-equal",
        CMP_DT + "YearMonthDurationNotEqual", NE, ymdQ);
    YMDURATION_LESS = cmp(MODULE_OP, "yearMonthDuration-less-than",
        CMP_DT + "YearMonthDurationLess", LT, ymdQ);
    YMDURATION_LESS_EQ = cmp(MODULE_OP_ORA, "yearMonthDuration-less-equal",
        CMP_DT + "YearMonthDurationLessEqual", LE, ymdQ);
    YMDURATION_GREATER = cmp(MODULE_OP, "yearMonthDuration-greater-than",
        CMP_DT + "YearMonthDurationGreater", GT, ymdQ);
    YMDURATION_GREATER_EQ = cmp(MODULE_OP_ORA, "yearMonthDuration-greater-equal",
        CMP_DT + "YearMonthDurationGreaterEqual", GE, ymdQ);

    // dayTime equality is also in ora-op and on DurationEqual.
    DTDURATION_EQ = cmp(MODULE_OP_ORA, "dayTimeDuration-equal", CMP_DT + "DurationEqual", EQ, dtdQ);
    DTDURATION_NEQ = cmp(MODULE_OP_ORA, "dayTimeDuration-not-equal",
        CMP_DT + "DayTimeDurationNotEqual", NE, dtdQ);
    DTDURATION_LESS = cmp(MODULE_OP, "dayTimeDuration-less-than", CMP_DT + "DayTimeDurationLess",
        LT, dtdQ);
    DTDURATION_LESS_EQ = cmp(MODULE_OP_ORA, "dayTimeDuration-less-equal",
        CMP_DT + "DayTimeDurationLessEqual", LE, dtdQ);
    DTDURATION_GREATER = cmp(MODULE_OP, "dayTimeDuration-greater-than",
        CMP_DT + "DayTimeDurationGreater", GT, dtdQ);
    DTDURATION_GREATER_EQ = cmp(MODULE_OP_ORA, "dayTimeDuration-greater-equal",
        CMP_DT + "DayTimeDurationGreaterEqual", GE, dtdQ);

    // gDay, gMonth, gMonthDay, gYear and gYearMonth have only equality and inequality, and all run
    // the DateTime iterators.
    GDAY_EQ = cmp(MODULE_OP, "gDay-equal", CMP_DT + "DateTimeEqual", EQ, XQueryType.GDAY_QUES);
    GDAY_NEQ = cmp(MODULE_OP_ORA, "gDay-not-equal", CMP_DT + "DateTimeNotEqual", NE,
        XQueryType.GDAY_QUES);
    GMONTH_EQ = cmp(MODULE_OP, "gMonth-equal", CMP_DT + "DateTimeEqual", EQ,
        XQueryType.GMONTH_QUES);
    GMONTH_NEQ = cmp(MODULE_OP_ORA, "gMonth-not-equal", CMP_DT + "DateTimeNotEqual", NE,
        XQueryType.GMONTH_QUES);
    GMONTHDAY_EQ = cmp(MODULE_OP, "gMonthDay-equal", CMP_DT + "DateTimeEqual", EQ,
        XQueryType.GMONTHDAY_QUES);
    GMONTHDAY_NEQ = cmp(MODULE_OP_ORA, "gMonthDay-not-equal", CMP_DT + "DateTimeNotEqual", NE,
        XQueryType.GMONTHDAY_QUES);
    GYEAR_EQ = cmp(MODULE_OP, "gYear-equal", CMP_DT + "DateTimeEqual", EQ, XQueryType.GYEAR_QUES);
    GYEAR_NEQ = cmp(MODULE_OP_ORA, "gYear-not-equal", CMP_DT + "DateTimeNotEqual", NE,
        XQueryType.GYEAR_QUES);
    GYEARMONTH_EQ = cmp(MODULE_OP, "gYearMonth-equal", CMP_DT + "DateTimeEqual", EQ,
        XQueryType.GYEARMONTH_QUES);
    GYEARMONTH_NEQ = cmp(MODULE_OP_ORA, "gYearMonth-not-equal", CMP_DT + "DateTimeNotEqual", NE,
        XQueryType.GYEARMONTH_QUES);

    // Equality goes to op and inequality to ora-op, as with the other binary and QName groups.
    BASE64BINARY_EQ = cmp(MODULE_OP, "base64Binary-equal",
        "runtime.binary.compare.Base64BinaryEqual", EQ, XQueryType.BASE64BINARY_QUES);
    BASE64BINARY_NEQ = cmp(MODULE_OP_ORA, "base64Binary-not-equal",
        "runtime.binary.compare.Base64BinaryNotEqual", NE, XQueryType.BASE64BINARY_QUES);

    HEXBINARY_EQ = cmp(MODULE_OP, "hexBinary-equal", "runtime.binary.compare.HexBinaryEqual", EQ,
        XQueryType.HEXBINARY_QUES);
    HEXBINARY_NEQ = cmp(MODULE_OP_ORA, "hexBinary-not-equal",
        "runtime.binary.compare.HexBinaryNotEqual", NE, XQueryType.HEXBINARY_QUES);

    // NOTATION values are compared as the QNames they are
    NOTATION_EQ = cmp(MODULE_OP, "NOTATION-equal", "runtime.qname.compare.QNameEqual", EQ,
        XQueryType.NOTATION_QUES);
    NOTATION_NEQ = cmp(MODULE_OP_ORA, "NOTATION-not-equal",
        "runtime.qname.compare.QNameNotEqual", NE, XQueryType.NOTATION_QUES);

    // comparisons without a field of their own, for the value comparisons that pick by type
    cmp(MODULE_OP, "boolean-less-than", LOGIC + "compare.BooleanLess", LT, boolQ);
    // These calls keep no Operator; they run only for the registration done in add().
    cmp(MODULE_OP, "boolean-greater-than", LOGIC + "compare.BooleanGreater", GT, boolQ);
    cmp(MODULE_OP_ORA, "boolean-less-equal", LOGIC + "compare.BooleanLessEqual", LE, boolQ);
    cmp(MODULE_OP_ORA, "boolean-greater-equal", LOGIC + "compare.BooleanGreaterEqual", GE, boolQ);
    // The not-equal partner of DURATION_EQ, without a field.
    cmp(MODULE_OP_ORA, "duration-not-equal", CMP_DT + "DurationNotEqual", NE, durQ);

    // ---------------------------------------------------------------- arithmetic
    GENERIC_MINUS = genericArithmetic("subtract", "GenericSub", SUB);
    // Each generic operation has its own runtime.arithmetic iterator. The NUMERIC_ forms below
    // reuse these iterators.
    GENERIC_ADD = genericArithmetic("add", "GenericAdd", ADD);
    GENERIC_MULTIPLY = genericArithmetic("multiply", "GenericMul", MUL);
    GENERIC_DIVIDE = genericArithmetic("divide", "GenericDiv", DIV);
    GENERIC_IDIVIDE = genericArithmetic("idivide", "GenericIDiv", IDIV);
    GENERIC_MOD = genericArithmetic("mod", "GenericMod", MOD);
    // Unary plus is run by UnionAll and typed DemoteArg. GENERIC_UNARY_MINUS has a dedicated
    // iterator and accepts any atomic type.
    GENERIC_UNARY_PLUS = ora("unary-plus", SEQ + "UnionAll", numQ, numQ)
        .typer("DemoteArg").generic(UPLUS).emptyIdentity(INTLIST_ONE).add();
    GENERIC_UNARY_MINUS = ora("unary-minus", "runtime.arithmetic.GenericUnaryMinus", atomQ, atomQ)
        .typer("GenericArithmeticOrComparison").generic(UMINUS).emptyIdentity(INTLIST_ONE).add();

    // Numeric arithmetic in op with numeric operands, sharing the generic iterators above by kind.
    NUMERIC_MINUS = numericArithmetic("numeric-subtract", "GenericSub", SUB);
    NUMERIC_ADD = numericArithmetic("numeric-add", "GenericAdd", ADD);
    NUMERIC_MULTIPLY = numericArithmetic("numeric-multiply", "GenericMul", MUL);
    NUMERIC_DIVIDE = numericArithmetic("numeric-divide", "GenericDiv", DIV);
    NUMERIC_IDIVIDE = numericArithmetic("numeric-integer-divide", "GenericIDiv", IDIV);
    NUMERIC_MOD = numericArithmetic("numeric-mod", "GenericMod", MOD);
    // Same iterator, typer and kind as GENERIC_UNARY_PLUS, but in op and limited to numeric
    // operands.
    NUMERIC_UNARY_PLUS = op("numeric-unary-plus", SEQ + "UnionAll", numQ, numQ)
        .typer("DemoteArg").generic(UPLUS).emptyIdentity(INTLIST_ONE).add();
    NUMERIC_UNARY_MINUS = op("numeric-unary-minus", "runtime.arithmetic.GenericUnaryMinus", numQ,
        numQ)
        .typer("GenericArithmeticOrComparison").generic(UMINUS).emptyIdentity(INTLIST_ONE).add();

    // Example: arith("integer-subtract", "IntegerSub", SUB, "Integer", intQ, intQ, intQ) runs
    // runtime.numeric.arithmetic.IntegerSub. It is typed by
    // PolymorphicFunctions$PreciseQuantifierOptionalInteger, with kind SUB and empty identity
    // [1,2].
    INTEGER_MINUS = arith("integer-subtract", "IntegerSub", SUB, "Integer", intQ, intQ, intQ);
    INTEGER_ADD = arith("integer-add", "IntegerAdd", ADD, "Integer", intQ, intQ, intQ);
    INTEGER_MULTIPLY = arith("integer-multiply", "IntegerMul", MUL, "Integer", intQ, intQ, intQ);
    // Integer division returns an optional decimal, so both the return type and the typer suffix
    // are Decimal.
    INTEGER_DIVIDE = arith("integer-divide", "IntegerDiv", DIV, "Decimal", decQ, intQ, intQ);
    INTEGER_IDIVIDE = arith("integer-idivide", "IntegerIDiv", IDIV, "Integer", intQ, intQ, intQ);
    INTEGER_MOD = arith("integer-mod", "IntegerMod", MOD, "Integer", intQ, intQ, intQ);
    // With only one parameter, arith lists just argument 1 as empty identity.
    INTEGER_UNARY_MINUS = arith("integer-unary-minus", "IntegerUnaryMinus", UMINUS, "Integer",
        intQ, intQ);

    DECIMAL_MINUS = arith("decimal-subtract", "DecimalSub", SUB, "Decimal", decQ, decQ, decQ);
    DECIMAL_ADD = arith("decimal-add", "DecimalAdd", ADD, "Decimal", decQ, decQ, decQ);
    DECIMAL_MULTIPLY = arith("decimal-multiply", "DecimalMul", MUL, "Decimal", decQ, decQ, decQ);
    DECIMAL_DIVIDE = arith("decimal-divide", "DecimalDiv", DIV, "Decimal", decQ, decQ, decQ);
    // Integer division of decimals returns an optional integer, typed by the Integer variant. The
    // float and double groups do the same.
    DECIMAL_IDIVIDE = arith("decimal-idivide", "DecimalIDiv", IDIV, "Integer", intQ, decQ, decQ);
    DECIMAL_MOD = arith("decimal-mod", "DecimalMod", MOD, "Decimal", decQ, decQ, decQ);
    DECIMAL_UNARY_MINUS = arith("decimal-unary-minus", "DecimalUnaryMinus", UMINUS, "Decimal",
        decQ, decQ);

    // Declared here because only the float arithmetic group uses the alias.
    final XQueryType fltQ = XQueryType.FLOAT_QUES;
    FLOAT_MINUS = arith("float-subtract", "FloatSub", SUB, "Float", fltQ, fltQ, fltQ);
    FLOAT_ADD = arith("float-add", "FloatAdd", ADD, "Float", fltQ, fltQ, fltQ);
    FLOAT_MULTIPLY = arith("float-multiply", "FloatMul", MUL, "Float", fltQ, fltQ, fltQ);
    FLOAT_DIVIDE = arith("float-divide", "FloatDiv", DIV, "Float", fltQ, fltQ, fltQ);
    FLOAT_IDIVIDE = arith("float-idivide", "FloatIDiv", IDIV, "Integer", intQ, fltQ, fltQ);
    FLOAT_MOD = arith("float-mod", "FloatMod", MOD, "Float", fltQ, fltQ, fltQ);
    FLOAT_UNARY_MINUS = arith("float-unary-minus", "FloatUnaryMinus", UMINUS, "Float", fltQ, fltQ);

    DOUBLE_MINUS = arith("double-subtract", "DoubleSub", SUB, "Double", dblQ, dblQ, dblQ);
    DOUBLE_ADD = arith("double-add", "DoubleAdd", ADD, "Double", dblQ, dblQ, dblQ);
    DOUBLE_MULTIPLY = arith("double-multiply", "DoubleMul", MUL, "Double", dblQ, dblQ, dblQ);
    DOUBLE_DIVIDE = arith("double-divide", "DoubleDiv", DIV, "Double", dblQ, dblQ, dblQ);
    DOUBLE_IDIVIDE = arith("double-idivide", "DoubleIDiv", IDIV, "Integer", intQ, dblQ, dblQ);
    DOUBLE_MOD = arith("double-mod", "DoubleMod", MOD, "Double", dblQ, dblQ, dblQ);
    DOUBLE_UNARY_MINUS = arith("double-unary-minus", "DoubleUnaryMinus", UMINUS, "Double", dblQ,
        dblQ);

    // Example: dateArith yields op:add-yearMonthDuration-to-date(date?, yearMonthDuration?) as
    // date?. It is on runtime.datetime.arithmetic.AddYearMonthDurationToDate, typed
    // PreciseQuantifierOptionalDate, with kind ADD.
    DATE_PLUS_YMDURATION = dateArith("add-yearMonthDuration-to-date",
        "AddYearMonthDurationToDate", ADD, "Date", dateQ, dateQ, ymdQ);
    DATE_PLUS_DTDURATION = dateArith("add-dayTimeDuration-to-date", "AddDayTimeDurationToDate",
        ADD, "Date", dateQ, dateQ, dtdQ);
    // Subtracting two dates returns a dayTimeDuration and shares SubtractDateTimes with
    // DATETIME_MINUS.
    DATE_MINUS = dateArith("subtract-dates", "SubtractDateTimes", SUB, "DayTimeDuration", dtdQ,
        dateQ, dateQ);
    DATE_MINUS_YMDURATION = dateArith("subtract-yearMonthDuration-from-date",
        "SubtractYearMonthDurationFromDate", SUB, "Date", dateQ, dateQ, ymdQ);
    DATE_MINUS_DTDURATION = dateArith("subtract-dayTimeDuration-from-date",
        "SubtractDayTimeDurationFromDate", SUB, "Date", dateQ, dateQ, dtdQ);

    TIME_PLUS_DTDURATION = dateArith("add-dayTimeDuration-to-time", "AddDayTimeDurationToTime",
        ADD, "Time", timeQ, timeQ, dtdQ);
    // Time arithmetic has no yearMonthDuration forms: only a dayTimeDuration can be added or
    // subtracted, or another time subtracted.
    TIME_MINUS_TIME = dateArith("subtract-times", "SubtractTimes", SUB, "DayTimeDuration", dtdQ,
        timeQ, timeQ);
    TIME_MINUS_DTDURATION = dateArith("subtract-dayTimeDuration-from-time",
        "SubtractDayTimeDurationFromTime", SUB, "Time", timeQ, timeQ, dtdQ);

    DATETIME_PLUS_YMDURATION = dateArith("add-yearMonthDuration-to-dateTime",
        "AddYearMonthDurationToDateTime", ADD, "DateTime", dtQ, dtQ, ymdQ);
    DATETIME_PLUS_DTDURATION = dateArith("add-dayTimeDuration-to-dateTime",
        "AddDayTimeDurationToDateTime", ADD, "DateTime", dtQ, dtQ, dtdQ);
    DATETIME_MINUS = dateArith("subtract-dateTimes", "SubtractDateTimes", SUB, "DayTimeDuration",
        dtdQ, dtQ, dtQ);
    DATETIME_MINUS_YMDURATION = dateArith("subtract-yearMonthDuration-from-dateTime",
        "SubtractYearMonthDurationFromDateTime", SUB, "DateTime", dtQ, dtQ, ymdQ);
    DATETIME_MINUS_DTDURATION = dateArith("subtract-dayTimeDuration-from-dateTime",
        "SubtractDayTimeDurationFromDateTime", SUB, "DateTime", dtQ, dtQ, dtdQ);

    // Adding and subtracting durations keeps the operand kind as the result type.
    YMDURATION_PLUS_YMDURATION = dateArith("add-yearMonthDurations", "AddYearMonthDurations",
        ADD, "YearMonthDuration", ymdQ, ymdQ, ymdQ);
    YMDURATION_MINUS_YMDURATION = dateArith("subtract-yearMonthDurations",
        "SubtractYearMonthDurations", SUB, "YearMonthDuration", ymdQ, ymdQ, ymdQ);
    YMDURATION_MULTIPLY = dateArith("multiply-yearMonthDuration", "MultiplyYearMonthDuration",
        MUL, "YearMonthDuration", ymdQ, ymdQ, dblQ);
    YMDURATION_DIVIDE = dateArith("divide-yearMonthDuration", "DivideYearMonthDuration", DIV,
        "YearMonthDuration", ymdQ, ymdQ, dblQ);
    // Only the division of one duration by another gives a decimal, typed by the Decimal variant.
    YMDURATION_DIVIDE_YMDURATION = dateArith("divide-yearMonthDuration-by-yearMonthDuration",
        "DivideYearMonthDurationByYearMonthDuration", DIV, "Decimal", decQ, ymdQ, ymdQ);

    DTDURATION_PLUS_DTDURATION = dateArith("add-dayTimeDurations", "AddDayTimeDurations", ADD,
        "DayTimeDuration", dtdQ, dtdQ, dtdQ);
    DTDURATION_MINUS_DTDURATION = dateArith("subtract-dayTimeDurations",
        "SubtractDayTimeDurations", SUB, "DayTimeDuration", dtdQ, dtdQ, dtdQ);
    DTDURATION_MULTIPLY = dateArith("multiply-dayTimeDuration", "MultiplyDayTimeDuration", MUL,
        "DayTimeDuration", dtdQ, dtdQ, dblQ);
    DTDURATION_DIVIDE = dateArith("divide-dayTimeDuration", "DivideDayTimeDuration", DIV,
        "DayTimeDuration", dtdQ, dtdQ, dblQ);
    DTDURATION_DIVIDE_DTDURATION = dateArith("divide-dayTimeDuration-by-dayTimeDuration",
        "DivideDayTimeDurationByDayTimeDuration", DIV, "Decimal", decQ, dtdQ, dtdQ);

    // the same sums and products with the operands the other way round, for the arithmetic
    // that picks its operator from the operand types at run time
    dateArith("add-yearMonthDuration-to-date-ba", "AddYearMonthDurationToDateBA", ADD, "Date",
        dateQ, ymdQ, dateQ);
    // The operands are swapped compared with DATE_PLUS_DTDURATION: duration first, date second,
    // with the same date result.
    dateArith("add-dayTimeDuration-to-date-ba", "AddDayTimeDurationToDateBA", ADD, "Date", dateQ,
        dtdQ, dateQ);
    dateArith("add-dayTimeDuration-to-time-ba", "AddDayTimeDurationToTimeBA", ADD, "Time", timeQ,
        dtdQ, timeQ);
    dateArith("add-yearMonthDuration-to-dateTime-ba", "AddYearMonthDurationToDateTimeBA", ADD,
        "DateTime", dtQ, ymdQ, dtQ);
    dateArith("add-dayTimeDuration-to-dateTime-ba", "AddDayTimeDurationToDateTimeBA", ADD,
        "DateTime", dtQ, dtdQ, dtQ);
    // In the -ba multiply forms the double comes first and the duration second.
    dateArith("multiply-yearMonthDuration-ba", "MultiplyYearMonthDurationBA", MUL,
        "YearMonthDuration", ymdQ, dblQ, ymdQ);
    dateArith("multiply-dayTimeDuration-ba", "MultiplyDayTimeDurationBA", MUL, "DayTimeDuration",
        dtdQ, dblQ, dtdQ);

    STRING_CONCAT = fn("concat", STR + "StringConcat", str, atomQ, atomQ)
        .varArity(2, Integer.MAX_VALUE).add();

    // ---------------------------------------------------------------- distinct, empty, exists
    DISTINCT_SORTED = ora("distinct-sorted", SEQ + "IdentitySortDistinct", itemS, itemS)
        .typer("IdentitySortDistinct").nodes(2, 1, 2).emptyIdentity(INTLIST_ONE)
        .nonEmpty(INTLIST_ONE).idType(THIN).ignores(false, false, true, true).add();
    // Same settings as DISTINCT_SORTED except for the iterator and typer, DistinctNodes, which do
    // not sort.
    DISTINCT_UNSORTED = ora("distinct-unsorted", SEQ + "DistinctNodes", itemS, itemS)
        .typer("DistinctNodes").nodes(2, 1, 2).emptyIdentity(INTLIST_ONE).nonEmpty(INTLIST_ONE)
        .idType(THIN).ignores(false, false, true, true).add();
    // The fn form of distinct removal. It works on atomic values and asks for no id kind.
    DISTINCT_VALUES = fn("distinct-values", SEQ + "DistinctValues", atomS, atomS)
        .typer("DistinctValues").emptyIdentity(INTLIST_ONE).nonEmpty(INTLIST_ONE)
        .ignores(true, true, false, false).add();
    // Both return a non-optional boolean, with the same ignores flags as fn:not and fn:boolean.
    EMPTY = fn("empty", SEQ + "CheckEmpty", bool, itemS).ignores(true, true, false, false).add();
    EXISTS = fn("exists", SEQ + "Exists", bool, itemS).ignores(true, true, false, false).add();

    // ---------------------------------------------------------------- errors, tracing
    ERROR = fn("error", "runtime.core.ErrorIterator", XQueryType.NONE).notFunction().add();
    ERROR1 = fn("error", "runtime.core.ErrorIterator", XQueryType.NONE, XQueryType.QNAME)
        .notFunction().add();
    ERROR2 = fn("error", "runtime.core.ErrorIterator", XQueryType.NONE, qnameQ, str)
        .notFunction().add();
    ERROR3 = fn("error", "runtime.core.ErrorIterator", XQueryType.NONE, qnameQ, str, itemS)
        .notFunction().add();
    // Must come after all four are assigned; placed earlier, the set would receive nulls.
    ERROR_ALL = Collections.unmodifiableSet(new HashSet<Operator>(
        Arrays.asList(ERROR, ERROR1, ERROR2, ERROR3)));
    // fn:trace shares the Probe iterator and the Copy typer with the two-argument probe. It is
    // also marked as having side effects and as notFunction.
    TRACE = fn("trace", "runtime.debug.Probe", itemS, itemS, str).typer("Copy")
        .sideEffects().notFunction().nodes(1, 2, 2).add();
    // No declared parameters, but varArity allows zero or one argument.
    COMPILE_ERROR = ora("compile-error", FAKE, XQueryType.NONE).varArity(0, 1).notFunction().add();

    INTEGER_SEQUENCE = ora("integer-sequence", FAKE, intS, itemS).add();
    FLOAT_SEQUENCE = ora("float-sequence", FAKE, XQueryType.FLOAT_STAR, itemS).add();
    DECIMAL_SEQUENCE = ora("decimal-sequence", FAKE, XQueryType.DECIMAL_STAR, itemS).add();
    DOUBLE_SEQUENCE = ora("double-sequence", FAKE, XQueryType.DOUBLE_STAR, itemS).add();

    // ---------------------------------------------------------------- auditing, caching, fail-over
    AUDIT = ora("audit", "runtime.audit.AuditIterator", itemS, qnameQ, itemS)
        .varArity(2, Integer.MAX_VALUE).typer("Self1").sideEffects().notFunction().add();
    // Like AUDIT, it takes a QName and one or more further arguments, typed Self1.
    AUDIT_PROC = ora("audit-procedure", "runtime.audit.ProcedureAuditIterator", itemS, qnameQ,
        itemS)
        .varArity(2, Integer.MAX_VALUE).typer("Self1").sideEffects().notFunction().add();
    // Same signature and typer as AUDIT, but on runtime.Fake and without side effects.
    CACHE = ora("cache", FAKE, itemS, qnameQ, itemS).varArity(2, Integer.MAX_VALUE)
        .typer("Self1").add();
    // The fn-bea fail-over comes with and without a trailing optional label string. Both are typed
    // FailOver.
    FAILOVER = bea("fail-over", FAKE, itemS, itemS, itemS).typer("FailOver").add();
    FAILOVER_LABEL = bea("fail-over", FAKE, itemS, itemS, itemS, strQ).typer("FailOver").add();
    // The retry count is a non-optional integer. The three-argument form adds an optional string.
    FAILOVER_RETRY2 = ora("fail-over-retry", "runtime.failover.FailOverRetry", itemS, itemS,
        integer)
        .typer("Self").notFunction().add();
    FAILOVER_RETRY3 = ora("fail-over-retry", "runtime.failover.FailOverRetry", itemS, itemS,
        integer,
        strQ).typer("Self").notFunction().add();
    TIMEOUT3 = bea("timeout", "runtime.failover.TimeoutOneAlternative", itemS, itemS, integer,
        itemS)
        .typer("Timeout3").notFunction().add();
    TIMEOUT4 = bea("timeout", "runtime.failover.TimeoutTwoAlternatives", itemS, itemS, integer,
        itemS, itemS).typer("Timeout4").notFunction().add();
    TIMEOUTL4 = ora("timeout", "runtime.failover.TimeoutOneAlternative", itemS, itemS, integer,
        itemS, strQ).typer("Timeout3").notFunction().add();
    TIMEOUTL5 = ora("timeout", "runtime.failover.TimeoutTwoAlternatives", itemS, itemS, integer,
        itemS, itemS, strQ).typer("Timeout4").notFunction().add();
    // No arguments; returns an integer and is notFunction.
    GET_TIMEOUT_INTERNAL = ora("get-timeout", "runtime.failover.GetTimeout", integer).notFunction()
        .add();
    // Both async forms are flagged async and notFunction. The fn-bea one is typed Self, the ora-op
    // one with a string is typed Copy.
    ASYNC = bea("async", FAKE, itemS, itemS).typer("Self").notFunction().async().add();
    ASYNC1 = ora("async", FAKE, itemS, itemS, strQ).typer("Copy").notFunction().async().add();
    // DEFLATE and DEFLATE_REC have iterators in runtime.node; INFLATE_REC is on runtime.Fake. All
    // three are typed Self with node properties 2,2,2.
    DEFLATE = ora("deflate", NODE + "Deflate", itemS, itemS).typer("Self").nodes(2, 2, 2).add();
    DEFLATE_REC = ora("deflate-rec", NODE + "DeflateRec", itemS, itemS).typer("Self")
        .nodes(2, 2, 2).add();
    INFLATE_REC = ora("inflate-rec", FAKE, itemS, itemS).typer("Self").nodes(2, 2, 2).add();

    // ---------------------------------------------------------------- SQL
    EXECUTE_SQL = ora("execute-sql", FAKE, itemS, str, itemS).notFunction().sideEffects().add();
    EXECUTE_SQL_TYPED = ora("execute-sql-typed", FAKE, itemS, str, itemS).notFunction()
        .sideEffects().add();
    EXECUTE_SQL_INTERNAL = ora("execute-sql-internal", FAKE, itemS, str, itemS).notFunction()
        .sideEffects().add();
    EXECUTE_SQL_INSERT_INTERNAL = ora("execute-sql-insert-internal", FAKE, itemS, str, itemS)
        .notFunction().sideEffects().add();
    EXECUTE_SQL_UPDATE_INTERNAL = ora("execute-sql-update-internal", FAKE, itemS, str, itemS)
        .notFunction().sideEffects().add();
    EXECUTE_SQL_DELETE_INTERNAL = ora("execute-sql-delete-internal", FAKE, itemS, str, itemS)
        .notFunction().sideEffects().add();
    // Built after the six operators are assigned, for the same reason as ERROR_ALL.
    EXECUTE_SQL_ALL = Collections.unmodifiableSet(new HashSet<Operator>(Arrays.asList(
        EXECUTE_SQL, EXECUTE_SQL_TYPED, EXECUTE_SQL_INTERNAL, EXECUTE_SQL_INSERT_INTERNAL,
        EXECUTE_SQL_UPDATE_INTERNAL, EXECUTE_SQL_DELETE_INTERNAL)));

    GET_SQL = ora("get-sql", FAKE, strS, itemS).add();
    GET_SQL_FORMATTED = ora("get-sql-formatted", FAKE, strS, itemS).add();
    GET_SQL_DETAILS = ora("get-sql-details", FAKE, nodeS, itemS).add();
    // GET_PLAN returns an optional document from GetXmlPlan; GET_RAW_PLAN returns an optional
    // string from GetPlan.
    GET_PLAN = ora("get-plan", "runtime.debug.GetXmlPlan", docQ, itemS).add();
    GET_RAW_PLAN = ora("get-raw-plan", "runtime.debug.GetPlan", strQ, itemS).add();

    SQL_LIKE_2 = bea("sql-like", FAKE, boolQ, strQ, str).add();
    SQL_LIKE_3 = bea("sql-like", FAKE, boolQ, strQ, str, str).add();
    MARSHAL_SQL_LIKE_PATTERN = ora("marshal-sql-like-pattern", FAKE, str, str, strQ).add();

    // ---------------------------------------------------------------- string extensions
    LEFT = bea("left", FAKE, strQ, strQ, XQueryType.DOUBLE).add();
    RIGHT = bea("right", FAKE, strQ, strQ, XQueryType.DOUBLE).add();
    // The fn-bea trims list argument 1 as empty identity; LEFT and RIGHT above do not.
    TRIM = bea("trim", STR + "Trim", strQ, strQ).emptyIdentity(INTLIST_ONE).add();
    TRIM_LEFT = bea("trim-left", STR + "TrimLeft", strQ, strQ).emptyIdentity(INTLIST_ONE).add();
    TRIM_RIGHT = bea("trim-right", STR + "TrimRight", strQ, strQ).emptyIdentity(INTLIST_ONE).add();
    SQLTRIM = ora("sql-trim", STR + "Trim", strQ, strQ).emptyIdentity(INTLIST_ONE).add();
    SQLTRIM_LEFT = ora("sql-trim-left", STR + "TrimLeft", strQ,
        strQ).emptyIdentity(INTLIST_ONE).add();
    SQLTRIM_RIGHT = ora("sql-trim-right", STR + "TrimRight", strQ, strQ).emptyIdentity(INTLIST_ONE)
        .add();
    PAD_LEFT_2 = bea("pad-left", FAKE, strQ, strQ, integer).add();
    PAD_LEFT_3 = bea("pad-left", FAKE, strQ, strQ, integer, str).add();
    PAD_RIGHT_2 = bea("pad-right", FAKE, strQ, strQ, integer).add();
    PAD_RIGHT_3 = bea("pad-right", FAKE, strQ, strQ, integer, str).add();
    REPLACE = bea("replace", FAKE, strQ, strQ, str, str).add();
    REPEAT = bea("repeat", FAKE, strQ, strQ, integer).add();

    // ---------------------------------------------------------------- tuples, keys
    final XQueryType tuple = XQueryType.ANYTUPLE;
    // Both tuple constructors use ConstructTuple with zero or more item* fields.
    CONSTRUCT_TUPLE = ora("construct-tuple", TUPLE + "ConstructTuple", tuple, itemS)
        .varArity(0, Integer.MAX_VALUE).typer("ConstructTuple").add();
    CONSTRUCT_STREAM_TUPLE = ora("construct-stream-tuple", TUPLE + "ConstructTuple", tuple, itemS)
        .varArity(0, Integer.MAX_VALUE).typer("ConstructTuple").add();
    GET_FIELD_VALUE = ora("get-field-value", TUPLE + "GetFieldValue", itemS, tuple, integer)
        .typer("GetFieldValue").add();
    // Takes two tuples, each followed by an integer.
    CONCAT_TUPLES = ora("concat-tuples", TUPLE + "ConcatTuples", tuple, tuple, integer, tuple,
        integer).typer("ConcatTuples").add();
    SUBTUPLE = ora("subtuple", TUPLE + "Subtuple", tuple, tuple, integer, integer)
        .typer("Subtuple").add();
    // Runs UnionAll and is typed Self, passing a tuple through.
    TUPLE_INFLATE = ora("tuple-inflate", SEQ + "UnionAll", tuple, tuple).typer("Self").add();

    GENERATE_KEY = ora("generate-key", FAKE, integer).notFunction().add();
    // One declared atomic parameter, opened by varArity to one or more key parts.
    ASSEMBLE_KEY = ora("assemble-key", FAKE, str, atomS).varArity(1, Integer.MAX_VALUE).add();

    // a value that is never empty, to tell the matched rows of an outer join from the others
    GET_NON_NULL_VALUE = ora("get-non-null-value", LOGIC + "TrueIterator", bool).add();

    // Node properties 2,2,1 and ignores flags true, false, true, true, unlike the all-2
    // pass-through operators.
    UNORDERED = fn("unordered", SEQ + "UnionAll", itemS, itemS).typer("Self").nodes(2, 2, 1)
        .emptyIdentity(INTLIST_ONE).nonEmpty(INTLIST_ONE).ignores(true, false, true, true).add();
    // On runtime.Fake, typed Rename and flagged as creating nodes.
    RENAME = ora("rename", FAKE, nodeS, nodeS, qnameQ).typer("Rename").createsNodes().add();

    SQUISH_EMPTY_ELEMENT = ora("squish-empty-element", NODE + "SquishEmptyElement", itemS, itemS)
        .typer("Self").nodes(2, 2, 2).add();

    // ---------------------------------------------------------------- data services, changes
    BEA_ID = bea("id", FAKE, str).notFunction().add();
    // Shares the FailOver typer with the fn-bea fail-over.
    CHOICE = ora("choice", FAKE, itemS, itemS, itemS).typer("FailOver").add();
    USERID = bea("userid", FAKE, strQ).add();
    // x-children returns node*; x-attributes returns attribute* from an optional node.
    X_CHILDREN = ora("x-children", XXDM + "XChildren", nodeS, nodeQ).add();
    X_ATTRIBUTES = ora("x-attributes", XXDM + "XAttributes", XQueryType.ANYATTRIBUTE_STAR,
        nodeQ).add();
    X_VALUE_CONSTRUCTOR = ora("x-value-constructor", XXDM + "XValueConstructor", itemS, itemS)
        .createsNodes().add();
    // VALUE is on runtime.Fake. The other value operators below use xxdm iterators, and all are
    // typed Self.
    VALUE = ora("value", FAKE, itemS, itemS).typer("Self").add();
    CREATED_OR_UNMODIFIED_VALUE = ora("created-or-unmodified-value",
        XXDM + "CreatedOrUnmodifiedValue", itemS, itemS).typer("Self").add();
    DELETED_OR_UNMODIFIED_VALUE = ora("deleted-or-unmodified-value",
        XXDM + "DeletedOrUnmodifiedValue", itemS, itemS).typer("Self").add();
    OLDEST_VALUE = ora("oldest-value", XXDM + "OldestValue", itemS, itemS).typer("Self").add();
    NEWEST_VALUE = ora("newest-value", XXDM + "NewestValue", itemS, itemS).typer("Self").add();
    COMPUTE_UPDATE_KIND = ora("compute-update-kind", XXDM + "ComputeUpdateKind", strQ, itemS).add();
    // Takes two optional strings and returns an optional string.
    COMBINE_UPDATE_KIND = ora("combine-update-kind", XXDM + "CombineUpdateKind", strQ, strQ, strQ)
        .add();
    KEY = ora("key", FAKE, atomS, itemS).add();
    UPDATE_OPERATION = ora("update-operation", FAKE, itemS,
        itemS).sideEffects().notFunction().add();
    CURRENT_VALUE = ora("current-value", XXDM + "CurrentValue", itemS, itemS).typer("Self").add();
    OLD_VALUE = ora("old-value", XXDM + "OldValue", itemS, itemS).typer("Self").add();
    // Typed ChangedElement, the only use of that typer here.
    PROMOTE_TO_CREATED = ora("promote-to-created", XXDM + "PromoteToCreated", itemS, itemS)
        .typer("ChangedElement").add();
    // Zero or more atomic sequences in, one optional atomic value out.
    COALESCE_EQUAL = ora("coalesce-equal", SEQ + "CoalesceEqual", atomQ, atomS)
        .varArity(0, Integer.MAX_VALUE).typer("CoalesceEqual").add();
    COALESCE = ora("coalesce", SEQ + "Coalesce", itemS, itemS).varArity(0, Integer.MAX_VALUE)
        .typer("UnionAll").add();
    // Both return the none type and take an item*; both are notFunction.
    AMBIGUOUS = ora("ambiguous", FAKE, XQueryType.NONE, itemS).notFunction().add();
    PRIMARY_CUD_PROCEDURE_NOT_FOUND = ora("primary-cud-procedure-not-found", FAKE, XQueryType.NONE,
        itemS).notFunction().add();
    XID = ora("xid", FAKE, strQ).notFunction().add();
    // ENSURETX, FLUSHLOG and WRITELOG return the empty sequence and are flagged notFunction and
    // sideEffects.
    ENSURETX = ora("ensure-transaction", FAKE,
        XQueryType.EMPTY_SEQ).notFunction().sideEffects().add();
    FLUSHLOG = ora("flush-log", FAKE, XQueryType.EMPTY_SEQ).notFunction().sideEffects().add();
    WRITELOG = ora("write-log", FAKE, XQueryType.EMPTY_SEQ,
        itemS).notFunction().sideEffects().add();

    // ---------------------------------------------------------------- cardinality checks, union
    EXACTLY_ONE = fn("exactly-one", SEQ + "ExactlyOne", item, itemS).typer("DemoteArg")
        .nodes(2, 2, 2).add();
    // Typed Self, while EXACTLY_ONE and ZERO_OR_ONE are typed DemoteArg.
    ONE_OR_MORE = fn("one-or-more", SEQ + "OneOrMore", itemP, itemS).typer("Self").nodes(2, 2, 2)
        .add();
    ZERO_OR_ONE = fn("zero-or-one", SEQ + "ZeroOrOne", itemQ, itemS).typer("DemoteArg")
        .nodes(2, 2, 2).emptyIdentity(INTLIST_ONE).add();
    // No typer. Node properties 1,1,2 and THIN ids.
    UNION = op("union", SEQ + "Union", nodeS, nodeS, nodeS).nodes(1, 1, 2).idType(THIN).add();

    // the URIs resolved against the static base URI, for fn:doc and fn:collection with the errors
    // of these functions
    RESOLVE_URI = fn("resolve-uri", "runtime.uri.ResolveURI", uriQ, strQ)
        .emptyIdentity(INTLIST_ONE).add();
    // The dollar sign names nested classes of ResolveURI, one for collections and one for
    // documents.
    RESOLVE_URI_COLLECTION = ora("resolve-uri-collection", "runtime.uri.ResolveURI$ForCollection",
        uriQ, strQ).emptyIdentity(INTLIST_ONE).add();
    RESOLVE_URI_DOC = ora("resolve-uri-doc", "runtime.uri.ResolveURI$ForDoc", uriQ, strQ)
        .emptyIdentity(INTLIST_ONE).add();

    // ---------------------------------------------------------------- pending update lists
    APPLY_UPDATES = ora("apply-updates", "runtime.xquf.ApplyUpdatesIterator", XQueryType.EMPTY_SEQ,
        itemS).sideEffects().notFunction().add();
    // Merges pending updates from item* to item*. Unlike APPLY_UPDATES it is not flagged with side
    // effects.
    MERGE_UPDATES = ora("merge-updates", "runtime.xquf.MergeUpdatesIterator", itemS, itemS)
        .notFunction().add();
    // Shares ApplyUpdatesIterator and the whole signature with APPLY_UPDATES.
    APPLY_PUTS = ora("apply-puts", "runtime.xquf.ApplyUpdatesIterator", XQueryType.EMPTY_SEQ,
        itemS).sideEffects().notFunction().add();
    // fn:put takes a node and an optional string. It is the only operator given the UPDATING
    // category.
    PUT = fn("put", "runtime.xquf.PutIterator", XQueryType.EMPTY_SEQ, XQueryType.NODE, strQ)
        .category(ExpressionCategory.UPDATING).notFunction().add();

    // ---------------------------------------------------------------- the other XQuery functions
    // with an implementation, which no part of the engine names
    fn("resolve-uri", "runtime.uri.ResolveURI", uriQ, strQ, str).emptyIdentity(INTLIST_ONE).add();
    // No field is kept; these fn functions are reached only through MODULE_FN.
    fn("string-join", STR + "StringJoin", str, strS, str).add();
    fn("translate", STR + "Translate", str, strQ, str, str).add();
    fn("matches", STR + "StringMatch", bool, strQ, str).add();
    fn("matches", STR + "StringMatch", bool, strQ, str, str).add();
    fn("compare", STR + "Compare", intQ, strQ, strQ).add();
    fn("compare", STR + "Compare", intQ, strQ, strQ, str).add();
    // The collation overloads of contains, starts-with and ends-with reuse the iterators of the
    // two-argument fields.
    fn("contains", STR + "Contains", bool, strQ, strQ, str).add();
    fn("starts-with", STR + "StartsWith", bool, strQ, strQ, str).add();
    fn("ends-with", STR + "EndsWith", bool, strQ, strQ, str).add();
    fn("codepoints-to-string", STR + "CodepointsToString", str, intS).add();
    fn("codepoint-equal", STR + "CodepointEqual", boolQ, strQ, strQ).add();
    fn("normalize-unicode", STR + "NormalizeUnicode", str, strQ).add();
    fn("normalize-unicode", STR + "NormalizeUnicode", str, strQ, str).add();
    fn("encode-for-uri", STR + "EncodeForURI", str, strQ).add();
    fn("iri-to-uri", STR + "IRItoURI", str, strQ).add();
    fn("escape-html-uri", STR + "EscapeHTMLURI", str, strQ).add();
    fn("default-collation", STR + "DefaultCollation", str).add();
    fn("node-name", NODE + "NodeName", qnameQ, nodeQ).emptyIdentity(INTLIST_ONE).add();
    fn("nilled", NODE + "Nilled", boolQ, nodeQ).emptyIdentity(INTLIST_ONE).add();
    fn("implicit-timezone", DT + "ImplicitTimezone", XQueryType.DAYTIMEDURATION).add();
    fn("adjust-dateTime-to-timezone", DT + "AdjustDateTimeToTimezone", dtQ, dtQ).add();
    fn("adjust-dateTime-to-timezone", DT + "AdjustDateTimeToTimezone", dtQ, dtQ, dtdQ).add();
    fn("adjust-date-to-timezone", DT + "AdjustDateToTimezone", dateQ, dateQ).add();
    fn("adjust-date-to-timezone", DT + "AdjustDateToTimezone", dateQ, dateQ, dtdQ).add();
    fn("adjust-time-to-timezone", DT + "AdjustTimeToTimezone", timeQ, timeQ).add();
    fn("adjust-time-to-timezone", DT + "AdjustTimeToTimezone", timeQ, timeQ, dtdQ).add();
    fn("dateTime", DT + "DateTimeFunction", dtQ, dateQ, timeQ).add();
    // fn:doc-available is marked notFunction, unlike fn:doc.
    fn("doc-available", SEQ + "DocAvailable", bool, strQ).notFunction().add();
    // The collation form of fn:distinct-values, with the same typer and flags as DISTINCT_VALUES.
    fn("distinct-values", SEQ + "DistinctValues", atomS, atomS, str).typer("DistinctValues")
        .emptyIdentity(INTLIST_ONE).nonEmpty(INTLIST_ONE).ignores(true, true, false, false).add();
    // fn:reverse is typed Remove and keeps argument 1 as both empty identity and non-empty
    // preserving.
    fn("reverse", SEQ + "Reverse", itemS, itemS).typer("Remove").emptyIdentity(INTLIST_ONE)
        .nonEmpty(INTLIST_ONE).add();
    fn("deep-equal", SEQ + "DeepEqual", bool, itemS, itemS).add();
    fn("deep-equal", SEQ + "DeepEqual", bool, itemS, itemS, str).add();
    fn("substring-before", STR + "SubstringBefore", str, strQ, strQ).add();
    fn("substring-before", STR + "SubstringBefore", str, strQ, strQ, str).add();
    fn("substring-after", STR + "SubstringAfter", str, strQ, strQ).add();
    fn("substring-after", STR + "SubstringAfter", str, strQ, strQ, str).add();
    fn("string-to-codepoints", STR + "StringToCodepoints", intS, strQ).add();
    fn("replace", STR + "Replace", str, strQ, str, str).add();
    fn("replace", STR + "Replace", str, strQ, str, str, str).add();
    fn("tokenize", STR + "Tokenize", strS, strQ, str).add();
    fn("tokenize", STR + "Tokenize", strS, strQ, str, str).add();
    fn("QName", "runtime.qname.QNameFunction", XQueryType.QNAME, strQ, str).add();
    fn("prefix-from-QName", "runtime.qname.PrefixFromQName", XQueryType.NCNAME_QUES, qnameQ)
        .emptyIdentity(INTLIST_ONE).add();
    fn("local-name-from-QName", "runtime.qname.LocalNameFromQName", XQueryType.NCNAME_QUES,
        qnameQ).emptyIdentity(INTLIST_ONE).add();
    fn("namespace-uri-from-QName", "runtime.qname.NamespaceUriFromQName", uriQ, qnameQ)
        .emptyIdentity(INTLIST_ONE).add();
    fn("document-uri", NODE + "DocumentUri", uriQ, nodeQ).emptyIdentity(INTLIST_ONE).add();
    fn("static-base-uri", "runtime.uri.StaticBaseURI", uriQ).add();

    // Set only after every operator in this block has been added to its module.
    MODULE_OP.setLoaded(true);
    MODULE_FN.setLoaded(true);
    MODULE_OP_ORA.setLoaded(true);
    MODULE_FN_BEA.setLoaded(true);
  }

  /**
   * Each module's entity locator is given the namespace URI and a null second argument.
   */
  private static BuiltInLibraryModule newModule(Namespace namespace) {
    return new BuiltInLibraryModule(new XQueryEntityLocator(namespace.getURI(), null));
  }

  /** An operator of the fn namespace. */
  private static Def fn(String name, String iterator, XQueryType returnType, XQueryType... params) {
    // Pairs MODULE_FN with Namespace.FN. The other factories pair each module with its own
    // namespace in the same way.
    return new Def(MODULE_FN, Namespace.FN, name, iterator, returnType, params);
  }

  /** An operator of the op namespace. */
  private static Def op(String name, String iterator, XQueryType returnType, XQueryType... params) {
    return new Def(MODULE_OP, NS_OP, name, iterator, returnType, params);
  }

  /** An internal operator. */
  private static Def ora(String name, String iterator, XQueryType returnType,
      XQueryType... params) {
    return new Def(MODULE_OP_ORA, NS_OP_ORA, name, iterator, returnType, params);
  }

  /** An extension function of the fn-bea namespace. */
  private static Def bea(String name, String iterator, XQueryType returnType,
      XQueryType... params) {
    return new Def(MODULE_FN_BEA, NS_FN_BEA, name, iterator, returnType, params);
  }

  /**
   * An axis: one node (or none) in, the nodes along the axis out. The node test is applied by the
   * match expression around the call, or given to the iterator when the two are merged.
   */
  private static Operator axis(String name, String iterator, String typer,
                               int sameLevel, int duplicates, int docOrder) {
    // Passes a null id kind, so the seven-argument axis() skips idType.
    return axis(name, iterator, typer, sameLevel, duplicates, docOrder, null);
  }

  /**
   * @param ids THICK for the axes that go up or sideways, which need the nodes in a store they
   *        can be navigated in (the optimizer then gives the input nodes such ids)
   */
  private static Operator axis(String name, String iterator, String typer,
                               int sameLevel, int duplicates, int docOrder, DataSource.Kind ids) {
    // All axes share this signature (node()? to node()*), the map flag and argument 1 as empty
    // identity; only the fields passed in vary.
    Def d = ora(name, iterator, XQueryType.NODE_STAR, XQueryType.NODE_QUES)
        .nodes(sameLevel, duplicates, docOrder).map(true).emptyIdentity(INTLIST_ONE);
    // A null typer leaves the type checker unset, as for following-sibling and the other untyped
    // axes.
    if (typer != null) {
      d.typer(typer);
    }
    if (ids != null) {
      d.idType(ids);
    }
    // Registers the axis in MODULE_OP_ORA through ora() and returns it for the field.
    return d.add();
  }

  /** A comparison of two atomic values that casts untyped values first (general comparisons). */
  private static Operator generalAtomic(String name, String iterator,
                                        BaseOperator.OperationKind kind) {
    // Takes two optional atomic values, returns an optional boolean, typed GeneralComparison. Both
    // arguments are empty identity.
    return ora(name, "runtime.compare." + iterator, XQueryType.BOOLEAN_QUES,
               XQueryType.ANYATOMICTYPE_QUES, XQueryType.ANYATOMICTYPE_QUES)
        .typer("GeneralComparison").generic(kind).emptyIdentity(INTLIST_ONE_TWO).add();
  }

  /** A comparison of two sequences of atomic values, true when some pair compares true. */
  private static Operator generalComparison(String name, BaseOperator.OperationKind kind) {
    // No typer and no empty-identity list. The result is a non-optional boolean over atomic*.
    return op(name, "runtime.compare.GeneralComparison", XQueryType.BOOLEAN,
              XQueryType.ANYATOMICTYPE_STAR, XQueryType.ANYATOMICTYPE_STAR).generic(kind).add();
  }

  /**
   * A value comparison that finds the comparison for the operand types at run time, or is
   * replaced by a typed one (GenericOperatorMappings) when the types are known.
   */
  private static Operator valueComparison(String name, String iterator,
                                          BaseOperator.OperationKind kind) {
    // Same shape as generalAtomic except for the ValueComparison typer.
    return ora(name, "runtime.compare." + iterator, XQueryType.BOOLEAN_QUES,
               XQueryType.ANYATOMICTYPE_QUES, XQueryType.ANYATOMICTYPE_QUES)
        .typer("ValueComparison").generic(kind).emptyIdentity(INTLIST_ONE_TWO).add();
  }

  /** A value comparison of two numbers of any numeric types. */
  private static Operator numericComparison(String name, String iterator,
                                            BaseOperator.OperationKind kind) {
    // Registered in op and restricted to numeric operands, typed ValueComparison like the generic
    // value comparisons.
    return op(name, "runtime.compare." + iterator, XQueryType.BOOLEAN_QUES,
              XQueryType.NUMERIC_QUES, XQueryType.NUMERIC_QUES)
        .typer("ValueComparison").generic(kind).emptyIdentity(INTLIST_ONE_TWO).add();
  }

  /**
   * A comparison of two values of one type, entered in the comparison map (OperatorManager) under
   * its kind and type, where the value comparisons look it up at run time.
   */
  private static Operator cmp(BuiltInLibraryModule module, String name,
                                          String iterator, BaseOperator.OperationKind kind,
                                          XQueryType type) {
    // Only the module's identity picks the namespace: MODULE_OP gives NS_OP, and any other module
    // gives NS_OP_ORA.
    Namespace ns = module == MODULE_OP ? NS_OP : NS_OP_ORA;
    // Both parameters get the same type, and the result is always an optional boolean.
    // operator(kind) records which comparison it implements.
    return new Def(module, ns, name, iterator, XQueryType.BOOLEAN_QUES, type, type)
        .operator(kind).emptyIdentity(INTLIST_ONE_TWO).add();
  }

  /** Arithmetic that finds the operation for the operand types at run time. */
  private static Operator genericArithmetic(String name, String iterator,
                                            BaseOperator.OperationKind kind) {
    // Optional atomic operands and result, typed GenericArithmetic. generic() records the kind.
    return ora(name, "runtime.arithmetic." + iterator, XQueryType.ANYATOMICTYPE_QUES,
               XQueryType.ANYATOMICTYPE_QUES, XQueryType.ANYATOMICTYPE_QUES)
        .typer("GenericArithmetic").generic(kind).emptyIdentity(INTLIST_ONE_TWO).add();
  }

  /** Arithmetic on two numbers of any numeric types. */
  private static Operator numericArithmetic(String name, String iterator,
                                            BaseOperator.OperationKind kind) {
    return op(name, "runtime.arithmetic." + iterator, XQueryType.NUMERIC_QUES,
              XQueryType.NUMERIC_QUES, XQueryType.NUMERIC_QUES)
        .typer("GenericArithmetic").generic(kind).emptyIdentity(INTLIST_ONE_TWO).add();
  }

  /**
   * Numeric arithmetic on operands of one type, entered in the arithmetic map (OperatorManager)
   * under its kind and type, where the generic arithmetic looks it up at run time.
   *
   * @param resultType the PreciseQuantifierOptional typing class the result type is taken from
   */
  private static Operator arith(String name, String iterator,
                                          BaseOperator.OperationKind kind, String resultType,
                                          XQueryType returnType, XQueryType... params) {
    // The empty-identity list follows the parameter count: one parameter gives [1], anything else
    // gives [1,2].
    return ora(name, ARITH_NUM + iterator, returnType, params)
        .typer("PreciseQuantifierOptional" + resultType).operator(kind)
        .emptyIdentity(params.length == 1 ? INTLIST_ONE : INTLIST_ONE_TWO).add();
  }

  /** Date, time and duration arithmetic, entered in the arithmetic map like arith. */
  private static Operator dateArith(String name, String iterator,
                                         BaseOperator.OperationKind kind, String resultType,
                                         XQueryType returnType, XQueryType left, XQueryType right) {
    // Always two operands, so both are listed as empty identity, and the operator goes to the op
    // module.
    return op(name, ARITH_DT + iterator, returnType, left, right)
        .typer("PreciseQuantifierOptional" + resultType).operator(kind)
        .emptyIdentity(INTLIST_ONE_TWO).add();
  }

  /** A function taking a part out of a date, time or duration. */
  private static Operator extraction(String name, String iterator, XQueryType returnType,
                                     XQueryType param) {
    // Every extractor iterator is under runtime.datetime, and its one argument is empty identity.
    return fn(name, DT + iterator, returnType, param)
        .emptyIdentity(INTLIST_ONE).add();
  }

  /**
   * Describes one built-in operator and adds it to its module: name, signature and iterator
   * class first, then the properties the compiler and the optimizer read.
   */
  private static final class Def {
    /**
     * The module this operator is added to, fixed at construction.
     */
    private final BuiltInLibraryModule m_module;
    /**
     * One builder per Def. The chained setters write into it, and add() builds from it.
     */
    private final BaseOperator.Builder m_builder = new BaseOperator.Builder();

    /**
     * @param iterator the runtime iterator class, relative to the oracle.xml.xquery package
     */
    Def(BuiltInLibraryModule module, Namespace namespace, String name, String iterator,
        XQueryType returnType, XQueryType... params) {
      m_module = module;
      // Parameters are named arg1, arg2 and so on; for example, two params become arg1 and arg2.
      Param[] ps = new Param[params.length];
      for (int i = 0; i < params.length; i++) {
        ps[i] = new Param("arg" + (i + 1), params[i]);
      }
      // PKG is prepended to the relative iterator name, so "runtime.Fake" becomes
      // oracle.xml.xquery.runtime.Fake.
      m_builder.name(namespace,
          name).params(ps).returnType(returnType).implementedBy(PKG + iterator);
    }

    /** The nested class of types.PolymorphicFunctions that types a call. */
    Def typer(String nested) {
      // The nested class name follows a dollar sign, the binary-name form Java gives nested
      // classes.
      m_builder.typeChecker(POLY_FUNCS + "$" + nested);
      return this;
    }

    /**
     * Used here only by PUT.
     */
    Def category(ExpressionCategory category) {
      m_builder.category(category);
      return this;
    }

    /**
     * Used here only by CONCATENATE.
     */
    Def categoryChecker(PolymorphicCategoryFunctions.CategoryCheckInterface checker) {
      m_builder.categoryChecker(checker);
      return this;
    }

    /** Not a function in the mathematical sense: a call may give another result each time. */
    Def notFunction() {
      m_builder.function(false);
      return this;
    }

    /**
     * Set on probes, trace, audits, SQL execution, logging and update application.
     */
    Def sideEffects() {
      m_builder.sideEffects(true);
      return this;
    }

    /**
     * Set on VALIDATE, VALIDATE_LAX, RENAME and X_VALUE_CONSTRUCTOR.
     */
    Def createsNodes() {
      m_builder.createsNewNodes(true);
      return this;
    }

    Def map(boolean isMap) {
      m_builder.map(isMap);
      return this;
    }

    /**
     * The three values are passed on in the order same level, duplicates, document order.
     */
    Def nodes(int sameLevel, int duplicates, int docOrder) {
      m_builder.nodeProperties(sameLevel, duplicates, docOrder);
      return this;
    }

    /**
     * Takes argument positions counted from 1, such as INTLIST_ONE or INTLIST_ONE_TWO.
     */
    Def emptyIdentity(List<Integer> args) {
      m_builder.identityOnEmptySeqArgs(args);
      return this;
    }

    Def nonEmpty(List<Integer> args) {
      m_builder.nonEmptySeqPreservingArgs(args);
      return this;
    }

    /** The operation this typed operator implements, for the comparison and arithmetic maps. */
    Def operator(BaseOperator.OperationKind kind) {
      m_builder.operator(kind);
      return this;
    }

    /** The operation this generic operator stands for. */
    Def generic(BaseOperator.OperationKind kind) {
      m_builder.genericOperator(kind);
      return this;
    }

    /** See Operator.Builder.ignores. */
    Def ignores(boolean order, boolean duplicates, boolean pushOrder, boolean pushDuplicates) {
      m_builder.ignores(order, duplicates, pushOrder, pushDuplicates);
      return this;
    }

    /** A call runs asynchronously, its free variables materialized first. */
    Def async() {
      m_builder.async(true);
      return this;
    }

    /**
     * The bounds may exceed the declared parameters: AND declares two and allows one or more.
     */
    Def varArity(int min, int max) {
      m_builder.variableArity(min, max);
      return this;
    }

    /**
     * THIN or THICK, passed straight to the builder.
     */
    Def idType(DataSource.Kind kind) {
      m_builder.idType(kind);
      return this;
    }

    /**
     * Builds the operator once, adds it to the captured module, and returns it so the caller can
     * keep it in a field.
     */
    Operator add() {
      BaseOperator op = m_builder.build();
      m_module.addOperator(op);
      return op;
    }
  }
}
