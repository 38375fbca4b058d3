/*
 * Defines the abstract base for nodes of a sequence-type tree, together with the kind codes that
 * classify nodes, two visitor bases and a large set of shared, pre-built type constants. Kind
 * codes pack category bits, so the Kind tests classify a node with a single mask. The quantifier
 * factory of() turns a node and a quantifier into alternation, sequence or star nodes, and most
 * constants below are built through it or through the Alt, Seq and Star factories. PrePostVisitor
 * keeps a stack across calls, so a walk that calls visit once per node in preorder gets matched
 * pre and post callbacks. Each node may hold a weak link to its owning XQueryType and caches its
 * string form. Constants are built in textual order, and a final static block assigns their
 * display names.
 */
package oracle.xml.xquery.types;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * A XQueryTypeNode object represents a sequence type node in the type tree
 * of a XQueryType object.
 */
public
abstract
class XQueryTypeNode {

    /**
     * Kind codes are shorts whose high bits classify the node: 0x4000 marks non-leaf, 0x6000
     * (non-leaf plus 0x2000) marks binary, and 0x1000 marks node kinds. The low bits number the
     * kind within its group.
     */
    public static final class Kind {
        private static final short BIT_NON_LEAF = 0x4000;
        private static final short BIT_BINARY   = 0x6000;
        private static final short BIT_NODE     = 0x1000;

        /**
         * The test needs both bits of the mask. ALT is 0x6001, and 0x6001 & 0x6000 = 0x6000, so it
         * is binary. STAR is 0x4004, and 0x4004 & 0x6000 = 0x4000, so it is not binary, though it
         * is still non-leaf.
         */
        public static boolean isBinary(XQueryTypeNode tn) {
            return (tn.kind() & Kind.BIT_BINARY) == Kind.BIT_BINARY;
        }

        /**
         * Any code from ATTRIBUTE to TEXT passes; for example ELEMENT gives 0x1004 & 0x1000 =
         * 0x1000, which is non-zero.
         */
        public static boolean isNode(XQueryTypeNode tn) {
            return (tn.kind() & Kind.BIT_NODE) != 0;
        }

        /**
         * True for ALT, SEQ, SHUFFLE and STAR, since all of them carry the 0x4000 bit; node kinds
         * such as 0x1004 do not carry it.
         */
        public static boolean isNonLeaf(XQueryTypeNode tn) {
            return (tn.kind() & Kind.BIT_NON_LEAF) != 0;
        }


        /**
         * Codes below 0x1000 carry no category bit, so NONE, EMPTY_SEQ, ATOMIC, SIMPLE, COMPLEX
         * and the X_ kinds fail all three tests above.
         */
        public static final short NONE       = 0x0000;

        public static final short EMPTY_SEQ  = 0x0001;
        public static final short ATOMIC     = 0x0002;

        public static final short SIMPLE     = 0x0003;
        public static final short COMPLEX    = 0x0004;

        /**
         * The three binary kinds share 0x6000 and differ only in the low bits.
         */
        public static final short ALT        = 0x6001;
        public static final short SEQ        = 0x6002;
        public static final short SHUFFLE    = 0x6003;
        /**
         * STAR carries only the non-leaf bit, which marks a non-leaf node with a single child.
         */
        public static final short STAR       = 0x4004;

        public static final short ATTRIBUTE  = 0x1001;
        public static final short COMMENT    = 0x1002;
        public static final short DOCUMENT   = 0x1003;
        public static final short ELEMENT    = 0x1004;
        public static final short NAMESPACE  = 0x1005;
        public static final short PI         = 0x1006;
        public static final short TEXT       = 0x1007;

        /**
         * These sit in the leaf range next to the plain leaf kinds, so they are neither nodes nor
         * non-leaf.
         */
        public static final short X_TUPLE        = 0x0009;
        public static final short X_CHANGED_ITEM = 0x000a;
    }

    /**
     * Base for callbacks driven by visit(Visitor, int), which hands over each node with its depth
     * and expects a node back. When built with trackSeen, the visitor keeps a set of nodes
     * currently being entered, so that a walk can notice when it reaches a node it is already
     * inside.
     */
    public static abstract class Visitor {
        /**
         * Adds the node and returns true only when tracking is on and the node was not yet in the
         * set. A false result on a tracking visitor therefore means the node is already being
         * visited. Set membership uses the nodes' equals and hashCode, which in this base class
         * compare by class alone.
         */
        protected final boolean recurseBegin(XQueryTypeNode node) {
            return m_seen != null && m_seen.add(node);
        }

        /**
         * Call this only on a visitor built with trackSeen true, after a recurseBegin that
         * returned true, because m_seen is null otherwise. Removing the node lets it be entered
         * again on another path.
         */
        protected final void recurseEnd(XQueryTypeNode node) {
            m_seen.remove(node);
        }

        protected Visitor() {
            this(false);
        }

        /**
         * The no-argument constructor passes false, so default visitors keep no seen set.
         */
        protected Visitor(boolean trackSeen) {
            m_seen = trackSeen ? new HashSet() : null;
        }

        public abstract XQueryTypeNode visit(XQueryTypeNode tn, int level);

        public boolean stop() {
            return false;
        }

        public boolean create() {
            return false;
        }

        protected Set m_seen;
    }

    /**
     * Splits visit into visitPre and visitPost and pairs them without recursion. The caller walks
     * the tree and calls visit once per node in preorder. This class keeps a stack of open nodes,
     * each with the index of its current child, to know when a parent's post-visit falls due. The
     * stack belongs to the instance, so one visitor serves one traversal at a time.
     */
    public static abstract class PrePostVisitor extends Visitor {
        /**
         * Non-recursive form: it keeps no seen set, and element, attribute and named nodes are
         * treated as leaves.
         */
        protected PrePostVisitor() {
            m_recursive = false;
            m_stack = new Stack();
        }

