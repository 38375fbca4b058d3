/*
 * An immutable, serializable name test whose kind says which of its two parts, namespace URI and
 * local name, is fixed and which is a wildcard. The five kinds are both fixed, fixed URI with any
 * local name, any URI with fixed local name, full wildcard, and no namespace with a fixed local
 * name. disjointFrom, intersect and isSubnameOf compare two tests through nested switches on both
 * kinds, reading the URI and local name only where a kind fixes them. Those methods call equals on
 * m_URI or m_localNCName for the kinds that fix them, so those fields must be non-null for such
 * kinds.
 */
package oracle.xml.xquery.compiler;

import java.io.Serializable;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;

public final class NameTest implements Serializable {

  private static final long serialVersionUID = -4202597439668883585L;

  /**
   * Matches a single URI and local name, printed as {uri}name.
   */
  public static final int CONSTANT_CONSTANT = 0;

  /**
   * Fixed URI with any local name, printed as {uri} *.
   */
  public static final int CONSTANT_WILDCARD = 1;

  /**
   * Any URI with a fixed local name, printed as {*}name.
   */
  public static final int WILDCARD_CONSTANT = 2;

  /**
   * Matches every name; its stored strings play no part in comparisons.
   */
  public static final int WILDCARD = 3;

  /**
   * No namespace with a fixed local name; the URI is null.
   */
  public static final int EMPTY_CONSTANT = 4;

  private final int m_kind;

  private final String m_URI;

  private final String m_localNCName;

  /**
   * Only the kind is range-checked against 0 to 4; the strings are stored as given.
   */
  public NameTest(int kind, String URI, String localNCName) {
    if (kind < 0 || kind > EMPTY_CONSTANT) {
      throw new IllegalArgumentException();
    }

    m_kind = kind;
    m_URI = URI;
    m_localNCName = localNCName;
  }

  public NameTest(int kind, String localNCName) {
    this(kind, null, localNCName);
  }

  /**
   * A name with a URI gives CONSTANT_CONSTANT, for example {u}a; a name without one gives
   * EMPTY_CONSTANT with a null URI.
   */
  public NameTest(QualifiedName name) {
    if (name.hasURI()) {
      m_kind = CONSTANT_CONSTANT;
      m_URI = name.getURI();
    }
    else {
      m_kind = EMPTY_CONSTANT;
      m_URI = null;
    }
    m_localNCName = name.getName();
  }

  /**
   * Returns true if this name test is disjoint from the given name test.
   */
  public boolean disjointFrom(NameTest other) {
    // A full wildcard on either side overlaps any test, so the pair is never disjoint.
    if (m_kind == WILDCARD || other.m_kind == WILDCARD) {
      return false;
    }

    switch (m_kind) {
      case CONSTANT_CONSTANT: {
        switch (other.m_kind) {
          case CONSTANT_CONSTANT: {
            return !m_URI.equals(other.m_URI)
                    || !m_localNCName.equals(other.m_localNCName);
          }
          case CONSTANT_WILDCARD: {
            return !m_URI.equals(other.m_URI);
          }
          // Only local names are compared here, so {u}a against the no-namespace a returns false.
          case WILDCARD_CONSTANT:
          case EMPTY_CONSTANT: {
            return !m_localNCName.equals(other.m_localNCName);
          }
          default: {
            return true;
          }
        }
      }
      case CONSTANT_WILDCARD: {
        switch (other.m_kind) {
          case CONSTANT_CONSTANT:
          case CONSTANT_WILDCARD: {
            return !m_URI.equals(other.m_URI);
          }
          // {u}* and {*}b always share the name {u}b, so they are never disjoint.
          case WILDCARD_CONSTANT: {
            return false;
          }
          default: {
            return true;
          }
        }
      }
      case WILDCARD_CONSTANT: {
        switch (other.m_kind) {
          case CONSTANT_CONSTANT:
          case WILDCARD_CONSTANT:
          case EMPTY_CONSTANT: {
            return !m_localNCName.equals(other.m_localNCName);
          }
          case CONSTANT_WILDCARD: {
            return false;
          }
          default: {
            return true;
          }
        }
      }
      case EMPTY_CONSTANT: {
        switch (other.m_kind) {
          case WILDCARD_CONSTANT:
          case EMPTY_CONSTANT: {
            return !m_localNCName.equals(other.m_localNCName);
          }
          default: {
            return true;
          }
        }
      }
      default: {
        return true;
      }
    }
  }

  /**
   * Returns a test for the names matched by both, or null when none exists; the result may be this
   * or other itself rather than a new object.
   */
  public NameTest intersect(NameTest other) {
    if (other.m_kind == WILDCARD) {
      return this; // a wildcard matches every name test
    }

    switch (m_kind) {
      case CONSTANT_CONSTANT: {
        switch (other.m_kind) {
          case CONSTANT_CONSTANT: {
            // equals requires the kind, URI and local name to match.
            return (equals(other) ? this : null);
          }
          case CONSTANT_WILDCARD: {
            return (m_URI.equals(other.m_URI) ? this : null);
          }
          case WILDCARD_CONSTANT: {
            return (m_localNCName.equals(other.m_localNCName) ? this : null);
          }
          default: {
            return null;
          }
        }
      }
      case CONSTANT_WILDCARD: {
        switch (other.m_kind) {
          case CONSTANT_CONSTANT:
          case CONSTANT_WILDCARD: {
            // Against {u}a this yields {u}a, and against {u}* it yields {u}*, because other is
            // never wider than this.
            return (m_URI.equals(other.m_URI) ? other : null);
          }
          case WILDCARD_CONSTANT: {
            // For example, {u}* intersected with {*}b gives the new test {u}b.
            return new NameTest(CONSTANT_CONSTANT, m_URI, other.m_localNCName);
          }
          default: {
            return null;
          }
        }
      }
      case WILDCARD_CONSTANT: {
        switch (other.m_kind) {
          case CONSTANT_CONSTANT:
          case WILDCARD_CONSTANT:
          case EMPTY_CONSTANT: {
            return (m_localNCName.equals(other.m_localNCName) ? other : null);
          }
          case CONSTANT_WILDCARD: {
            return new NameTest(CONSTANT_CONSTANT, other.m_URI, m_localNCName);
          }
          default: {
            return null;
          }
        }
      }
      case WILDCARD: {
        return other;
      }
      // A no-namespace test intersects only tests that allow no namespace with the same local
      // name; any kind with a fixed URI gives null.
      case EMPTY_CONSTANT: {
        switch (other.m_kind) {
          case EMPTY_CONSTANT:
          case WILDCARD_CONSTANT: {
            return (m_localNCName.equals(other.m_localNCName) ? this : null);
          }
          default: {
            return null;
          }
        }
      }
      default: {
        return null;
      }
    }
  }

