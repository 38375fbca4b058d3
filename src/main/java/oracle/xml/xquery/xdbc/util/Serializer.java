package oracle.xml.xquery.xdbc.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xml.xquery.adapter.beabinxml.util.NamespaceTable;
import oracle.xml.xquery.adapter.beabinxml.util.StringSerializer;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.AbstractIterator;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.serialization.SequenceNormalizer;
import oracle.xml.xquery.tokens.ArrayTupleToken;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicExtendedTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BufferTupleToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.ExtendedTokenFactory;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.util.ClassReference;
import oracle.xml.xquery.util.MethodReference;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.DefaultTokenIterator;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** 
 * Serializer turning (a sequence of) tokens into its serialized text form.
 */

public class Serializer {

	public static final StringSerializer STRING =
		StringSerializer.INSTANCE;

	/**
	 * Resolved by name through the class loader, so the converter class is only needed when
	 * XTokens are actually written.
	 */
	private static final MethodReference XTOKEN_CONVERTER_TOSTRING =
		new MethodReference(
			new ClassReference("oracle.xml.xquery.adapter.sdo.XTokenConverter",
					   Serializer.class.getClassLoader()),
			"toString",
			Context.class, XToken.class);

	protected Writer m_writer;
	private Writer m_origWriter;
	private Writer m_attrWriter;
	private ElementState m_element_state;

	private final ScopeStack m_scope;
	private Context m_context;

	/**
	 * Null until serializeItems runs, which itemTypeQNames reports as a null result.
	 */
	private List m_item_typeqnames;

	// whether to serialize tuple tokens in a special representation or fail
	private boolean m_enable_tuples = false;

	/**
	 * Set only by the token just written, so a space separates two atomic values only when they
	 * are directly adjacent.
	 */
	private boolean m_last_was_atomic = false;

	// whether to serialize XTokens or fail
	private boolean m_enable_xtokens = false;

	private boolean m_omit_xml_declaration = false;
	private String m_encoding = null;

	public Serializer(Writer w) {
		this((TokenIterator) null, w);
	}

	/** 
	 * Create a serializer.
	 * 
	 * @param context may be null when using writeToken
	 */
	public Serializer(TokenIterator context, Writer w) {
		initWriter(w);
		m_attrWriter = new StringWriter();
		m_scope = new ScopeStack();
		setContext(context);

		// Pushing the outer scope never opens the iterator, so no exception can come from here.
		try {
			m_scope.push(Scope.OUTER, context);
		} catch (XQueryException xe) {
			// never happens
		}
	}

	private void initWriter(Writer w) {
		m_writer = w;
		m_origWriter = w;
	}

	public void enableTuples(boolean b) {
		m_enable_tuples = b;
	}

	public void enableXTokens(boolean b) {
		m_enable_xtokens = b;
	}

	/** 
	 * Process an entire iterator of items and write the result to the writer.
	 */
	public final void process(TokenIterator child)
	throws IOException, XQueryException {
		// does neither open nor close the child, the child is assumed 
		//  to be already open 
		setContext(child);
		// Drops scopes left from an earlier run and clears the namespace table before the new
		// outer scope.
		m_scope.reset();

		m_scope.push(Scope.OUTER, child);

		m_last_was_atomic = false;
		while (writeSome()) ;
	}

	/**
	 * Serialize a token iterator using the given serialization parameters.
	 */
	public final void serialize(TokenIterator child, Map<String, Object> properties)
	throws IOException, XQueryException {
		if (properties == null) {
			properties = Collections.emptyMap();
		}

		// The declaration is omitted unless the property is exactly "no"; a missing property also
		// omits it.
		m_omit_xml_declaration =
			!VALUE_NO.equals((String) properties.get(PARAM_OMIT_XML_DECLARATION));

		String encoding = (String) properties.get(PARAM_ENCODING);
		if (encoding == null) encoding = "utf-8"; // default is XML
		m_encoding = encoding;

		// The child must be a GenericIterator, or this cast throws ClassCastException.
		GenericIterator it = (GenericIterator) child;

		Context rtCtx = it.getContext();
		Context prologCtx = it.getStaticContext();
		ExtendedTokenFactory tf = rtCtx.getTokenFactory();

		DeflateRec dr = new DeflateRec(rtCtx, prologCtx,
			new TokenIterator[] { it });
		dr.setTokenFactory(tf);

		SequenceNormalizer seqNorm = new SequenceNormalizer(dr);
		seqNorm.setTokenFactory(tf);
		seqNorm.open();

		process(seqNorm);

		seqNorm.close();
	}

