package oracle.xml.xquery.tokens;

import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;

/**
 * The Root of the Token interface hierarchy.
 * @see TokenFactory
 * @see ExtendedTokenFactory
 * @see Kind
 **/
public interface Token {
    // Object METHODS
    @Override
    public boolean equals(Object obj);

    /**
     * Declared again so every token implementation gives a hash code that agrees with its equals.
     */
    @Override
    public int hashCode();
    
    /**
     * Declared again here; tokens each supply their own string form.
     */
    @Override
    public String toString();

    /**
     * The enumerator for different kinds of tokens.
     * {@linkplain ExtendedTokenFactory Some tokens} are only used internally 
     * for building up functional tuples.
     * @see Token#getKind()
     **/
    public final class Kind
    {
        /**
         * Holds only static helpers and constants and is never instantiated.
         */
        private Kind () {}

    /**
     * Flag bits and the mask for the low-order part of a kind.
     **/
        private static final short BIT_BEGIN = 0x4000;
        /**
         * A kind is a short: the high bits are flags and the low byte numbers the token within its
         * group. For example, BEGIN_ELEMENT is 0x4000, 0x1000 and 0x0003 together, which is
         * 0x5003.
         */
        private static final short BIT_END   = 0x2000;
        /**
         * Set on begin tokens and on one-piece node kinds such as comment and text, but never on
         * end tokens.
         */
        private static final short BIT_NODE  = 0x1000;
        /**
         * Marks atomic kinds; every simple kind except UNTYPEDATOMIC has it.
         */
        private static final short BIT_PSV   = 0x0800;
        /**
         * Marks every atomic kind, UNTYPEDATOMIC included.
         */
        private static final short BIT_SIMPLE = 0x0400;
        /**
         * Marks the update primitive kinds, which sit apart from the node and atomic groups.
         */
        private static final short BIT_UP    = 0x0200;
        /**
         * Keeps the low byte, so a begin kind and its end kind share the same number within the
         * group.
         */
        private static final short MASK_BITS = 0x00ff;

        public static boolean isBegin(final short kind)
        {
            // Only the flag is tested, so any kind with this bit set counts as a begin, whatever
            // its low byte.
            return (kind & BIT_BEGIN) != 0;
        }

        public static boolean isBegin(final Token tok)
        {
            // Reads the token's kind once; a null token throws here.
            return isBegin(tok.getKind());
        }

        public static boolean isEnd(final short kind)
        {
            // A flag test like isBegin; END_TUPLE counts as an end just as the node end kinds do.
            return (kind & BIT_END) != 0;
        }

        public static boolean isEnd(final Token tok)
        {
            // Reads the token's kind once; a null token throws here.
            return isEnd(tok.getKind());
        }

        public static boolean isNested(final short kind)
        {
            // Nesting is the same as being a begin kind, so tuples nest as well as nodes do.
            return isBegin(kind);
        }

        public static boolean isNested(final Token tok)
        {
            // Reads the token's kind once; a null token throws here.
            return isNested(tok.getKind());
        }

        public static boolean isNode(final short kind)
        {
            // True for begin node kinds and one-piece node kinds, but false for end kinds, which
            // do not carry this bit.
            return (kind & BIT_NODE) != 0;
        }

        public static boolean isNode(final Token tok)
        {
            // Reads the token's kind once; a null token throws here.
            return isNode(tok.getKind());
        }

        public static boolean isPSV(final short kind)
        {
            // False for UNTYPEDATOMIC, which is simple but lacks this bit.
            return (kind & BIT_PSV) != 0;
        }

        public static boolean isPSV(final Token tok)
        {
            // Reads the token's kind once; a null token throws here.
            return isPSV(tok.getKind());
        }
        
        /**
         * True for every atomic kind, UNTYPEDATOMIC included.
         */
        public static boolean isSimple(final short kind) {
            // Tests only the simple flag, so the other flags do not matter here.
            return (kind & BIT_SIMPLE) != 0;
        }

