/*
 * Describes one identity constraint: a target type name, a selector path, a non-empty set of
 * non-empty field paths, an optional key type name and two flags. Paths are lists of PathStep,
 * each pairing an axis, child or attribute, with a name test, and serializePath turns such a list
 * into text. Constraint equality and hashing cover every part, while step equality looks only at
 * axis and name test.
 */
package oracle.xml.xquery.constraints;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.tokens.QNameToken;

public class IdentityConstraint {

  private final QNameToken targetTypeName;
  private final QNameToken keyTypeName;
  private final List<PathStep> selector;
  private final Set<List<PathStep>> fields;
  private final boolean isInferred;
  private final boolean isSchemaInferred;

  /**
   * Throws IllegalArgumentException without a message if the target type name or fields is null,
   * if fields is empty, or if any field path is empty; the selector and key type name may be null.
   */
  public IdentityConstraint(QNameToken targetTypeName,
                            List<PathStep> selector,
                            Set<List<PathStep>> fields,
                            QNameToken keyTypeName,
                            boolean isIdentityConstraint,
                            boolean isSchemaInferred) {

    if (targetTypeName == null) {
      throw new IllegalArgumentException();
    }
    if (fields == null) {
      throw new IllegalArgumentException();
    }
    if (fields.isEmpty()) {
      throw new IllegalArgumentException();
    }
    for (final List<PathStep> fieldPath : fields) {
      if (fieldPath.isEmpty()) {
        throw new IllegalArgumentException();
      }
    }
    this.targetTypeName = targetTypeName;
    /* if no selector is declared, it defaults to . */
    this.selector = selector == null ? new LinkedList<PathStep>() : selector;
    this.fields = fields;
    this.keyTypeName = keyTypeName;
    // The isIdentityConstraint argument is kept in isInferred, and both flags take part in equals
    // and hashCode.
    this.isInferred = isIdentityConstraint;
    this.isSchemaInferred = isSchemaInferred;
  }

  public QNameToken getTargetTypeName() {
    return this.targetTypeName;
  }

  public QNameToken getKeyTypeName() {
    return this.keyTypeName;
  }

  public List<PathStep> getSelector() {
    return this.selector;
  }

  public Set<List<PathStep>> getFields() {
    return this.fields;
  }

  /**
   * Sums the parts' hashes; the flags add 1 and 2, so the four flag combinations on otherwise
   * equal parts add 0, 1, 2 and 3. A null key type name adds 0.
   */
  public int hashCode() {
    return targetTypeName.hashCode() +
    selector.hashCode() +
    fields.hashCode() +
    (keyTypeName != null ? keyTypeName.hashCode() : 0) +
    (isInferred ? 1 : 0) +
    (isSchemaInferred ? 2 : 0);
  }

  /**
   * Compares the same parts as hashCode, keyTypeName included, so equal constraints have equal
   * hashes.
   */
  public boolean equals(Object o) {
    if (o instanceof IdentityConstraint && o != null) {
      final IdentityConstraint ii = (IdentityConstraint) o;

      if (!selector.equals(ii.selector)) {
        return false;
      }
      if (!fields.equals(ii.fields)) {
        return false;
      }
      if (!targetTypeName.equals(ii.targetTypeName)) {
        return false;
      }
      // Two null key type names count as equal; a null on only one side makes the constraints
      // differ.
      if (keyTypeName != null ? !keyTypeName.equals(ii.keyTypeName) : ii.keyTypeName != null) {
        return false;
      }
      if (isInferred != ii.isInferred) {
        return false;
      }
      if (isSchemaInferred != ii.isSchemaInferred) {
        return false;
      }
      return true;
    } else {
      return false;
    }
  }

  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("TARGET TYPE: ").append(this.targetTypeName).append('\n').
    append("SELECTOR: ").append(this.selector).append('\n').
    append("FIELDS: ").append(this.fields).append('\n').
    append("KEY TYPE: ").append(this.keyTypeName).append('\n').
    append("INFERRED: ").append(this.isInferred).append('\n').
    append("SCHEMA INFERRED: ").append(this.isSchemaInferred);

    return b.toString();
  }

  public static String serializePath(List<PathStep> path) {
    if (path == null) {
      return "null";
    } else {
      final StringBuilder b = new StringBuilder();
      for (final PathStep ps : path) {
        b.append(ps);
      }
      return b.toString();
    }
  }

  public static class PathStep {

    /**
     * Axis codes stored in the axis field; toString prints any value other than CHILD_AXIS as an
     * attribute step.
     */
    public final static char CHILD_AXIS = 0;
    public final static char ATTRIBUTE_AXIS = 1;

    private final char axis;
    private final QNameToken nameTest;
    /**
     * Set only by the four-argument constructor and false otherwise; left out of equals, hashCode
     * and toString, so steps differing only in these flags compare equal.
     */
    private boolean optional;
    private boolean nillable;

    public PathStep(char axis, QNameToken nameTest) {
      if (nameTest == null) {
        throw new IllegalArgumentException("nameTest cannot be null!");
      }
      this.axis = axis;
      this.nameTest = nameTest;
    }

    public PathStep(char axis, QNameToken nameTest, boolean optional, boolean nillable) {
      if (nameTest == null) {
        throw new IllegalArgumentException("nameTest cannot be null!");
      }
      this.axis = axis;
      this.nameTest = nameTest;
      this.optional = optional;
      this.nillable = nillable;
    }

    public char getAxis() {
      return axis;
    }

    public QNameToken getNameTest() {
      return nameTest;
    }

    /**
     * Uses only the name test and axis, as equals does, so equal steps hash alike.
     */
    public int hashCode() {
      return nameTest.hashCode() + (int)axis;
    }

    public boolean equals(Object o) {
      if (o instanceof PathStep && o != null) {
        final PathStep p = (PathStep)o;
        if (!(axis == p.axis)) {
          return false;
        }
        if (!nameTest.equals(p.nameTest)) {
          return false;
        }
        return true;
      } else {
        return false;
      }
    }

    public String toString() {
      final StringBuilder b = new StringBuilder();
      b.append(axis == CHILD_AXIS ? "/" : "/@").append(nameTest == null ? "null" : nameTest.canonicalString());
      return b.toString();
    }

    /**
     * Both factories use the two-argument constructor, so optional and nillable stay false.
     */
    public static PathStep createChildStep(QNameToken nameTest) {
      return new PathStep(CHILD_AXIS, nameTest);
    }

    public static PathStep createAttributeStep(QNameToken nameTest) {
      return new PathStep(ATTRIBUTE_AXIS, nameTest);
    }
  }
}
