package oracle.xml.xquery.context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import oracle.xml.xquery.operators.BuiltInLibraryModule;
import oracle.xml.xquery.operators.Operator;

/**
 * Holds the operators that are necessary
 * in the base context but not necessarily defined in XQuery-OP.
 */
public class BaseContextOperators {

  /**
   * Every field below is a blank static final, so Java requires each one to be assigned exactly
   * once during class initialization, before any other class can read it. Adding a field here
   * without assigning it in that initialization is a compile error, and assigning it twice is also
   * a compile error.
   */
  public static final BuiltInLibraryModule MODULE_OP;
  public static final BuiltInLibraryModule MODULE_FN;
  public static final BuiltInLibraryModule MODULE_OP_ORA;
  public static final BuiltInLibraryModule MODULE_FN_BEA;

  /**
   * Each constant is a shared Operator reference, not a copy. A field that ends up assigned null
   * during initialization stays null for the life of the class, because final fields cannot be
   * reassigned later.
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
   * Because these are finals set during class initialization, any class that reads one of them
   * triggers initialization of this whole class first. A failure while building any single
   * operator therefore makes every field here unusable.
   */
  public static final Operator CURRENT_TIME;
  public static final Operator CURRENT_DATE;
  public static final Operator CURRENT_DATETIME;
  
  public static final Operator AND;
  public static final Operator OR;
  public static final Operator NOT;
  public static final Operator TRUE;
  public static final Operator FALSE;
  public static final Operator BOOLEFFVALUE;
  
  /**
   * The GENERAL_ATOMIC, VALUE and GENERAL comparison groups each declare six comparison operators
   * in the same order: equal, not equal, less, greater, less or equal, greater or equal. Keep that
   * order when adding a comparison, so the parallel groups stay easy to check against each other.
   */
  public static final Operator GENERAL_ATOMIC_EQUAL;
  public static final Operator GENERAL_ATOMIC_NOT_EQUAL;
  public static final Operator GENERAL_ATOMIC_LESS_THEN;
  public static final Operator GENERAL_ATOMIC_GREATER_THEN;
  public static final Operator GENERAL_ATOMIC_LESS_EQUAL;
  public static final Operator GENERAL_ATOMIC_GREATER_EQUAL;
  
  public static final Operator VALUE_EQUAL;
  public static final Operator VALUE_NOT_EQUAL;
  public static final Operator VALUE_LESS_THEN;
  public static final Operator VALUE_GREATER_THEN;
  public static final Operator VALUE_LESS_EQUAL;
  public static final Operator VALUE_GREATER_EQUAL;
  
  public static final Operator GENERAL_EQUAL;
  public static final Operator GENERAL_NOT_EQUAL;
  public static final Operator GENERAL_LESS_THEN;
  public static final Operator GENERAL_GREATER_THEN;
  public static final Operator GENERAL_LESS_EQUAL;
  public static final Operator GENERAL_GREATER_EQUAL;
  
  public static final Operator IS_SAME_NODE;
  public static final Operator IS_NOT_SAME_NODE;
  public static final Operator NODE_BEFORE;
  public static final Operator NODE_AFTER;
  public static final Operator TO;
  
  public static final Operator ELEMENT_WITH_ID;
  public static final Operator ID;
  public static final Operator IDREF;
  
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
  
  public static final Operator DATA;
  public static final Operator EFF_DATA_OF_NODE;
  public static final Operator DATA_MAP;
  