	/** 
	 * Process a single token.
	 */
	public final void writeToken(Token t) throws IOException, XQueryException {
		writeTokenInternal(t);

		// now flush locally enqueued tokens (from nested token iterator 
		//  contexts), if any 
		TokenIterator it;
		// Writing one token can push a nested iterator (full node, tuple); its tokens are drained
		// here until the stack empties or a pop leaves a scope whose iterator is exhausted.
		while ((it = m_scope.getTokenIterator()) != null) {
			Token ct = it.next();
			if (ct != null) {
				writeTokenInternal(ct);
			} else if (!m_scope.pop()) {
				break;
			}
		}
	}

	/** 
	 * Write up to ten tokens -- returns false once there is nothing left to write
	 */
	public final boolean writeSome() throws IOException, XQueryException {
		// Writes at most ten tokens per call so callers can interleave output with other work.
		final int N = 10;
		TokenIterator it = m_scope.getTokenIterator();
		if (it == null) return false;
		for (int i=0; i<N; i++) {
			// Read from the stack again each time, because the previous token may have pushed or
			// popped a scope.
			Token t = m_scope.getTokenIterator().next();
			if (t != null) {
				writeTokenInternal(t);
			} else {
				if (!m_scope.pop()) {
					// scope stack is empty; the next call returns false
					return true;
				} else {
					// otherwise just continue (closing an iterator doesn't 
					//  block) until i >= N because there might be content 
					//  to cache on a nested context
				}
			}
		}
		return true;
	}

	/**
	 * Serialize an iterator as individual items.
	 */
	public final String[] serializeItems(TokenIterator e)
	throws IOException, XQueryException {
		List retval;
		m_item_typeqnames = new ArrayList();
		setContext(e);

		retval = new ArrayList();
		ItemIterator i = new ItemIterator();
		while (e.hasNext()) {
			// save the typename of the next item
			Token t = e.peekNext();
			QNameToken tname = t.getTypeQName() == null ? null : t.getTypeQName().asQNameToken();
			m_item_typeqnames.add(tname);

			// serialize the next item
			i.bind(e);
			i.open();
			// Each item gets a fresh StringWriter, which also becomes the original writer, so
			// later output no longer goes to the constructor's writer.
			initWriter(new StringWriter());
			while (i.hasNext()) {
				Token t2 = i.next();
				writeToken(t2);
			}
			i.close();
			// Items are serialized separately, so an atomic value must not get a leading space
			// from the previous item.
			m_last_was_atomic = false;
			retval.add(m_writer.toString());
		}
		return (String[]) retval.toArray(new String[0]);
	}

	/**
	 * Retrieve QNames of types of the results that were serialized.
	 */
	public final QName[] itemTypeQNames() {
		if (m_item_typeqnames == null)
			return null;
		QName[] r = new QName[m_item_typeqnames.size()];
		for (int i = 0; i < r.length; i++) {
			QNameToken qname = (QNameToken) m_item_typeqnames.get(i);
			r[i] = qname == null ? null : qname.asQName();
		}
		return r;
	}

	/** 
	 * Hook for pretty printing subclass to call before writing the 
	 *  begin-element token .
	 */
	protected void beginElement() throws IOException {
		// do nothing
	}