        /**
         * The recursive form also turns on the seen set in Visitor.
         */
        protected PrePostVisitor(boolean recursive) {
            super(recursive);
            m_recursive = recursive;
            m_stack     = new Stack();
        }

        public boolean stop() {
            return false;
        }

        /**
         * Trace for a binary node B with leaf children a and b. visit(B) calls pre B and pushes
         * (B,0). visit(a) calls pre a and post a, pops (B,0), finds 0 is not yet 1, pushes (B,1)
         * and stops. visit(b) calls pre b and post b, then pops (B,1), which is complete, so post
         * B follows. The node passed in is returned in every case.
         */
        public XQueryTypeNode visit(XQueryTypeNode tn, int level) {
            // Visit the current node and push:
            //     Recursive  : all non-leaf types + element*, attribute*, or named types
            //     Non-recursive: all non-leaf types
            // Visit successively unvisited children, post-visit when no children left.
            visitPre(tn, level);

            // In recursive mode, element, attribute and named nodes are pushed like non-leaf ones,
            // so their post-visit waits until the visit of one child has finished.
            boolean opaque = false;
            if ( m_recursive ) {
                opaque = (tn instanceof XQueryTypeElementOrAttributeNode) || (tn instanceof XQueryTypeNamedNode);
            }

            // A pushed node returns at once. Its post-visit runs later, from the visit call that
            // finishes its last child.
            if ( opaque || tn instanceof XQueryTypeNonLeafNode ) {
                m_stack.push(new StackEntry(tn, level, 0));
                return tn;
            }

            visitPost(tn, level);

            // Unwinds finished parents. Each popped entry either moves on to its next child and
            // goes back on the stack, which ends the loop, or is complete and gets its post-visit,
            // after which unwinding continues with its own parent.
            while (!m_stack.isEmpty()) {
                StackEntry se = (StackEntry)m_stack.pop();

                if (!maxChildrenReached(se)) {
                    ++se.m_currentChild;
                    m_stack.push(se);
                    break;
                }

                visitPost(se.m_node, se.m_depth);
            }
            return tn;
        }

        public abstract void visitPre(XQueryTypeNode tn, int level);
        public abstract void visitPost(XQueryTypeNode tn, int level);

        /**
         * Open node, its depth for the delayed visitPost, and m_currentChild, the index of the
         * child now being visited: 0 for the first child and 1 for the second child of a binary
         * node.
         */
        private static class StackEntry {
            StackEntry(XQueryTypeNode tn, int depth, int child) {
                m_node = tn;
                m_depth = depth;
                m_currentChild = child;
            }

            public String toString() {
                return m_node.toString() + "," + m_currentChild;
            }

            XQueryTypeNode m_node;
            int            m_depth;
            int            m_currentChild;
        }

        /**
         * A binary node is complete once its child at index 1 has finished. Every other pushed
         * node counts as having one child and is complete after index 0.
         */
        private final boolean maxChildrenReached(StackEntry se) {
            if (se.m_node instanceof XQueryTypeBinaryNode) {
                return se.m_currentChild == 1;
            }

            return se.m_currentChild == 0;
        }

        private final boolean m_recursive;
        private final Stack   m_stack;
    }

    /**
     * Quantifier codes 1 to 4 stand for one, optional, one-or-more and any number. They also index
     * the tables below, whose row 0 and column 0 are padding.
     */
    public static final int QUANT_ONE  = 1;
    public static final int QUANT_QUES = 2;
    public static final int QUANT_PLUS = 3;
    public static final int QUANT_STAR = 4;

    /**
     * Builds the quantified form from factories rather than from a flag: QUES is an alternation
     * with EMPTY_SEQ, PLUS is tn followed by a star of tn, and STAR is a star node. QUANT_ONE
     * returns tn itself, and any other code throws IllegalArgumentException. Because QUES reads
     * EMPTY_SEQ, static fields that use QUANT_QUES must be declared after EMPTY_SEQ.
     */
    public static XQueryTypeNode of(XQueryTypeNode tn, int quant) {
        switch(quant) {
            case QUANT_ONE:  return tn;
            case QUANT_QUES: return XQueryTypeAltNode.of(tn, EMPTY_SEQ);
            case QUANT_PLUS: return XQueryTypeSeqNode.of(tn, XQueryTypeStarNode.of(tn));
            case QUANT_STAR: return XQueryTypeStarNode.of(tn);
        }

        throw new IllegalArgumentException("bad quantifier: " + tn);
    }

    public abstract short kind();


    public XQueryAtomicType atomicType() {
        return null;
    }

    /**
     * The base node is its own effective and prime node and has quantifier QUANT_ONE. Its plus,
     * question and star forms return null, so callers that ask for them must handle null.
     */
    public XQueryTypeNode effectiveTypeNode() {
        return this;
    }

    /**
     * Base equality is by runtime class, so two instances of the same class compare equal unless a
     * subclass overrides this. hashCode below uses the class hash to stay consistent with it.
     */
    public boolean equals(Object other) {
        return other == this ||
               other != null && other.getClass() == getClass();
    }

    /**
     * -1 marks "not computed yet", so a class hash of exactly -1 is stored as 0; otherwise it
     * would be recomputed on every call. The field is not synchronized, but racing threads compute
     * the same value.
     */
    public int hashCode() {
        if (m_hashCode == -1) {
            m_hashCode = getClass().hashCode();
            if (m_hashCode == -1) {
                m_hashCode = 0;
            }
        }
        return m_hashCode;
    }

    public boolean isAtomicSimple() {
        return false;
    }

    public boolean isMixed() {
        return false;
    }

    public QNameToken name() {
        return null;
    }

    public NameTest nameTest() {
        return null;
    }

    public XQueryTypeNode plusTypeNode() {
        return null;
    }

    public XQueryTypeNode primeTypeNode() {
        return this;
    }

    public int quantifier() {
        return QUANT_ONE;
    }

    public XQueryTypeNode questionTypeNode() {
        return null;
    }

    public XQueryTypeNode starTypeNode() {
        return null;
    }