        /**
         * Matches exact kinds only; there is no numeric flag, so a new numeric kind has to be
         * added to this list.
         */
        public static boolean isNumeric(final short kind) {
        	// A switch on the exact value; kinds carrying extra bits do not match.
        	switch (kind) {
        	// These four cases, decimal, double, float and integer, are the numeric kinds.
        	case DECIMAL:
        	case DOUBLE:
        	case FLOAT:
        	case INTEGER:
        		// Any of the four listed kinds is numeric.
        		return true;

        	// Every other kind, including UNTYPEDATOMIC, is not numeric.
        	default:
        		// Reached for every kind not listed above.
        		return false;
        	}
        }
        
        /**
         * Reads the token's kind once; a null token throws here.
         */
        public static boolean isSimple(final Token tok) {
            // Passes the token's kind on to the short form.
            return isSimple(tok.getKind());
        }

        /**
         * Checks if the kind is an XQuery Update primitive.
         */
        public static boolean isUpdatePrimitive(final short kind)
        {
            // A flag test on the update bit; no update kind carries the node or simple flags.
            return (kind & BIT_UP) != 0;
        }

        /**
         * Checks if the token's kind is an XQuery Update primitive.
         */
        public static boolean isUpdatePrimitive(final Token tok) 
        {
            // Reads the token's kind once; a null token throws here.
            return isUpdatePrimitive(tok.getKind());
        }
        
	/**
	 * Tests if the type kind matches one of the set of possible matches.
	 * @param kind the kind to test for containment
	 * @param possMatch variable number of kinds to test for containment
	 * in
	 * @return true if kind is contained in possMatch variable list,
	 * false otherwise
	 */
	public static boolean isOneOf ( short kind, short ... possMatch) {
                // A linear scan, so the cost grows with the number of candidates; an empty list
                // gives false.
                for (short match: possMatch) {
                    // Compares exact values, so the flag bits have to match too.
                    if (kind == match) return true;
                }
                // Reached when nothing matches, including when no candidates are given.
                return false;
	}
                
	/**
	 * Tests if the type kind matches one of the set of possible matches.
	 * @param tok the token to test for containment
	 * @param possMatch variable number of kinds to test for containment
	 * in
	 * @return true if kind is contained in possMatch variable list,
	 * false otherwise
	 */
	public static boolean isOneOf ( Token tok, short ... possMatch) {
            // The token's kind is read once, before the loop.
            final short kind = tok.getKind();
            // A linear scan over the candidates, comparing exact values.
            for (short match: possMatch) {
                // Stops at the first match.
                if (kind == match) return true;
            }
            // No candidate matched, or none were given.
            return false;
	}
	
	/**
	 * Returns the kind of the token; for a full node token,
	 * returns the kind of its begin token instead.
	 */
	public static short getEffectiveKind(final Token tok)
	{	
		// For every kind but FULL_NODE, the token's own kind is returned unchanged.
		short kind = tok.getKind();
		// A full node is read as the begin token it stands for.
		if( kind == Kind.FULL_NODE)
		{
			// The cast holds only if every FULL_NODE token implements FullNodeToken.
			final FullNodeToken nu = (FullNodeToken) tok;
			// Replaces FULL_NODE with the kind of the wrapped node's begin token.
			kind = nu.getBeginKind();
		}
        // Either the original kind or the begin kind of the full node.
        return kind;
	}
	
	/**
	 * Gives the end kind matching a begin kind. For example, BEGIN_ELEMENT 0x5003 gives
	 * END_ELEMENT 0x2003, and BEGIN_TUPLE gives END_TUPLE.
	 */
	public static short endFor( final short type )
	{
		// Stays UNKNOWN (0) when the input is not a begin kind.
		short nextType = 0;
		// For any input other than a begin kind, the result is UNKNOWN.
		if( isBegin (type) ) 
		{
			// Drops the begin and node flags, keeps the low byte and adds the end flag. This works
			// only because each begin kind and its end kind share the same low byte.
			nextType = (short) ((type & MASK_BITS) | BIT_END);
		}
        // Either the matching end kind or UNKNOWN.
        return nextType;
	}

        /**
         * Convert the kind of the token into basic atomic
         * type representation.
         *
         * @param tok The token.
         *
         * @return XQueryType Corresponding Atomic basic type.
         *
         * @exception IllegalArgumentException If it cannot convert
         * kind to base type (non atomic).
         */
        final public static XQueryType getBaseAtomicType(final Token tok)
            throws IllegalArgumentException
        {
            // Passes the token's kind on to the short form; a null token throws here.
            return getBaseAtomicType(tok.getKind());
        }

