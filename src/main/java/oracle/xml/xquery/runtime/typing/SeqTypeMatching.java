/*
 * Streams a token sequence through unchanged while checking it against a target sequence type. It
 * raises a type error on the first item that does not match, and an occurrence error when the item
 * count breaks the target's quantifier. fetchNext peeks at each next item: atomic, update and X
 * tokens are checked through their mapped type, and node tokens through matchNode, which builds a
 * node type from the begin token's name and type name. Once a node's begin token is matched,
 * m_node (and, for documents, m_docTestBuffer) hold the rest of the node, which later calls pass
 * along before the next item is inspected. The m_c* fields cache the last checked names and types
 * so repeated tokens skip the type lookup, and close can still raise an occurrence error for
 * unread input.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeAttributeNode;
import oracle.xml.xquery.types.XQueryTypeDocumentNode;
import oracle.xml.xquery.types.XQueryTypeElementNode;
import oracle.xml.xquery.types.XQueryTypePINode;
import oracle.xml.xquery.types.XQueryTypeReference;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Check which sort of tokens resides in input
 * and - if matched - return it to client
 * otherwise report a type error
 */
public class SeqTypeMatching extends GenericIterator {
	
	//Target sequence type to be matched agains input
	XQueryType m_target;
	
	//Target prime item type
	XQueryType m_primeTarget; 
	
	//Input to be matched at runtime
	TokenIterator m_input;
	
	//Keeps current node under inspection
	TokenIterator m_node;
	
	//Keeps number of items already perused
	int m_occCounter;
	
	//Quantifier for target type
	int m_quantifier;
	
	//Caches matched open element names/type
	QualifiedName m_cName;
	/**
	 * m_cContType and m_cName are compared by reference with the next begin-element token's names
	 * and m_cNilled by value; m_cSVType is the last atomic type that passed the subtype test and
	 * is compared with equals.
	 */
	QualifiedName m_cContType;
	boolean m_cNilled;
	XQueryType m_cSVType;
	
	//Caches matched open attribute names/type
	QualifiedName m_cAttrName;
	QualifiedName m_cAttrType;
	
	//Caches matched document name/type	
	QualifiedName m_cDocName;
	QualifiedName m_cDocType;
	
	//Caches matched PI name
	QualifiedName m_cPIName;
	
	//When set, mismatches throw SignalSeqTypeMatchingFailed instead of reporting errors
	boolean m_signal = false;
	
	/**
	 * Exception templates whose create method builds the error actually thrown; the five-argument
	 * constructor supplies BAD_VAL_FOR_TYPE for type mismatches and BAD_TYPE for occurrence
	 * failures.
	 */
	private XQueryException m_typeError;
	private XQueryException m_occurenceError;
	/**
	 * When true, close neither exhausts the current item nor checks the input for items beyond the
	 * count.
	 */
	private boolean m_forceSkipOccurenceCheckOnClose;
	
	//Document children read ahead while testing a document node
	TokenIterator m_docTestBuffer;
	
	/**
	 * Defaults to keeping the occurrence check on close.
	 */
	public SeqTypeMatching(Context runtimeCtx,
			Context staticCtx,
			XQueryType target,
			TokenIterator in) {
		this(runtimeCtx, staticCtx, target, in, false);
	}
	
	public SeqTypeMatching(Context runtimeCtx,
		                   Context staticCtx,
				           XQueryType target,
						   TokenIterator in,
						   boolean forceSkipOccurenceCheckOnClose){
		this(runtimeCtx,
			 staticCtx,
			 target,
			 in,
			 forceSkipOccurenceCheckOnClose,
			 XQueryTypeException.BAD_VAL_FOR_TYPE,
			 XQueryTypeException.BAD_TYPE);
	}
	
	public SeqTypeMatching(Context runtimeCtx,
					       Context staticCtx,
				           XQueryType target,
						   TokenIterator in,
						   boolean forceSkipOccurenceCheckOnClose,
						   XQueryException typeError,
						   XQueryException occurenceError){
		
		super(runtimeCtx, staticCtx);
		
		setTarget(target);
		setInput(in);
		m_forceSkipOccurenceCheckOnClose = forceSkipOccurenceCheckOnClose;
		m_typeError = typeError;
		m_occurenceError = occurenceError;
		
		m_docTestBuffer = null;
	}
	