	/** 
	 * Hook for pretty printing subclass to call before writing the 
	 *  end-element token.
	 */
	protected void endElement() throws IOException {
		// do nothing
	}

	/** 
	 * Hook for pretty printing subclass to call before any other node.
	 */
	protected void node() throws IOException {
		// do nothing
	}

	/** 
	 * Hook for pretty printing subclass which is called before a text 
	    node is written.
	 */
	protected void text() throws IOException {
		// do nothing
	}

	private void setContext(TokenIterator it) {
		if (it instanceof AbstractIterator)
			m_context = ((AbstractIterator) it).getContext();
	}

	private void writeTokenInternal(Token t) throws IOException, XQueryException {
		short kind = t.getKind();
		Scope scope = m_scope.current();

		boolean self_closed = false;
		// Start-tag content is buffered in m_attrWriter until the first token that is not a
		// namespace or attribute; that token closes the tag.
		if (scope == Scope.ELEMENT) {
			switch (m_element_state) {
				case NAMESPACES:
					// namespace tokens keep the element in the namespace state
					if (kind == Token.Kind.NAMESPACE) {
						break;
					}
					m_element_state = ElementState.ATTRIBUTES;
					// fall through
				case ATTRIBUTES:
					// An attribute, direct or as a full node starting with an attribute, stays
					// inside the start tag and needs a leading space.
					if (kind == Token.Kind.BEGIN_ATTRIBUTE
						|| (kind == Token.Kind.FULL_NODE
							&& ((FullNodeToken) t).getBeginKind() == Token.Kind.BEGIN_ATTRIBUTE)) {
						m_writer.write(' ');
						break;
					}

					// Namespaces are written before the buffered attributes because bindings keep
					// being collected while attributes are read.
					m_writer = m_origWriter;
					m_scope.writeNamespaces(m_writer);
					StringBuffer attrBuffer =
						((StringWriter) m_attrWriter).getBuffer();
					m_writer.append(attrBuffer);
					attrBuffer.setLength(0);
					// An end element right after the start tag produces "/>" and suppresses the
					// separate end tag below.
					if (kind == Token.Kind.END_ELEMENT) {
						m_writer.write("/>");
						self_closed = true;
					} else {
						m_writer.write('>');
					}

					m_element_state = ElementState.CONTENT;
			}
		}
		boolean atomic_written = false;
		switch (kind) {

			// Nodes 
			case Token.Kind.BEGIN_ATTRIBUTE : // begin attribute
				if (scope == Scope.ATTRIBUTE) {
					// we cannot write attribute nodes into a begin-attribute
					die(t);
				}
				BeginAttributeToken bt = (BeginAttributeToken) t;
				QNameToken qname = bt.getQName().asQNameToken();
				if (qname.hasURI()) {
					m_scope.addNamespace(qname);
				}
				writeBeginAttribute((BeginAttributeToken) t);
				break;
			case Token.Kind.BEGIN_ELEMENT : // begin element
				if (scope == Scope.ATTRIBUTE) {
					// we cannot write an element in an attribute -> die().
					die(t);
				}

				beginElement();

				BeginElementToken bet = (BeginElementToken) t;
				QNameToken qname2 = bet.getQName().asQNameToken();
				// The element scope is pushed before its namespaces are added, so they land in
				// this element's namespace scope.
				m_scope.pushElement(qname2);

				// add aux namespaces before the element's own namespace 
				NamespaceBindings aux = bet.getAuxNamespaces();
				if (aux != null) {
					List aux_namespaces = aux.getNamespaceBindings();
					final int N = aux_namespaces.size();
					for (int i = 0; i < N; i++) {
						NamespaceBinding n =
							(NamespaceBinding) aux_namespaces.get(i);
						m_scope.addNamespace(n);
					}
				}
				m_scope.addNamespace(qname2);

				m_writer.write("<" + m_scope.getQName());

				// namespaces and attributes are collected until the start tag is closed
				m_element_state = ElementState.NAMESPACES;
				// From here until the tag closes, output goes into the attribute buffer rather
				// than the real writer.
				m_writer = m_attrWriter;
				break;
			case Token.Kind.BEGIN_DOCUMENT : // begin document
				if (scope == Scope.ATTRIBUTE || scope == Scope.ELEMENT) {
					die(t);
				}
				m_scope.push(Scope.DOCUMENT);
				if (!m_omit_xml_declaration) {
					m_writer.write("<?xml version=\"1.0\"");
					if (m_encoding != null) {
						m_writer.write(" encoding=\"");
						m_writer.write(m_encoding);
						m_writer.write('"');
					}
					m_writer.write("?>\n");
				}
				break;
			case Token.Kind.END_ATTRIBUTE : // end attribute
				m_writer.write('"');
				m_scope.pop();
				break;
			case Token.Kind.END_DOCUMENT : // end document
				if (scope == Scope.ELEMENT || scope == Scope.ATTRIBUTE) {
					die(t);
				}
				m_writer.flush();
				m_scope.pop();
				break;
			case Token.Kind.END_ELEMENT : // end element
				if (scope != Scope.ELEMENT) {
					// the next scope should be an element scope
					die(t);
				}

				endElement();

				if (!self_closed) {
					m_writer.write("</" + m_scope.getQName() + ">");
				}
				m_scope.pop();
				break;
			case Token.Kind.FULL_NODE : // full node
				if (scope == Scope.ATTRIBUTE) {
					// cannot serialize a full token in an attribute 
					die(t);
				}
				m_writer.flush();
				FullNodeToken fn = (FullNodeToken) t;
				// The full node's token stream becomes its own scope; its tokens are then pulled
				// by writeSome or writeToken.
				TokenIterator toks = fn.getSource(true);
				m_scope.push(Scope.FNT, toks);
				break;
			case Token.Kind.COMMENT : // comment
				if (scope == Scope.ATTRIBUTE) {
					// cannot serialize a comment in an attribute 
					die(t);
				}

				node();

				CommentToken ct = (CommentToken) t;
				writeComment(ct);
				break;
			case Token.Kind.PI : // processing instruction
				if (scope == Scope.ATTRIBUTE) {
					// cannot serialize a PI in an attribute 
					die(t);
				}

				node();

				PIToken pt = (PIToken) t;
				writeProcInst(pt);
				break;
			// Namespace tokens are only accepted while a start tag is in its namespace state;
			// anywhere else is an error.
			case Token.Kind.NAMESPACE :
				if (scope != Scope.ELEMENT
					|| m_element_state != ElementState.NAMESPACES) {
					die(t);
				}
				m_scope.addNamespace((NamespaceBinding) t);
				break;
			case Token.Kind.TEXT : // text
				if (scope == Scope.ATTRIBUTE) {
					// cannot serialize in an attribute 
					die(t);
				}

				text();

				m_writer.write(STRING.normalize(((TextToken) t).getContent().getStringValue(), false));
				break;

			// Tuples 
			case Token.Kind.ARRAY_TUPLE : // array tuple
				if (scope == Scope.ATTRIBUTE) {
					die(t);
				}
				writeTupleToken(t);
				break;
			case Token.Kind.BUFFER_TUPLE : // buffer tuple
				if (scope == Scope.ATTRIBUTE) {
					die(t);
				}
				writeTupleToken(t);
				break;
			case Token.Kind.BEGIN_TUPLE : // stream tuple
				if (scope == Scope.ATTRIBUTE) {
					die(t);
				}
				writeTupleToken(t);
				break;
			case Token.Kind.FIELD_SEPARATOR : // field separator
				if (scope == Scope.ATTRIBUTE) {
					die(t);
				}
				writeTupleToken(t);
				break;
			case Token.Kind.END_TUPLE : // end tuple
				if (scope == Scope.ATTRIBUTE) {
					die(t);
				}
				writeTupleToken(t);
				break;

			// XTokens 
			case Token.Kind.X_TOKEN :
				writeXToken(t);
				break;
			default :
				// Inside element or document content an atomic value is silently skipped;
				// elsewhere it is written.
				if (Token.Kind.isSimple(kind)) {
					// atomic values are only written outside element 
					//  and document scope
					boolean in_content =
						scope == Scope.ELEMENT || scope == Scope.DOCUMENT;
					if (!in_content) {
						writeAtomic((AtomicToken) t);
						atomic_written = true;
					}
				} else {
					// we don't accept anything else.
					die(t);
				}
		}
		// Every non-atomic token resets the flag, so only consecutive atomic values are
		// space-separated.
		m_last_was_atomic = atomic_written;
		m_writer.flush();
	}