        /**
         * Convert the internal token kind (short) into basic atomic
         * type representation.*
         *
         * @param kind The internal XDM Token kind.
         *
         * @return XQueryType Corresponding Atomic basic type.
         *
         * @exception IllegalArgumentException If it cannot convert
         * kind to base type (non atomic).
         */
        final public static XQueryType getBaseAtomicType(final short kind)
            throws IllegalArgumentException
        {
		// Covers exactly the atomic kinds; node, tuple and update kinds all fall through to the
		// exception below.
		switch( kind )
        {
            case Kind.ANYURI:       return XQueryType.ANYURI;
            case Kind.BASE64BINARY: return XQueryType.BASE64BINARY;
            case Kind.BOOLEAN:      return XQueryType.BOOLEAN;
            case Kind.DECIMAL:      return XQueryType.DECIMAL;
            case Kind.DOUBLE:       return XQueryType.DOUBLE;
            case Kind.FLOAT:        return XQueryType.FLOAT;
            case Kind.DATE:         return XQueryType.DATE;
            case Kind.DATETIME:     return XQueryType.DATETIME;
            case Kind.DURATION:     return XQueryType.DURATION;
            case Kind.HEXBINARY:    return XQueryType.HEXBINARY;
            case Kind.INTEGER:      return XQueryType.INTEGER;
            case Kind.GDAY:         return XQueryType.GDAY;
            case Kind.GMONTH:       return XQueryType.GMONTH;
            case Kind.GMONTHDAY:    return XQueryType.GMONTHDAY;
            case Kind.GYEAR:        return XQueryType.GYEAR;
            case Kind.GYEARMONTH:   return XQueryType.GYEARMONTH;
            case Kind.QNAME:        return XQueryType.QNAME;
            case Kind.NOTATION:     return XQueryType.NOTATION;
            case Kind.STRING:       return XQueryType.STRING;
            case Kind.TIME:         return XQueryType.TIME;
            case Kind.UNTYPEDATOMIC: return XQueryType.UNTYPEDATOMIC;
        }

		// The message is the kind's display name, which can be INVALID for kinds that toString
		// does not name.
		throw new IllegalArgumentException(Kind.toString(kind));
	}

	/**
	 * Constants defined for the Token
	 */
        public final static short UNKNOWN = 0x00;

	/**
	 * Begin kinds carry the begin flag and a low byte; the matching end kind must use the same low
	 * byte for endFor to work.
	 */
	public final static short BEGIN_ATTRIBUTE  =
		BIT_BEGIN | BIT_NODE | 0x0001;
	public final static short BEGIN_DOCUMENT   =
		BIT_BEGIN | BIT_NODE | 0x0002;
	public final static short BEGIN_ELEMENT    =
		BIT_BEGIN | BIT_NODE | 0x0003;
	/**
	 * The begin flag without the node flag, so isNested is true but isNode is false.
	 */
	public final static short BEGIN_TUPLE	    =
		BIT_BEGIN | 0x0004;
	/**
	 * End kinds carry the end flag only, without the node flag, so isNode is false for them.
	 */
	public final static short END_ATTRIBUTE  =
		BIT_END | 0x0001;
	public final static short END_DOCUMENT   =
		BIT_END | 0x0002;
	public final static short END_ELEMENT    =
		BIT_END | 0x0003;
	public final static short END_TUPLE	    =
		BIT_END | 0x0004;
	/**
	 * Node kinds that have no begin and end pair; their low bytes may overlap the begin kinds'
	 * because the flags differ.
	 */
	public final static short COMMENT       = BIT_NODE | 0x0001;
	public final static short NAMESPACE     = BIT_NODE | 0x0002;
	public final static short PI            = BIT_NODE | 0x0003;
	public final static short TEXT          = BIT_NODE | 0x0004;
	/**
	 * A whole node held in memory; getEffectiveKind maps it to the kind of its begin token.
	 */
	public final static short FULL_NODE		= BIT_NODE | 0x0005;

	/**
	 * No flags at all, so these are told apart only by their low value; their values may overlap
	 * the low bytes of other groups.
	 */
	public final static short ARRAY_TUPLE	= 0x0001;
	public final static short FIELD_SEPARATOR   = 0x0002;
	public final static short BUFFER_TUPLE      = 0x0003;

