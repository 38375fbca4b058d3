package oracle.xml.xquery.compiler.tools;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;

/**
 * The facts about the dynamic context an optimized plan was built on (for instance a property
 * of a bound document): each constraint with the value it had. Recomputing them in another
 * context and comparing tells whether the plan still holds there.
 */
public final class DynamicConstraints {

  /** One fact about the dynamic context. */
  public interface Constraint {
    /** The value of the fact in context. */
    Object evaluate(Context context) throws XQueryException;
  }

  private final Map<Constraint, Object> m_values;

  private DynamicConstraints(Map<Constraint, Object> values) {
    // Both callers pass a map of their own, so this instance does not change when a Builder keeps
    // adding.
    m_values = Collections.unmodifiableMap(values);
  }

  /** The same constraints with their values in context. */
  public DynamicConstraints recompute(Context context) throws XQueryException {
    Map<Constraint, Object> values = new LinkedHashMap<Constraint, Object>();
    // The keys and their order stay the same and only the values are evaluated anew. The result
    // equals the original only when every fact has an equal value. The first evaluate() that
    // throws ends the call with no result.
    for (Constraint c : m_values.keySet()) {
      values.put(c, c.evaluate(context));
    }
    return new DynamicConstraints(values);
  }

  public boolean equals(Object o) {
    return (o instanceof DynamicConstraints) && m_values.equals(((DynamicConstraints) o).m_values);
  }

  public int hashCode() {
    return m_values.hashCode();
  }

  public String toString() {
    return m_values.toString();
  }

  /** Collects the constraints the optimizer relies on while it rewrites. */
  public static final class Builder {

    private final Map<Constraint, Object> m_values = new LinkedHashMap<Constraint, Object>();

    public Builder() {
    }

    /** Records that the plan relies on constraint having value. */
    public Builder add(Constraint constraint, Object value) {
      // Adding a constraint again replaces its value but keeps its first position.
      m_values.put(constraint, value);
      return this;
    }

    public boolean isEmpty() {
      return m_values.isEmpty();
    }

    public DynamicConstraints create() {
      // Copied so that later add() calls leave instances already created unchanged.
      return new DynamicConstraints(new LinkedHashMap<Constraint, Object>(m_values));
    }
  }
}