    /**
     * Lazy cache under the node's lock. The default toString(boolean) calls back into toString(),
     * so a subclass must override toString(boolean) or have its text set through setToString, or
     * the two calls would recurse without end.
     */
    public synchronized String toString() {
        if (m_toString == null) {
            m_toString = toString(true);
        }

        return m_toString;
    }

    /**
     * Starts a traversal at depth 0.
     */
    public final XQueryTypeNode visit(XQueryTypeNode.Visitor visitor) {
        return visit(visitor, 0);
    }

    /**
     * The base node hands only itself to the visitor; it visits no children here.
     */
    public XQueryTypeNode visit(XQueryTypeNode.Visitor visitor, int level) {
        return visitor.visit(this, level);
    }


    /**
     * The default child and parent are EMPTY_SEQ rather than null, so callers can follow them
     * without null checks.
     */
    XQueryTypeNode childNode() {
        return EMPTY_SEQ;
    }

    /**
     * Returns true when it dropped the cache, so the next toString rebuilds the text from parts
     * that are now set. Names assigned by setToString at the end of this class contain no "null"
     * and are kept.
     */
    boolean clearToString() {
        // Drop a cached string that was built while some part was still null.

        if (m_toString != null && m_toString.indexOf("null") >= 0) {
            m_toString = null;
            return true;
        }

        return false;
    }

    /**
     * A schema name on the owning type takes precedence over the node's own name. With no owner,
     * or an owner without a schema name, name() is used, which is null in this base class.
     */
    QNameToken getName() {
        XQueryType t = ownerType();
        return t == null || t.schemaName() == null ? name() : t.schemaName();
    }

    /**
     * Castable when either side is STRING, when the target is UNTYPEDATOMIC, or when one is a
     * subtype of the other. For example, BOOLEAN to STRING is true by the second test alone. These
     * are identity comparisons, so only the shared constants match.
     */
    boolean isCastableTo(XQueryTypeNode to) {
        return this == STRING ||
               to == STRING ||
               to == UNTYPEDATOMIC ||
               isSubtypeOf(to) ||
               to.isSubtypeOf(this);
    }

    /**
     * Returns the narrower node when one contains the other (this when both hold), and null when
     * neither does.
     */
    XQueryTypeNode intersectNode(XQueryTypeNode other) {
        return isSubtypeOf(other) ? this
                                  : other.isSubtypeOf(this) ? other
                                                            : null;
    }

    /**
     * A node with no owning type, either never set or already collected, counts as lossy.
     */
    final boolean isLossy() {
        XQueryType type = ownerType();
        return type == null || type.isLossy();
    }

    boolean isSingleton() {
        return false;
    }

    /**
     * In subtype mode, left's name test must be a subname of right's, and nillability may only
     * widen: a nillable left under a non-nillable right fails. Otherwise the method only asks
     * whether the two name tests overlap, and nillability is ignored.
     */
    static boolean isSubElementOrIntersectingElement(
        XQueryTypeElementNode left,
        XQueryTypeElementNode right,
        boolean subtype)
    {
        if (subtype) {
            if (left.nameTest().isSubnameOf(right.nameTest())) {
                return !left.isNillable() || right.isNillable();
            }
            return false;
        }

        return left.nameTest().intersect(right.nameTest()) != null;
    }

    /**
     * Looks through primeTypeNode to the underlying node. Returns true only for an element whose
     * specifier's effective type is the shared XQueryType.ANYTYPE instance, compared by identity.
     */
    static boolean isAnyTypeElement(XQueryTypeNode type) {
        type = type.primeTypeNode();
        if (type == null || type.kind() != Kind.ELEMENT) {
            return false;
        }
        return ((XQueryTypeElementNode) type).specifier().effectiveType() == XQueryType.ANYTYPE;

    }

    /**
     * Tests if the other type node means the same or more as this type node.
     */
    boolean isSubtypeOf(XQueryTypeNode item) {
        // The base test accepts only identity or ITEM_STAR. ITEM_STAR is assigned late in class
        // initialization, so before that point only identity matches.
        return item == this || item == ITEM_STAR;
    }

    /**
     * Base nodes never promote to another type.
     */
    boolean isPromotableTo(XQueryTypeNode to, boolean query) {
        return false;
    }

    /**
     * The owner is held weakly so that the node does not keep its type alive; the result is null
     * once the owner has been collected.
     */
    final XQueryType ownerType() {
        return m_ownerType != null ? (XQueryType)m_ownerType.get() : null;
    }

    XQueryTypeNode parentNode() {
        return EMPTY_SEQ;
    }

    /**
     * The first owner wins while it is alive. Once its reference is cleared, a later call may set
     * a new owner.
     */
    final void setOwnerType(XQueryType type) {
        if (ownerType() == null) m_ownerType = new WeakReference(type);
    }

    /**
     * Leaf automaton: a single transition labelled with this node, from the start state to the end
     * state. The Transition object is not kept here, and p is unused.
     */
    XQueryTypeNFA toNFA(boolean p) {
        final XQueryTypeNFA nfa = new XQueryTypeNFA();

        new Transition(nfa.startState(), this, nfa.endState());
        return nfa;
    }

    String toString(boolean top) {
        return toString();
    }

    /**
     * The base node adds nothing to generated schema output.
     */
    void toXMLSchema(XMLSchemaGenerator gen, int level) throws XQueryException {
        return;
    }


    /**
     * m_toString is transient, so the serialized form carries no cached text. setToString lets
     * constants fix their own text.
     */
    private WeakReference      m_ownerType;
    protected transient String m_toString;

    protected final void setToString(String toString) {
        m_toString = toString;
    }

     int m_hashCode = -1;

    // Quantifier tables, indexed by two quantifiers (QUANT_ONE .. QUANT_STAR): of an alternation,
    // an intersection, a repetition (product) and a sequence (sum) of two types.
    protected static final char m_quantChoice[][] = {{}, {0, 1, 2, 3, 4}, {0, 2, 2, 4, 4}, {0, 3, 4, 3, 4}, {0, 4, 4, 4, 4}};

