/*
 * Wraps a compiler type as a driver-level type descriptor. The constructor maps the quantifier to
 * the driver's constants, chooses which type to keep, and sorts it into one kind. The accessors
 * then answer only from these three fields. qname and schemaType return a name only for the
 * simple, element and attribute kinds.
 */
package oracle.xml.xquery.xdbcimpl;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.XQType;

public class XQTypeImpl implements XQType {
  public XQTypeImpl(XQueryType type) {
    // Each compiler quantifier maps one-to-one onto the driver constant. An unknown value trips
    // the assertion when assertions are enabled; otherwise it falls back to exactly one.
    switch (type.quantifier()) {
    case XQueryType.QUANT_ONE:
      m_quantifier = XQType.QUANT_ONE;
      break;
    case XQueryType.QUANT_QUES:
      m_quantifier = XQType.QUANT_QUES;
      break;
    case XQueryType.QUANT_PLUS:
      m_quantifier = XQType.QUANT_PLUS;
      break;
    case XQueryType.QUANT_STAR:
      m_quantifier = XQType.QUANT_STAR;
      break;
    default:
      assert false : "unknown quantifier";
      m_quantifier = XQType.QUANT_ONE;
    }

    // only a single-occurrence type is kept as is, otherwise its prime type is used
    m_type = (m_quantifier == XQType.QUANT_ONE) ? type : type.primeType();
    // Order matters here. The fixed document, text, comment and item types are matched by identity
    // before the generic element, attribute and processing-instruction tests. Anything left
    // unmatched becomes NODE.
    if (m_type.isSimple()) {
      m_kind = XQType.SIMPLE;
    } else if (m_type == XQueryType.DOCUMENT || 
               m_type == XQueryType.UNTYPEDDOCUMENT) {
      m_kind = XQType.DOCUMENT_NODE;
    } else if (m_type == XQueryType.TEXT) {
      m_kind = XQType.TEXT;
    } else if (m_type == XQueryType.COMMENT) {
      m_kind = XQType.COMMENT;
    } else if (m_type == XQueryType.ITEM) {
      m_kind = XQType.ITEM;
    } else if (type == XQueryType.EMPTY_SEQ) {
      m_kind = XQType.EMPTY;
      m_type = type;
      m_quantifier = XQType.QUANT_ONE;
    } else if (m_type.isElement()) {
      m_kind = XQType.ELEMENT;
    } else if (m_type.isAttribute()) {
      m_kind = XQType.ATTRIBUTE;
    } else if (m_type.isProcessingInstruction()) {
      m_kind = XQType.PROCESSING_INSTRUCTION;
    } else {
      m_kind = XQType.NODE;
    }
  }

  // XQType

  public boolean isSimple() {
    return m_type.isSimple();
  }

  public boolean isNode() {
    // NODE is only assigned as the fallback kind, so this answers true even where m_type.isNode()
    // alone might not.
    if (m_kind == XQType.NODE) return true;
    return m_type.isNode();
  }

  public boolean isSubtypeOf(int kind) {
    XQueryType t;
    
    // Each driver kind is translated to a representative compiler type, and the test is delegated
    // to it. For example, ELEMENT checks against the any-element type. A kind outside this list
    // throws IllegalArgumentException.
    switch (kind) {
    case XQType.ITEM:                 t = XQueryType.ITEM; break;
    case XQType.SIMPLE:                 t = XQueryType.ANYSIMPLETYPE; break;
    case XQType.NODE:                 t = XQueryType.NODE; break;
    case XQType.ELEMENT:                 t = XQueryType.ANYELEMENT; break;
    case XQType.ATTRIBUTE:                 t = XQueryType.ANYATTRIBUTE; break;
    case XQType.DOCUMENT_NODE:                 t = XQueryType.DOCUMENT; break;
    case XQType.COMMENT:                 t = XQueryType.COMMENT; break;
    case XQType.PROCESSING_INSTRUCTION:                 t = XQueryType.ANYPI; break;
    case XQType.TEXT:                 t = XQueryType.TEXT; break;
    case XQType.EMPTY:                t = XQueryType.EMPTY_SEQ; break;
    default:
      throw new IllegalArgumentException("Invalid kind: " + kind);
    }
    return m_type.isSubtypeOf(t);
  }

  public QNameToken qname() {
    switch (m_kind) {
      case XQType.SIMPLE:
        return m_type.name();

      case XQType.ELEMENT:
      case XQType.ATTRIBUTE:
        // For elements and attributes the reported name comes from the node's name test, not from
        // the type's own name.
        return m_type.nameTest().asQName();

      default:
        return null;
    }
  }

  public QNameToken schemaType() {
    switch (m_kind) {
      case XQType.SIMPLE:
        return m_type.name();

      case XQType.ELEMENT:
      case XQType.ATTRIBUTE:
        {
          // If no effective type exists, null is returned instead of a schema type name.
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
