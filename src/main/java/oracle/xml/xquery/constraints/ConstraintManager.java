/*
 * Keeps identity constraints keyed by namespace URI in a synchronized map and links managers into
 * a chain through a parent reference. A lookup tries this manager first and then each ancestor in
 * turn, so an entry on a child hides one for the same URI further up. Only the no-argument
 * constructor makes a manager without a parent.
 */
package oracle.xml.xquery.constraints;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConstraintManager {

  private final Logger logger;
  private final ConstraintManager parent;
  private final Map<String, IdentityConstraint> identityConstraints;

  public ConstraintManager() {
    logger = Logger.getLogger(getClass().getName());
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Created default constraint manager - HC: " + hashCode());
    }
    this.parent = null;
    this.identityConstraints = Collections.synchronizedMap(new HashMap<String, IdentityConstraint>(0));
  }

  public ConstraintManager(ConstraintManager parent) {
    logger = Logger.getLogger(getClass().getName());
    if (parent == null) {
      throw new IllegalArgumentException("Non-default constraint manager parent cannot be null!");
    } else {
      this.parent = parent;
    }
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Created constraint manager - HC: " + hashCode() +
                  " Parent CM: " + (parent == null ? "null" : new Integer(parent.hashCode()).toString()));
    }
    this.identityConstraints = Collections.synchronizedMap(new HashMap<String, IdentityConstraint>(0));
  }

  /**
   * Nulls are refused here, so a null from the map during lookup means the URI is absent; a second
   * call for the same URI replaces the first constraint.
   */
  public void setIdentityConstraint(String namespaceUri, IdentityConstraint identityConstraint) {
    if (namespaceUri == null) {
      throw new IllegalArgumentException("Namespace URI may not be null.");
    } else if (identityConstraint == null) {
      throw new IllegalArgumentException("Identity constraint may not be null.");
    } else {
      identityConstraints.put(namespaceUri, identityConstraint);
    }
  }

  public IdentityConstraint getIdentityConstraint(String namespaceUri) {
    if (namespaceUri == null) {
      throw new IllegalArgumentException("Namespace URI may not be null.");
    } else {
      ConstraintManager current = this;
      // If this manager misses a URI and its parent has it, the loop moves once to the parent and
      // returns that entry; null comes back only after the root also misses.
      do {
        IdentityConstraint result = current.identityConstraints.get(namespaceUri);
        if (result != null) {
          return result;
        } else {
          current = current.parent;
        }
      } while (current != null);
    }
    return null;
  }

  public String toString(boolean withParents) {
    return (toString() + (withParents && parent != null ? ( " PARENT: " + parent.toString(withParents)) : ""));
  }

  public String toString() {
    return String.valueOf(identityConstraints);
  }

}