    /**
     * Example: m_quantIntersect[QUANT_QUES][QUANT_PLUS] is 1 (QUANT_ONE), and
     * [QUANT_QUES][QUANT_STAR] is 2. The entries are chars used as small numbers.
     */
    protected static final char m_quantIntersect[][] = {{}, {0, 1, 1, 1, 1}, {0, 1, 2, 1, 2}, {0, 1, 1, 3, 3}, {0, 1, 2, 3, 4}};

    /**
     * Holds the same entries as m_quantChoice; for example, [QUANT_ONE][QUANT_QUES] gives 2.
     */
    protected static final char m_quantProduct[][] = {{}, {0, 1, 2, 3, 4}, {0, 2, 2, 4, 4}, {0, 3, 4, 3, 4}, {0, 4, 4, 4, 4}};

    /**
     * Every entry is 3 or 4: [QUANT_ONE][QUANT_ONE] gives 3 (QUANT_PLUS), and
     * [QUANT_QUES][QUANT_QUES] gives 4 (QUANT_STAR).
     */
    protected static final char m_quantSum[][] = {{}, {0, 3, 3, 3, 3}, {0, 3, 4, 3, 4}, {0, 3, 3, 3, 3}, {0, 3, 4, 3, 4}};

    /**
     * Atomic nodes wrap the XQueryAtomicType constants. They come first so that the composite
     * constants further down can use them.
     */
    public static final XQueryTypeAtomicNode  ANYATOMICTYPE =  XQueryTypeAtomicNode.of(XQueryAtomicType.ANYATOMICTYPE);
    public static final XQueryTypeAtomicNode  ANYURI        =  XQueryTypeAtomicNode.of(XQueryAtomicType.ANYURI);
    public static final XQueryTypeAtomicNode  BASE64BINARY  =  XQueryTypeAtomicNode.of(XQueryAtomicType.BASE64BINARY);
    public static final XQueryTypeAtomicNode  BOOLEAN       =  XQueryTypeAtomicNode.of(XQueryAtomicType.BOOLEAN);
    public static final XQueryTypeAtomicNode  BYTE          =  XQueryTypeAtomicNode.of(XQueryAtomicType.BYTE);
    public static final XQueryTypeAtomicNode  DATE          =  XQueryTypeAtomicNode.of(XQueryAtomicType.DATE);
    public static final XQueryTypeAtomicNode  DATETIME      =  XQueryTypeAtomicNode.of(XQueryAtomicType.DATETIME);
    public static final XQueryTypeAtomicNode  DAYTIMEDURATION =  XQueryTypeAtomicNode.of(XQueryAtomicType.DAYTIMEDURATION);
    public static final XQueryTypeAtomicNode  DECIMAL       =  XQueryTypeAtomicNode.of(XQueryAtomicType.DECIMAL);
    public static final XQueryTypeAtomicNode  DOUBLE        =  XQueryTypeAtomicNode.of(XQueryAtomicType.DOUBLE);
    public static final XQueryTypeAtomicNode  DURATION      =  XQueryTypeAtomicNode.of(XQueryAtomicType.DURATION);
    public static final XQueryTypeAtomicNode  ENTITY        =  XQueryTypeAtomicNode.of(XQueryAtomicType.ENTITY);
    public static final XQueryTypeAtomicNode  FLOAT         =  XQueryTypeAtomicNode.of(XQueryAtomicType.FLOAT);
    public static final XQueryTypeAtomicNode  GDAY          =  XQueryTypeAtomicNode.of(XQueryAtomicType.GDAY);
    public static final XQueryTypeAtomicNode  GMONTH        =  XQueryTypeAtomicNode.of(XQueryAtomicType.GMONTH);
    public static final XQueryTypeAtomicNode  GMONTHDAY     =  XQueryTypeAtomicNode.of(XQueryAtomicType.GMONTHDAY);
    public static final XQueryTypeAtomicNode  GYEAR         =  XQueryTypeAtomicNode.of(XQueryAtomicType.GYEAR);
    public static final XQueryTypeAtomicNode  GYEARMONTH    =  XQueryTypeAtomicNode.of(XQueryAtomicType.GYEARMONTH);
    public static final XQueryTypeAtomicNode  HEXBINARY     =  XQueryTypeAtomicNode.of(XQueryAtomicType.HEXBINARY);
    public static final XQueryTypeAtomicNode  ID            =  XQueryTypeAtomicNode.of(XQueryAtomicType.ID);
    public static final XQueryTypeAtomicNode  IDREF         =  XQueryTypeAtomicNode.of(XQueryAtomicType.IDREF);
    public static final XQueryTypeAtomicNode  INT           =  XQueryTypeAtomicNode.of(XQueryAtomicType.INT);
    public static final XQueryTypeAtomicNode  INTEGER       =  XQueryTypeAtomicNode.of(XQueryAtomicType.INTEGER);
    public static final XQueryTypeAtomicNode  LANGUAGE      =  XQueryTypeAtomicNode.of(XQueryAtomicType.LANGUAGE);
    public static final XQueryTypeAtomicNode  LONG          =  XQueryTypeAtomicNode.of(XQueryAtomicType.LONG);
    public static final XQueryTypeAtomicNode  NAME          =  XQueryTypeAtomicNode.of(XQueryAtomicType.NAME);
    public static final XQueryTypeAtomicNode  NCNAME        =  XQueryTypeAtomicNode.of(XQueryAtomicType.NCNAME);
    public static final XQueryTypeAtomicNode  NEGATIVEINTEGER =  XQueryTypeAtomicNode.of(XQueryAtomicType.NEGATIVEINTEGER);
    public static final XQueryTypeAtomicNode  NMTOKEN       =  XQueryTypeAtomicNode.of(XQueryAtomicType.NMTOKEN);
    public static final XQueryTypeAtomicNode  NONNEGATIVEINTEGER =  XQueryTypeAtomicNode.of(XQueryAtomicType.NONNEGATIVEINTEGER);
    public static final XQueryTypeAtomicNode  NONPOSITIVEINTEGER =  XQueryTypeAtomicNode.of(XQueryAtomicType.NONPOSITIVEINTEGER);
    public static final XQueryTypeAtomicNode  NORMALIZEDSTRING =  XQueryTypeAtomicNode.of(XQueryAtomicType.NORMALIZEDSTRING);
    public static final XQueryTypeAtomicNode  NOTATION      =  XQueryTypeAtomicNode.of(XQueryAtomicType.NOTATION);
    public static final XQueryTypeAtomicNode  POSITIVEINTEGER =  XQueryTypeAtomicNode.of(XQueryAtomicType.POSITIVEINTEGER);
    public static final XQueryTypeAtomicNode  QNAME         =  XQueryTypeAtomicNode.of(XQueryAtomicType.QNAME);
    public static final XQueryTypeAtomicNode  SHORT         =  XQueryTypeAtomicNode.of(XQueryAtomicType.SHORT);
    public static final XQueryTypeAtomicNode  STRING        =  XQueryTypeAtomicNode.of(XQueryAtomicType.STRING);
    public static final XQueryTypeAtomicNode  TIME          =  XQueryTypeAtomicNode.of(XQueryAtomicType.TIME);
    public static final XQueryTypeAtomicNode  TOKEN         =  XQueryTypeAtomicNode.of(XQueryAtomicType.TOKEN);
    public static final XQueryTypeAtomicNode  TYPEDATOMIC   =  XQueryTypeAtomicNode.of(XQueryAtomicType.TYPEDATOMIC);
    public static final XQueryTypeAtomicNode  UNSIGNEDBYTE  =  XQueryTypeAtomicNode.of(XQueryAtomicType.UNSIGNEDBYTE);
    public static final XQueryTypeAtomicNode  UNSIGNEDINT   =  XQueryTypeAtomicNode.of(XQueryAtomicType.UNSIGNEDINT);
    public static final XQueryTypeAtomicNode  UNSIGNEDLONG  =  XQueryTypeAtomicNode.of(XQueryAtomicType.UNSIGNEDLONG);
    public static final XQueryTypeAtomicNode  UNSIGNEDSHORT =  XQueryTypeAtomicNode.of(XQueryAtomicType.UNSIGNEDSHORT);
    public static final XQueryTypeAtomicNode  UNTYPEDATOMIC =  XQueryTypeAtomicNode.of(XQueryAtomicType.UNTYPEDATOMIC);
    public static final XQueryTypeAtomicNode  YEARMONTHDURATION = XQueryTypeAtomicNode.of(XQueryAtomicType.YEARMONTHDURATION);