  /**
   * The plain, numbered and DISTINCT forms of an aggregate are separate Operator constants. Code
   * that matches on one of them does not match the others.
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
   * The numbered suffixes on SUBSEQUENCE, SUBSTRING, INDEX_OF and similar names distinguish
   * separate constants. Treat each one as its own operator when comparing references.
   */
  public static final Operator NTH;
  public static final Operator GET_LAST;
  public static final Operator SUBSEQUENCE;
  public static final Operator SUBSEQUENCE2;
  public static final Operator SUBSEQUENCE_INTERNAL2;
  public static final Operator SUBSEQUENCE_INTERNAL3;
  public static final Operator SUBSEQUENCE_INTERNAL4;
  public static final Operator DOC;
  public static final Operator DOC_UNTYPED;
  public static final Operator DOC_THIN_NODES;
  public static final Operator DOC_THIN_NODES_UNTYPED;
  public static final Operator COLLECTION0;
  public static final Operator COLLECTION;

  
  public static final Operator VALIDATE;
  public static final Operator VALIDATE_LAX;
  public static final Operator GENERATE_THIN_DOC_NODE_IDS;
  public static final Operator GENERATE_THICK_DOC_NODE_IDS;
  public static final Operator GENERATE_THIN_NODE_IDS;
  public static final Operator GENERATE_THICK_NODE_IDS;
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
   * The _INT variants are declared as separate constants next to their plain counterparts.
   * Reference equality against SUBSTRING2 never matches SUBSTRING2_INT.
   */
  public static final Operator SUBSTRING2;
  public static final Operator SUBSTRING2_INT;
  public static final Operator SUBSTRING3;
  public static final Operator SUBSTRING3_INT;
  
  public static final Operator TIMEZONE_FROM_DATETIME;
  public static final Operator TIMEZONE_FROM_DATE;
  public static final Operator TIMEZONE_FROM_TIME;
  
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
  
  public static final Operator INDEX_OF2;
  public static final Operator INDEX_OF3;
  public static final Operator POSITION;
  public static final Operator LAST;
  public static final Operator INSERT_BEFORE;
  public static final Operator REMOVE;
  
  /**
   * The typed comparison groups (numeric, integer, float, decimal, double, string, URI, date and
   * time, duration) follow the same EQ, NEQ, LESS, LESS_EQ, GREATER, GREATER_EQ order where all
   * six exist. Types that declare only EQ and NEQ have no ordering operators here.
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
   * Each _3 form is a separate constant from the form without the suffix. Choosing between them is
   * left to whoever looks the operator up.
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
  
  public static final Operator QNAME_EQ;
  public static final Operator QNAME_NEQ;
  
  public static final Operator BOOLEAN_EQ;
  public static final Operator BOOLEAN_NEQ;
  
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
   * Only an equality operator is declared for the general duration type. The ordering comparisons
   * exist only for the year-month and day-time duration groups below.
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
  
  public static final Operator BASE64BINARY_EQ;
  public static final Operator BASE64BINARY_NEQ;
  
  public static final Operator HEXBINARY_EQ;
  public static final Operator HEXBINARY_NEQ;
  
  public static final Operator NOTATION_EQ;
  public static final Operator NOTATION_NEQ;

  /**
   * The GENERIC, NUMERIC and per-type arithmetic groups are distinct constants. Integer, decimal,
   * float and double declare no UNARY_PLUS, so only the GENERIC and NUMERIC groups have a unary
   * plus.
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

  public static final Operator STRING_CONCAT;

  public static final Operator DISTINCT_SORTED;
  public static final Operator DISTINCT_UNSORTED;
  public static final Operator DISTINCT_VALUES;
  public static final Operator EMPTY;
  public static final Operator EXISTS;
  
  /**
   * ERROR and its numbered forms are separate constants. Code that needs to recognize any of them
   * should test membership in ERROR_ALL rather than compare against ERROR alone.
   */
  public static final Operator ERROR;
  public static final Operator ERROR1;
  public static final Operator ERROR2;
  public static final Operator ERROR3;
  /**
   * This set has to be built after the ERROR constants it groups have been assigned. If it were
   * built earlier in class initialization, it would capture null references instead of the
   * operators.
   */
  public static final Set<Operator> ERROR_ALL;
  public static final Operator TRACE;
  public static final Operator COMPILE_ERROR;
  
