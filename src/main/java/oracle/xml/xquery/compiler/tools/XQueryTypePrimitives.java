/*
 * Converts a compiler XQueryType into an immutable XQuerySequenceType holding a quantifier
 * character, a kind string and an optional QName. getXQuerySequenceType tests the whole type
 * against a few special constants first, then classifies its prime type in a fixed order of
 * checks. It calls translateNameTest for tuple, attribute, element and processing-instruction
 * kinds, and uses the type's own name for atomic kinds.
 */
package oracle.xml.xquery.compiler.tools;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.types.XQueryType;

/**
 *  Utilities to handle the primitive operations of the {@link XQueryType}.
 */
public abstract class XQueryTypePrimitives {

  /** Describes the given type as a sequence type, or returns null for a null type */
  public static XQuerySequenceType getXQuerySequenceType(XQueryType t)
  {
    // A null type gives a null result before any method is called on it.
    if (t == null)
      return null;

    char quantifier;
    QName qName = null;

    // The quantifier comes from the full type, while every later kind test uses the prime type;
    // only the alternate/sequence/shuffle branch overrides it.
    quantifier = oracle.xml.xquery.types.XQueryType.quantifierToChar(t.quantifier());
    XQueryType primeType = t.primeType();
    String kind = null;

    // These whole-type checks run before the prime-type tests, so they win; for example UNTYPED
    // becomes element with local name "untyped" instead of reaching the isElement branch.
    if  (t.equals(XQueryType.UNTYPED)) {
      // untyped is a element(*, untyped) - not untyped/atomic(untypedAtomic)
      kind = XQuerySequenceType.ELEMENT;
      qName = new QName("untyped");

    } else if  (t.equals(XQueryType.UNTYPEDDOCUMENT)) {
      // untyped-document is a document-node(element(#wildcard, untyped)
      kind = XQuerySequenceType.DOCUMENT_NODE;
      qName = new QName("untypedDocument");

    } else if  ( t.equals(XQueryType.ANYATOMICTYPE) ||
       (XQueryType.ANYATOMICTYPE.equals(primeType) ) ) {
      kind = XQuerySequenceType.ATOMIC;
      qName = new QName("anyAtomicType");

    } else if  ( t.equals(XQueryType.NONE) ||
       (XQueryType.NONE.equals(primeType)) )  {
      kind = XQuerySequenceType.NONE;
      qName = new QName("none");

    } else if  (t.equals(XQueryType.EMPTY_SEQ)) {
      // The empty sequence keeps a null QName.
      kind = XQuerySequenceType.EMPTY;

    } else if (primeType.isAlternate() || primeType.isSequence() ||
  primeType.isShuffle()) {
      // alternate, sequence, shuffle: use item with q=*
      quantifier = '*';
      kind = XQuerySequenceType.ITEM;

    } else if (primeType.isTuple()) {
      kind = XQuerySequenceType.TUPLE;
      try {
        // Any exception from reading the name test is rethrown as IllegalStateException carrying
        // the type's text.
        qName = translateNameTest(primeType.nameTest());
      } catch (Exception ex) {
        throw new IllegalStateException("nameTest for tuple type: " + primeType + " failed:" + ex);
      }
    } else if (primeType.isAttribute()) {
      kind = XQuerySequenceType.ATTRIBUTE;
      try {
       qName = translateNameTest(primeType.nameTest());
      } catch (Exception ex) {
        throw new IllegalStateException("nameTest for attribute type: " + primeType + " failed:" + ex);
      }
    } else if (primeType.equals(XQueryType.COMMENT)) {
      // Comment, document, item, node and text kinds are matched by equality and leave the QName
      // null.
      kind = XQuerySequenceType.COMMENT;

    } else if (primeType.equals(XQueryType.DOCUMENT)) {

      kind = XQuerySequenceType.DOCUMENT_NODE;

    } else if (primeType.isElement()) {
      kind = XQuerySequenceType.ELEMENT;
      try {
        qName = translateNameTest(primeType.nameTest());
      } catch (Exception ex) {
        throw new IllegalStateException("nameTest for element type: " + primeType + " failed:" + ex);
      }
    } else if (primeType.equals(XQueryType.ITEM)) {

      kind = XQuerySequenceType.ITEM;
    } else if (primeType.equals(XQueryType.NODE)) {

      kind = XQuerySequenceType.NODE;
    } else if (primeType.isProcessingInstruction()) {

      kind = XQuerySequenceType.PROCESSING_INSTRUCTION;
      try {
        qName = translateNameTest(primeType.nameTest());
      } catch (Exception ex) {
        throw new IllegalStateException("nameTest for element type: " + primeType + " failed:" + ex);
      }
    } else if (primeType.equals(XQueryType.TEXT)) {

      kind = XQuerySequenceType.TEXT;
    } else if (primeType.isAtomic()) {

      kind = XQuerySequenceType.ATOMIC;
      try {
        // Atomic types take their QName from the type's name, not from a name test.
        qName = primeType.name().asQName();
      } catch (Exception ex) {
        throw new IllegalStateException("name for atomic type: " + primeType + " failed:" + ex);
      }
    } else {
      // A prime type that matches no branch above is rejected instead of yielding a null kind.
      throw new IllegalStateException("Cannot recognize type kind for type " + t);
    }

    return new XQuerySequenceType(quantifier, kind, qName);
  }