	/**
	 * No flags; toString shows it as "X".
	 */
	public final static short X_TOKEN		    = 0x0004;

	// XQuery Update Facility primitives
	public final static short INSERT_BEFORE = BIT_UP | 0x0001;
	/**
	 * Low bytes 1 to 12 under the update flag; a new update kind must add a case to toString and
	 * must not reuse a value.
	 */
	public final static short INSERT_AFTER = BIT_UP | 0x0002;
	public final static short INSERT_INTO = BIT_UP | 0x0003;
	public final static short INSERT_INTO_AS_FIRST= BIT_UP | 0x0004;
	public final static short INSERT_INTO_AS_LAST= BIT_UP | 0x0005;
    public final static short INSERT_ATTRIBUTES= BIT_UP | 0x0006;
	public final static short DELETE= BIT_UP | 0x0007;
	public final static short REPLACE_NODE= BIT_UP | 0x0008;
	public final static short REPLACE_VALUE= BIT_UP | 0x0009;
	public final static short REPLACE_ELEMENT_CONTENT= BIT_UP | 0x000A;
    public final static short RENAME= BIT_UP | 0x000B;
    public final static short PUT= BIT_UP | 0x000C;

	/**
	 * Simple but without the PSV flag, so isPSV is false while isSimple is true.
	 */
	public final static short UNTYPEDATOMIC = BIT_SIMPLE | 0x0001;
	/**
	 * Low bytes run from 0x02 to 0x15; NOTATION takes 0x15, after TIME. A new atomic kind needs a
	 * value that is not already used.
	 */
	public final static short ANYURI 	    = BIT_PSV | BIT_SIMPLE | 0x0002;
	public final static short BASE64BINARY  = BIT_PSV | BIT_SIMPLE | 0x0003;
	public final static short BOOLEAN       = BIT_PSV | BIT_SIMPLE | 0x0004;
	public final static short DATE          = BIT_PSV | BIT_SIMPLE | 0x0005;
	public final static short DATETIME      = BIT_PSV | BIT_SIMPLE | 0x0006;
	public final static short DECIMAL       = BIT_PSV | BIT_SIMPLE | 0x0007;
	public final static short DOUBLE 	    = BIT_PSV | BIT_SIMPLE | 0x0008;
	public final static short DURATION      = BIT_PSV | BIT_SIMPLE | 0x0009;
	public final static short FLOAT         = BIT_PSV | BIT_SIMPLE | 0x000A;
	public final static short GDAY          = BIT_PSV | BIT_SIMPLE | 0x000B;
	public final static short GMONTH        = BIT_PSV | BIT_SIMPLE | 0x000C;
	public final static short GMONTHDAY     = BIT_PSV | BIT_SIMPLE | 0x000D;
	public final static short GYEAR         = BIT_PSV | BIT_SIMPLE | 0x000E;
	public final static short GYEARMONTH    = BIT_PSV | BIT_SIMPLE | 0x000F;
	public final static short HEXBINARY     = BIT_PSV | BIT_SIMPLE | 0x0010;
	public final static short INTEGER       = BIT_PSV | BIT_SIMPLE | 0x0011;
	/**
	 * Its value comes after TIME even though it is listed before QNAME; no two atomic kinds may
	 * share a value.
	 */
	public final static short NOTATION	    = BIT_PSV | BIT_SIMPLE | 0x0015;
	public final static short QNAME         = BIT_PSV | BIT_SIMPLE | 0x0012;
	public final static short STRING        = BIT_PSV | BIT_SIMPLE | 0x0013;
	public final static short TIME          = BIT_PSV | BIT_SIMPLE | 0x0014;

