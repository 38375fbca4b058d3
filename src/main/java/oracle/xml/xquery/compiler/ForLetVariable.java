/*
 * Models a variable bound by a clause of one of six kinds (for, let, group, multiquery, sort,
 * copy), holding the sequence expression it is bound to and an optional declared type. The
 * constructors reject a null sequence and any other kind. The static type comes from the declared
 * type if one is set, otherwise from the sequence's type, narrowed by primeType for some kinds.
 * Copies rebuild the variable around a copied or supplied sequence and carry over the declared
 * type and the assignable and global flags.
 */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public class ForLetVariable extends Variable {
	
	//
	// Data.
	//
	
	/** The sequence expression. */
	private Expression m_sequence;
	
	/** The expected type. */
	private XQueryType m_expectedType;
	
	/**
	 * Indicates whether this variable is assignable.
	 */
	private boolean m_isAssignable;
	
	/**
	 * Indicates whether this variable is global.
	 */
	private boolean m_isGlobal;

	//
	// Constructors.
	//
	
	/** Creates a new <tt>ForLetVariable</tt>. */
	public ForLetVariable(Context ctx, QNameToken name, Expression sequence, char varkind) {
		super(ctx, name, varkind);
		m_sequence = sequence;
		// No declared type until setDeclaredType is called; until then returnTypeNoCache falls
		// back to the sequence's type.
		m_expectedType = null;
		if (sequence == null) throw new IllegalArgumentException();
		// Only these six kinds are accepted because returnTypeNoCache handles exactly these; any
		// other kind would reach its IllegalStateException.
		switch (this.varkind) {
		case Variable.FOR:
		case Variable.LET:
		case Variable.GROUP:
		case Variable.MULTIQUERY:
		case Variable.SORT:
		case Variable.COPY:
			break;
		default:
			throw new IllegalArgumentException(); 
		}
	}

	/** Creates a new <tt>ForLetVariable</tt>. */
	public ForLetVariable(Context ctx, Expression sequence, char varkind) {
		// The name is generated from the kind, so variables built here, including every copy made
		// by fullCopyImpl and fullCopy, get a fresh name rather than the original's.
		super(ctx, CompilerTools.newVariableName(varkind), varkind);
		m_sequence = sequence;
		if (sequence == null) throw new IllegalArgumentException();
		switch (this.varkind) {
		case Variable.FOR:
		case Variable.LET:
		case Variable.GROUP:
		case Variable.MULTIQUERY:
		case Variable.SORT:
		case Variable.COPY:
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	//
	// Public methods.
	//
	
	/** Returns the sequence expression. */
	public Expression getSequence() {
		return m_sequence;
	}
	
	/** Sets the sequence expression. */
	public void setSequence(Expression sequence) {
		m_sequence = sequence;
		// The cached type may have been derived from the old sequence, so it is reset.
		resetType();
	}

	/** Returns the expected type. */
	@Override
	public XQueryType getDeclaredType() {
		return m_expectedType;
	}
	
	/** Sets the expected type. */
	public void setDeclaredType(XQueryType expectedType) {
		m_expectedType = expectedType;
	}
	
	@Override
	public boolean isAssignable() {
		return m_isAssignable;
	}

	/**
	 * Sets the m_isAssignable property.
	 */
	public void setAssignable(boolean assignable) {
		this.m_isAssignable = assignable;
	}

	@Override
	public boolean isGlobal() {
		return m_isGlobal;
	}

	/**
	 * Sets the m_isGlobal property.
	 */
	public void setGlobal(boolean global) {
		this.m_isGlobal = global;
	}

	@Override
	protected Variable fullCopyImpl(Substitution sub) {
		// The sequence is copied through the substitution; the source location is not carried over
		// here.
		ForLetVariable fl_cpy = new ForLetVariable(m_ctx, m_sequence.copy(sub), varkind);
		fl_cpy.setDeclaredType(m_expectedType);
		fl_cpy.m_isAssignable = this.m_isAssignable;
		fl_cpy.m_isGlobal = this.m_isGlobal;
		return fl_cpy;
	}
	
	/** Full copy. */
	public ForLetVariable fullCopy(Expression newSeq) {
		ForLetVariable cpy = new ForLetVariable(m_ctx, newSeq, varkind);
		cpy.setDeclaredType(m_expectedType);
		cpy.m_isAssignable = this.m_isAssignable;
		cpy.m_isGlobal = this.m_isGlobal;
		cpy.setSourceLocationAttributesFrom(this);
		return cpy;
	}
	
	@Override
	protected XQueryType returnTypeNoCache(boolean strict) {
		// A declared type overrides inference. For, group and sort variables take primeType of the
		// sequence type; let, multiquery and copy variables take the sequence type unchanged.
		if (m_expectedType != null) return m_expectedType;
		XQueryType seqType = m_sequence.returnType(strict);
		switch (varkind) {
		case Variable.FOR:
		case Variable.GROUP:
		case Variable.SORT: return seqType.primeType();
		case Variable.LET:
		case Variable.MULTIQUERY:
		case Variable.COPY: return seqType;
		default:
			throw new IllegalStateException();
		}
	}

	@Override
	protected XQueryType typeCheckNoCache(boolean strict, boolean staticOnly)
	throws XQueryException {
		m_sequence.typeCheck(strict, staticOnly);
		return returnType(strict);
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visitForLetVariable(this);
	}
}
