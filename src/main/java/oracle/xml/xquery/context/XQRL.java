package oracle.xml.xquery.context;

import java.math.RoundingMode;

import oracle.xml.xquery.compiler.BoundarySpacePolicy;
import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.compiler.EmptyOrder;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.compiler.Ordering;
import oracle.xml.xquery.compiler.QueryMode;

/**
 * The query processor's settings: the defaults a new static context starts
 * with, and the switches for debugging output and optional optimizations.
 * <p>
 * The switches are read when the code that uses them runs (an optimizer reads
 * them when it builds its rule list), so they may be changed at run time. Each
 * one starts from the system property "oracle.xml.xquery." followed by its
 * name (for example -Doracle.xml.xquery.DEBUG_RUNTIME=true) and is off when
 * the property is not set.
 */
public final class XQRL
{
  /**
   * Every switch's property name is this prefix plus the field name. Renaming a field or the
   * prefix changes which property is read.
   */
  private static final String PROPERTY_PREFIX = "oracle.xml.xquery.";

  // ---------------------------------------------------------------------
  // debugging switches
  // ---------------------------------------------------------------------

  /** Runtime iterators log what they do. */
  public static boolean DEBUG_RUNTIME = flag("DEBUG_RUNTIME");

  /** The category (simple, updating, sequential) inference logs its steps. */
  public static boolean DEBUG_CATEGORY_INFERENCE = flag("DEBUG_CATEGORY_INFERENCE");

  /** The optimizer wraps iterators in a checker of the open/next/close protocol. */
  public static boolean DEBUG_ITERATOR_PROTOCOL = flag("DEBUG_ITERATOR_PROTOCOL");

  /** The XML parser adaptor counts its internal resets. */
  public static boolean DEBUG_XML_PARSER = flag("DEBUG_XML_PARSER");

  /** The XQueryX lexer logs each token it produces. */
  public static boolean DEBUG_COMPILER_XQUERYX = flag("DEBUG_COMPILER_XQUERYX");

  // ---------------------------------------------------------------------
  // optimizer switches
  // ---------------------------------------------------------------------

  /** Rewrites several path expressions over one input into one multi-path scan. */
  public static boolean MULTIPATH_ENABLED = flag("MULTIPATH_ENABLED");

  /** Pushes group-by clauses into the inputs of joins. */
  public static boolean PUSH_GROUP_BY_ENABLED = flag("PUSH_GROUP_BY_ENABLED");

  /** Orders join inputs by their source order. */
  public static boolean OPT_JOIN_SOURCE_ORDER_ENABLED = flag("OPT_JOIN_SOURCE_ORDER_ENABLED");

  /**
   * Pushes join conditions as far as they go instead of rotating inner joins
   * over the same source.
   */
  public static boolean MAXIMUM_JOIN_PUSH_ENABLED = flag("MAXIMUM_JOIN_PUSH_ENABLED");

  /**
   * Inlines a let variable that is used once into a loop even when its value
   * is expensive to compute (it is then computed once per iteration).
   */
  public static boolean INLINE_SINGLE_EXPENSIVE_LETS_INTO_LOOPS =
    flag("INLINE_SINGLE_EXPENSIVE_LETS_INTO_LOOPS");

  /** How many times a string concatenation may grow when the optimizer unfolds it. */
  public static int DEFAULT_MAX_CONCATENATE_SIZE_EXPANSION = 4;

  // ---------------------------------------------------------------------
  // numeric settings
  // ---------------------------------------------------------------------

  /** Rounding of xs:decimal division and of 18-digit decimal arithmetic. */
  public static final RoundingMode DECIMAL_ROUNDING = RoundingMode.HALF_UP;

  /** Rounding when an xs:double is written in scientific notation. */
  public static final RoundingMode DOUBLE_TO_STRING_ROUNDING = RoundingMode.HALF_EVEN;

  /** Rounding when an xs:float is written in scientific notation. */
  public static final RoundingMode FLOAT_TO_STRING_ROUNDING = RoundingMode.HALF_EVEN;

  // ---------------------------------------------------------------------
  // static context defaults (XQuery 1.0, section C.1)
  // ---------------------------------------------------------------------

  public static final BoundarySpacePolicy DEFAULT_BOUNDARY_SPACE_POLICY =
    BoundarySpacePolicy.STRIP;

  /**
   * Construction preserve: constructed elements keep the type annotations of copied content.
   */
  public static final ConstructionMode DEFAULT_CONSTRUCTION_MODE =
    ConstructionMode.PRESERVE;

  /**
   * Preserve, inherit: copied nodes keep their own namespaces and also take those in scope at
   * their new parent.
   */
  public static final CopyNamespacesMode DEFAULT_COPY_NAMESPACES_MODE =
    CopyNamespacesMode.PRESERVE_INHERIT;

  /**
   * Empty sequences sort before all other values in an order by that sets nothing else.
   */
  public static final EmptyOrder DEFAULT_ORDER_FOR_EMPTY_SEQUENCES =
    EmptyOrder.LEAST;

  public static final Ordering DEFAULT_ORDERING = Ordering.ORDERED;

  /** XQuery with the update facility; scripting is enabled per connection. */
  public static final LanguageProfile DEFAULT_LANGUAGE_PROFILE =
    LanguageProfile.UPDATE_FACILITY;

  public static final QueryMode DEFAULT_QUERY_MODE = QueryMode.SIMPLE;

  /**
   * Whether the XML parser sets the document URI of a parsed document:
   * 1 (set it from the entity's URI) or 0 (leave it empty).
   */
  public static final Integer DEFAULT_PARSER_DOCUMENT_URI = Integer.valueOf(1);

  /**
   * Class name of the XSLT factory that turns XQueryX into XQuery, or null
   * for the JDK's default (system property oracle.xml.xquery.XSLT_FACTORY).
   */
  public static final String XSLT_FACTORY =
    System.getProperty(PROPERTY_PREFIX + "XSLT_FACTORY");

  /**
   * Only static members, so no instances.
   */
  private XQRL()
  {
  }

  /**
   * Read once, when the class is initialized. Setting the property after that has no effect, so
   * change the field itself at run time.
   */
  private static boolean flag(String name)
  {
    // Boolean.getBoolean is true only for "true" in any case. Values such as "1" or "yes", or no
    // property at all, give false.
    return Boolean.getBoolean(PROPERTY_PREFIX + name);
  }
}
