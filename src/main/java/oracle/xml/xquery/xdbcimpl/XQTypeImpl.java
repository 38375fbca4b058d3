package oracle.xml.xquery.xdbcimpl;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.XQType;

/**
 * Wraps an XQueryType as an XQType, caching its quantifier, kind code and the type the kind was
 * derived from.
 */
public class XQTypeImpl implements XQType {
  public XQTypeImpl(XQueryType type) {
    // Only quantifiers 1 to 4 are accepted; any other value fails the assert and, with assertions
    // off, is treated as 1.
    switch (type.quantifier()) {
    case 1:
      m_quantifier = 1;
      break;
    case 2:
      m_quantifier = 2;
      break;
    case 3:
      m_quantifier = 3;
      break;
    case 4:
      m_quantifier = 4;
      break;
    default:
      assert false : "unknown quantifier";
      m_quantifier = 1;
    }

    // only a single-occurrence type is kept as is, otherwise its prime type is used
    m_type = (m_quantifier == 1) ? type : type.primeType();
    if (m_type.isSimple()) {
      m_kind = 2;
    } else if (m_type == XQueryType.DOCUMENT || 
               m_type == XQueryType.UNTYPEDDOCUMENT) {
      m_kind = 6;
    } else if (m_type == XQueryType.TEXT) {
      m_kind = 9;
    } else if (m_type == XQueryType.COMMENT) {
      m_kind = 7;
    } else if (m_type == XQueryType.ITEM) {
      m_kind = 1;
    } else if (type == XQueryType.EMPTY_SEQ) {
      m_kind = 10;
      m_type = type;
      m_quantifier = 1;
    } else if (m_type.isElement()) {
      m_kind = 4;
    } else if (m_type.isAttribute()) {
      m_kind = 5;
    } else if (m_type.isProcessingInstruction()) {
      m_kind = 8;
    } else {
      m_kind = 3;
    }
  }

  // XQType

  public boolean isSimple() {
    return m_type.isSimple();
  }

  public boolean isNode() {
    if (m_kind == 3) return true;
    return m_type.isNode();
  }

  public boolean isSubtypeOf(int kind) {
    XQueryType t;
    
    switch (kind) {
    case 1:                 t = XQueryType.ITEM; break;
    case 2:                 t = XQueryType.ANYSIMPLETYPE; break;
    case 3:                 t = XQueryType.NODE; break;
    case 4:                 t = XQueryType.ANYELEMENT; break;
    case 5:                 t = XQueryType.ANYATTRIBUTE; break;
    case 6:                 t = XQueryType.DOCUMENT; break;
    case 7:                 t = XQueryType.COMMENT; break;
    case 8:                 t = XQueryType.ANYPI; break;
    case 9:                 t = XQueryType.TEXT; break;
    case 10:                t = XQueryType.EMPTY_SEQ; break;
    default:
      throw new IllegalArgumentException("Invalid kind: " + kind);
    }
    return m_type.isSubtypeOf(t);
  }

  /**
   * Only kinds 2, 4 and 5 carry a name; every other kind returns null.
   */
  public QNameToken qname() {
    switch (m_kind) {
      case 2:
        return m_type.name();

      case 4:
      case 5:
        return m_type.nameTest().asQName();

      default:
        return null;
    }
  }

  public QNameToken schemaType() {
    switch (m_kind) {
      case 2:
        return m_type.name();

      case 4:
      case 5:
        {
          // The effective type may be null, in which case no schema type is reported.
          XQueryType t = m_type.effectiveType();
          return t != null ? t.name() : null;
        }

      default:
        return null;
    }
  }

  public int kind() {
    return m_kind;
  }

  public int quantifier() {
    return m_quantifier;
  }

  private XQueryType  m_type;
  private int         m_quantifier;
  private int         m_kind;
}