    /**
     * ANYPI and the wildcard attribute and element nodes below are built on NameTest(3, null,
     * null), which has no URI and no local name.
     */
    public static final XQueryTypePINode ANYPI = new XQueryTypePINode(new NameTest(3, null, null));
    public static final XQueryTypeCommentNode  COMMENT   = new XQueryTypeCommentNode();
    /**
     * EMPTY_SEQ must be assigned before any QUANT_QUES use, because of() reads it; a QUES constant
     * declared above this line would see null.
     */
    public static final XQueryTypeEmptySeqNode  EMPTY_SEQ = new XQueryTypeEmptySeqNode();
    /**
     * These are one-or-more forms: ENTITY followed by a star of ENTITY, and likewise for IDREF and
     * NMTOKEN.
     */
    public static final XQueryTypeNode  ENTITIES  = of(ENTITY, QUANT_PLUS);
    public static final XQueryTypeNode  IDREFS    = of(IDREF, QUANT_PLUS  );
    public static final XQueryTypeNamespaceNode  NAMESPACE = new XQueryTypeNamespaceNode();
    public static final XQueryTypeNode  NMTOKENS  = of(NMTOKEN, QUANT_PLUS);
    public static final XQueryTypeNoneNode  NONE      = new XQueryTypeNoneNode();
    public static final XQueryTypeTextNode  TEXT      = new XQueryTypeTextNode();

    /**
     * NUMERIC is nested as alt(alt(DECIMAL, FLOAT), DOUBLE).
     */
    public static final XQueryTypeNode DECIMAL_OR_FLOAT = XQueryTypeAltNode.of(DECIMAL, FLOAT);
    public static final XQueryTypeNode NUMERIC = XQueryTypeAltNode.of(DECIMAL_OR_FLOAT, DOUBLE);
    /**
     * A right-nested alternation of eight atomic types, with NUMERIC as one of its arms.
     */
    public static final XQueryTypeNode SORTABLE =
        XQueryTypeAltNode.of(ANYURI,
        XQueryTypeAltNode.of(NUMERIC,
        XQueryTypeAltNode.of(BOOLEAN,
        XQueryTypeAltNode.of(STRING,
        XQueryTypeAltNode.of(DATE,
        XQueryTypeAltNode.of(TIME,
        XQueryTypeAltNode.of(DATETIME,
        XQueryTypeAltNode.of(DAYTIMEDURATION,
        YEARMONTHDURATION))))))));

    /**
     * A star of the atomic wildcard, so the empty sequence matches too.
     */
    public static final XQueryTypeNode ANYSIMPLETYPE = XQueryTypeStarNode.of(ANYATOMICTYPE);

    /**
     * Four references created from null, used by the any and untyped attribute and element
     * constants and by ANYXSIATTRIBUTE.
     */
    static final XQueryTypeReference anyAttributeReference   = XQueryTypeReference.of(null);
    static final XQueryTypeReference anyElementReference     = XQueryTypeReference.of(null);
    static final XQueryTypeReference untypedAttributeReference = XQueryTypeReference.of(null);
    static final XQueryTypeReference untypedElementReference = XQueryTypeReference.of(null);