  public static final Operator INTEGER_SEQUENCE;
  public static final Operator FLOAT_SEQUENCE;
  public static final Operator DECIMAL_SEQUENCE;
  public static final Operator DOUBLE_SEQUENCE;

  public static final Operator AUDIT;
  public static final Operator AUDIT_PROC;
  public static final Operator CACHE;
  public static final Operator FAILOVER;
  public static final Operator FAILOVER_LABEL;
  public static final Operator FAILOVER_RETRY2;
  public static final Operator FAILOVER_RETRY3;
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
   * The EXECUTE_SQL variants are separate constants; EXECUTE_SQL_ALL groups them. Add any new
   * variant to both places so membership checks keep covering it.
   */
  public static final Operator EXECUTE_SQL;
  public static final Operator EXECUTE_SQL_TYPED;
  public static final Operator EXECUTE_SQL_INTERNAL;
  public static final Operator EXECUTE_SQL_INSERT_INTERNAL;
  public static final Operator EXECUTE_SQL_UPDATE_INTERNAL;
  public static final Operator EXECUTE_SQL_DELETE_INTERNAL;
  /**
   * Like ERROR_ALL, this set must be filled in only after the EXECUTE_SQL constants above it have
   * been assigned during initialization.
   */
  public static final Set<Operator> EXECUTE_SQL_ALL;

  public static final Operator GET_SQL;
  public static final Operator GET_SQL_FORMATTED;
  public static final Operator GET_SQL_DETAILS;
  public static final Operator GET_PLAN;
  public static final Operator GET_RAW_PLAN;
  
  public static final Operator SQL_LIKE_2;
  public static final Operator SQL_LIKE_3;
  public static final Operator MARSHAL_SQL_LIKE_PATTERN;
  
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
  
  public static final Operator CONSTRUCT_TUPLE;
  public static final Operator CONSTRUCT_STREAM_TUPLE;
  public static final Operator GET_FIELD_VALUE;
  public static final Operator CONCAT_TUPLES;
  public static final Operator SUBTUPLE;
  public static final Operator TUPLE_INFLATE;

  public static final Operator GENERATE_KEY;
  public static final Operator ASSEMBLE_KEY; 
  
  public static final Operator  GET_NON_NULL_VALUE;
  
  public static final Operator UNORDERED;
  public static final Operator RENAME;
  
  public static final Operator SQUISH_EMPTY_ELEMENT;
  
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

  public static final Operator EXACTLY_ONE;
  public static final Operator ONE_OR_MORE;
  public static final Operator ZERO_OR_ONE;
  public static final Operator UNION;
  
  public static final Operator RESOLVE_URI;
  public static final Operator RESOLVE_URI_COLLECTION;
  public static final Operator RESOLVE_URI_DOC;

  public static final Operator APPLY_UPDATES;
  public static final Operator MERGE_UPDATES;
  public static final Operator APPLY_PUTS;
  public static final Operator PUT;
  
  /**
   * This is a fixed one-element list holding the value 1. Wrapping it with
   * Collections.unmodifiableList makes add, remove and set throw UnsupportedOperationException, so
   * the shared instance can be handed out without callers altering it for each other.
   */
  private static final List<Integer> INTLIST_ONE =
      Collections.unmodifiableList(Arrays.asList(1));

  /**
   * This is a fixed two-element list holding the values 1 and 2, in that order. It is read-only in
   * the same way as INTLIST_ONE, so it can be shared across every use.
   */
  private static final List<Integer> INTLIST_ONE_TWO =
      Collections.unmodifiableList(Arrays.asList(1, 2));

  /**
   * This is a fully qualified class name kept as a String, so a misspelling is not caught at
   * compile time. Renaming or moving that class requires updating this string by hand.
   */
  private static final String POLY_FUNCS =
      "oracle.xml.xquery.types.PolymorphicFunctions";
  
}