	/**
	 * Returns a string that represents this kind. 
	 * @param kind one of the Kinds listed in class definition 
	 * @return the string representation of this kind
	 **/
	public static String toString(final short kind)
	{
	    // Unknown values, and the update kinds too, fall through to INVALID.
	    switch(kind)
	    {
		    // Sequence
	    case Kind.BEGIN_ATTRIBUTE:
		// Begin and end kinds get separate names here, while getName gives both the same name.
		return "Begin attribute";
	    case Kind.BEGIN_DOCUMENT:
		return "Begin document";
	    case Kind.BEGIN_ELEMENT:
		return "Begin element";
	    case Kind.BEGIN_TUPLE:
		return "Begin tuple";
	    case Kind.END_ATTRIBUTE:
		return "End attribute";
	    case Kind.END_DOCUMENT:
		return "End document";
	    case Kind.END_ELEMENT:
		return "End element";
	    case Kind.END_TUPLE:
		return "End tuple";
	    case Kind.COMMENT:
		return "comment";
	    case Kind.NAMESPACE:
		return "namespace";
	    case Kind.PI:
		return "processing-instruction";
	    case Kind.TEXT:
		return "text";
	    case Kind.FULL_NODE:
		return "full-node";

		// Array tokens
	    case Kind.ARRAY_TUPLE:
		return "ArrayTuple";
	    case Kind.FIELD_SEPARATOR:
		return "Field separator";

		// Buffer tokens
	    case Kind.BUFFER_TUPLE:
		return "BufferTuple";
	    case Kind.X_TOKEN:
		return "X";

		// Simple types
	    case Kind.UNKNOWN:
		return "unknown";
	    case Kind.UNTYPEDATOMIC:
		return "UntypedAtomic";
	    case Kind.ANYURI:
		return "URI";
	    case Kind.BASE64BINARY:
		return "base64";
	    case Kind.BOOLEAN:
		return "boolean";
	    case Kind.DATE:
		return "date";
	    case Kind.DATETIME:
		return "dateTime";
	    case Kind.DECIMAL:
		return "decimal";
	    case Kind.DOUBLE:
		return "double";
	    case Kind.DURATION:
		return "duration";
	    case Kind.FLOAT:
		return "float";
	    case Kind.GDAY:
		return "gDay";
	    case Kind.GMONTH:
		return "gMonth";
	    case Kind.GMONTHDAY:
		return "gMonthDay";
	    case Kind.GYEAR:
		return "gYear";
	    case Kind.GYEARMONTH:
		return "gYearMonth";
	    case Kind.HEXBINARY:
		return "hex";
	    case Kind.INTEGER:
		return "integer";
	    case Kind.QNAME:
	    return "QName";
	    case Kind.STRING:
		return "string";
	    case Kind.TIME:
		return "time";
	    case Kind.NOTATION:
		return "notation";

		// XQUF
	    case Kind.INSERT_BEFORE:
	    case Kind.INSERT_AFTER:
	    case Kind.INSERT_INTO:
	    case Kind.INSERT_INTO_AS_FIRST:
	    case Kind.INSERT_INTO_AS_LAST:
	    case Kind.INSERT_ATTRIBUTES:
	    case Kind.DELETE:
	    case Kind.REPLACE_NODE:
	    case Kind.REPLACE_VALUE:
	    case Kind.REPLACE_ELEMENT_CONTENT:
	    case Kind.RENAME:
	    case Kind.PUT:
	    default:
	    }
	    // Also reached for the update kinds, so getBaseAtomicType's error message can read
	    // INVALID.
	    return "INVALID";
	}

	/**
	 * Like toString, but a begin kind and its end kind share one name; for example, BEGIN_ELEMENT
	 * and END_ELEMENT both give "element".
	 */
	public static String getName(final short kind)
	{
		final String ans;
		switch(kind)
		{
			// Sequence
		case Kind.BEGIN_ATTRIBUTE:
		case Kind.END_ATTRIBUTE:
			ans = "attribute";
			break;
		case Kind.BEGIN_DOCUMENT:
		case Kind.END_DOCUMENT:
			ans = "document";
			break;
		case Kind.BEGIN_ELEMENT:
		case Kind.END_ELEMENT:
			ans = "element";
			break;
		case Kind.BEGIN_TUPLE:
		case Kind.END_TUPLE:
			ans = "tuple";
			break;
		// Every other kind uses toString, so the update kinds and unknown values give INVALID.
		default:
			ans = toString(kind);
		}
		return ans;
	}
    }

    /**
     * Returns the kind of this token.  
     * @return the kind of this token
     * @see Kind
     **/
    short getKind();
    
    /**
     * The type profile of this token.
     */
    XQueryTypeProfile getTypeProfile();

    /**
     * The name of this token's type.
     */
    QualifiedName getTypeQName();

    /**
     * Gives a token whose representation does not depend on the receiver, as the materialize
     * methods do for names and bindings.
     */
    Token materialize();
}