  /**
   * True only for kinds that name exactly one name.
   */
  public boolean isConstant() {
    return m_kind == CONSTANT_CONSTANT || m_kind == EMPTY_CONSTANT;
  }

  /**
   * True only for CONSTANT_CONSTANT and CONSTANT_WILDCARD.
   */
  public boolean isNamespaceConstant() {
    return m_kind != WILDCARD_CONSTANT && m_kind != WILDCARD
            && m_kind != EMPTY_CONSTANT;
  }

  public boolean isNamespaceEmpty() {
    return m_kind == EMPTY_CONSTANT;
  }

  /**
   * Null for any kind with a wildcard part; EMPTY_CONSTANT passes a null URI.
   */
  public QNameToken asQName() {
    if (m_kind != CONSTANT_CONSTANT && m_kind != EMPTY_CONSTANT) {
      return null;
    }
    return BasicTokenFactory.INSTANCE.createQName(m_localNCName, m_URI);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (o == null || o.getClass() != getClass()) {
      return false;
    }

    NameTest obj = (NameTest)o;
    // Two full wildcards are equal whatever strings they hold.
    if (m_kind == obj.m_kind && m_kind == WILDCARD) {
      return true;
    }
    return m_kind == obj.m_kind
            && ((m_localNCName != null) ? m_localNCName
                    .equals(obj.m_localNCName)
                    : (obj.m_localNCName == null))
            && ((m_URI != null) ? m_URI.equals(obj.m_URI) : (obj.m_URI == null));
  }

  public int getKind() {
    return m_kind;
  }

  public String getLocalNCName() {
    return m_localNCName;
  }

  public String getURI() {
    return m_URI;
  }

  @Override
  public int hashCode() {
    // The string hashes are summed and shifted left by three, so the low three bits hold exactly
    // the kind (0 to 4); kind 2 with hashes summing to 5 gives 5*8+2 = 42.
    return m_kind
            + ((((m_localNCName != null) ? m_localNCName.hashCode() : 0)
                    + ((m_URI != null) ? m_URI.hashCode() : 0)) << 3);
  }

  /**
   * True when every name matched by this test is also matched by other; for example {u}a is a
   * subname of {u}* and of {*}a, and the no-namespace a is a subname of {*}a.
   */
  public boolean isSubnameOf(NameTest other) {
    if (other.m_kind == WILDCARD) {
      return true;
    }

    switch (m_kind) {
      case CONSTANT_CONSTANT: {
        switch (other.m_kind) {
          case CONSTANT_CONSTANT: {
            return m_URI.equals(other.m_URI)
                    && m_localNCName.equals(other.m_localNCName);
          }
          case CONSTANT_WILDCARD: {
            return m_URI.equals(other.m_URI);
          }
          case WILDCARD_CONSTANT: {
            return m_localNCName.equals(other.m_localNCName);
          }
          default: {
            return false;
          }
        }
      }
      case CONSTANT_WILDCARD: {
        // A fixed-URI wildcard fits only inside a wildcard with the same URI, or inside a full
        // wildcard, which was handled first.
        switch (other.m_kind) {
          case CONSTANT_WILDCARD: {
            return m_URI.equals(other.m_URI);
          }
          default: {
            return false;
          }
        }
      }
      case WILDCARD_CONSTANT: {
        switch (other.m_kind) {
          case WILDCARD_CONSTANT: {
            return m_localNCName.equals(other.m_localNCName);
          }
          default: {
            return false;
          }
        }
      }
      case EMPTY_CONSTANT: {
        switch (other.m_kind) {
          case WILDCARD_CONSTANT:
          case EMPTY_CONSTANT: {
            return m_localNCName.equals(other.m_localNCName);
          }
          default: {
            return false;
          }
        }
      }
      default: {
        return false;
      }
    }
  }

  public String toString() {
    switch (m_kind) {
      case CONSTANT_CONSTANT: {
        return "{" + m_URI + "}" + m_localNCName; //$NON-NLS-1$ //$NON-NLS-2$
      }
      case CONSTANT_WILDCARD: {
        return "{" + m_URI + "} *"; //$NON-NLS-1$ //$NON-NLS-2$
      }
      case WILDCARD_CONSTANT: {
        return "{*}" + m_localNCName; //$NON-NLS-1$
      }
      case WILDCARD: {
        return "*"; //$NON-NLS-1$ 
      }
      case EMPTY_CONSTANT: {
        return m_localNCName;
      }
      default: {
        throw new IllegalStateException();
      }
    }
  }
}
