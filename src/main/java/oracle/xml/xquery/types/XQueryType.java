/*
 * Represents an XQuery sequence type and the operations the compiler needs on it: building,
 * comparing, intersecting, casting and promoting types. Each instance holds its type either as an
 * XQueryTypeNode tree or as an XQueryTypeDFA automaton, and builds the other form on demand.
 * Instances are interned in an XQueryTypeCache, by string form in of and by automaton in create
 * and asDFA. Because of that interning, equality mostly comes down to two types sharing one DFA
 * object. Combinators such as alternateOf, sequenceOf, shuffleOf and starOf build a new tree, OR
 * the inputs' lossy flags together, and intern the result. Relations such as isSubtypeOf and
 * intersect try shortcuts on the trees first, then fall back to automaton operations whose results
 * the DFA caches per pair.
 */
package oracle.xml.xquery.types;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * At construction either m_tree or m_dfa is set, and the other is built lazily under the instance
 * lock. When an equal interned type is found, shareDataOf may swap in that type's DFA, tree and
 * strings. Because instances are shared through the cache, the mutable flags set here are seen by
 * every user of the instance.
 */
public final class XQueryType implements Cloneable, Serializable {

  /**
   * Fixed stream version for Java serialization; changing it makes previously written streams
   * unreadable.
   */
  private static final long serialVersionUID = 9010520026023594878L;

  /**
   * Counts every node a traversal visits; treeSize uses the count to decide which of two equal
   * types keeps its tree in shareDataOf. Being an inner class, each instance also holds a
   * reference to its enclosing XQueryType.
   */
  class NodeCountVisitor extends XQueryTypeNode.Visitor {
    
    NodeCountVisitor() {
      count = 0;
    }

    /**
     * Adds one per call and returns the node it was given; the slot argument is not used.
     */
    public XQueryTypeNode visit(XQueryTypeNode node, int slot) {
      count += 1;
      return node;
    }

    int count;
  }

  @SuppressWarnings("unchecked")
  public static XQueryType alternateOf(List types) {
    Iterator iter = types.iterator();
    XQueryTypeCache cache = null;
    boolean lossy = true;
    XQueryTypeNode node = null;
    if (iter.hasNext()) {
      XQueryType type = (XQueryType)iter.next();
      lossy = type.isLossy();
      cache = type.m_cache;
      node = type.asTree();
    }
    while (iter.hasNext()) {
      XQueryType type = (XQueryType)iter.next();
      if (type.isLossy()) lossy = true;
      cache = cache.pickCache(type.m_cache);
      node = XQueryTypeAltNode.of(node, type.asTree());
    }
    return of(node, lossy, cache);
  }

  /**
   * Binary form of the alternation: lossy if either side is, cache chosen by pickCache. A null
   * argument throws IllegalArgumentException instead of producing a partial type.
   */
  public static XQueryType alternateOf(XQueryType type1, XQueryType type2) {
    if (type1 != null && type2!= null) {
      return XQueryType.of(
        XQueryTypeAltNode.of(type1.asTree(), type2.asTree()),
        type1.isLossy() || type2.isLossy(), pickCache(type1, type2));
    }
    throw new IllegalArgumentException();
  }

  public XQueryTypeCache cache() {
    return m_cache;
  }

  /**
   * Wraps the whole type in a changed-item node; the one-argument-cache form of of marks the
   * result lossy.
   */
  public static XQueryType changedItemOf(XQueryType type) {
    return XQueryType.of(XQueryTypeChangedItemNode.of(type), type.cache());
  }

  /**
   * Returns this same instance rather than a copy, so a clone keeps sharing the interned tree, DFA
   * and cache entries of the original.
   */
  public Object clone() {
    return this;
  }

  /**
   * Finds the type an arithmetic operator computes in. An empty operand makes the result empty.
   * anySimpleType and untypedAtomic operands count as double, so untypedAtomic + decimal is
   * computed as commonMathTypeOf(double, decimal). Two numeric operands defer to
   * XQueryAtomicType.commonMathTypeOf, and when that gives null the result falls back to double.
   * Any non-numeric operand yields null, which callers must check.
   */
  public static XQueryType commonMathTypeOf(XQueryType type1, XQueryType type2) {
    if (type1.equals(XQueryType.EMPTY_SEQ) ||
        type2.equals(XQueryType.EMPTY_SEQ)) {
      return XQueryType.EMPTY_SEQ;
    }
    if (type1.equals(XQueryType.ANYSIMPLETYPE) ||
        type1.equals(XQueryType.UNTYPEDATOMIC)) {
      type1 = XQueryType.DOUBLE;
    }
    if (type2.equals(XQueryType.ANYSIMPLETYPE) ||
        type2.equals(XQueryType.UNTYPEDATOMIC)) {
      type2 = XQueryType.DOUBLE;
    }
    if (type1.isSubtypeOf(XQueryType.NUMERIC) &&
        type2.isSubtypeOf(XQueryType.NUMERIC)) {
      XQueryAtomicType atomic1 = type1.asTree().atomicType();
      XQueryAtomicType atomic2 = type2.asTree().atomicType();
      // A type that passed the NUMERIC subtype test must have a single atomic root; if either side
      // does not, this is treated as an internal inconsistency.
      if (atomic1 == null || atomic2 == null) {
        throw new IllegalStateException();
      }
      atomic1 = XQueryAtomicType.commonMathTypeOf(atomic1, atomic2);
      return atomic1 == null ? XQueryType.DOUBLE :
                              of(XQueryTypeAtomicNode.of(atomic1),
                                 type1.isLossy() || type2.isLossy(),
                                 pickCache(type1, type2));
    }
    return null;
  }

  /**
   * A node on both sides widens to ITEM and a node on one side to ITEM_STAR; note that one node
   * side gives the looser item*. Two atomic sides use the atomic hierarchy's common supertype, and
   * anything non-atomic or without a common atomic ancestor falls back to ANYTYPE.
   */
  public static XQueryType commonSuperTypeOf(XQueryType type1,
                                             XQueryType type2) {
    if (type1.isNode()) {
      return type2.isNode() ? XQueryType.ITEM : XQueryType.ITEM_STAR;
    }
    if (type2.isNode()) {
      return XQueryType.ITEM_STAR;
    }
    XQueryAtomicType atomic1 = type1.asTree().atomicType();
    XQueryAtomicType atomic2 = type2.asTree().atomicType();
    if (atomic1 == null || atomic2 == null) {
      return XQueryType.ANYTYPE;
    }
    atomic1 = XQueryAtomicType.commonSuperTypeOf(atomic1, atomic2);
    return atomic1 == null ? XQueryType.ANYTYPE :
                            of(XQueryTypeAtomicNode.of(atomic1),
                               type1.isLossy() || type2.isLossy(),
                               pickCache(type1, type2));
  }

  /**
   * Chooses the type both operands of a general comparison are converted to. If both are untyped
   * (untypedAtomic or anySimpleType), they compare as strings. If only one is,
   * untypedComparisonType derives the target from the other, typed side. Otherwise the pair goes
   * to valueComparisonTypeOf.
   */
  public static XQueryType comparisonTypeOf(XQueryType type1,
                                            XQueryType type2) {
    if (type1.equals(XQueryType.UNTYPEDATOMIC) ||
        type1.equals(XQueryType.ANYSIMPLETYPE)) {
      if (type2.equals(XQueryType.UNTYPEDATOMIC) ||
          type2.equals(XQueryType.ANYSIMPLETYPE)) {
        return XQueryType.STRING;
      }
      return untypedComparisonType(type2);
    } else if (type2.equals(XQueryType.UNTYPEDATOMIC) ||
               type2.equals(XQueryType.ANYSIMPLETYPE)) {
      return untypedComparisonType(type1);
    }
    return valueComparisonTypeOf(type1, type2);
  }

  /**
   * Maps the typed partner of an untyped operand to its comparison type: numeric types to double,
   * and the two duration subtypes to themselves. Anything else climbs supertypes until the type
   * just below anyAtomicType. For example, with a chain T to S to anyAtomicType, the result is S.
   * If the chain ends with a null supertype first, the last type reached is returned.
   */
  private static XQueryType untypedComparisonType(XQueryType type) {
    if (type.isSubtypeOf(XQueryType.NUMERIC)) {
      return XQueryType.DOUBLE;
    }
    if (type.isSubtypeOf(XQueryType.DAYTIMEDURATION)) {
      return XQueryType.DAYTIMEDURATION;
    }
    if (type.isSubtypeOf(XQueryType.YEARMONTHDURATION)) {
      return XQueryType.YEARMONTHDURATION;
    }
    // climb to the type directly below anyAtomicType
    while (type.superType() != null &&
           !XQueryType.ANYATOMICTYPE.equals(type.superType())) {
      type = type.superType();
    }
    return type;
  }

  /**
   * Value comparisons treat untypedAtomic as string. anyURI compares with anyURI, or with string
   * as string, and with nothing else. Two numerics use commonMathTypeOf. Other pairs use their
   * common atomic supertype, but a common ancestor of only anyAtomicType, or none at all, means
   * the pair is not comparable, and null is returned.
   */
  public static XQueryType valueComparisonTypeOf(XQueryType type1,
                                                 XQueryType type2) {
    if (type1.equals(XQueryType.UNTYPEDATOMIC)) {
      type1 = XQueryType.STRING;
    }
    if (type2.equals(XQueryType.UNTYPEDATOMIC)) {
      type2 = XQueryType.STRING;
    }
    if (type1.isSubtypeOf(XQueryType.ANYURI)) {
      if (type2.isSubtypeOf(XQueryType.ANYURI)) return XQueryType.ANYURI;
      if (type2.isSubtypeOf(XQueryType.STRING)) return XQueryType.STRING;
      // anyURI against any type other than anyURI or string is not comparable.
      return null;
    } else if (type2.isSubtypeOf(XQueryType.ANYURI)) {
      if (type1.isSubtypeOf(XQueryType.STRING)) return XQueryType.STRING;
      return null;
    } else if (type1.isSubtypeOf(XQueryType.NUMERIC) &&
              type2.isSubtypeOf(XQueryType.NUMERIC)) {
      return commonMathTypeOf(type1, type2);
    }
    XQueryAtomicType atomic1 = type1.asTree().atomicType();
    XQueryAtomicType atomic2 = type2.asTree().atomicType();
    atomic1 = XQueryAtomicType.commonSuperTypeOf(atomic1, atomic2);
    return atomic1 == null || atomic1.equals(XQueryAtomicType.ANYATOMICTYPE) ?
                                                                      null :
      of(XQueryTypeAtomicNode.of(atomic1), type1.isLossy() || type2.isLossy(),
         pickCache(type1, type2));
  }