	private void die(Token t) {
		throw new IllegalStateException("Unexpected token of kind "
			+ Token.Kind.toString(t.getKind()) + " in scope "
			+ m_scope.current());
	}

	private void writeBeginAttribute(BeginAttributeToken t)
	throws IOException, XQueryException {
		m_scope.push(Scope.ATTRIBUTE);
		m_writer.write(t.getQName().asQNameToken().serialize() + "=\"");
	}

	private void writeComment(CommentToken t) throws IOException {
		m_writer.write("<!--");
		m_writer.write(t.getStringContent().getStringValue());
		m_writer.write("-->");
	}

	private void writeProcInst(PIToken t) throws IOException {
		m_writer.write("<?");
		m_writer.write(t.getQName().getName());
		m_writer.write(' ');
		m_writer.write(t.getStringContent().getStringValue());
		m_writer.write("?>");
	}

	private void writeAtomic(AtomicToken atm) throws IOException {
		// separate adjacent values 
		if (m_last_was_atomic)
			m_writer.write(' ');

		boolean in_attribute = m_scope.current() == Scope.ATTRIBUTE;

		switch (atm.getKind()) {
			case Token.Kind.UNTYPEDATOMIC : // untyped atomic
				writePossiblyNormalized(((UntypedAtomicToken) atm).getStringValue(), in_attribute);
				break;
			case Token.Kind.ANYURI : // anyURI
				String value = ((URIToken) atm).getURIValue();
				writePossiblyNormalized(value, in_attribute);
				break;
			case Token.Kind.QNAME : // QName
				// qnames are never normalized
				QNameToken qname = (QNameToken) atm;
				m_writer.write(qname.serialize());
				break;
			case Token.Kind.STRING:
				writePossiblyNormalized(atm.serialize(), in_attribute);
				break;
			default :
				// return serialized token as-is
				m_writer.write(atm.serialize());
		}
	}