    /**
     * Blank finals that are assigned once, in the static block below.
     */
    public static final XQueryTypeAttributeNode ANYATTRIBUTE;
    public static final XQueryTypeElementNode ANYELEMENT;
    public static final XQueryTypeTupleNode ANYTUPLE;
    public static final XQueryTypeAttributeNode UNTYPEDATTRIBUTE;
    public static final XQueryTypeElementNode UNTYPEDELEMENT;

    static {
        // Locals are used first because a blank static final cannot be assigned inside a try whose
        // catch may also complete; the fields are set once, after the try.
        XQueryTypeAttributeNode anyAttribute = null;
        XQueryTypeElementNode anyElement     = null;
        XQueryTypeTupleNode anyTuple         = null;
        XQueryTypeAttributeNode untypedAttribute = null;
        XQueryTypeElementNode untypedElement = null;
        try {
            anyAttribute = new XQueryTypeAttributeNode(new NameTest(3, null, null), true, anyAttributeReference);
            anyElement   = new XQueryTypeElementNode(new NameTest(3, null, null), true, false, anyElementReference, null);
            anyTuple     = new XQueryTypeTupleNode(null);
            untypedAttribute = new XQueryTypeAttributeNode(new NameTest(3, null, null), true, untypedAttributeReference);
            untypedElement = new XQueryTypeElementNode(new NameTest(3, null, null), true, false, untypedElementReference, null);
        }
        catch (Exception e) {
            // Any construction failure becomes an IllegalStateException carrying the original
            // cause, which makes class initialization fail.
            final IllegalStateException ise = new IllegalStateException();
            ise.initCause(e);
            throw ise;
        }
        ANYATTRIBUTE = anyAttribute;
        ANYELEMENT   = anyElement;
        ANYTUPLE     = anyTuple;
        UNTYPEDATTRIBUTE = untypedAttribute;
        UNTYPEDELEMENT = untypedElement;
    }


    /**
     * An alternation of element, comment, processing-instruction and text; attribute and namespace
     * nodes are left out.
     */
    public static final XQueryTypeNode ANYELEMENT_TEXT_COMMENT_PI =
        XQueryTypeAltNode.of(ANYELEMENT,
        XQueryTypeAltNode.of(COMMENT,
        XQueryTypeAltNode.of(ANYPI, TEXT)));

    public static final XQueryTypeNode ANYELEMENT_ATTRIBUTE_TEXT_COMMENT_PI =
        XQueryTypeAltNode.of(ANYATTRIBUTE, ANYELEMENT_TEXT_COMMENT_PI);

    public static final XQueryTypeNode ANYELEMENT_ATTRIBUTE_PI =
        XQueryTypeAltNode.of(ANYELEMENT,
        XQueryTypeAltNode.of(ANYATTRIBUTE, ANYPI));

    /**
     * Any number of content nodes. The untyped variant differs only in using UNTYPEDELEMENT.
     */
    public static final XQueryTypeNode DOCUMENT_CONTENT = XQueryTypeStarNode.of(ANYELEMENT_TEXT_COMMENT_PI);
    public static final XQueryTypeNode UNTYPEDDOCUMENT_CONTENT = XQueryTypeStarNode.of(
        XQueryTypeAltNode.of(UNTYPEDELEMENT,
        XQueryTypeAltNode.of(COMMENT,
        XQueryTypeAltNode.of(ANYPI, TEXT))));

    /**
     * Both are built from identical arguments. They are told apart by identity and by the display
     * names set in the last static block.
     */
    public static final XQueryTypeDocumentNode DOCUMENT = new XQueryTypeDocumentNode(null);
    public static final XQueryTypeDocumentNode UNTYPEDDOCUMENT = new XQueryTypeDocumentNode(null);

    public static final XQueryTypeNode UNTYPEDDOCUMENT_QUES = of(UNTYPEDDOCUMENT, QUANT_QUES);
    /**
     * Namespace nodes are not part of this alternation.
     */
    public static final XQueryTypeNode NODE =
        XQueryTypeAltNode.of(ANYELEMENT_ATTRIBUTE_TEXT_COMMENT_PI, DOCUMENT);

    /**
     * An item is an atomic value, a node or a tuple.
     */
    public static final XQueryTypeNode ITEM =
        XQueryTypeAltNode.of(ANYATOMICTYPE,
        XQueryTypeAltNode.of(NODE, ANYTUPLE));


    /**
     * Attributes come first, followed either by atomics or by element, comment,
     * processing-instruction and text content; the two arms do not mix.
     */
    public static final XQueryTypeNode ANYTYPE =
        XQueryTypeSeqNode.of(
            XQueryTypeStarNode.of(ANYATTRIBUTE),
            XQueryTypeAltNode.of(
                XQueryTypeStarNode.of(ANYATOMICTYPE),
                XQueryTypeStarNode.of(
                    XQueryTypeAltNode.of(ANYELEMENT,
                    XQueryTypeAltNode.of(COMMENT,
                    XQueryTypeAltNode.of(ANYPI, TEXT))))));


    /**
     * Unlike ANYTYPE, this has no atomic arm and uses the untyped attribute and element nodes.
     */
    public static final XQueryTypeNode UNTYPED =
        XQueryTypeSeqNode.of(
            XQueryTypeStarNode.of(UNTYPEDATTRIBUTE),
            XQueryTypeStarNode.of(
                XQueryTypeAltNode.of(UNTYPEDELEMENT,
                XQueryTypeAltNode.of(COMMENT,
                XQueryTypeAltNode.of(ANYPI, TEXT)))));



    // Quantified forms of the types above.
    public static final XQueryTypeNode ANYATOMICTYPE_QUES  = of(ANYATOMICTYPE, QUANT_QUES);
    /**
     * Built through of(), so each QUES form is an alternation with EMPTY_SEQ and each STAR form is
     * a star node.
     */
    public static final XQueryTypeNode ANYATOMICTYPE_STAR  = of(ANYATOMICTYPE, QUANT_STAR);

