package oracle.xml.xquery.compiler;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;

/**
 * The category of an expression (XQuery Update Facility and Scripting Extension): simple,
 * vacuous, updating or sequential. The S_* sets are the allowed (or forbidden) combinations that
 * the expressions check their operands against.
 */
public enum ExpressionCategory
{
  SIMPLE,
  VACUOUS,
  UPDATING,
  SEQUENTIAL;

  public static final Set<ExpressionCategory> S_SIMPLE = EnumSet.of(SIMPLE);
  public static final Set<ExpressionCategory> S_UPDATING = EnumSet.of(UPDATING);
  public static final Set<ExpressionCategory> S_SEQUENTIAL = EnumSet.of(SEQUENTIAL);
  public static final Set<ExpressionCategory> S_SIMPLE_VACUOUS = EnumSet.of(SIMPLE, VACUOUS);
  public static final Set<ExpressionCategory> S_SIMPLE_UPDATING = EnumSet.of(SIMPLE, UPDATING);
  public static final Set<ExpressionCategory> S_SIMPLE_SEQUENTIAL = EnumSet.of(SIMPLE, SEQUENTIAL);
  public static final Set<ExpressionCategory> S_UPDATING_VACUOUS = EnumSet.of(UPDATING, VACUOUS);
  public static final Set<ExpressionCategory> S_UPDATING_SEQUENTIAL = EnumSet.of(UPDATING, SEQUENTIAL);
  public static final Set<ExpressionCategory> S_SIMPLE_VACUOUS_UPDATING =
    EnumSet.of(SIMPLE, VACUOUS, UPDATING);

  /**
   * Raised by the assert* methods when a category (or a set of them) breaks the rule asked for.
   * The callers turn it into the static error of their language profile, or into an internal
   * error where category inference should have excluded it.
   */
  public static class InvalidCategoryException extends RuntimeException
  {
    private final Set<ExpressionCategory> m_categories;

    public InvalidCategoryException(Set<ExpressionCategory> categories)
    {
      // The message is the set's string form in declaration order, e.g. "[SIMPLE, UPDATING]".
      super(String.valueOf(categories));
      m_categories = categories;
    }

    public IllegalStateException asInternalException(XQuerySourceLocation location)
    {
      IllegalStateException e = new IllegalStateException("Invalid expression categories "
                                                          + m_categories + " at " + location);
      // The returned exception is only built, not thrown; the caller must throw it. Chaining this
      // exception keeps the original stack as the cause.
      e.initCause(this);
      return e;
    }
  }

  /**
   * Whether an expression of this category may stand where one of the other is asked for:
   * each category is a subcategory of itself, and vacuous of both simple and updating.
   */
  public boolean isSubCategoryOf(ExpressionCategory other)
  {
    // Vacuous may stand for simple or updating but never for sequential, and no other pair of
    // distinct categories is related.
    return this == other || (this == VACUOUS && (other == SIMPLE || other == UPDATING));
  }

  /** The inferred categories of the given expressions. */
  public static EnumSet<ExpressionCategory> getCategory(Collection<? extends Expression> exprs)
  {
    // Duplicates collapse, so the result tells which categories occur, not how often; no
    // expressions give an empty set.
    EnumSet<ExpressionCategory> cats = EnumSet.noneOf(ExpressionCategory.class);
    for (Expression e : exprs)
      cats.add(e.getCategory());
    return cats;
  }

  public static EnumSet<ExpressionCategory> getCategory(Expression... exprs)
  {
    EnumSet<ExpressionCategory> cats = EnumSet.noneOf(ExpressionCategory.class);
    for (Expression e : exprs)
      cats.add(e.getCategory());
    return cats;
  }

  /** The checked categories of the given expressions (errors go to the context's listener). */
  public static EnumSet<ExpressionCategory> checkCategory(Collection<? extends Expression> exprs)
    throws XQueryException
  {
    // Every expression is checked in order, not only the first failing one, unless categoryCheck
    // throws, which stops the loop there.
    EnumSet<ExpressionCategory> cats = EnumSet.noneOf(ExpressionCategory.class);
    for (Expression e : exprs)
      cats.add(e.categoryCheck());
    return cats;
  }

  /** The inferred categories of the binding sequences of the given variables. */
  public static EnumSet<ExpressionCategory> getForLetVarCategory(Collection<ForLetVariable> vars)
  {
    EnumSet<ExpressionCategory> cats = EnumSet.noneOf(ExpressionCategory.class);
    for (ForLetVariable v : vars)
      cats.add(v.getSequence().getCategory());
    return cats;
  }

  public static EnumSet<ExpressionCategory> checkForLetVarCategory(Collection<ForLetVariable> vars)
    throws XQueryException
  {
    EnumSet<ExpressionCategory> cats = EnumSet.noneOf(ExpressionCategory.class);
    for (ForLetVariable v : vars)
      cats.add(v.getSequence().categoryCheck());
    return cats;
  }

  /** Every category of cats must be one of allowed. */
  public static void assertCategory(Set<ExpressionCategory> cats, Set<ExpressionCategory> allowed)
  {
    // An empty cats always passes, since every set contains all of an empty set.
    if (!allowed.containsAll(cats))
      throw new InvalidCategoryException(cats);
  }

  public static void assertCategory(ExpressionCategory cat, Set<ExpressionCategory> allowed)
  {
    if (!allowed.contains(cat))
      throw new InvalidCategoryException(EnumSet.of(cat));
  }

  /** No category of cats may be one of forbidden. */
  public static void assertNoCategory(Set<ExpressionCategory> cats, Set<ExpressionCategory> forbidden)
  {
    // The whole cats set is reported, not only the forbidden member found; an empty cats passes.
    for (ExpressionCategory c : cats)
      if (forbidden.contains(c))
        throw new InvalidCategoryException(cats);
  }

  public static void assertNoCategory(ExpressionCategory cat, Set<ExpressionCategory> forbidden)
  {
    if (forbidden.contains(cat))
      throw new InvalidCategoryException(EnumSet.of(cat));
  }

  /** All categories of cats must lie within one of the two allowed sets. */
  public static void assertCategoryAlt(Set<ExpressionCategory> cats, Set<ExpressionCategory> allowed1,
                                       Set<ExpressionCategory> allowed2)
  {
    // cats must fit entirely inside one set: {SIMPLE, UPDATING} fails against S_SIMPLE and
    // S_UPDATING even though each member is allowed by one of them.
    if (!allowed1.containsAll(cats) && !allowed2.containsAll(cats))
      throw new InvalidCategoryException(cats);
  }

  /**
   * Scripting: updating and sequential operands must not be mixed. Gives the category they
   * make together: updating, sequential, or else simple.
   */
  public static ExpressionCategory assertNotMixed(Set<ExpressionCategory> cats)
  {
    // SIMPLE and VACUOUS never decide the result: {VACUOUS, UPDATING} gives UPDATING, and
    // {VACUOUS} or an empty set gives SIMPLE.
    boolean upd = cats.contains(UPDATING);
    boolean seq = cats.contains(SEQUENTIAL);
    if (upd && seq)
      throw new InvalidCategoryException(cats);
    if (upd)
      return UPDATING;
    if (seq)
      return SEQUENTIAL;
    return SIMPLE;
  }
}