	private void writePossiblyNormalized(String s, boolean normalize)
	throws IOException {
		if (normalize)
			s = STRING.normalize(s, true);
		m_writer.write(s);
	}

	private void writeTupleToken(Token t) throws IOException, XQueryException {
		// With tuples disabled the kind becomes 0, which falls to the error case.
		short kind = m_enable_tuples ? t.getKind() : Token.Kind.UNKNOWN;
		switch (kind) {
			case Token.Kind.ARRAY_TUPLE: // array tuple
				m_writer.write("[[ ");
				m_writer.flush();
				Token[] ts = ((ArrayTupleToken) t).getTokens();
				TokenIterator tokens = new DefaultTokenIterator() {
							int i = 0;
							boolean need_field_sep = false;

							// custom iterator to convert tuples in arrays of fields 
							public Token fetchNext() {
								// Yields a field separator between non-null fields and an end
								// tuple after the last; a null field produces only a separator.
								// For fields a, null, b the tokens are a, sep, sep, b, sep, end.
								if (i >= ts.length) {
									return BasicExtendedTokenFactory.INSTANCE.createEndTuple();
								} else if (!need_field_sep) {
									Token t = ts[i++];
									if (t != null) {
										need_field_sep = true;
										return t;
									}
								}
								need_field_sep = false;
								return BasicExtendedTokenFactory.INSTANCE.createFieldSeparator();
							}
						};
				m_scope.push(Scope.ARRAY_TUPLE, tokens);
				break;
			case Token.Kind.BUFFER_TUPLE: // buffer tuple
				m_writer.write("{{ ");
				m_writer.flush();
				TokenIterator stream =
					((BufferTupleToken) t).getStream();
				m_scope.push(Scope.BUFFER_TUPLE, stream);
				// swallow the token to avoid infinite recursion 
				stream.next();
				break;
			case Token.Kind.BEGIN_TUPLE: // stream tuple
				m_writer.write("<< ");
				m_writer.flush();
				// No iterator is given, so this scope reuses the current one and pop will not
				// close it.
				m_scope.push(Scope.STREAM_TUPLE);
				break;
			case Token.Kind.FIELD_SEPARATOR: // field separator
				m_writer.write(", ");
				break;
			case Token.Kind.END_TUPLE: // end tuple
				// The closing bracket matches the kind of the tuple scope being closed.
				switch (m_scope.current()) {
					case ARRAY_TUPLE:
						m_writer.write(" ]]");
						break;
					case STREAM_TUPLE:
						m_writer.write(" >>");
						break;
					case BUFFER_TUPLE:
						m_writer.write(" }}");
						break;
					default:
						throw new IllegalStateException("Unexpected state inside tuple: " + m_scope.current());
				}
				m_scope.pop();
				break;
			case Token.Kind.UNKNOWN:
			default:
				throw new IllegalStateException("unexpected token: " + Token.Kind.toString(t.getKind()));
		}
	}

