package oracle.xml.xquery.compiler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;

/**
 * The constants the compiler and the rewriting rules share: every built-in operator of
 * {@link BaseContextOperators} (inherited, so CompilerConstants.AND is BaseContextOperators.AND),
 * the names of the compiler's own variables (context item, position, size, sequence, return
 * value), a few constant values, and the namespaces a user function may not be declared in.
 */
public class CompilerConstants extends BaseContextOperators
{
  /** Namespace of the compiler's own variables; no query can name a variable in it. */
  public static final String INTERNAL_VARIABLES_NS = "urn:xquery:compiler:internal";

  /**
   * All of these names share the internal namespace and differ only in their local part, so each
   * local part must stay unique.
   */
  public static final QNameToken DOT_VAR = internalName("dot");
  public static final QNameToken POSITION_VAR = internalName("position");
  public static final QNameToken LAST_VAR = internalName("last");
  public static final QNameToken SEQ_VAR = internalName("sequence");
  public static final QNameToken RETURN_VAR = internalName("return");

  /**
   * These tokens are created once at class load and shared by every user of the constants.
   */
  public static final IntegerToken INTEGER_0 = BasicTokenFactory.INSTANCE.createInteger(0L);
  public static final IntegerToken INTEGER_1 = BasicTokenFactory.INSTANCE.createInteger(1L);

  /** Clause counts for taking at most two for clauses and one let clause from a FLWOR. */
  public static final int[] INT_2_1 = {2, 1};

  /** The URI the node ids of the default collection (fn:collection()) are generated for. */
  public static final StringToken DEFAULT_COLLECTION_NODEID_URI =
    BasicTokenFactory.INSTANCE.createString("#default-collection");

  /** XQST0045: no user function may be declared in these namespaces. */
  public static final Set<String> RESERVED_FUNCTION_NAMESPACES =
    Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
      "http://www.w3.org/XML/1998/namespace",
      "http://www.w3.org/2001/XMLSchema",
      "http://www.w3.org/2001/XMLSchema-instance",
      "http://www.w3.org/2005/xpath-functions")));

  /**
   * This builds the name of a compiler variable. QName equality compares only the namespace URI
   * and the local part, so the prefix fs matters only for display.
   */
  private static QNameToken internalName(String local)
  {
    return BasicTokenFactory.INSTANCE.createQName(new QName(INTERNAL_VARIABLES_NS, local, "fs"));
  }
}