	/**
	 * Splits the target into its prime item type, tested per item, and its quantifier, tested on
	 * the item count; the quantifier must be one of the four QUANT constants or checkOccurence
	 * throws IllegalStateException.
	 */
	void setTarget(XQueryType target){
		m_target = target;
		m_primeTarget = target.primeType();
		m_quantifier = target.quantifier();
	}
	
	/**
	 * Switches every mismatch to SignalSeqTypeMatchingFailed, which carries no message, and also
	 * turns off the check for remaining input in close.
	 */
	void setSignal(){
		m_signal = true;
	}
	
	/**
	 * Marker exception for signal mode; both create overrides assert false, so it is only thrown
	 * directly and is never used as a template for reportError.
	 */
	static class SignalSeqTypeMatchingFailed extends XQueryException {
		
		private static final long serialVersionUID = -4976209913489522728L;
		
		private static final QNameToken SIGNAL_NAME = BasicTokenFactory.INSTANCE.createQName("SIGNAL", SeqTypeMatching.class.getCanonicalName());
		
		SignalSeqTypeMatchingFailed(){
			super(SIGNAL_NAME, null);
		}
		
		protected XQueryException create(QNameToken code, String msg, int occurence, int localeOccurence){
			assert (false);
			return null;
		}
		
		@Override
		protected XQueryException create(QNameToken code, String msg, XQuerySourceLocation ref){
			assert (false);
			return null;
		}
	}
	
	public void setInput(TokenIterator input){
		m_input = input;
	}
	
	public void draw(Grapher g){
		
		super.draw(g);
		g.attribute(getName(), "type", m_target.toString());
		g.edge(getName(), m_input.getName(), "input", "");
		
		((Drawable)m_input).draw(g);
	}
	
	/**
	 * The copy gets the clone of the input and the cloning context's runtime context, keeps the
	 * static context, target, error templates and skip flag, and receives the signal flag
	 * explicitly since no constructor sets it.
	 */
	public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
		
		TokenIterator i = cc.getCloneFor(m_input);		
		SeqTypeMatching c =	new SeqTypeMatching(cc.getContext(), m_staticContext, m_target, i, m_forceSkipOccurenceCheckOnClose, m_typeError, m_occurenceError);
		
		c.setTokenFactory(cc.getCloneFor(m_tokenFactory));
		c.setFrom(this);
		c.m_signal = m_signal;
		