  /**
   * The effective type is always marked lossy, whatever this type's flag is, and stays in this
   * type's cache.
   */
  public XQueryType effectiveType() {
    return XQueryType.of(this.asTree().effectiveTypeNode(), true, m_cache);
  }

  /**
   * Equality is checked in steps, cheapest first. The same tree object means equal. When either
   * tree is a singleton node, different tree objects mean unequal. For non-recursive types, an
   * optional shuffle is compared as its bare shuffle, and two shuffles compare by tree equality.
   * Everything else compares automata: by DFA identity, since asDFA makes each type adopt the DFA
   * already registered in its cache. The exception is schema types with the same schema name held
   * in caches of different depth, whose DFAs are compared structurally.
   */
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (obj == null || !(obj instanceof XQueryType)) return false;
    XQueryType type = (XQueryType)obj;
    XQueryTypeNode thisNode = this.m_tree;
    XQueryTypeNode otherNode = type.m_tree;
    if (thisNode != null && otherNode != null) {
      if (thisNode == otherNode) return true;
      if (thisNode.isSingleton() || otherNode.isSingleton()) return false;
      // isRecursive may be null; Boolean.TRUE.equals treats both null and FALSE as not recursive.
      if (!Boolean.TRUE.equals(this.isRecursive()) &&
          !Boolean.TRUE.equals(type.isRecursive())) {
        // 24577: alternate node kind
        if (thisNode.kind() == XQueryTypeNode.Kind.ALT &&
            otherNode.kind() == XQueryTypeNode.Kind.ALT) {
          // An alternation of the empty sequence and a shuffle, in either order, is reduced to the
          // shuffle before the shuffle comparison below.
          XQueryTypeNode radix = checkIfOptionalShuffle((XQueryTypeAltNode)thisNode);
          if (radix != null) thisNode = radix;
          radix = checkIfOptionalShuffle((XQueryTypeAltNode)otherNode);
          if (radix != null) otherNode = radix;
        }
        // 24579: shuffle node kind
        if (thisNode != null && thisNode.kind() == XQueryTypeNode.Kind.SHUFFLE &&
            otherNode != null && otherNode.kind() == XQueryTypeNode.Kind.SHUFFLE) {
          if (thisNode.equals(otherNode)) {
            // On a match the two types are merged through shareDataOf, so equals has a side effect
            // on both instances.
            shareDataOf(type);
            return true;
          }
          return false;
        }
      }
    }
    XQueryTypeDFA thisDFA = this.asDFA();
    XQueryTypeDFA otherDFA = type.asDFA();
    // Structural DFA comparison is needed only here, because types in caches of different depth do
    // not share interned DFA objects.
    if (m_isSchemaType && type.m_isSchemaType &&
        Pair.nullEquals(this.m_schemaName, type.m_schemaName) &&
        m_cache.depth() != type.m_cache.depth()) {
      return thisDFA.equals(otherDFA);
    }
    return thisDFA == otherDFA;
  }

  /**
   * Acts only when the cached string form contains the text "null". In that case it removes this
   * type from the string-keyed cache, clears the cached strings of this type and its tree so they
   * are rendered again on next use, and returns true. Otherwise it returns false and changes
   * nothing. The assert checks that the removal succeeded when assertions are enabled.
   */
  public boolean hack_clearToString() {
    if (m_toString != null && m_toString.indexOf("null") >= 0) {
      boolean result = m_cache.removeFromToStringTypeCache(this);
      assert result;
      m_toString = null;
      if (m_tree != null) m_tree.clearToString();
      return true;
    }
    return false;
  }

  /**
   * A stored 0 means the hash is not yet computed. The DFA hash is incremented before it is
   * stored, so a DFA hash of 41 is cached and returned as 42, and a DFA hash of 0 is still cached,
   * as 1. The value depends only on the DFA, which equal types share.
   */
  public int hashCode() {
    int code = m_hashCode;
    if (code == 0) {
      code = asDFA().hashCode();
      m_hashCode = ++code;
    }
    return code;
  }

  /**
   * Gives Object's identity hash, bypassing the DFA-based override, for identity-keyed uses.
   */
  public int identityHashCode() {
    return super.hashCode();
  }

  /**
   * Tries shortcuts on the trees first. The element is taken from this type: the element itself,
   * the body of an optional, the plus body of a sequence, or the body of a star. Against an
   * any-type element it goes to intersectFast. A binary node is then followed through its chained
   * element and retried, but only when the other side is + or *. ITEM, NODE and ANYTYPE on either
   * side are handled by keeping the other prime type with the intersected quantifier. Only then
   * does it intersect the DFAs.
   */
  public XQueryType intersect(XQueryType type) {
    XQueryTypeNode thisNode = this.m_tree;
    XQueryTypeNode otherNode = type.m_tree;
    if (thisNode != null && otherNode != null) {
      // 4100: element, 24577: alternate, 24578: sequence, 16388: star
      XQueryTypeNode thisElem = null;
      if (thisNode.kind() == XQueryTypeNode.Kind.ELEMENT) {
        thisElem = thisNode;
      } else if (thisNode.kind() == XQueryTypeNode.Kind.ALT) {
        thisElem = thisNode.questionTypeNode();
      } else if (thisNode.kind() == XQueryTypeNode.Kind.SEQ) {
        thisElem = ((XQueryTypeSeqNode)thisNode).plusByDefinitionTypeNode();
      } else if (thisNode.kind() == XQueryTypeNode.Kind.STAR) {
        thisElem = thisNode.starTypeNode();
      }
      
      if (thisElem != null && thisElem.kind() == XQueryTypeNode.Kind.ELEMENT &&
          XQueryTypeNode.isAnyTypeElement(otherNode)) {
        return intersectFast((XQueryTypeElementNode)thisElem,
                             (XQueryTypeElementNode)otherNode.primeTypeNode(),
                             this, type);
      }
      if (thisElem instanceof XQueryTypeBinaryNode) {
        thisElem = ((XQueryTypeBinaryNode)thisElem).chainedElement();
      } else if (thisElem == null && thisNode instanceof XQueryTypeBinaryNode) {
        thisElem = ((XQueryTypeBinaryNode)thisNode).chainedElement();
      }
      if (thisElem != null && thisElem.kind() == XQueryTypeNode.Kind.ELEMENT &&
          (otherNode.quantifier() == XQueryType.QUANT_PLUS ||
           otherNode.quantifier() == XQueryType.QUANT_STAR) &&
          XQueryTypeNode.isAnyTypeElement(otherNode)) {
        return intersectFast((XQueryTypeElementNode)thisElem,
                             (XQueryTypeElementNode)otherNode.primeTypeNode(),
                             this, type);
      }
      XQueryType thisType = primeType();
      XQueryType otherType = type.primeType();
      // Intersecting with item keeps this side's prime type and combines only the quantifiers.
      if (type == XQueryType.ITEM || otherType == XQueryType.ITEM) {
        return of(thisType, quantifierIntersect(this.quantifier(),
                                                type.quantifier()));
      }
      if (this == XQueryType.ITEM || thisType == XQueryType.ITEM) {
        return of(otherType, quantifierIntersect(this.quantifier(),
                                                 type.quantifier()));
      }
      if (thisType.isNode()) {
        if (type == XQueryType.NODE || otherType == XQueryType.NODE) {
          return of(thisType, quantifierIntersect(this.quantifier(),
                                                  type.quantifier()));
        }
      } else if (type == XQueryType.ANYTYPE || otherType == XQueryType.ANYTYPE) {
        return this;
      }
      if (otherType.isNode()) {
        if (this == XQueryType.NODE || thisType == XQueryType.NODE) {
          return of(otherType, quantifierIntersect(this.quantifier(),
                                                   type.quantifier()));
        }
      } else if (this == XQueryType.ANYTYPE || thisType == XQueryType.ANYTYPE) {
        return type;
      }
    }
    XQueryTypeDFA thisDFA = this.asDFA();
    XQueryTypeDFA otherDFA = type.asDFA();
    // Intersections are memoised on this DFA per partner DFA; a hit skips the automaton product
    // entirely.
    XQueryType result = thisDFA.getIntersection(otherDFA);
    if (result == null) {
      XQueryTypeDFA thisResult = XQueryTypeDFA.intersect(thisDFA, otherDFA);
      // A null automaton product means no non-empty sequence matches both types. The result is
      // then EMPTY_SEQ if both types accept the empty sequence, and NONE otherwise.
      result = thisResult != null ?
                 create(thisResult, this.isLossy() || type.isLossy(),
                        pickCache(this, type)) :
                 (this.canBeEmpty() && type.canBeEmpty() ? XQueryType.EMPTY_SEQ :
                                                          XQueryType.NONE);
      // Stores the result even when it is EMPTY_SEQ or NONE, so repeated failing intersections are
      // also cheap.
      thisDFA.cacheIntersection(otherDFA, result);
    }
    return result;
  }

  /**
   * Intersects two element types without building automata, for when the second is an any-type
   * element. If the elements are subtypes or overlap, the result takes the intersected name test,
   * the global flag and specifier of the first, and nillability only if both are nillable. The
   * quantifier is the intersection of the two whole trees' quantifiers. Otherwise the result is
   * NONE.
   */
  private static XQueryType intersectFast(XQueryTypeElementNode xsnode,
                                          XQueryTypeElementNode xtnode,
                                          XQueryType xstype,
                                          XQueryType xttype) {
    if (XQueryTypeNode.isSubElementOrIntersectingElement(xsnode, xtnode, false)) {
      final XQueryTypeElementNode result = (XQueryTypeElementNode)
        XQueryTypeElementNode.of(xsnode.nameTest().intersect(xtnode.nameTest()),
                                 xsnode.isGlobal(),
                                 xsnode.isNillable() & xtnode.isNillable(),
                                 xsnode.specifier(), null);
      return XQueryType.of(XQueryTypeNode.of(result,
                                             quantifierIntersect(xstype.m_tree.quantifier(),
                                                                 xttype.m_tree.quantifier())),
                           pickCache(xstype, xttype));
    } else {
      return XQueryType.NONE;
    }
  }

  /**
   * Only a NONE intersection counts as disjoint, so two types whose intersection is EMPTY_SEQ
   * still intersect.
   */
  public boolean intersects(XQueryType type) {
    return !intersect(type).equals(XQueryType.NONE);
  }

  /**
   * This and the similar isX predicates below test only the root node's class, so a quantified
   * form whose root is an alternate or star node does not count as that kind.
   */
  public boolean isAlternate() {
    return this.asTree() instanceof XQueryTypeAltNode;
  }

  public boolean isAtomic() {
    return asTree() instanceof XQueryTypeAtomicNode;
  }

  public boolean isAtomicSimple() {
    return asTree().isAtomicSimple();
  }

  public boolean isAttribute() {
    return this.asTree() instanceof XQueryTypeAttributeNode;
  }

  public boolean isDocument() {
    return this.asTree() instanceof XQueryTypeDocumentNode;
  }

  public boolean isText() {
    return this.asTree() instanceof XQueryTypeTextNode;
  }

  public boolean isComment() {
    return this.asTree() instanceof XQueryTypeCommentNode;
  }

  /**
   * The target may be optional, and its body must be atomic or simple and not one of the abstract
   * anySimpleType, anyAtomicType or NOTATION nodes. These target checks come before the NONE
   * shortcut, so even NONE is not castable to a non-atomic target. The visitor then walks this
   * type's tree against the full target tree, with the source's optionality passed in.
   */
  public boolean isCastableTo(XQueryType type, boolean validation) {
    XQueryTypeNode node = type.asTree();
    XQueryTypeNode temp = node.questionTypeNode();
    if (temp != null) node = temp;
    // 2: atomic node kind, 3: simple node kind
    if (node.kind() != XQueryTypeNode.Kind.ATOMIC &&
        node.kind() != XQueryTypeNode.Kind.SIMPLE) return false;
    if (node == XQueryTypeNode.ANYSIMPLETYPE ||
        node == XQueryTypeNode.ANYATOMICTYPE ||
        node == XQueryTypeNode.NOTATION) return false;
    if (type == XQueryType.NONE || this == XQueryType.NONE) return true;
    CastableToTypeVisitor visitor =
      new CastableToTypeVisitor(this.isQuestion(), type.asTree(), validation);
    this.asTree().visit(visitor);
    return visitor.isCastable();
  }

  public boolean isChangedItem() {
    return this.asTree() instanceof XQueryTypeChangedItemNode;
  }

  public boolean isComplex() {
    return asTree() instanceof XQueryTypeComplexNode;
  }

  /**
   * The visitor stops when it meets content that is not simple, so a run to the end means the type
   * behaves as simple even if its root is not a simple node.
   */
  public boolean isDefactoSimple() {
    XMLSchemaSimpleTypeVisitor visitor = new XMLSchemaSimpleTypeVisitor();
    asTree().visit(visitor);
    return !visitor.stop();
  }

  public boolean isElement() {
    return this.asTree() instanceof XQueryTypeElementNode;
  }

  public boolean isLossy() {
    return this.m_isLossy;
  }

  public boolean isMixed() {
    return asTree().isMixed();
  }

  public boolean isNode() {
    return this.asTree() instanceof XQueryTypeNodeNode;
  }

  /**
   * True when the tree reports a one-or-more body; a sequence or star that only implies repetition
   * may not count.
   */
  public boolean isPlus() {
    return this.asTree().plusTypeNode() != null;
  }

  public boolean isProcessingInstruction() {
    return this.asTree() instanceof XQueryTypePINode;
  }

  /**
   * Promotion is decided entirely by the tree; the validation flag is passed through unchanged.
   */
  public boolean isPromotableTo(XQueryType type, boolean validation) {
    return asTree().isPromotableTo(type.asTree(), validation);
  }

  public boolean isQuestion() {
    return this.asTree().questionTypeNode() != null;
  }

  /**
   * Tri-state: null means not yet determined, and equals treats null like FALSE.
   */
  public Boolean isRecursive() {
    return this.m_recursive;
  }

  public boolean isSchemaType() {
    return m_isSchemaType;
  }

  /**
   * Only types flagged as schema types qualify; the global flag is then read from an element,
   * attribute or named root node, and any other root gives false.
   */
  public boolean isSchemaGlobalType() {
    if (isSchemaType()) {
      XQueryTypeNode node = asTree();
      if (node instanceof XQueryTypeElementOrAttributeNode) {
        return ((XQueryTypeElementOrAttributeNode)node).isGlobal();
      } else if (node instanceof XQueryTypeNamedNode) {
        return ((XQueryTypeNamedNode)node).isGlobal();
      }
    }
    return false;
  }

  public boolean isSequence() {
    return this.asTree() instanceof XQueryTypeSeqNode;
  }

  public boolean isShuffle() {
    return this.asTree() instanceof XQueryTypeShuffleNode;
  }

  /**
   * Atomic roots count as simple as well as explicit simple-type roots.
   */
  public boolean isSimple() {
    return isAtomic() || this.asTree() instanceof XQueryTypeSimpleNode;
  }

  public boolean isStar() {
    return this.asTree() instanceof XQueryTypeStarNode;
  }

  /**
   * Quantifiers are checked first: an incomparable or larger quantifier rules out subtyping. For
   * example, a * type is never a subtype of a one-item type, since QUANT_STAR 4 is greater than
   * QUANT_ONE 1. Element shortcuts, identity, item targets and atomic hierarchies follow. When
   * both trees exist and none of these decide, or a tree is missing, a fixed series of special
   * cases runs before the cached DFA subset test.
   */
  public boolean isSubtypeOf(XQueryType type) {
    XQueryTypeNode thisNode = this.m_tree;
    XQueryTypeNode otherNode = type.m_tree;
    if (thisNode != null && otherNode != null) {
      Boolean quant = quantifierLessOrEqual(thisNode.quantifier(),
                                            otherNode.quantifier());
      if (quant == null) return false;
      if (!quant) return false;
      // 4100: element, 24577: alternate, 24578: sequence, 16388: star
      XQueryTypeNode thisElem = null;
      if (thisNode.kind() == XQueryTypeNode.Kind.ELEMENT) {
        thisElem = thisNode;
      } else if (thisNode.kind() == XQueryTypeNode.Kind.ALT) {
        thisElem = thisNode.questionTypeNode();
      } else if (thisNode.kind() == XQueryTypeNode.Kind.SEQ) {
        thisElem = ((XQueryTypeSeqNode)thisNode).plusByDefinitionTypeNode();
      } else if (thisNode.kind() == XQueryTypeNode.Kind.STAR) {
        thisElem = thisNode.starTypeNode();
      }
      // Against an any-type element target, the element found in this type decides the answer
      // alone, through the strict subelement test.
      if (thisElem != null && thisElem.kind() == XQueryTypeNode.Kind.ELEMENT &&
          XQueryTypeNode.isAnyTypeElement(otherNode)) {
        return XQueryTypeNode.isSubElementOrIntersectingElement(
          (XQueryTypeElementNode)thisElem,
          (XQueryTypeElementNode)otherNode.primeTypeNode(), true);
      }
      // A binary node is followed through its chained element so that wrapped element content can
      // still take the shortcut above.
      if (thisElem instanceof XQueryTypeBinaryNode) {
        thisElem = ((XQueryTypeBinaryNode)thisElem).chainedElement();
      } else if (thisElem == null && thisNode instanceof XQueryTypeBinaryNode) {
        thisElem = ((XQueryTypeBinaryNode)thisNode).chainedElement();
      }
      if (thisElem != null && thisElem.kind() == XQueryTypeNode.Kind.ELEMENT &&
          XQueryTypeNode.isAnyTypeElement(otherNode)) {
        return XQueryTypeNode.isSubElementOrIntersectingElement(
          (XQueryTypeElementNode)thisElem,
          (XQueryTypeElementNode)otherNode.primeTypeNode(), true);
      }
      if (thisNode == otherNode) return true;
      quant = quantifierLessOrEqual(thisNode.quantifier(),
                                    otherNode.quantifier());
      if (quant != null) {
        if (!quant) return false;
        // With compatible quantifiers, a prime item target accepts anything, and an atomic or
        // simple target accepts this type when it is the very same instance.
        XQueryType otherType = type.primeType();
        if (otherType == XQueryType.ITEM ||
            (otherType.isAtomicSimple() && otherType == this)) return true;
      }
      // Two atomic roots defer to the atomic type hierarchy without building automata.
      if (thisNode instanceof XQueryTypeAtomicNode &&
          otherNode instanceof XQueryTypeAtomicNode) {
        return thisNode.atomicType().isSubtypeOf(otherNode.atomicType());
      }
    }
    // node* is tested by a dedicated visitor rather than by automata.
    if (type == XQueryType.NODE_STAR) {
      return NodeStarTypeVisitor.isSubtypeOfNodeStar(this);
    }
    // The order matters: NONE is a subtype of everything, including EMPTY_SEQ, so it is tested
    // before the empty-target rule. The empty sequence is then a subtype exactly when the target's
    // start state accepts.
    if (this.equals(XQueryType.NONE)) return true;
    if (type.equals(XQueryType.EMPTY_SEQ)) return false;
    if (this.equals(XQueryType.EMPTY_SEQ)) {
      return type.asDFA().startState().isAccepting();
    }
    // anyType is a subtype only of node targets here, while every non-node type is a subtype of
    // anyType.
    if (!type.isNode() && this == XQueryType.ANYTYPE) return false;
    if (!this.isNode() && type == XQueryType.ANYTYPE) return true;
    if (type.equals(XQueryType.ANYSIMPLETYPE)) {
      return this.isSimple() || this.isDefactoSimple();
    }
    if (type == XQueryType.ANYTUPLE) return this.isTuple();
    if (this.equals(type) || type.equals(XQueryType.ITEM_STAR)) return true;
    XQueryTypeDFA thisDFA = this.asDFA();
    XQueryTypeDFA otherDFA = type.asDFA();
    // Subtype answers are memoised per DFA pair. Complex types use schema derivation from the
    // target tree instead of language inclusion, and that answer is cached in the same table.
    Boolean result = thisDFA.getIsSubtypeCached(otherDFA);
    if (result == null) {
      result = isComplex() ?
        ((XQueryTypeComplexNode)this.asTree()).isDerivedFrom(type.asTree()) :
        thisDFA.isSubsetOf(otherDFA);
      thisDFA.cacheIsSubtype(otherDFA, result);
    }
    return result;
  }

  public boolean isTuple() {
    return this.asTree() instanceof XQueryTypeTupleNode;
  }

  public QNameToken name() {
    return this.asTree().name();
  }

  public NameTest nameTest() {
    return asTree().nameTest();
  }

  /**
   * This convenience form always marks the result lossy.
   */
  public static XQueryType of(XQueryTypeNode node, XQueryTypeCache cache) {
    return of(node, true, cache);
  }

  public static XQueryType of(XQueryTypeNode node, XQueryTypeManager manager) {
    return of(node, true, manager);
  }

  /**
   * The interning factory for tree-built types. A null node gives EMPTY_SEQ, and a node that
   * already has an owner returns that owner, ignoring the lossy flag and cache passed in.
   * Otherwise the string form is the key under the cache lock. An existing entry is returned as
   * is, so the lossy flag of whichever call first created a given string form wins.
   */
  public static XQueryType of(XQueryTypeNode node, boolean lossy,
                              XQueryTypeCache cache) {
    if (node == null) return XQueryType.EMPTY_SEQ;
    XQueryType result = node.ownerType();
    if (result != null) return result;
    String reps = node.toString();
    synchronized (cache.getToStringTypeCacheLock()) {
      result = cache.findType(reps);
      if (result == null) {
        // The constructor makes the new type the node's owner, so later calls with this node take
        // the early-return path above.
        result = new XQueryType(node, lossy, reps, cache);
        cache.addToToStringTypeCache(reps, result);
      }
      return result;
    }
  }

  public static XQueryType of(XQueryTypeNode node, boolean lossy,
                              XQueryTypeManager manager) {
    return of(node, lossy, manager.getTypeCache());
  }

  /**
   * Types built without an explicit cache go into the root default cache.
   */
  private static XQueryType of(XQueryTypeNode node, boolean lossy) {
    return of(node, lossy, DefaultTypeCache.root());
  }

  /**
   * QUANT_ONE returns the type untouched rather than stripping its quantifier, so of(STRING_STAR,
   * QUANT_ONE) is STRING_STAR. Other quantifiers wrap the tree and keep the type's lossy flag and
   * cache.
   */
  public static XQueryType of(XQueryType type, int quantifier) {
    return quantifier == XQueryType.QUANT_ONE ? type :
             XQueryType.of(XQueryTypeNode.of(type.asTree(), quantifier),
                           type.isLossy(), type.m_cache);
  }

  /**
   * Double-checked lazy initialisation; m_primeType is volatile so a published value is fully
   * visible without the lock.
   */
  public XQueryType primeType() {
    XQueryType result = m_primeType;
    if (result == null) {
      synchronized (this) {
        result = m_primeType;
        if (result == null) {
          m_primeType = result = of(this.asTree().primeTypeNode(),
                                    this.m_isLossy, this.m_cache);
        }
      }
    }
    return result;
  }

  /**
   * Atomic types map straight to their primitive atomic type. Simple types recurse on their
   * effective type, and complex types recurse on their base type. Anything else has no primitive
   * type, and null is returned. Results are marked not lossy.
   */
  public XQueryType primitiveType() {
    if (this.isAtomic()) {
      return XQueryType.of(XQueryTypeAtomicNode.of(
               ((XQueryTypeAtomicNode)this.asTree()).primitiveType()),
             false, this.m_cache);
    } else if (this.isSimple()) {
      return of(this.asTree().effectiveTypeNode(), false, this.m_cache).primitiveType();
    } else if (this.isComplex()) {
      return ((XQueryTypeComplexNode)this.asTree()).baseType().primitiveType();
    }
    return null;
  }

  /**
   * Complex types recurse on their base type until a simple type is reached; non-simple,
   * non-complex types give null.
   */
  public XQueryType simpleType() {
    if (this.isSimple()) {
      return this;
    } else if (this.isComplex()) {
      return ((XQueryTypeComplexNode)this.asTree()).baseType().simpleType();
    }
    return null;
  }

  public int quantifier() {
    return this.asTree().quantifier();
  }

  /**
   * The quantifier codes index the table in XQueryTypeNode directly, with no range check here.
   */
  public static int quantifierIntersect(int q1, int q2) {
    return XQueryTypeNode.m_quantIntersect[q1][q2];
  }

  public static char quantifierToChar(int q) {
    switch (q) {
    case QUANT_ONE:
      return '1';
    case QUANT_QUES:
      return '?';
    case QUANT_PLUS:
      return '+';
    case QUANT_STAR:
      return '*';
    default:
      throw new IllegalArgumentException("bad quantifier: " + q);
    }
  }

  /**
   * Orders quantifiers by code, 1 < 2 < 3 < 4, except that ? and + are incomparable, which is
   * reported as null. Worked cases: (?, *) gives 2 <= 4, true; (*, +) gives 4 <= 3, false; (+, ?)
   * gives null. Codes outside 1 to 4 throw IllegalArgumentException.
   */
  public static Boolean quantifierLessOrEqual(int q1, int q2) {
    validateQuantifier(q1);
    validateQuantifier(q2);
    if (q1 == XQueryType.QUANT_QUES) {
      if (q2 == XQueryType.QUANT_PLUS) return null;
      return q1 <= q2;
    } else if (q1 == XQueryType.QUANT_PLUS) {
      if (q2 == XQueryType.QUANT_QUES) return null;
    }
    return q1 <= q2;
  }

  public static int quantifierProduct(int q1, int q2) {
    return XQueryTypeNode.m_quantProduct[q1][q2];
  }

  public static int quantifierSum(int q1, int q2) {
    return XQueryTypeNode.m_quantSum[q1][q2];
  }

  public QNameToken schemaName() {
    return m_schemaName;
  }

  /**
   * Binary sequence; same null check, lossy OR and cache choice as alternateOf.
   */
  public static XQueryType sequenceOf(XQueryType type1, XQueryType type2) {
    if (type1 != null && type2 != null) {
      return XQueryType.of(XQueryTypeSeqNode.of(type1.asTree(), type2.asTree()),
                           type1.isLossy() || type2.isLossy(),
                           pickCache(type1, type2));
    }
    throw new IllegalArgumentException();
  }

  @SuppressWarnings("unchecked")
  public static XQueryType sequenceOf(List types) {
    Iterator iter = types.iterator();
    XQueryTypeCache cache = null;
    boolean lossy = true;
    XQueryTypeNode node = null;
    if (iter.hasNext()) {
      XQueryType type = (XQueryType)iter.next();
      lossy = type.isLossy();
      cache = type.m_cache;
      node = type.asTree();
    }
    while (iter.hasNext()) {
      XQueryType type = (XQueryType)iter.next();
      if (type.isLossy()) lossy = true;
      cache = cache.pickCache(type.m_cache);
      node = XQueryTypeSeqNode.of(node, type.asTree());
    }
    return XQueryType.of(node, lossy, cache);
  }

  /**
   * The type is shared through the cache, so the flag changes what equals does for every holder of
   * this instance.
   */
  public void setRecursive(Boolean yes) {
    m_recursive = yes;
  }

  /**
   * Affects automaton construction only if called before the first asDFA call, since toNFA reads
   * the flag once when the DFA is built. It also affects the schema-type branch of equals.
   */
  public void setAsSchemaType(boolean isSchemaType) {
    m_isSchemaType = isSchemaType;
  }

  /**
   * Binary shuffle; same null check, lossy OR and cache choice as alternateOf.
   */
  public static XQueryType shuffleOf(XQueryType type1, XQueryType type2) {
    if (type1 != null && type2 != null) {
      return XQueryType.of(
               XQueryTypeShuffleNode.of(type1.asTree(), type2.asTree()),
               type1.isLossy() || type2.isLossy(), pickCache(type1, type2));
    }
    throw new IllegalArgumentException();
  }

  @SuppressWarnings("unchecked")
  public static XQueryType shuffleOf(List types) {
    Iterator iter = types.iterator();
    XQueryTypeCache cache = null;
    boolean lossy = true;
    XQueryTypeNode node = null;
    if (iter.hasNext()) {
      XQueryType type = (XQueryType)iter.next();
      lossy = type.isLossy();
      cache = type.m_cache;
      node = type.asTree();
    }
    while (iter.hasNext()) {
      XQueryType type = (XQueryType)iter.next();
      if (type.isLossy()) lossy = true;
      cache = cache.pickCache(type.m_cache);
      node = XQueryTypeShuffleNode.of(node, type.asTree());
    }
    return XQueryType.of(node, lossy, cache);
  }

  /**
   * A null type throws; otherwise the star wraps the tree and keeps the type's lossy flag and
   * cache.
   */
  public static XQueryType starOf(XQueryType type) {
    if (type == null) throw new IllegalArgumentException();
    return XQueryType.of(XQueryTypeStarNode.of(type.asTree()), type.isLossy(),
                         type.m_cache);
  }

  /**
   * Atomic types step up the atomic hierarchy, giving null when there is no supertype and marking
   * the result lossy. Named nodes give their base type. Every other root gives null, which is what
   * ends the climb in untypedComparisonType.
   */
  public XQueryType superType() {
    if (this.isAtomic()) {
      XQueryAtomicType atomic =
        ((XQueryTypeAtomicNode)this.asTree()).superType();
      return atomic == null ? null :
                             XQueryType.of(XQueryTypeAtomicNode.of(atomic),
                                           true, this.m_cache);
    }
    XQueryTypeNode node = this.asTree();
    return node instanceof XQueryTypeNamedNode ?
      ((XQueryTypeNamedNode)node).baseType() : null;
  }

  /**
   * Tree-built types already hold their string from construction; DFA-built types render the full
   * form once here.
   */
  public String toString() {
    String result = m_toString;
    if (result == null) {
      synchronized (this) {
        result = m_toString;
        if (result == null) {
          result = this.m_toString = this.toString(true);
        }
      }
    }
    return result;
  }

  /**
   * Only an element root reports nillability; optional or repeated elements return false.
   */
  public boolean isNillable() {
    XQueryTypeNode node = asTree();
    if (node instanceof XQueryTypeElementNode) {
      return ((XQueryTypeElementNode)node).isNillable();
    } else {
      return false;
    }
  }

  /**
   * Only attribute, complex, element or simple roots are accepted. The generator is optionally
   * wrapped in a schema element, filled from the tree, and its buffered tokens are returned as a
   * fresh iterator.
   */
  public TokenIterator toXMLSchema(TokenFactory factory,
                                   boolean addSchema) throws XQueryException {
    if (!(this.isAttribute() || this.isComplex() ||
          this.isElement() || this.asTree() instanceof XQueryTypeSimpleNode)) {
      throw new IllegalArgumentException("Only attribute, complex, " +
                                         "element, and simple types can be " +
                                         "converted to XML schema.");
    }
    XMLSchemaGenerator generator = new XMLSchemaGenerator(factory);
    if (addSchema) generator.addSchemaElement();
    this.toXMLSchema(generator);
    if (addSchema) generator.addEndElement();
    return MaterializedTokenStream.create().init(generator.buffer()).
                                           createIterator();
  }

  public XQueryTypeNode visit(final XQueryTypeNode.Visitor visitor) {
    return this.asTree().visit(visitor);
  }

  /**
   * The profile is created once per instance with double-checked locking and then shared by all
   * callers.
   */
  public XQueryTypeProfile profile() {
    XQueryTypeProfile profile = m_profile;
    if (profile == null) {
      synchronized (this) {
        profile = m_profile;
        if (profile == null) {
          m_profile = profile = new DefaultXQueryTypeProfile(this);
        }
      }
    }
    return profile;
  }

  /**
   * Builds the DFA from the tree under the instance lock, then registers it under the cache's DFA
   * lock. If the cache already holds a type for an equal DFA, this type adopts that type's DFA and
   * data through shareDataOf, which keeps the identity comparison in equals valid. The two locks
   * are taken one after the other, never nested.
   */
  XQueryTypeDFA asDFA() {
    XQueryTypeDFA dfa = m_dfa;
    if (dfa != null) return dfa;

    synchronized (this) {
      dfa = m_dfa;
      if (dfa != null) return dfa;

      // Reached only when m_dfa is null, which the constructors pair with a non-null tree.
      m_dfa = dfa = new XQueryTypeDFA(m_tree.toNFA(m_isSchemaType));
    }
    synchronized (m_cache.getDFATypeCacheLock()) {
      XQueryType type = m_cache.findType(dfa);
      if (type != null) {
        this.shareDataOf(type);
        return m_dfa;
      } else {
        m_cache.addToDFATypeCache(dfa, this);
      }
    }
    return dfa;
  }

  /**
   * For DFA-built types, the tree is converted from the automaton on first use and owned by this
   * type.
   */
  XQueryTypeNode asTree() {
    XQueryTypeNode node = m_tree;
    if (node != null) return node;

    synchronized (this) {
      node = m_tree;
      if (node != null) return node;

      node = m_dfa.toTree();
      node.setOwnerType(this);
      m_tree = node;
    }
    return node;
  }

  /**
   * Prefers the schema name set through setSchemaName over the name the tree reports.
   */
  QNameToken bestName() {
    QNameToken result = this.schemaName();
    return result != null ? result : this.name();
  }

  /**
   * Interns by DFA under the cache's DFA lock, the counterpart of the string-keyed of. A null DFA
   * means no sequence at all, and gives EMPTY_SEQ.
   */
  static XQueryType create(XQueryTypeDFA dfa, boolean lossy,
                           XQueryTypeCache cache) {
    if (dfa == null) return XQueryType.EMPTY_SEQ;
    synchronized (cache.getDFATypeCacheLock()) {
      XQueryType result = cache.findType(dfa);
      if (result == null) {
        result = new XQueryType(dfa, lossy, cache);
        cache.addToDFATypeCache(dfa, result);
      }
      return result;
    }
  }

  /**
   * Package-level shortcut that marks the result lossy and uses the root cache.
   */
  static XQueryType of(XQueryTypeNode node) {
    return XQueryType.of(node, true);
  }

  void setSchemaName(QNameToken name) {
    m_schemaName = name;
  }

  /**
   * The short form returns the best name when there is one, without caching it. Otherwise the
   * rendered form is stored in m_toString, which toString() returns afterwards.
   */
  String toString(boolean fullReps) {
    if (!fullReps) {
      final QNameToken name = this.bestName();
      if (name != null) {
        return name.canonicalString();
      }
    }
    String result = m_toString;
    if (result == null) {
      synchronized (this) {
        result = m_toString;
        if (result == null) {
          this.m_toString = result = this.asTree().toString(fullReps);
        }
      }
    }
    return result;
  }

  /**
   * Emission starts at depth 0 from the tree root.
   */
  void toXMLSchema(XMLSchemaGenerator generator) throws XQueryException {
    this.asTree().toXMLSchema(generator, 0);
  }

  /**
   * On deserialization, returns the type already interned under the same string form in the cache,
   * if any; otherwise the new instance is used but not registered.
   */
  private Object readResolve() {
    String reps = this.toString();
    synchronized (m_cache.getToStringTypeCacheLock()) {
      XQueryType type = m_cache.findType(reps);
      return type != null ? type : this;
    }
  }

  /**
   * Volatile so the lazy double-checked build in asDFA publishes a complete automaton; serialized
   * with the object.
   */
  private volatile XQueryTypeDFA m_dfa;
  private final boolean m_isLossy;
  private final XQueryTypeCache m_cache;
  /**
   * Transient lazily derived state: prime type, string form and tree are rebuilt after
   * deserialization.
   */
  private transient volatile XQueryType m_primeType;
  private QNameToken m_schemaName;
  private boolean m_isSchemaType = false;
  private transient volatile String m_toString;
  private transient volatile XQueryTypeNode m_tree;
  private Boolean m_recursive;
  private volatile XQueryTypeProfile m_profile;
  /**
   * Zero means not yet computed; see hashCode.
   */
  private int m_hashCode;

  public static final XQueryType ANYATOMICTYPE;
  public static final XQueryType ANYATTRIBUTE;
  public static final XQueryType ANYELEMENT;
  public static final XQueryType ANYPI;
  public static final XQueryType ANYSIMPLETYPE;
  public static final XQueryType ANYTYPE;
  public static final XQueryType ANYURI;
  public static final XQueryType BASE64BINARY;
  public static final XQueryType BOOLEAN;
  public static final XQueryType BYTE;
  public static final XQueryType COMMENT;
  public static final XQueryType DATE;
  public static final XQueryType DATETIME;
  public static final XQueryType DAYTIMEDURATION;
  public static final XQueryType DECIMAL;
  public static final XQueryType DOCUMENT;
  public static final XQueryType DOUBLE;
  public static final XQueryType DURATION;
  public static final XQueryType EMPTY_SEQ;
  public static final XQueryType ENTITY;
  public static final XQueryType ENTITIES;
  public static final XQueryType FLOAT;
  public static final XQueryType GDAY;
  public static final XQueryType GMONTH;
  public static final XQueryType GMONTHDAY;
  public static final XQueryType GYEAR;
  public static final XQueryType GYEARMONTH;
  public static final XQueryType HEXBINARY;
  public static final XQueryType ID;
  public static final XQueryType IDREF;
  public static final XQueryType IDREFS;
  public static final XQueryType INT;
  public static final XQueryType INTEGER;
  public static final XQueryType ITEM;
  public static final XQueryType LANGUAGE;
  public static final XQueryType LONG;
  public static final XQueryType NAME;
  public static final XQueryType NAMESPACE;
  public static final XQueryType NCNAME;
  public static final XQueryType NEGATIVEINTEGER;
  public static final XQueryType NMTOKEN;
  public static final XQueryType NMTOKENS;
  public static final XQueryType NODE;
  public static final XQueryType NONE;
  public static final XQueryType NONNEGATIVEINTEGER;
  public static final XQueryType NONPOSITIVEINTEGER;
  public static final XQueryType NORMALIZEDSTRING; 
  public static final XQueryType NOTATION;
  public static final XQueryType POSITIVEINTEGER;
  public static final XQueryType QNAME;
  public static final XQueryType SHORT;
  public static final XQueryType STRING;
  public static final XQueryType TEXT;
  public static final XQueryType TIME;
  public static final XQueryType TOKEN;
  public static final XQueryType TYPEDATOMIC;
  public static final XQueryType UNSIGNEDBYTE;
  public static final XQueryType UNSIGNEDINT;
  public static final XQueryType UNSIGNEDLONG;
  public static final XQueryType UNSIGNEDSHORT;
  public static final XQueryType UNTYPED;
  public static final XQueryType UNTYPEDATOMIC;
  public static final XQueryType UNTYPEDATTRIBUTE;
  public static final XQueryType UNTYPEDDOCUMENT;
  public static final XQueryType UNTYPEDELEMENT;
  public static final XQueryType YEARMONTHDURATION;

  public static final XQueryType ANYATOMICTYPE_QUES;
  public static final XQueryType ANYATOMICTYPE_STAR;
  public static final XQueryType ANYATTRIBUTE_QUES;
  public static final XQueryType ANYATTRIBUTE_STAR;
  public static final XQueryType ANYATTRIBUTE_OR_NAMESPACE_STAR;
  public static final XQueryType ANYELEMENT_ATTRIBUTE_PI;
  public static final XQueryType ANYELEMENT_ATTRIBUTE_PI_QUES;
  public static final XQueryType ANYELEMENT_ATTRIBUTE_TEXT_COMMENT_PI;
  public static final XQueryType ANYELEMENT_ATTRIBUTE_TEXT_COMMENT_PI_QUES;
  public static final XQueryType ANYELEMENT_CONTENT_NODES;
  public static final XQueryType ANYELEMENT_TEXT_COMMENT_PI;
  public static final XQueryType ANYELEMENT_TEXT_COMMENT_PI_QUES;
  public static final XQueryType ANYELEMENT_TEXT_COMMENT_PI_STAR;
  public static final XQueryType ANYELEMENT_QUES;
  public static final XQueryType ANYELEMENT_STAR;
  public static final XQueryType ANYPI_QUES;
  public static final XQueryType ANYPI_STAR;
  public static final XQueryType ANYTUPLE;
  public static final XQueryType ANYURI_QUES;
  public static final XQueryType ANYURI_STAR;
  public static final XQueryType ANYXSIATTRIBUTE;
  public static final XQueryType ANYXSIATTRIBUTE_STAR;
  public static final XQueryType BASE64BINARY_QUES;
  public static final XQueryType BASE64BINARY_STAR;
  public static final XQueryType BOOLEAN_QUES;
  public static final XQueryType BOOLEAN_STAR;
  public static final XQueryType BYTE_QUES;
  public static final XQueryType BYTE_STAR;
  public static final XQueryType COMMENT_QUES;
  public static final XQueryType COMMENT_STAR;
  public static final XQueryType DATE_QUES;
  public static final XQueryType DATE_STAR;
  public static final XQueryType DATETIME_QUES;
  public static final XQueryType DATETIME_STAR;
  public static final XQueryType DAYTIMEDURATION_QUES;
  public static final XQueryType DAYTIMEDURATION_STAR;
  public static final XQueryType DECIMAL_OR_FLOAT;
  public static final XQueryType DECIMAL_QUES;
  public static final XQueryType DECIMAL_STAR;
  public static final XQueryType DOCUMENT_QUES;
  public static final XQueryType DOCUMENT_STAR;
  public static final XQueryType DOCUMENT_CONTENT;
  public static final XQueryType DOUBLE_QUES;
  public static final XQueryType DOUBLE_STAR;
  public static final XQueryType DURATION_QUES;
  public static final XQueryType DURATION_STAR;
  public static final XQueryType FLOAT_QUES;
  public static final XQueryType FLOAT_STAR;
  public static final XQueryType GDAY_QUES;
  public static final XQueryType GDAY_STAR;
  public static final XQueryType GMONTH_QUES;
  public static final XQueryType GMONTH_STAR;
  public static final XQueryType GMONTHDAY_QUES;
  public static final XQueryType GMONTHDAY_STAR;
  public static final XQueryType GYEAR_QUES;
  public static final XQueryType GYEAR_STAR;
  public static final XQueryType GYEARMONTH_QUES;
  public static final XQueryType GYEARMONTH_STAR;
  public static final XQueryType HEXBINARY_QUES;
  public static final XQueryType HEXBINARY_STAR;
  public static final XQueryType INT_QUES;
  public static final XQueryType INT_STAR;
  public static final XQueryType INTEGER_QUES;
  public static final XQueryType INTEGER_STAR;
  public static final XQueryType ITEM_QUES;
  public static final XQueryType ITEM_STAR;
  public static final XQueryType ITEM_PLUS;
  public static final XQueryType LONG_QUES;
  public static final XQueryType LONG_STAR;
  /**
   * Holds QNAME and NOTATION, filled at the end of the static initializer.
   */
  public static final XQueryType[] NAMESPACE_SENSITIVE;
  public static final XQueryType NCNAME_QUES;
  public static final XQueryType NODE_QUES;
  public static final XQueryType NODE_STAR;
  public static final XQueryType NOTATION_QUES;
  public static final XQueryType NOTATION_STAR;
  public static final XQueryType NUMERIC;
  public static final XQueryType NUMERIC_QUES;
  public static final XQueryType PARENT;
  public static final XQueryType PARENT_QUES;
  public static final XQueryType PARENT_STAR;
  public static final XQueryType QNAME_QUES;
  public static final XQueryType QNAME_STAR;
  public static final XQueryType SHORT_QUES;
  public static final XQueryType SHORT_STAR;
  public static final XQueryType SORTABLE;
  public static final XQueryType SORTABLE_QUES;
  public static final XQueryType STRING_QUES;
  public static final XQueryType STRING_STAR;
  public static final XQueryType STRING_PLUS;
  public static final XQueryType TEXT_QUES;
  public static final XQueryType TEXT_STAR;
  public static final XQueryType TIME_QUES;
  public static final XQueryType TIME_STAR;
  public static final XQueryType UNSIGNEDINT_STAR;
  public static final XQueryType UNTYPEDATOMIC_STRING;
  public static final XQueryType UNTYPEDATOMIC_STRING_QNAME;
  public static final XQueryType UNTYPEDDOCUMENT_CONTENT;
  public static final XQueryType UNTYPEDDOCUMENT_QUES;
  public static final XQueryType UNTYPEDPARENT;
  public static final XQueryType YEARMONTHDURATION_QUES;
  public static final XQueryType YEARMONTHDURATION_STAR;

  /**
   * The codes' numeric order is what quantifierLessOrEqual compares, and validateQuantifier
   * accepts only 1 to 4.
   */
  public final static int QUANT_ONE = 1;
  public final static int QUANT_QUES = 2;
  public final static int QUANT_PLUS = 3;
  public final static int QUANT_STAR = 4;

  /**
   * Used only for the constants built directly in the static initializer; they skip the lookup in
   * of and are registered in the string cache at the end of that block.
   */
  private XQueryType(XQueryTypeNode node) {
    this(node, false, null, DefaultTypeCache.root());
  }

  /**
   * Copies the cache, DFA, lossy flag, prime type, schema name, string and tree; the schema-type
   * flag, recursive flag, profile and hash code keep their defaults.
   */
  protected XQueryType(XQueryType type) {
    m_cache = type.m_cache;
    m_dfa = type.m_dfa;
    m_isLossy = type.m_isLossy;
    m_primeType = type.m_primeType;
    m_schemaName = type.m_schemaName;
    m_toString = type.m_toString;
    m_tree = type.m_tree;
  }

  /**
   * Takes ownership of the node through setOwnerType. A null string argument means the string is
   * rendered from the node here.
   */
  protected XQueryType(XQueryTypeNode node, boolean lossy,
                       String toString, XQueryTypeCache cache) {
    m_cache = cache;
    m_dfa = null;
    m_isLossy = lossy;
    m_primeType = null;
    m_schemaName = null;
    m_toString = toString != null ? toString : node.toString();
    m_tree = node;
    m_tree.setOwnerType(this);
  }

  /**
   * A DFA-only type: tree, string and prime type are derived on demand.
   */
  protected XQueryType(XQueryTypeDFA dfa, boolean lossy, XQueryTypeCache cache) {
    m_cache = cache;
    m_dfa = dfa;
    m_isLossy = lossy;
    m_primeType = null;
    m_schemaName = null;
    m_toString = null;
    m_tree = null;
  }
  
  // 1: empty node kind, 24579: shuffle node kind
  private static XQueryTypeNode checkIfOptionalShuffle(XQueryTypeAltNode node) {
    XQueryTypeNode radix = null;
    if (node.first().kind() == XQueryTypeNode.Kind.EMPTY_SEQ &&
        node.second().kind() == XQueryTypeNode.Kind.SHUFFLE) {
      radix = node.second();
    } else if (node.first().kind() == XQueryTypeNode.Kind.SHUFFLE &&
               node.second().kind() == XQueryTypeNode.Kind.EMPTY_SEQ) {
      radix = node.first();
    }
    return radix;
  }
  
  /**
   * True for EMPTY_SEQ itself, for an automaton whose start state accepts, or for an effective
   * tree rooted at a star.
   */
  private boolean canBeEmpty() {
    return this.equals(XQueryType.EMPTY_SEQ) ||
           this.asDFA().startState().isAccepting() ||
           this.asTree().effectiveTypeNode() instanceof XQueryTypeStarNode;
  }

  /**
   * Tolerates null on either side and returns the other side's cache, or null when both are null;
   * two non-null types let the first cache choose through pickCache.
   */
  private static XQueryTypeCache pickCache(XQueryType type1,
                                           XQueryType type2) {
    if (type1 == null) {
      return type2 == null ? null : type2.m_cache;
    } else if (type2 == null) {
      return type1.m_cache;
    } else {
      return type1.m_cache.pickCache(type2.m_cache);
    }
  }

  private static void validateQuantifier(int quantifier) {
    if (quantifier < QUANT_ONE || quantifier > QUANT_STAR) {
      throw new IllegalArgumentException("bad quantifier: " + quantifier);
    }
  }

  /**
   * A missing tree counts as Integer.MAX_VALUE nodes, so any existing tree wins over it in
   * shareDataOf.
   */
  private int treeSize(XQueryTypeNode node) {
    if (node == null) return Integer.MAX_VALUE;
    NodeCountVisitor visitor = new NodeCountVisitor();
    node.visit(visitor);
    return visitor.count;
  }

  /**
   * Merges an equal type's data into both instances. This side takes the other DFA, and a schema
   * name set here overwrites the other's, while a missing one is copied from it. The smaller tree,
   * with its prime type, goes to both. For example, trees of 7 and 5 nodes both end with the
   * 5-node tree, and on a tie the other type takes this tree. A missing string is filled from the
   * other side.
   */
  private void shareDataOf(XQueryType type) {

    m_dfa = type.m_dfa;

    if (m_schemaName == null) {
      m_schemaName = type.m_schemaName;
    } else {
      type.m_schemaName = m_schemaName;
    }

    XQueryTypeNode thisTree = m_tree;
    XQueryTypeNode otherTree = type.m_tree;
    int thisSize = this.treeSize(thisTree);
    int otherSize = this.treeSize(otherTree);
    if (otherSize < thisSize) {
      m_tree = otherTree;
      m_primeType = type.m_primeType;
    } else {
      type.m_tree = thisTree;
      type.m_primeType = this.m_primeType;
    }

    if (m_toString == null) {
      m_toString = type.m_toString;
    } else if (type.m_toString == null) {
      type.m_toString = m_toString;
    }
  }

  /**
   * m_tree is transient, so the DFA must exist before default serialization writes it, or the type
   * would be restored with neither form.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    this.asDFA();
    out.defaultWriteObject();
  }

  static {

    // Order matters in this block. Atomic and basic constants come first. The attribute references
    // are pointed at their content types before the direct-built element and item constants exist.
    // The element references and document content are backpatched before DOCUMENT is built. The
    // lossy flag passed is set per constant.
    ANYATOMICTYPE = XQueryType.of(XQueryTypeNode.ANYATOMICTYPE, false);
    ANYATTRIBUTE = XQueryType.of(XQueryTypeNode.ANYATTRIBUTE, false);
    ANYPI = XQueryType.of(XQueryTypeNode.ANYPI, false);
    ANYSIMPLETYPE = XQueryType.of(XQueryTypeNode.ANYSIMPLETYPE, false);
    ANYURI = XQueryType.of(XQueryTypeNode.ANYURI, false);
    BASE64BINARY = XQueryType.of(XQueryTypeNode.BASE64BINARY, false);
    BOOLEAN = XQueryType.of(XQueryTypeNode.BOOLEAN, false);
    BYTE = XQueryType.of(XQueryTypeNode.BYTE, true);
    COMMENT = XQueryType.of(XQueryTypeNode.COMMENT, false);
    DATE = XQueryType.of(XQueryTypeNode.DATE, false);
    DATETIME = XQueryType.of(XQueryTypeNode.DATETIME, false);
    DAYTIMEDURATION = XQueryType.of(XQueryTypeNode.DAYTIMEDURATION, false);
    DECIMAL = XQueryType.of(XQueryTypeNode.DECIMAL, false);
    DOUBLE = XQueryType.of(XQueryTypeNode.DOUBLE, false);
    DURATION = XQueryType.of(XQueryTypeNode.DURATION, false);
    EMPTY_SEQ = XQueryType.of(XQueryTypeNode.EMPTY_SEQ, false);
    ENTITY = XQueryType.of(XQueryTypeNode.ENTITY, true);
    ENTITIES = XQueryType.of(XQueryTypeNode.ENTITIES, true);
    FLOAT = XQueryType.of(XQueryTypeNode.FLOAT, false);
    GDAY = XQueryType.of(XQueryTypeNode.GDAY, false);
    GMONTH = XQueryType.of(XQueryTypeNode.GMONTH, false);
    GMONTHDAY = XQueryType.of(XQueryTypeNode.GMONTHDAY, false);
    GYEAR = XQueryType.of(XQueryTypeNode.GYEAR, false);
    GYEARMONTH = XQueryType.of(XQueryTypeNode.GYEARMONTH, false);
    HEXBINARY = XQueryType.of(XQueryTypeNode.HEXBINARY, false);
    ID = XQueryType.of(XQueryTypeNode.ID, true);
    IDREF = XQueryType.of(XQueryTypeNode.IDREF, true);
    IDREFS = XQueryType.of(XQueryTypeNode.IDREFS, true);
    INT = XQueryType.of(XQueryTypeNode.INT, true);
    INTEGER = XQueryType.of(XQueryTypeNode.INTEGER, true);
    LANGUAGE = XQueryType.of(XQueryTypeNode.LANGUAGE, true);
    LONG = XQueryType.of(XQueryTypeNode.LONG, true);
    NAME = XQueryType.of(XQueryTypeNode.NAME, true);
    NAMESPACE = XQueryType.of(XQueryTypeNode.NAMESPACE, false);
    NCNAME = XQueryType.of(XQueryTypeNode.NCNAME, true);
    NEGATIVEINTEGER = XQueryType.of(XQueryTypeNode.NEGATIVEINTEGER, true);
    NMTOKEN = XQueryType.of(XQueryTypeNode.NMTOKEN, true);
    NMTOKENS = XQueryType.of(XQueryTypeNode.NMTOKENS, true);
    NONE = XQueryType.of(XQueryTypeNode.NONE, false);
    NONNEGATIVEINTEGER = XQueryType.of(XQueryTypeNode.NONNEGATIVEINTEGER, true);
    NONPOSITIVEINTEGER = XQueryType.of(XQueryTypeNode.NONPOSITIVEINTEGER, true);
    NORMALIZEDSTRING = XQueryType.of(XQueryTypeNode.NORMALIZEDSTRING, true);
    NOTATION = XQueryType.of(XQueryTypeNode.NOTATION, false);
    POSITIVEINTEGER = XQueryType.of(XQueryTypeNode.POSITIVEINTEGER, true);
    QNAME = XQueryType.of(XQueryTypeNode.QNAME, false);
    SHORT = XQueryType.of(XQueryTypeNode.SHORT, true);
    STRING = XQueryType.of(XQueryTypeNode.STRING, false);
    TEXT = XQueryType.of(XQueryTypeNode.TEXT, false);
    TIME = XQueryType.of(XQueryTypeNode.TIME, false);
    TOKEN = XQueryType.of(XQueryTypeNode.TOKEN, true);
    TYPEDATOMIC = XQueryType.of(XQueryTypeNode.TYPEDATOMIC, false);
    UNSIGNEDBYTE = XQueryType.of(XQueryTypeNode.UNSIGNEDBYTE, true);
    UNSIGNEDINT = XQueryType.of(XQueryTypeNode.UNSIGNEDINT, true);
    UNSIGNEDLONG = XQueryType.of(XQueryTypeNode.UNSIGNEDLONG, true);
    UNSIGNEDSHORT = XQueryType.of(XQueryTypeNode.UNSIGNEDSHORT, true);
    UNTYPEDATOMIC = XQueryType.of(XQueryTypeNode.UNTYPEDATOMIC, false);
    YEARMONTHDURATION = XQueryType.of(XQueryTypeNode.YEARMONTHDURATION, true);
    
    DOCUMENT_CONTENT = XQueryType.of(XQueryTypeNode.DOCUMENT_CONTENT, false);
    UNTYPEDDOCUMENT_CONTENT = XQueryType.of(XQueryTypeNode.UNTYPEDDOCUMENT_CONTENT, false);
    
    XQueryTypeNode.anyAttributeReference.setToType(ANYSIMPLETYPE);
    XQueryTypeNode.untypedAttributeReference.setToType(UNTYPEDATOMIC);
    
    // These eight are built through the private constructor, bypassing the string-cache lookup in
    // of, and registered explicitly at the end of this block.
    ANYELEMENT = new XQueryType(XQueryTypeNode.ANYELEMENT);
    ANYELEMENT_STAR = new XQueryType(XQueryTypeNode.ANYELEMENT_STAR);
    ANYTYPE = new XQueryType(XQueryTypeNode.ANYTYPE);
    ITEM = new XQueryType(XQueryTypeNode.ITEM);
    ITEM_STAR = new XQueryType(XQueryTypeNode.ITEM_STAR);
    ITEM_PLUS = new XQueryType(XQueryTypeNode.ITEM_PLUS);
    NODE = new XQueryType(XQueryTypeNode.NODE);
    UNTYPED = new XQueryType(XQueryTypeNode.UNTYPED);
    
    XQueryTypeNode.anyElementReference.setToType(ANYTYPE);
    XQueryTypeNode.untypedElementReference.setToType(UNTYPED);
    XQueryTypeNode.DOCUMENT.backpatchContentType(DOCUMENT_CONTENT);
    XQueryTypeNode.UNTYPEDDOCUMENT.backpatchContentType(UNTYPEDDOCUMENT_CONTENT);
    
    
    ANYTUPLE = XQueryType.of(XQueryTypeNode.ANYTUPLE, false);
    ANYATOMICTYPE_QUES = XQueryType.of(XQueryTypeNode.ANYATOMICTYPE_QUES, false);
    ANYATOMICTYPE_STAR = XQueryType.of(XQueryTypeNode.ANYATOMICTYPE_STAR, false);
    ANYELEMENT_QUES = XQueryType.of(XQueryTypeNode.ANYELEMENT_QUES, false);
    ANYATTRIBUTE_OR_NAMESPACE_STAR =
      XQueryType.of(XQueryTypeNode.ANYATTRIBUTE_OR_NAMESPACE_STAR, false);
    ANYATTRIBUTE_QUES = XQueryType.of(XQueryTypeNode.ANYATTRIBUTE_QUES, false);
    ANYATTRIBUTE_STAR = XQueryType.of(XQueryTypeNode.ANYATTRIBUTE_STAR, false);
    ANYELEMENT_ATTRIBUTE_PI = XQueryType.of(XQueryTypeNode.ANYELEMENT_ATTRIBUTE_PI, false);
    ANYELEMENT_ATTRIBUTE_PI_QUES =
      XQueryType.of(XQueryTypeNode.ANYELEMENT_ATTRIBUTE_PI_QUES, false);
    ANYELEMENT_ATTRIBUTE_TEXT_COMMENT_PI =
      XQueryType.of(XQueryTypeNode.ANYELEMENT_ATTRIBUTE_TEXT_COMMENT_PI, false);
    ANYELEMENT_ATTRIBUTE_TEXT_COMMENT_PI_QUES =
      XQueryType.of(XQueryTypeNode.ANYELEMENT_ATTRIBUTE_TEXT_COMMENT_PI_QUES, false);
    ANYELEMENT_CONTENT_NODES =
      XQueryType.of(XQueryTypeNode.ANYELEMENT_CONTENT_NODES, false);
    ANYELEMENT_TEXT_COMMENT_PI =
      XQueryType.of(XQueryTypeNode.ANYELEMENT_TEXT_COMMENT_PI, false);
    ANYELEMENT_TEXT_COMMENT_PI_QUES =
      XQueryType.of(XQueryTypeNode.ANYELEMENT_TEXT_COMMENT_PI_QUES, false);
    ANYELEMENT_TEXT_COMMENT_PI_STAR =
      XQueryType.of(XQueryTypeNode.ANYELEMENT_TEXT_COMMENT_PI_STAR, false);
    ANYPI_QUES = XQueryType.of(XQueryTypeNode.ANYPI_QUES, false);
    ANYPI_STAR = XQueryType.of(XQueryTypeNode.ANYPI_STAR, false);
    ANYURI_QUES = XQueryType.of(XQueryTypeNode.ANYURI_QUES, false);
    ANYURI_STAR = XQueryType.of(XQueryTypeNode.ANYURI_STAR, false);
    ANYXSIATTRIBUTE = XQueryType.of(XQueryTypeNode.ANYXSIATTRIBUTE, false);
    ANYXSIATTRIBUTE_STAR = XQueryType.of(XQueryTypeNode.ANYXSIATTRIBUTE_STAR, false);
    BASE64BINARY_QUES = XQueryType.of(XQueryTypeNode.BASE64BINARY_QUES, false);
    BASE64BINARY_STAR = XQueryType.of(XQueryTypeNode.BASE64BINARY_STAR, false);
    BOOLEAN_QUES = XQueryType.of(XQueryTypeNode.BOOLEAN_QUES, false);
    BOOLEAN_STAR = XQueryType.of(XQueryTypeNode.BOOLEAN_STAR, false);
    BYTE_QUES = XQueryType.of(XQueryTypeNode.BYTE_QUES, false);
    BYTE_STAR = XQueryType.of(XQueryTypeNode.BYTE_STAR, false);
    COMMENT_QUES = XQueryType.of(XQueryTypeNode.COMMENT_QUES, false);
    COMMENT_STAR = XQueryType.of(XQueryTypeNode.COMMENT_STAR, false);
    DATE_QUES = XQueryType.of(XQueryTypeNode.DATE_QUES, false);
    DATE_STAR = XQueryType.of(XQueryTypeNode.DATE_STAR, false);
    DATETIME_QUES = XQueryType.of(XQueryTypeNode.DATETIME_QUES, false);
    DATETIME_STAR = XQueryType.of(XQueryTypeNode.DATETIME_STAR, false);
    DAYTIMEDURATION_QUES = XQueryType.of(XQueryTypeNode.DAYTIMEDURATION_QUES, false);
    DAYTIMEDURATION_STAR = XQueryType.of(XQueryTypeNode.DAYTIMEDURATION_STAR, false);
    DECIMAL_OR_FLOAT = XQueryType.of(XQueryTypeNode.DECIMAL_OR_FLOAT, false);
    DECIMAL_QUES = XQueryType.of(XQueryTypeNode.DECIMAL_QUES, false);
    DECIMAL_STAR = XQueryType.of(XQueryTypeNode.DECIMAL_STAR, false);
    DOCUMENT = XQueryType.of(XQueryTypeNode.DOCUMENT, false);
    DOCUMENT_QUES = XQueryType.of(XQueryTypeNode.DOCUMENT_QUES, false);
    DOCUMENT_STAR = XQueryType.of(XQueryTypeNode.DOCUMENT_STAR, false);
    DOUBLE_QUES = XQueryType.of(XQueryTypeNode.DOUBLE_QUES, false);
    DOUBLE_STAR = XQueryType.of(XQueryTypeNode.DOUBLE_STAR, false);
    DURATION_QUES = XQueryType.of(XQueryTypeNode.DURATION_QUES, false);
    DURATION_STAR = XQueryType.of(XQueryTypeNode.DURATION_STAR, false);
    FLOAT_QUES = XQueryType.of(XQueryTypeNode.FLOAT_QUES, false);
    FLOAT_STAR = XQueryType.of(XQueryTypeNode.FLOAT_STAR, false);
    GDAY_QUES = XQueryType.of(XQueryTypeNode.GDAY_QUES, false);
    GDAY_STAR = XQueryType.of(XQueryTypeNode.GDAY_STAR, false);
    GMONTH_QUES = XQueryType.of(XQueryTypeNode.GMONTH_QUES, false);
    GMONTH_STAR = XQueryType.of(XQueryTypeNode.GMONTH_STAR, false);
    GMONTHDAY_QUES = XQueryType.of(XQueryTypeNode.GMONTHDAY_QUES, false);
    GMONTHDAY_STAR = XQueryType.of(XQueryTypeNode.GMONTHDAY_STAR, false);
    GYEAR_QUES = XQueryType.of(XQueryTypeNode.GYEAR_QUES, false);
    GYEAR_STAR = XQueryType.of(XQueryTypeNode.GYEAR_STAR, false);
    GYEARMONTH_QUES = XQueryType.of(XQueryTypeNode.GYEARMONTH_QUES, false);
    GYEARMONTH_STAR = XQueryType.of(XQueryTypeNode.GYEARMONTH_STAR, false);
    HEXBINARY_QUES = XQueryType.of(XQueryTypeNode.HEXBINARY_QUES, false);
    HEXBINARY_STAR = XQueryType.of(XQueryTypeNode.HEXBINARY_STAR, false);
    INT_QUES = XQueryType.of(XQueryTypeNode.INT_QUES, false);
    INT_STAR = XQueryType.of(XQueryTypeNode.INT_STAR, false);
    INTEGER_QUES = XQueryType.of(XQueryTypeNode.INTEGER_QUES, false);
    INTEGER_STAR = XQueryType.of(XQueryTypeNode.INTEGER_STAR, false);
    ITEM_QUES = XQueryType.of(XQueryTypeNode.ITEM_QUES, false);
    LONG_QUES = XQueryType.of(XQueryTypeNode.LONG_QUES, false);
    LONG_STAR = XQueryType.of(XQueryTypeNode.LONG_STAR, false);
    NCNAME_QUES = XQueryType.of(XQueryTypeNode.NCNAME_QUES, false);
    NODE_QUES = XQueryType.of(XQueryTypeNode.NODE_QUES, false);
    NODE_STAR = XQueryType.of(XQueryTypeNode.NODE_STAR, false);
    NOTATION_QUES = XQueryType.of(XQueryTypeNode.NOTATION_QUES, false);
    NOTATION_STAR = XQueryType.of(XQueryTypeNode.NOTATION_STAR, false);
    NUMERIC = XQueryType.of(XQueryTypeNode.NUMERIC, false);
    NUMERIC_QUES = XQueryType.of(XQueryTypeNode.NUMERIC_QUES, false);
    PARENT = XQueryType.of(XQueryTypeNode.PARENT, false);
    PARENT_QUES = XQueryType.of(XQueryTypeNode.PARENT_QUES, false);
    PARENT_STAR = XQueryType.of(XQueryTypeNode.PARENT_STAR, false);
    QNAME_QUES = XQueryType.of(XQueryTypeNode.QNAME_QUES, false);
    QNAME_STAR = XQueryType.of(XQueryTypeNode.QNAME_STAR, false);
    SHORT_QUES = XQueryType.of(XQueryTypeNode.SHORT_QUES, false);
    SHORT_STAR = XQueryType.of(XQueryTypeNode.SHORT_STAR, false);
    SORTABLE = XQueryType.of(XQueryTypeNode.SORTABLE, false);
    SORTABLE_QUES = XQueryType.of(XQueryTypeNode.SORTABLE_QUES, false);
    STRING_QUES = XQueryType.of(XQueryTypeNode.STRING_QUES, false);
    STRING_STAR = XQueryType.of(XQueryTypeNode.STRING_STAR, false);
    STRING_PLUS = XQueryType.of(XQueryTypeNode.STRING_PLUS, false);
    TEXT_QUES = XQueryType.of(XQueryTypeNode.TEXT_QUES, false);
    TEXT_STAR = XQueryType.of(XQueryTypeNode.TEXT_STAR, false);
    TIME_QUES = XQueryType.of(XQueryTypeNode.TIME_QUES, false);
    TIME_STAR = XQueryType.of(XQueryTypeNode.TIME_STAR, false);
    UNSIGNEDINT_STAR = XQueryType.of(XQueryTypeNode.UNSIGNEDINT_STAR, false);
    UNTYPEDATTRIBUTE = XQueryType.of(XQueryTypeNode.UNTYPEDATTRIBUTE, false);
    UNTYPEDATOMIC_STRING = XQueryType.of(XQueryTypeNode.UNTYPEDATOMIC_STRING, false);
    UNTYPEDATOMIC_STRING_QNAME =
      XQueryType.of(XQueryTypeNode.UNTYPEDATOMIC_STRING_QNAME, false);
    UNTYPEDDOCUMENT = XQueryType.of(XQueryTypeNode.UNTYPEDDOCUMENT, false);
    UNTYPEDDOCUMENT_QUES =
      XQueryType.of(XQueryTypeNode.UNTYPEDDOCUMENT_QUES, false);
    UNTYPEDELEMENT = XQueryType.of(XQueryTypeNode.UNTYPEDELEMENT, false);
    UNTYPEDPARENT = XQueryType.of(XQueryTypeNode.UNTYPEDPARENT, false);
    YEARMONTHDURATION_QUES =
      XQueryType.of(XQueryTypeNode.YEARMONTHDURATION_QUES, false);
    YEARMONTHDURATION_STAR =
      XQueryType.of(XQueryTypeNode.YEARMONTHDURATION_STAR, false);


    final XQueryType[] namespaceSensitive = { QNAME, NOTATION };
    NAMESPACE_SENSITIVE = namespaceSensitive;

    // Registers the direct-built constants under their string forms, so later of calls that render
    // the same string return these instances.
    ANYELEMENT.m_cache.addToToStringTypeCache(ANYELEMENT.toString(), ANYELEMENT);
    ANYELEMENT_STAR.m_cache.addToToStringTypeCache(ANYELEMENT_STAR.toString(), ANYELEMENT_STAR);
    ANYTYPE.m_cache.addToToStringTypeCache(ANYTYPE.toString(), ANYTYPE);
    ITEM.m_cache.addToToStringTypeCache(ITEM.toString(), ITEM);
    ITEM_STAR.m_cache.addToToStringTypeCache(ITEM_STAR.toString(), ITEM_STAR);
    ITEM_PLUS.m_cache.addToToStringTypeCache(ITEM_PLUS.toString(), ITEM_PLUS);
    NODE.m_cache.addToToStringTypeCache(NODE.toString(), NODE);
    UNTYPED.m_cache.addToToStringTypeCache(UNTYPED.toString(), UNTYPED);

    // initializes the root type manager class, which names the built-in types (a class literal
    // alone does not initialize it)
    RootTypeManager rootManager = RootTypeManager.INSTANCE;
  }
}