	private void writeXToken(Token xt) throws IOException, XQueryException {
		if (!m_enable_xtokens)
			die(xt);
		String s;
		try {
			s =
				(String) XTOKEN_CONVERTER_TOSTRING.getMethodInstance()
				.invoke(null, new Object[] { m_context, xt });
		} catch (Exception e) {
			throw XQuerySystemException.UNEXPECTED.create(e);
		}
		m_writer.write(s);
	}

	private final class ScopeStack {
		private final List stack;
		private final NamespaceTable nstab;

		ScopeStack() {
			this.stack = new ArrayList();
			this.nstab = new NamespaceTable();
		}

		public void reset() throws XQueryException {
			while (pop()) ;
			// popping the outer scope doesn't close its namespace scope 
			nstab.reset();
		}

		public void push(Scope scope, TokenIterator it)
		throws XQueryException {
			// The outer iterator is opened and closed by the caller; nested ones are opened here
			// and closed on pop.
			if (it != null && (scope != Scope.OUTER)) {
				// don't open the outer scope; it's handled explicitly 
				it.open();
			}
			if (scope == Scope.OUTER)
				nstab.openScope();
			stack.add(new State(scope, it, null));
		}

		public void push(Scope scope) {
			TokenIterator it = getTokenIterator();
			// Shares the enclosing iterator, so popping this scope leaves that iterator open.
			stack.add(new State(scope, getTokenIterator(), null));
		}

		public void pushElement(QNameToken elem_name) {
			stack.add(new State(Scope.ELEMENT, getTokenIterator(), 
				(QNameToken) elem_name.materialize()));
			nstab.openScope();
		}

		public boolean pop() throws XQueryException {
			int s = stack.size();
			if (s == 0)
				return false;

			State pop = (State) stack.remove(s - 1);

			// Popping the outer scope neither closes its iterator nor its namespace scope; reset
			// clears the table separately.
			if (pop.getScope() != Scope.OUTER) {
				// don't touch the outer context, it should be closed 
				//  explicitly 

				TokenIterator top = peek().getTokenIterator();
				TokenIterator close = pop.getTokenIterator();
				// Only a scope that brought its own iterator closes it; one sharing the enclosing
				// iterator leaves it open.
				if (top != close) {
					// don't close the context you dont own
					close.close();
				}

				Scope ps = pop.getScope();
				// Namespace scopes open only for outer and element scopes, so only those close
				// them; the outer case is unreachable here because of the check above.
				if (ps == Scope.ELEMENT || ps == Scope.OUTER) {
					nstab.closeScope();
				}
			}
			return stack.size() > 0;
		}