		return c;
	}
	
	/**
	 * The item count starts at zero and the current node and caches are dropped, so a reopened
	 * iterator rechecks from scratch.
	 */
	public void open() throws XQueryException {
		super.open();
		m_input.open();
		
		m_occCounter = 0;
		
		clear();
	}
	
	/**
	 * Drops the current node, the document buffer and the cached names and types.
	 */
	private void clear(){
		m_node = null;
		m_docTestBuffer = null;
		m_cName = null;
		m_cContType = null;
		m_cSVType = null;
		m_cAttrName = null; 
		m_cAttrType = null; 
		m_cDocName = null; 
		m_cDocType = null; 
		m_cPIName = null;
	}
	
	@Override
	public final void doSkip() throws XQueryException {
		// While inside a node that is not replaying buffered document children, skipping stays
		// within that node; otherwise the default skip applies.
		if(m_node != null && m_docTestBuffer == null && m_node.hasNext())
			m_node.skipToNextNode();		
		else
			defaultSkipToNextNode();
	}
	
	/**
	 * Returns the next token of the checked sequence, or null at the end. Tokens of a node already
	 * matched are passed on first; otherwise the next item is peeked at, counted and checked, and
	 * its first token returned.
	 */
	@Override
	protected final Token fetchNext() throws XQueryException {
		
		//If previous token started a node
		//to be inspected, go right on
		if(m_node != null){
			
			// Document children read ahead by matchNode are handed out before m_node resumes where
			// the read-ahead stopped.
			if(m_docTestBuffer != null){
				Token t = m_docTestBuffer.next();
				
				if(t != null)
					return t;
				
				m_docTestBuffer.close();
				m_docTestBuffer = null;
			}
			
			Token t = m_node.next();
			
			if(t != null)
				return t;
			
			m_node.close();
			m_node = null;
		}
		
		// Peeked, not taken: matchNode and ItemIterator read the token themselves, and on a
		// mismatch it stays in the input.
		Token t = m_input.peekNext();
		
		// End of input checks the final count: an exactly-one target with no items fails with the
		// message built for "0", and a one-or-more target with none fails too.
		if(t == null){
			
			//Check if input had at least the amount of occourence required
			checkOccurence(m_occCounter, m_quantifier);
			
			return null;
		}
		
		//Based on the token kind, decide what to do
		final short kind = t.getKind();
		
		if(Token.Kind.isSimple(kind)){
			
			//Increase counter and check if occourence was smashed
			final boolean is_valid;
			
			// Counting comes before the type test, so an occurrence failure wins over a type
			// failure for the same atom.
			m_occCounter++;
			checkOccurence(m_occCounter, m_quantifier);
			
			// These targets admit any atomic token, so no type lookup is done.
			if(m_primeTarget.equals(XQueryType.ANYATOMICTYPE)
			|| m_primeTarget.equals(XQueryType.ANYSIMPLETYPE)
			|| m_primeTarget.equals(XQueryType.ITEM)){
				
				is_valid = true;
				t = m_input.next();
			}else{
				
				// A token the mapper has no type for yields null and counts as a mismatch; a type
				// equal to the cached m_cSVType is accepted without another subtype test.
				XQueryType type = m_staticContext.getTokenTypeMapper().getXQueryType(t);
				is_valid = (type != null);
				
				//Reuse the last matched type to skip the subtype check
				if(is_valid && type.equals(m_cSVType)){
				
					t = m_input.next();
				}else if(is_valid && type.isSubtypeOf(m_primeTarget)){
				
					m_cSVType = type;
					t = m_input.next();
				}else{
					
					if(m_signal)
						throw new SignalSeqTypeMatchingFailed();
					
					// The message shows the serialized value and, when known, the schema name of
					// its type.
					final QNameToken schemaName = type == null ? null : type.schemaName();
					final String msg = ((AtomicToken)t).serialize() +
										(schemaName == null ? "" : 
											" ("+schemaName.canonicalString()+")");
				
					reportError(m_typeError, msg, getPrimeTargetForErrorReporting());
				}
			}
			
			//Now t holds the matched token
			t = t.materialize();
			
			//If there sill are values in input, check next occourence
			if(m_input.hasNext())
				checkOccurence(m_occCounter + 1, m_quantifier);
			
			//Return matched token
			return t;
			
		}else if(Token.Kind.isNode(kind)){
			
			//see if node is a ITEM, in which case
			//create the iterator and let the inspection occurs within
			//the given ITEM data
			if(Token.Kind.isNested(kind)){
				
				// For nested kinds an ItemIterator over the input bounds the item, and storing it
				// in m_node makes the following calls stream the item's remaining tokens before
				// the next item is peeked.
				m_node = new ItemIterator(m_input);
				m_node.open();
				
				//Ask to match the node being iterated over
				t = matchNode(m_node);
			}else{
				
				//matchNode shifts one at time, since
				//it will be asked to match one node
				t = matchNode(m_input);
				// A non-nested node is a single token already taken from the input. As with atoms,
				// if more input follows, the count plus one is checked at once: with count 1 and
				// more input, 2 is checked, so an exactly-one or zero-or-one target fails as soon
				// as a second item exists.
				t = t.materialize();
				
				//If there sill are values in input, check next occourence
				if(m_input.hasNext())
					checkOccurence(m_occCounter + 1, m_quantifier);
			}
			
			return t;
		}else if(kind == Token.Kind.X_TOKEN ||
				 Token.Kind.isUpdatePrimitive(kind)){
			
			//When called in the contextof update expressions, we have to pass through
			//the given values. If a mismatch is found, runt-time error is thrown
			m_occCounter++;
			// Update primitives and X tokens are counted and checked like atoms, but through the
			// prime type of their mapped type and without the shortcut for generic targets.
			checkOccurence(m_occCounter, m_quantifier);
			
			final XQueryType type = m_staticContext.getTokenTypeMapper().getXQueryType(t);
			
			if(type == null || !(type.primeType().isSubtypeOf(m_primeTarget))){
				
				if(m_signal)
					throw new SignalSeqTypeMatchingFailed();
				
				reportError(m_typeError, t.toString(), getPrimeTargetForErrorReporting());
			}
			
			//Go ahead... 
			t = m_input.next();
			t = t.materialize();
			
			//If there sill are values in input, check next occourence
			if(m_input.hasNext())
				checkOccurence(m_occCounter + 1, m_quantifier);
			
			return t;
		}else{
			// No other token kind can start an item here.
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Counts one item, takes its first token from node and checks it by kind against the prime
	 * target. The token returned is what fetchNext hands out; for a full node it is the first
	 * token of its source.
	 */
	private Token matchNode(TokenIterator node) throws XQueryException {
		
		m_occCounter++;
		checkOccurence(m_occCounter, m_quantifier);
		
		Token t = node.next();
		
		// Any node passes these targets, so the token is not inspected.
		if(m_primeTarget.equals(XQueryType.NODE)
		|| m_primeTarget.equals(XQueryType.ITEM))
			return t;
		
		switch (t.getKind()){
			case Token.Kind.COMMENT:
				// Comments, text and namespaces have fixed types, so only the subtype test is
				// needed; messages show comment and text content shortened by limitLength.
				if(!(XQueryType.COMMENT.isSubtypeOf(m_primeTarget))){
					
					if(m_signal)
						throw new SignalSeqTypeMatchingFailed();
					
					CommentToken ct = (CommentToken)t;
					final String comment = ct.getStringContent().getStringValue();
					reportError(m_typeError, XQueryType.COMMENT.toString()
							+ " '" + limitLength(comment) + "'", m_target);
				}
			break;
			case Token.Kind.TEXT:
				if(!(XQueryType.TEXT.isSubtypeOf(m_primeTarget))){
					
					if(m_signal)
						throw new SignalSeqTypeMatchingFailed();
					
					TextToken tt = (TextToken)t;
					final String text = tt.getContent().getStringValue();
					reportError(m_typeError, XQueryType.TEXT.toString() +
							" '" + limitLength(text) + "'", m_target);
				}
			break;
			case Token.Kind.NAMESPACE:
				if(!(XQueryType.NAMESPACE.isSubtypeOf(m_primeTarget))){
					
					if(m_signal)
						throw new SignalSeqTypeMatchingFailed();
					
					NamespaceToken nt = (NamespaceToken)t;
					String prefix = nt.getPrefix();
					prefix = prefix == null ? "" : prefix;
					String uri = nt.getURI();
					uri = uri == null ? "" : uri;
					reportError(m_typeError, XQueryType.NAMESPACE.toString() +
							" {" + prefix + "=" + uri + "}" , m_target);
				}
			break;
			case Token.Kind.PI:
				// Unless any PI is allowed, the target is tested against a PI type carrying the
				// local name. The reference compare with m_cPIName skips the test when the token
				// carries the same name instance as the last one.
				if(!(m_primeTarget.equals(XQueryType.ANYPI))){
					
					PIToken pt = (PIToken)t;
					
					if(pt.getQName() != m_cPIName){
						
						m_cPIName = pt.getQName().materializeQualifiedName();
						
						if(!(getPiType(m_cPIName, m_staticContext).isSubtypeOf(m_primeTarget))){
							
							if(m_signal)
								throw new SignalSeqTypeMatchingFailed();
							
							reportError(m_typeError, "processing-instruction(" +
								pt.getQName().getName() + ")", m_target);
						}
					}
				}
			break;
			// The recursive call on the source counts the full node again, so the count is lowered
			// first to keep it at one item; m_node then streams the source's remaining tokens.
			case Token.Kind.FULL_NODE:
				m_occCounter--;
				m_node = ((FullNodeToken)t).getSource(false);
				m_node.open();
				t = matchNode(m_node);
			break;
			case Token.Kind.BEGIN_ATTRIBUTE:
				if(!(m_primeTarget.equals(XQueryType.ANYATTRIBUTE))){
					
					BeginAttributeToken at = (BeginAttributeToken)t;
					
					// Both names are compared by reference: a new instance in either one triggers
					// a lookup, and the cache is updated before the test.
					if(at.getQName() != m_cAttrName || at.getTypeQName() != m_cAttrType){
						
						m_cAttrName = at.getQName().materializeQualifiedName();
						m_cAttrType = at.getTypeQName().materializeQualifiedName();
						
						XQueryType type = getAttributeType(m_cAttrName, m_cAttrType, m_staticContext);
					
						// A type name unknown to the type manager falls back to an attribute of
						// that name with anyAtomicType content. If even that fails, TYPE_NOT_FOUND
						// is thrown with the attribute name, in signal mode as well.
						if(type == null){
							if(!(getInferredAttributeType(m_cAttrName, m_staticContext).isSubtypeOf(m_primeTarget)))
								reportError(XQueryTypeException.TYPE_NOT_FOUND, m_cAttrName.canonicalString());
						}else if(!(type.isSubtypeOf(m_primeTarget))){
							
							if(m_signal)
								throw new SignalSeqTypeMatchingFailed();
	
							reportError(m_typeError, "attribute " + at.getQName().canonicalString() +
									" { " + at.getTypeQName().canonicalString() + " }", m_target);
						}
					}
				}
			break;
			case Token.Kind.BEGIN_DOCUMENT:
				if(!(m_primeTarget.equals(XQueryType.DOCUMENT))){
					
					//A document node matches only with exactly one element child, beside which
					//only comments and PIs may stand. The children are pulled off the node into
					//a buffer up to END_NESTED, noting the element's name and type on the way.
					t = t.materialize();
					// Trace for a comment, element a, its text, the end of a and the end of the
					// document. The comment is buffered unchecked. The begin of a, at depth 0,
					// records its name and type and raises depth to 1. The text is buffered at
					// depth 1, and the end of a brings depth back to 0. The document end, at depth
					// 0 with a name set, breaks the loop and stays unread. A second element or
					// text at depth 0 fails as "document { ... }", and an end with no element
					// fails as "document { () }".
					Token nt = node.peekNext();
					QualifiedName elemName = null;
					QualifiedName tn = null;
					TokenBuffer buffer = new TokenBuffer();
					int depth = 0;
					
					while(nt != null){
						
						final short kind = nt.getKind();
						
						if(depth == 0 && kind != Token.Kind.COMMENT && kind != Token.Kind.PI){
							
							if(kind == Token.Kind.END_DOCUMENT && elemName != null)
								break;
							
							if(elemName != null || (kind != Token.Kind.BEGIN_ELEMENT && kind != Token.Kind.FULL_NODE)){
								if(m_signal)
									throw new SignalSeqTypeMatchingFailed();
								
								reportError(m_typeError, kind == Token.Kind.END_DOCUMENT ? "document { () }" : "document { ... }", m_target);
							}
							
							nt = nt.materialize();
							// A full-node child is one token, so it leaves depth unchanged while
							// still supplying the element's name.
							elemName = kind == Token.Kind.BEGIN_ELEMENT ? ((BeginElementToken)nt).getQName() : ((FullNodeToken)nt).getQName();
							tn = nt.getTypeQName();
						}
						
						if(Token.Kind.isBegin(kind))
							depth++;
						else if(Token.Kind.isEnd(kind))
							depth--;
						
						buffer.add(nt);
						node.next();
						nt = node.peekNext();
					}
					
					// The buffered children are replayed by fetchNext after the document token,
					// so the caller still sees them in their original order.
					m_docTestBuffer = buffer.iterator();
					m_docTestBuffer.open();
					
					// Same reference-compare caching as for attributes, keyed on the child
					// element's name and type name.
					if(tn != m_cDocType || elemName != m_cDocName){
						
						m_cDocType = tn.materializeQualifiedName();
						m_cDocName = elemName.materializeQualifiedName();
						
						XQueryType type = getDocType(m_cDocName, m_cDocType, m_staticContext);
						
						// An unknown type name falls back to a document whose element has anyType
						// content; if that also fails, TYPE_NOT_FOUND is thrown with the element
						// name.
						if(type == null){
							if(!(getInferredDocType(m_cDocName, m_staticContext).isSubtypeOf(m_primeTarget)))
								reportError(XQueryTypeException.TYPE_NOT_FOUND, m_cDocName.canonicalString());
						}else if(!(type.isSubtypeOf(m_primeTarget))){
							
							if(m_signal)
								throw new SignalSeqTypeMatchingFailed();
							
							reportError(m_typeError, type.toString(), m_target);
						}
					}
				}
			break;
			case Token.Kind.BEGIN_ELEMENT:
				
				if(!(m_primeTarget.equals(XQueryType.ANYELEMENT))){
					
					BeginElementToken et = (BeginElementToken)t;
					QualifiedName type = et.getTypeQName();
					QualifiedName name = et.getQName();
					// A missing nilled property counts as false.
					boolean nilled = et.getNilled() != null && et.getNilled().getBooleanValue();
					
					// Same caching rule as for attributes: only a new name/type instance pair (or
					// nilled property) is looked up and checked.
					if(type != m_cContType || name != m_cName || nilled != m_cNilled){
							
						m_cNilled = nilled;
						m_cContType = et.getTypeQName().materializeQualifiedName();
						m_cName = et.getQName().materializeQualifiedName();
						
						// A null result means the type name is unknown to the type manager; the
						// fallback then tests an element of that name with anyType content.
						XQueryType q = getElementType(m_cName, m_cContType, nilled, m_staticContext);
					
						if(q == null){
							if(!(getInferredElementType(m_cName, m_staticContext).isSubtypeOf(m_primeTarget)))
								reportError(XQueryTypeException.TYPE_NOT_FOUND, m_cName.canonicalString());
							
						}else if(!(q.isSubtypeOf(m_primeTarget))){
							
							if(m_signal)
								throw new SignalSeqTypeMatchingFailed();
							
							final String qName = et.getQName().canonicalString();
							final String qTypeName = et.getTypeQName().canonicalString();
							final String details = "element " + qName + " { " + qTypeName + " }";
							reportError(m_typeError, details, m_target);
						}
					}
				}
			break;
			default:
				throw new IllegalArgumentException();
		}
		
		return t;
	}
	
	/**
	 * Builds a document node type around the element type for qName and type. A null qName gives
	 * empty content, and an unknown type name makes the whole result null.
	 */
	public static XQueryType getDocType(QualifiedName qName, QualifiedName type, Context context)
	throws XQueryException {
		
		XQueryType child = null;
		
		if(qName != null){
			child = getElementType(qName, type, false, context);
			
			if(child == null)
				return null;
		}else{
			child = XQueryType.EMPTY_SEQ;
		}
		
		XQueryType q = XQueryType.of(XQueryTypeDocumentNode.of(child), context.getTypeManager());
		
		return q;
	}
	
	/**
	 * Document type whose element has the inferred anyType content.
	 */
	private XQueryType getInferredDocType(QualifiedName qName, Context context)
	throws XQueryException {

		XQueryType child = getInferredElementType(qName, context);
		XQueryType q = XQueryType.of(XQueryTypeDocumentNode.of(child), context.getTypeManager());
		return q;
	}
	
	/**
	 * PI node type whose name test holds only the local part of qName.
	 */
	public static XQueryType getPiType(QualifiedName qName, Context context){
		return XQueryType.of(XQueryTypePINode.of(new NameTest(4, null, qName.getName())), context.getTypeManager());
	}
	
	/**
	 * Element node type built from the name, the nilled flag and the content type found for type;
	 * null when the type manager does not know type.
	 */
	public static XQueryType getElementType(QualifiedName qName, QualifiedName type, boolean nilled, Context context){
		
		//Retrieve desired type		
		NameTest name = new NameTest(qName);
		XQueryType enclosed = context.getTypeManager().findType(type);
		
		if(enclosed == null)
			return null;
		
		XQueryType result = XQueryType.of(XQueryTypeElementNode.of(name,
							false,
							nilled,
							XQueryTypeReference.of(enclosed),
							null), context.getTypeManager());
		
		return result;
	}
	
	/**
	 * Fallback element type: same name, anyType content, not nilled.
	 */
	public static XQueryType getInferredElementType(QualifiedName qName, Context context){
		
		XQueryTypeReference enclosed = XQueryTypeReference.of(XQueryType.ANYTYPE);
		XQueryType result = XQueryType.of(XQueryTypeElementNode.of(new NameTest(qName), false, false, enclosed, null),
							context.getTypeManager());
		return result;
	}
	
	/**
	 * Attribute node type with the content type found for type, or null when that type is unknown.
	 */
	public static XQueryType getAttributeType(QualifiedName qName, QualifiedName type, Context context){
		
		//Retrieve desired type		
		NameTest name = new NameTest(qName);
		XQueryType enclosed = context.getTypeManager().findType(type);
		
		if(enclosed == null)
			return null;
		
		XQueryType result = XQueryType.of(XQueryTypeAttributeNode.of(name, false,
											XQueryTypeReference.of(enclosed)), context.getTypeManager());
		return result;
	}
	
	/**
	 * Fallback attribute type: same name with anyAtomicType content.
	 */
	public static XQueryType getInferredAttributeType(QualifiedName qName, Context context){
		
		XQueryTypeReference enclosed = XQueryTypeReference.of(XQueryType.ANYATOMICTYPE);
		XQueryType q = XQueryType.of(XQueryTypeAttributeNode.of(new NameTest(qName), false, enclosed), context.getTypeManager());
		
		return q;
	}
	
	/**
	 * For an empty-sequence target the message names the whole target instead of its prime type.
	 */
	private XQueryType getPrimeTargetForErrorReporting(){
		
		//Needed for error reporting
		return (m_target.equals(XQueryType.EMPTY_SEQ) ? m_target : m_primeTarget);
	}
	
	/**
	 * Always throws the error built from the template, so callers continue only when no error
	 * arose.
	 */
	private void reportError(XQueryException e, Object ... args) throws XQueryException {
		throw e.create(m_sourceLoc, args);
	}
	
	/**
	 * Strings over 23 characters keep their first 20 plus "...": a 30-character comment shows as
	 * 23 characters, while one of 23 or fewer is unchanged.
	 */
	private String limitLength(String s){
		final int VISIBLE_LEN = 23;
		final String SEQ = "...";
		final int t = VISIBLE_LEN - SEQ.length();
		return (s.length() > VISIBLE_LEN ? s.substring(0, t)+SEQ : s);
	}
	
	/**
	 * Closes the current node and the input, then clears the caches. Unless the check is skipped,
	 * unread input means at least one more item, so the count plus one is checked, which can still
	 * throw for exactly-one or zero-or-one targets.
	 */
	public void close() throws XQueryException {
		
		//The occurence check on close is skipped when forced or
		//when the quantifier accepts any number of items
		boolean skipLocalCheckOccurence = m_forceSkipOccurenceCheckOnClose || m_quantifier == XQueryType.QUANT_STAR;
			
		try{
		
			// A partly read nested item is exhausted before the input is asked for more, so that
			// check sees what follows the item.
			if(m_node != null){
				if(m_docTestBuffer != null)
					m_docTestBuffer.close();
				
				if(m_node instanceof ItemIterator && !skipLocalCheckOccurence)
					((ItemIterator)m_node).exhaust();
				
			
				m_node.close();
			}
		
			//Remaining input means one more item than counted so far
			if(!m_signal && !skipLocalCheckOccurence)
				if(m_input.hasNext())
					checkOccurence(m_occCounter + 1, m_quantifier);
				
			// The input is closed inside the try so that clear runs even when the check above
			// throws.
			m_input.close();
		}finally{
			clear();
		}
		
		super.close();
	}
	
	/**
	 * Checks a count against the quantifier. Exactly-one needs 1 and reports "0" or "2+",
	 * zero-or-one allows 0 or 1, one-or-more needs at least 1, and any count passes for star. An
	 * unknown quantifier throws IllegalStateException, and the message text comes from the
	 * matching FN_*_BAD_ARG error.
	 */
	private void checkOccurence(int occCounter, final int quantifier) throws XQueryException{
		
		String msg = null;
		
		switch(quantifier){
		case XQueryType.QUANT_ONE:
			if(occCounter != 1){
				msg = XQueryDynamicException.FN_EXACTLY_ONE_BAD_ARG.create(occCounter == 0 ? "0" : "2+").getMainMessage();
			}
			break;
		case XQueryType.QUANT_QUES:
			if(occCounter > 1){
				msg = XQueryDynamicException.FN_ZERO_OR_ONE_BAD_ARG.create().getMainMessage();
			}
			break;
		case XQueryType.QUANT_PLUS:
			if(occCounter < 1){
				msg = XQueryDynamicException.FN_ONE_OR_MORE_BAD_ARG.create().getMainMessage();
			}
			break;
		case XQueryType.QUANT_STAR:
			break;
		default:
			throw new IllegalStateException();
		}
		
		if(msg != null){
			
			// Signal mode throws the marker exception instead of reporting the message.
			if(m_signal)
				throw new SignalSeqTypeMatchingFailed();
		
			reportError(m_occurenceError, msg);
		}
	}
}