    public static final XQueryTypeNode ANYATTRIBUTE_QUES  = of(ANYATTRIBUTE, QUANT_QUES);
    public static final XQueryTypeNode ANYATTRIBUTE_STAR  = of(ANYATTRIBUTE, QUANT_STAR);

    public static final XQueryTypeNode ANYELEMENT_QUES  = of(ANYELEMENT, QUANT_QUES);
    public static final XQueryTypeNode ANYELEMENT_STAR  = of(ANYELEMENT, QUANT_STAR);

    public static final XQueryTypeNode ANYELEMENT_TEXT_COMMENT_PI_QUES   = of(ANYELEMENT_TEXT_COMMENT_PI, QUANT_QUES);
    public static final XQueryTypeNode ANYELEMENT_TEXT_COMMENT_PI_STAR   = of(ANYELEMENT_TEXT_COMMENT_PI, QUANT_STAR);

    public static final XQueryTypeNode ANYELEMENT_ATTRIBUTE_TEXT_COMMENT_PI_QUES = of(ANYELEMENT_ATTRIBUTE_TEXT_COMMENT_PI, QUANT_QUES);
    public static final XQueryTypeNode ANYELEMENT_ATTRIBUTE_PI_QUES      = of(ANYELEMENT_ATTRIBUTE_PI, QUANT_QUES);

    public static final XQueryTypeNode ANYPI_QUES = of(ANYPI, QUANT_QUES);
    public static final XQueryTypeNode ANYPI_STAR = of(ANYPI, QUANT_STAR);

    public static final XQueryTypeNode ANYURI_QUES = of(ANYURI, QUANT_QUES);
    public static final XQueryTypeNode ANYURI_STAR = of(ANYURI, QUANT_STAR);

    public static final XQueryTypeNode BASE64BINARY_QUES = of(BASE64BINARY, QUANT_QUES);
    public static final XQueryTypeNode BASE64BINARY_STAR = of(BASE64BINARY, QUANT_STAR);

    public static final XQueryTypeNode BOOLEAN_QUES = of(BOOLEAN, QUANT_QUES);
    public static final XQueryTypeNode BOOLEAN_STAR = of(BOOLEAN, QUANT_STAR);

    public static final XQueryTypeNode BYTE_QUES = of(BYTE, QUANT_QUES);
    public static final XQueryTypeNode BYTE_STAR = of(BYTE, QUANT_STAR);

    public static final XQueryTypeNode COMMENT_QUES = of(COMMENT, QUANT_QUES);
    public static final XQueryTypeNode COMMENT_STAR = of(COMMENT, QUANT_STAR);

    public static final XQueryTypeNode DATE_QUES = of(DATE, QUANT_QUES);
    public static final XQueryTypeNode DATE_STAR = of(DATE, QUANT_STAR);

    public static final XQueryTypeNode DATETIME_QUES = of(DATETIME, QUANT_QUES);
    public static final XQueryTypeNode DATETIME_STAR = of(DATETIME, QUANT_STAR);

    public static final XQueryTypeNode DAYTIMEDURATION_QUES = of(DAYTIMEDURATION, QUANT_QUES);
    public static final XQueryTypeNode DAYTIMEDURATION_STAR = of(DAYTIMEDURATION, QUANT_STAR);

    public static final XQueryTypeNode DECIMAL_QUES = of(DECIMAL, QUANT_QUES);
    public static final XQueryTypeNode DECIMAL_STAR = of(DECIMAL, QUANT_STAR);

    public static final XQueryTypeNode DOCUMENT_QUES = of(DOCUMENT, QUANT_QUES);
    public static final XQueryTypeNode DOCUMENT_STAR = of(DOCUMENT, QUANT_STAR);

    public static final XQueryTypeNode DOUBLE_QUES = of(DOUBLE, QUANT_QUES);
    public static final XQueryTypeNode DOUBLE_STAR = of(DOUBLE, QUANT_STAR);

    public static final XQueryTypeNode DURATION_QUES = of(DURATION, QUANT_QUES);
    public static final XQueryTypeNode DURATION_STAR = of(DURATION, QUANT_STAR);

    public static final XQueryTypeNode FLOAT_QUES = of(FLOAT, QUANT_QUES);
    public static final XQueryTypeNode FLOAT_STAR = of(FLOAT, QUANT_STAR);

    public static final XQueryTypeNode GDAY_QUES = of(GDAY, QUANT_QUES);
    public static final XQueryTypeNode GDAY_STAR = of(GDAY, QUANT_STAR);

    public static final XQueryTypeNode GMONTH_QUES = of(GMONTH, QUANT_QUES);
    public static final XQueryTypeNode GMONTH_STAR = of(GMONTH, QUANT_STAR);

    public static final XQueryTypeNode GMONTHDAY_QUES = of(GMONTHDAY, QUANT_QUES);
    public static final XQueryTypeNode GMONTHDAY_STAR = of(GMONTHDAY, QUANT_STAR);

    public static final XQueryTypeNode GYEAR_QUES = of(GYEAR, QUANT_QUES);
    public static final XQueryTypeNode GYEAR_STAR = of(GYEAR, QUANT_STAR);

    public static final XQueryTypeNode GYEARMONTH_QUES = of(GYEARMONTH, QUANT_QUES);
    public static final XQueryTypeNode GYEARMONTH_STAR = of(GYEARMONTH, QUANT_STAR);

    public static final XQueryTypeNode HEXBINARY_QUES = of(HEXBINARY, QUANT_QUES);
    public static final XQueryTypeNode HEXBINARY_STAR = of(HEXBINARY, QUANT_STAR);

    public static final XQueryTypeNode INT_QUES  = of(INT, QUANT_QUES);
    public static final XQueryTypeNode INT_STAR  = of(INT, QUANT_STAR);

    public static final XQueryTypeNode INTEGER_QUES = of(INTEGER, QUANT_QUES);
    public static final XQueryTypeNode INTEGER_STAR = of(INTEGER, QUANT_STAR);