		public TokenIterator getTokenIterator() {
			State s = peek();
			if (s == null)
				return null;
			return s.getTokenIterator();
		}

		public Scope current() {
			return peek().getScope();
		}

		public String getQName() {
			State s = peek();
			if (current() != Scope.ELEMENT)
				throw new IllegalStateException("Illegal request for element QName outside element scope");
			return s.getQName().serialize();
		}

		public void addNamespace(NamespaceBinding nb) {
			addNamespace(nb.getPrefix(), nb.getURI());
		}

		private void addNamespace(String prefix, String uri) {
			// A missing prefix means the default namespace, and a missing URI binds to the empty
			// URI.
			if (prefix == null)
				prefix = "";
			if (uri == null)
				uri = "";
			nstab.addBinding(prefix, uri);
		}

		public void writeNamespaces(Writer wr) throws IOException {
			// Each binding is written as xmlns or xmlns:prefix with the URI normalized for
			// attribute use.
			Map bindings = nstab.getAllCurrentNamespaces(true);
			for (Iterator i = bindings.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				String prefix = (String) e.getKey();
				wr.write(" xmlns");
				if (!"".equals(prefix)) {
					wr.write(":" + prefix);
				}
				String uri = (String) e.getValue();
				wr.write("=\"" + STRING.normalize(uri, true) + '"');
			}
		}

		private State peek() {
			int s = stack.size();
			if (s == 0)
				return null;
			return (State) stack.get(s - 1);
		}
	}

	private enum Scope {
		OUTER, DOCUMENT, ELEMENT, ATTRIBUTE, ARRAY_TUPLE, BUFFER_TUPLE,
		STREAM_TUPLE, FNT
	}

	private enum ElementState {
		NAMESPACES, ATTRIBUTES, CONTENT
	}

	private static final class State {
		private final Scope scope;
		private final TokenIterator iter;
		private final QNameToken qname;

		State(Scope scope, TokenIterator iter, QNameToken qname) {
			this.scope = scope;
			this.iter = iter;
			this.qname = qname;
		}

		Scope getScope() {
			return scope;
		}

		TokenIterator getTokenIterator() {
			return iter;
		}

		QNameToken getQName() {
			return qname;
		}
	}

	public static final String PARAM_BYTE_ORDER_MARK =
		"byte-order-mark";
	public static final String PARAM_CDATA_SECTION_ELEMENTS =
		"cdata-section-elements";
	public static final String PARAM_DOCTYPE_PUBLIC =
		"doctype-public";
	public static final String PARAM_DOCTYPE_SYSTEM =
		"doctype-system";
	public static final String PARAM_ENCODING = "encoding";
	public static final String PARAM_ESCAPE_URI_ATTRIBUTES =
		"escape-uri-attributes";
	public static final String PARAM_INCLUDE_CONTENT_TYPE =
		"include-content-type";
	public static final String PARAM_INDENT = "indent";
	public static final String PARAM_MEDIA_TYPE = "media-type";
	public static final String PARAM_METHOD = "method";
	public static final String PARAM_NORMALIZATION_FORM =
		"normalization-form";
	public static final String PARAM_OMIT_XML_DECLARATION =
		"omit-xml-declaration";
	public static final String PARAM_STANDALONE = "standalone";
	public static final String PARAM_UNDECLARE_PREFIXES =
		"undeclare-prefixes";
	public static final String PARAM_USE_CHARACTER_MAPS =
		"use-character-maps";
	public static final String PARAM_VERSION = "version";

	public static final String VALUE_YES = "yes";
	public static final String VALUE_NO = "no";
	public static final String VALUE_OMIT = "omit";
	public static final String VALUE_NONE = "none";
}