  /**
   * Instances are created only by getXQuerySequenceType, since the constructor is private and the
   * class exposes only getters.
   */
  public static class XQuerySequenceType {
    private char quantifier;
    private String kind;
    private QName qName;

    public  static final String ATOMIC = "atomic";
    public  static final String ATTRIBUTE = "attribute";
    public  static final String COMMENT = "comment";
    public  static final String DOCUMENT_NODE = "document-node";
    public  static final String ELEMENT = "element";
    public  static final String EMPTY = "empty-sequence";
    public  static final String ITEM = "item";
    public  static final String NODE = "node";
    public  static final String NONE = "none";
    public  static final String PROCESSING_INSTRUCTION = "processing-instruction";
    public  static final String TEXT = "text";
    public  static final String TUPLE = "tuple";
    
    private XQuerySequenceType(char q, String kind, QName qn) 
    {
      quantifier = q;
      this.kind = kind;
      qName = qn;
    }

    public char getQuantifier() {
      return quantifier;
    }

    public String getKind() {
      return kind;
    }

    public QName getQName() {
      return qName;
    }
  }

  /**
   * Maps each name-test kind to a QName, putting "*" in the namespace or local-name position that
   * is a wildcard; any other kind falls to the empty default and returns null.
   */
  private static QName translateNameTest(NameTest nameTest) {

    QName qn = null;
    String ns = null;
    String ln = null;

    switch (nameTest.getKind()) {

    case NameTest.CONSTANT_CONSTANT: // namespace and local name
      ns = nameTest.getURI();
      ln = nameTest.getLocalNCName();
      qn = new QName(ns, ln);
      break;
    case NameTest.CONSTANT_WILDCARD: // any local name in the namespace
      ns = nameTest.getURI();
      // Here "*" is the local part inside a fixed namespace.
      qn = new QName(ns, "*");
      break;
    case NameTest.WILDCARD_CONSTANT: // local name in any namespace
      ln = nameTest.getLocalNCName();
      // Here "*" is passed as the namespace URI, so a test for local name "a" gives namespace "*"
      // and local part "a".
      qn = new QName("*", ln);
      break;
    case NameTest.WILDCARD: // any name
      // The one-argument constructor puts "*" in the local part with an empty namespace.
      qn = new QName("*");
      break;
    case NameTest.EMPTY_CONSTANT: // local name only
      ln = nameTest.getLocalNCName();
      qn = new QName(ln);
      break;
    default:
    }
    return qn;
  }
}