    public static final XQueryTypeNode ITEM_QUES = of(ITEM, QUANT_QUES);
    /**
     * ITEM_STAR is the node that the base isSubtypeOf accepts as a supertype of every node.
     */
    public static final XQueryTypeNode ITEM_STAR = of(ITEM, QUANT_STAR);
    public static final XQueryTypeNode ITEM_PLUS = of(ITEM, QUANT_PLUS);

    public static final XQueryTypeNode LONG_QUES  = of(LONG, QUANT_QUES);
    public static final XQueryTypeNode LONG_STAR  = of(LONG, QUANT_STAR);

    public static final XQueryTypeNode NCNAME_QUES  = of(NCNAME, QUANT_QUES);

    public static final XQueryTypeNode NODE_QUES = of(NODE, QUANT_QUES);
    public static final XQueryTypeNode NODE_STAR = of(NODE, QUANT_STAR);

    public static final XQueryTypeNode NOTATION_QUES = of(NOTATION, QUANT_QUES);
    public static final XQueryTypeNode NOTATION_STAR = of(NOTATION, QUANT_STAR);

    public static final XQueryTypeNode NUMERIC_QUES = of(NUMERIC, QUANT_QUES);

    public static final XQueryTypeNode QNAME_QUES = of(QNAME, QUANT_QUES);
    public static final XQueryTypeNode QNAME_STAR = of(QNAME, QUANT_STAR);

    public static final XQueryTypeNode SHORT_QUES  = of(SHORT, QUANT_QUES);
    public static final XQueryTypeNode SHORT_STAR  = of(SHORT, QUANT_STAR);

    public static final XQueryTypeNode SORTABLE_QUES = of(SORTABLE, QUANT_QUES);

    public static final XQueryTypeNode STRING_QUES = of(STRING, QUANT_QUES);
    public static final XQueryTypeNode STRING_STAR = of(STRING, QUANT_STAR);
    public static final XQueryTypeNode STRING_PLUS = of(STRING, QUANT_PLUS);

    public static final XQueryTypeNode TEXT_QUES = of(TEXT, QUANT_QUES);
    public static final XQueryTypeNode TEXT_STAR = of(TEXT, QUANT_STAR);

    public static final XQueryTypeNode TIME_QUES = of(TIME, QUANT_QUES);
    public static final XQueryTypeNode TIME_STAR = of(TIME, QUANT_STAR);

    public static final XQueryTypeNode UNSIGNEDINT_STAR = of(UNSIGNEDINT, QUANT_STAR);

    public static final XQueryTypeNode YEARMONTHDURATION_QUES = of(YEARMONTHDURATION, QUANT_QUES);
    public static final XQueryTypeNode YEARMONTHDURATION_STAR = of(YEARMONTHDURATION, QUANT_STAR);


    // Some "short-cuts" for non-sequence types

    public static final XQueryTypeNode PARENT = XQueryTypeAltNode.of(DOCUMENT, ANYELEMENT);
    /**
     * Optional and repeated forms of the document-or-element alternation.
     */
    public static final XQueryTypeNode PARENT_QUES  = of(PARENT, QUANT_QUES);
    public static final XQueryTypeNode PARENT_STAR  = of(PARENT, QUANT_STAR);
    public static final XQueryTypeNode UNTYPEDPARENT = XQueryTypeAltNode.of(UNTYPEDDOCUMENT, UNTYPEDELEMENT);

    /**
     * The string-like atomic arguments; UNTYPEDATOMIC_STRING_QNAME below extends this alternation
     * with QNAME.
     */
    public static final XQueryTypeNode UNTYPEDATOMIC_STRING =
        XQueryTypeAltNode.of(UNTYPEDATOMIC, STRING);

    public static final XQueryTypeNode UNTYPEDATOMIC_STRING_QNAME =
        XQueryTypeAltNode.of(UNTYPEDATOMIC_STRING, QNAME);

    /**
     * Any number of attribute or namespace nodes.
     */
    public static final XQueryTypeNode ANYATTRIBUTE_OR_NAMESPACE_STAR =
                                      XQueryTypeStarNode.of( XQueryTypeAltNode.of( ANYATTRIBUTE, NAMESPACE ));

    /**
     * Attributes followed by element, text, comment and processing-instruction nodes.
     */
    public static final XQueryTypeNode ANYELEMENT_CONTENT_NODES =
                                       XQueryTypeSeqNode.of( ANYATTRIBUTE_STAR, ANYELEMENT_TEXT_COMMENT_PI_STAR );

    /**
     * Any attribute in the xsi namespace, e.g. xsi:type, xsi:nil
     */
    public static final XQueryTypeNode ANYXSIATTRIBUTE =
                                                new XQueryTypeAttributeNode( new NameTest(
                                                                             1,
                                                                             "http://www.w3.org/2001/XMLSchema-instance",
                                                                             null ),
                                                                             true,
                                                                             untypedAttributeReference );

    /**
     * Any number of attributes in the XML Schema instance namespace, built on
     * untypedAttributeReference.
     */
    public static final XQueryTypeNode ANYXSIATTRIBUTE_STAR = XQueryTypeStarNode.of( ANYXSIATTRIBUTE );

    static {
        // Runs last, so every constant exists. It fixes the cached text, making these constants
        // print as names instead of their structure; clearToString keeps these names because they
        // contain no "null".
        ANYATTRIBUTE.setToString("anyAttribute");
        ANYELEMENT  .setToString("anyElement");

        ANYSIMPLETYPE.setToString("anySimpleType");
        ANYTYPE.setToString("anyType");

        DOCUMENT.setToString("document");
        ITEM.setToString("item");
        NODE.setToString("node");

        NUMERIC.setToString("numeric");

        UNTYPED.setToString("untyped");
        UNTYPEDATOMIC.setToString("untypedAtomic");
        UNTYPEDATTRIBUTE.setToString("untypedAttribute");
        UNTYPEDDOCUMENT.setToString("untypedDocument");
        UNTYPEDELEMENT.setToString("untypedElement");
    }
}
