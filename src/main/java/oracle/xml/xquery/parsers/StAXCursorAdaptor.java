/*
 * Turns the events of an already positioned StAX XMLStreamReader into the parser's token stream,
 * one token per fetchNext call. fetchNext first asks the single reusable LiteToken for a follow-up
 * token, such as the next attribute step or an event held behind pending text. Only when there is
 * none does it pull reader events, collecting character data in a shared buffer until a structural
 * event arrives. LiteToken copies nothing: its accessors read the reader's current position, so a
 * token is good only until the next fetch unless materialize() is called. Node ids, element depth
 * and the namespace context chain are kept in step by both fetchNext and the skip path in moveUp,
 * and open() must run before fetching.
 */
package oracle.xml.xquery.parsers;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.runtime.nodeids.ThinNodeId;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.EndAttributeToken;
import oracle.xml.xquery.tokens.EndElementToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.tokens.common.BEA_UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;

import org.xml.sax.InputSource;

/**
 * Adapts a StAX XMLStreamReader cursor to the parser token stream.
 */
public class StAXCursorAdaptor extends Parser {

	/**
	 * Same value as the token's empty event type: with 0 held, LiteToken.next() returns null and
	 * fetchNext reads the reader again.
	 */
	static final int INITIAL = 0;
	/**
	 * StAX event constants run from 1 to 15, so OR-ing in 16 never collides with one of them; a
	 * flagged value records that buffered text must be emitted before the event itself.
	 */
	static final int PENDING_CHARS_FLAG = 0x10;

	/**
	 * For example START_ELEMENT is 1, so PC_START_ELEMENT is 0x11 (17): the token first reports
	 * TEXT for the buffered characters and, after next(), clears the flag back to 1 and reports
	 * BEGIN_ELEMENT.
	 */
	static final int PC_START_ELEMENT = PENDING_CHARS_FLAG | XMLStreamReader.START_ELEMENT;
	static final int PC_END_ELEMENT = PENDING_CHARS_FLAG | XMLStreamReader.END_ELEMENT;
	static final int PC_PROCESSING_INSTRUCTION = PENDING_CHARS_FLAG | XMLStreamReader.PROCESSING_INSTRUCTION;
	static final int PC_COMMENT = PENDING_CHARS_FLAG | XMLStreamReader.COMMENT;
	static final int PC_START_DOCUMENT = PENDING_CHARS_FLAG | XMLStreamReader.START_DOCUMENT;
	static final int PC_END_DOCUMENT = PENDING_CHARS_FLAG | XMLStreamReader.END_DOCUMENT;

	/**
	 * End tokens carry no data, so materialize() returns these shared instances instead of
	 * creating new ones.
	 */
	static final Token END_ATTRIBUTE_TOKEN = BasicTokenFactory.INSTANCE.createEndAttribute();
	static final Token END_ELEMENT_TOKEN = BasicTokenFactory.INSTANCE.createEndElement();
	static final Token END_DOC_TOKEN = BasicTokenFactory.INSTANCE.createEndDocument();
	/**
	 * LiteToken accessors read from this reader's current position, so their results change
	 * whenever the reader advances.
	 */
	XMLStreamReader _cur;
	/**
	 * Handed to the context's resource closer on the first close() only; may be null.
	 */
	private CloseableResource[] _closeableResources;

	/**
	 * Steps through an element's start tag: ELEMENT_BEGIN, then ATTRIBUTE_BEGIN, ATTRIBUTE_DATA
	 * and ATTRIBUTE_END for each attribute, and finally POST_ATTRIBUTES, after which the start tag
	 * yields no more tokens.
	 */
	private enum State {
		ELEMENT_BEGIN, ATTRIBUTE_BEGIN, ATTRIBUTE_DATA, ATTRIBUTE_END, POST_ATTRIBUTES
	}

	/** Memo field for building up text content */
	private StringBuilder _chars = new StringBuilder();

	/**
	 * The one token instance for this parse; open() picks its class by whitespace mode and close()
	 * sets it to null.
	 */
	private LiteToken _litetoken;

	/**
	 * Volatile so an exception stored by die() from another thread is seen by the loop in
	 * fetchNext, which reports it before reading the next event.
	 */
	private volatile XQueryException _die;
	/**
	 * Reused by getLocation(); each call overwrites its line and column.
	 */
	private XQuerySourceLocation _location;
	/**
	 * True until fetchNext has consumed the event the reader was already on, which must be used
	 * without calling next().
	 */
	private boolean _first;
	/**
	 * Drive the well-formedness checks in fetchNext: a start element needs an earlier start
	 * document, and the end of the document needs a root element.
	 */
	private boolean _receivedElement, _receivedDocument;
	/**
	 * Element nesting depth, raised on START_ELEMENT and lowered on END_ELEMENT both in fetchNext
	 * and in moveUp; namespace context layers are tagged with it.
	 */
	private int _depth = 0;

	/** Cache of encountered attribute types */
	private Map<String, StringToken> _infoSetAttributeTypes;

	/**
	 * Innermost layer of a chain of namespace contexts, each tagged with the depth of the element
	 * that declared it; null until an element declares a namespace while namespaces are preserved.
	 */
	private NamespaceContext _namespaceContext;

	/**
	 * Node-id cursor, moved forward by nextId() and cloned by currentId(); only set when ids are
	 * generated.
	 */
	protected ThinNodeId _curId; //not private for subclasses

	/** True if the reader has been closed */
	boolean _closed = false;

	/**
	 * Used when significant whitespace is not preserved: buffered text that is all whitespace is
	 * discarded instead of becoming a text token.
	 */
	final class IgnoreSignificantWhiteSpaceLiteToken extends LiteToken {

		public IgnoreSignificantWhiteSpaceLiteToken(final TokenFactory tokenFactory) {
			super(tokenFactory);
		}

		/**
		 * Called from resetTo when a structural event arrives; clearing the buffer here means the
		 * event is returned without a TEXT token and without spending a node id on the whitespace.
		 */
		@Override
		protected boolean checkChars() {
			//Check if ALL whitespace & ignore them
			if (StringTools.onlyWhites(_chars)) {
				_chars.setLength(0);
				return false;
			}
			return true;
		}

	}

	/** Reusable token that exposes the reader's current event without copying it */
	class LiteToken implements BeginElementToken, BeginAttributeToken, EndAttributeToken, UntypedAtomicToken,
			TextToken, EndElementToken {

		/**
		 * Builds materialized tokens and the PI and comment tokens, which are created at once
		 * rather than viewed through this token.
		 */
		final TokenFactory _tokenFactory;

		public LiteToken(final TokenFactory tokenFactory) {
			_tokenFactory = tokenFactory;
		}

		/**
		 * Loads a new reader event into the token and returns the token to hand out, or a newly
		 * built token for a processing instruction or comment with no text pending. When text is
		 * pending, the event is flagged so the token first reports TEXT, and the held event is
		 * released by the next call to next().
		 */
		public Token resetTo(int evType) {
			if (XQRL.DEBUG_XML_PARSER)
				_resetCount++;

			switch (evType) {
			case XMLStreamReader.START_ELEMENT:
				// Starting an element resets the attribute walk before the pending-text check
				// shared with the other structural events.
				_state = State.ELEMENT_BEGIN;
				// fall through
			case XMLStreamReader.END_ELEMENT:
			case XMLStreamReader.PROCESSING_INSTRUCTION:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.START_DOCUMENT:
			case XMLStreamReader.END_DOCUMENT:
				// The pending text takes its own node id now; the element or instruction behind it
				// takes its id later in next().
				if (checkChars()) { // pending chars
					evType |= PENDING_CHARS_FLAG;
					nextId();
				} else
					switch (evType) {
					case XMLStreamReader.START_DOCUMENT:
					case XMLStreamReader.START_ELEMENT:
						nextId();
						break;
					case XMLStreamReader.PROCESSING_INSTRUCTION:
						nextId();
						return _tokenFactory.createPI(_tokenFactory.createQName(_cur.getPITarget()),
								_tokenFactory.createString(_cur.getPIData()), currentId());

					case XMLStreamReader.COMMENT:
						nextId();
						return _tokenFactory.createComment(_tokenFactory.createString(_cur.getText()), currentId());
					// End of document with no pending text marks the base parser done here; with
					// pending text this happens in next(), after the text has been emitted.
					case XMLStreamReader.END_DOCUMENT:
						markGenericDone();
						break;
					}
				break;
			// fetchNext never passes these types, since it buffers text itself; the rest carry
			// nothing for the token to expose.
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.CDATA:
			case XMLStreamReader.SPACE:
			case XMLStreamReader.ENTITY_REFERENCE:
			case XMLStreamReader.DTD:
			case XMLStreamReader.NOTATION_DECLARATION:
			case XMLStreamReader.ENTITY_DECLARATION:
				break;
			// Attribute and namespace events take one id each and restart the iteration counters.
			case XMLStreamReader.ATTRIBUTE:
				nextId();
				_iterIndex = _iterCount = 0;
				break;
			case XMLStreamReader.NAMESPACE:
				nextId();
				_iterIndex = _iterCount = 0;
				break;
			default:
				throw new IllegalStateException(eventTypeToString(evType));
			}
			_eventType = evType;
			return this;
		}

		boolean checkChars() {
			return (_chars.length() > 0);
		}

		/**
		 * Returns the token that follows the one last handed out for the same reader event, or
		 * null when that event is exhausted and fetchNext must read the reader. Flagged events
		 * release the held event after their text, and an element start walks its attributes
		 * through State.
		 */
		public Token next() throws XQueryException {
			switch (_eventType) {
			// The buffered text was the previous token; drop it, give the instruction an id and
			// return a built token, with event type 0 so the following call returns null.
			case PC_PROCESSING_INSTRUCTION:
				_eventType = 0;
				_chars.setLength(0);
				nextId();
				return _tokenFactory.createPI(_tokenFactory.createQName(_cur.getPITarget()),
						_tokenFactory.createString(_cur.getPIData()), currentId());
			case PC_COMMENT:
				_eventType = 0;
				_chars.setLength(0);
				nextId();
				return _tokenFactory.createComment(_tokenFactory.createString(_cur.getText()), currentId());
			case PC_START_DOCUMENT:
			// Clearing the flag makes this token report the start event itself with a fresh id;
			// for an element, the following call enters the attribute walk.
			case PC_START_ELEMENT:
				nextId();
				_eventType = _eventType & ~PENDING_CHARS_FLAG; // Clear the flag
				_chars.setLength(0);
				return this;
			// End events take no id here; they drop to the shared flag clearing below and are
			// returned as END_ELEMENT or END_DOCUMENT.
			case PC_END_ELEMENT:
				break;
			case PC_END_DOCUMENT:
				markGenericDone();
				break;
			case XMLStreamReader.START_ELEMENT:
				switch (_state) {
				// Trace for an element with two attributes: BEGIN_ATTRIBUTE for index 0, then
				// UNTYPEDATOMIC, END_ATTRIBUTE, BEGIN_ATTRIBUTE for index 1, UNTYPEDATOMIC,
				// END_ATTRIBUTE, and finally null. Each attribute takes one id; its value and end
				// steps take none.
				case ELEMENT_BEGIN:
					int iterCount = _cur.getAttributeCount();
					// With no attributes the start tag has nothing more, so null sends fetchNext
					// to the reader.
					if (iterCount > 0) {
						_state = State.ATTRIBUTE_BEGIN;
						_iterCount = iterCount;
						_iterIndex = 0;
						nextId();
						return this;
					}
					_state = State.POST_ATTRIBUTES;
					return null;
				case POST_ATTRIBUTES:
					return null;
				case ATTRIBUTE_BEGIN:
					_state = State.ATTRIBUTE_DATA;
					return this; // attributes always generate content
				case ATTRIBUTE_END:
					// _iterIndex selects the attribute that every accessor reads, so it advances
					// only here, after an attribute's end token.
					if (++_iterIndex < _iterCount) {
						_state = State.ATTRIBUTE_BEGIN;
						nextId();
						return this;
					}
					_state = State.POST_ATTRIBUTES;
					return null;
				case ATTRIBUTE_DATA:
					_state = State.ATTRIBUTE_END;
					return this;
				default:
					throw new IllegalStateException(String.valueOf(_state));
				}
			// An end element, or a token already drained, has no follow-up.
			case XMLStreamReader.END_ELEMENT:
			case 0:
				return null;
			default:
				throw new IllegalStateException(String.valueOf(_eventType));
			}
			_eventType = _eventType & ~PENDING_CHARS_FLAG; // Clear the flag
			_chars.setLength(0);
			return this;
		}

		/**
		 * The kind comes from the event type and, inside a start tag, from State; every flagged
		 * event reports TEXT because its buffered characters come first.
		 */
		public final short getKind() {
			switch (_eventType) {
			case PC_START_DOCUMENT:
			case PC_START_ELEMENT:
			case PC_END_ELEMENT:
			case PC_PROCESSING_INSTRUCTION:
			case PC_COMMENT:
			case PC_END_DOCUMENT:
				return Kind.TEXT;
			case XMLStreamReader.START_ELEMENT:
				switch (_state) {
				case ELEMENT_BEGIN:
					return Kind.BEGIN_ELEMENT;
				case ATTRIBUTE_BEGIN:
					return Kind.BEGIN_ATTRIBUTE;
				case ATTRIBUTE_DATA:
					return Kind.UNTYPEDATOMIC;
				case ATTRIBUTE_END:
					return Kind.END_ATTRIBUTE;
				}
				throw new IllegalStateException(String.valueOf(_state));
			case XMLStreamReader.END_ELEMENT:
				return Kind.END_ELEMENT;
			case XMLStreamReader.END_DOCUMENT:
				return Kind.END_DOCUMENT;
			case XMLStreamReader.NAMESPACE:
				return Kind.NAMESPACE;
			}
			throw new IllegalStateException(eventTypeToString(_eventType));
		}

		/**
		 * Returns a live name view for the current attribute or element, which changes as
		 * _iterIndex or the reader moves.
		 */
		public QNameToken getQName() {
			switch (getKind()) {
			case Kind.BEGIN_ATTRIBUTE:
			case Kind.END_ATTRIBUTE:
				return attributeQName();
			case Kind.BEGIN_ELEMENT:
				return elementQName();
			}
			throw new IllegalStateException(Kind.toString(getKind()));
		}

		public QNameToken getTypeQName() {
			XQueryTypeProfile typeProfile = getTypeProfile();
			return typeProfile == null ? null : typeProfile.getTypeQName();
		}

		/**
		 * Tokens from this adaptor carry no schema types: element starts are untyped, attribute
		 * starts, values and text are untypedAtomic, and other kinds have no profile.
		 */
		public XQueryTypeProfile getTypeProfile() {
			switch (getKind()) {
			case Kind.BEGIN_ATTRIBUTE:
			case Kind.UNTYPEDATOMIC:
			case Kind.TEXT:
				return XQueryType.UNTYPEDATOMIC.profile();
			case Kind.BEGIN_ELEMENT:
				return XQueryType.UNTYPED.profile();
			}
			return null;
		}

		public XQueryType getXQueryType(Context ctx) {
			return ctx.getTypeManager().findType(getTypeQName());
		}

		/**
		 * Matches equals: tokens of the same kind with equal name, value or text hash alike, and
		 * end tokens hash to their kind value.
		 */
		public final int hashCode() {
			switch (getKind()) {
			case Kind.BEGIN_ELEMENT:
				return getQName().hashCode() + getTypeQName().hashCode() + 1;
			case Kind.BEGIN_ATTRIBUTE:
				return getQName().hashCode() + ((getTypeQName() != null) ? getTypeQName().hashCode() : 0) + 1;
			case Kind.END_ATTRIBUTE:
				return getKind();
			case Kind.UNTYPEDATOMIC:
				return getStringValue().hashCode();
			case Kind.TEXT:
				return getContent().hashCode() + 1;
			case Kind.END_ELEMENT:
			case Kind.END_DOCUMENT:
				return getKind();
			default:
				throw new UnsupportedOperationException(Kind.toString(getKind()));
			}
		}

		/**
		 * Compares against any Token by kind and content; end and namespace kinds are equal only
		 * to this same instance.
		 */
		public boolean equals(Object other) {
			if (other == this) {
				return true;
			}

			if (!(other instanceof Token)) {
				return false;
			}

			Token o = (Token) other;
			short kindA = getKind();
			if (o.getKind() != kindA) {
				return false;
			}

			switch (kindA) {
			case Kind.NAMESPACE:
			case Kind.END_DOCUMENT:
			case Kind.END_ELEMENT:
			case Kind.END_ATTRIBUTE:
				return false;
			case Kind.UNTYPEDATOMIC: {
				UntypedAtomicToken untypedToken = (UntypedAtomicToken) o;
				return getStringValue().equals(untypedToken.getStringValue());
			}
			case Kind.BEGIN_ATTRIBUTE: {
				BeginAttributeToken beginAttrToken = (BeginAttributeToken) o;
				return getQName().equals(beginAttrToken.getQName())
						&& ((getTypeQName()) == null ? beginAttrToken.getTypeQName() == null : BEA_QNameToken
								.qualifiedNameEquals(getTypeQName(), beginAttrToken.getTypeQName()));
			}
			case Kind.BEGIN_ELEMENT: {
				BeginElementToken beginElemToken = (BeginElementToken) o;
				return getQName().equals(beginElemToken.getQName())
						&& BEA_QNameToken.qualifiedNameEquals(getTypeQName(), beginElemToken.getTypeQName());
			}
			case Kind.TEXT: {
				TextToken textDtknother = (TextToken) o;
				return this.getContent().equals(textDtknother.getContent());
			}
			default:
				throw new IllegalStateException(Kind.toString(getKind()));
			}
		}

		public Identifier getID() {
			return currentId();
		}

		public BooleanToken getNilled() {
			return (getKind() == Kind.BEGIN_ELEMENT) ? _tokenFactory.createBoolean(false) : null;
		}

		/**
		 * The innermost namespace layer also reaches the bindings of enclosing elements through
		 * its parents; null is returned when namespaces are not preserved.
		 */
		public NamespaceContext getAuxNamespaces() {
			assert Kind.isOneOf(this, new short[] { Kind.BEGIN_ELEMENT });
			return m_preserveNamespaces ? _namespaceContext : null;
		}

		/**
		 * Reports the current attribute's type as given by the reader, caching one string token
		 * per distinct type name in a map that open() resets, so attributes of the same type share
		 * one token.
		 */
		public oracle.xml.xquery.tokens.StringToken getInfoSetTypeName() {
			String type = _cur.getAttributeType(_iterIndex);
			if (type == null) {
				return null;
			}
			StringToken rv = _infoSetAttributeTypes.get(type);
			if (rv == null) {
				rv = m_tokenFactory.createString(type);
				_infoSetAttributeTypes.put(type, rv);
			}
			return rv;
		}

		public UntypedAtomicToken getContent() {
			return content();
		}

		/**
		 * These CharSequence methods expose the buffered text of a TEXT token directly, without
		 * copying it.
		 */
		public final char charAt(int index) {
			return _chars.charAt(index);
		}

		public final int length() {
			return _chars.length();
		}

		public final CharSequence subSequence(int start, int end) {
			return _chars.subSequence(start, end);
		}

		/**
		 * An xml:id attribute has its value normalized unless the reader reports its type as ID,
		 * in which case the value is returned as read.
		 */
		public String getStringValue() {
			String rv = _cur.getAttributeValue(_iterIndex);
			if ("id".equals(_cur.getAttributeLocalName(_iterIndex))
					&& "http://www.w3.org/XML/1998/namespace".equals(_cur.getAttributeNamespace(_iterIndex))
					&& !"ID".equals(_cur.getAttributeType(_iterIndex))) {
				return XMLBeansUtil.normalizeXmlIdValue(rv);
			}
			return rv;
		}

		/**
		 * Each of these calls rebuilds the value through getStringValue, repeating any xml:id
		 * normalization.
		 */
		public int getLength() {
			return getStringValue().length();
		}

		public char[] getUntypedAtomicValue() {
			String rv = getStringValue();
			return rv.toCharArray();
		}

		public String serialize() {
			return getStringValue();
		}

		/**
		 * TEXT renders as the raw buffered text; other kinds render as a bracketed kind name with
		 * name, type and, for attributes, the reader's attribute type.
		 */
		public String toString() {
			short kind = getKind();
			if (kind == Kind.TEXT)
				return _chars.toString();

			StringBuilder buf = new StringBuilder();
			buf.append('[').append(Kind.toString(getKind()).toUpperCase());
			if (Kind.isSimple(getKind())) {
				buf.append(' ').append(serialize());
			}

			switch (kind) {
			case Kind.UNTYPEDATOMIC:
			case Kind.END_ELEMENT:
			case Kind.END_ATTRIBUTE:
			case Kind.END_DOCUMENT:
				break;
			case Kind.NAMESPACE:
				throw new IllegalStateException();
			case Kind.BEGIN_ATTRIBUTE:
			case Kind.BEGIN_ELEMENT:
				buf.append(' ');
				buf.append(getQName());
				if (getTypeQName() != null) {
					buf.append(", ").append(getTypeQName());
				}
				if (this.getKind() == Kind.BEGIN_ATTRIBUTE) {
					buf.append(", ").append(getInfoSetTypeName());
				}
				buf.append(' ');
				break;
			default:
				throw new IllegalStateException(Kind.toString(getKind()));
			}
			buf.append(']');
			return buf.toString();
		}

		/**
		 * Copies the live view into a standalone token that stays valid after the reader and
		 * buffer move on; this is needed whenever a token is kept past the next fetch.
		 */
		public Token materialize() {
			switch (getKind()) {
			case Kind.BEGIN_ATTRIBUTE:
				StringToken infoSet = getInfoSetTypeName();
				return _tokenFactory.createBeginAttribute((QNameToken) attributeQName().materialize(),
						XQueryType.UNTYPEDATOMIC.profile(), currentId(), infoSet == null ? null : (StringToken) infoSet
								.materialize());
			case Kind.UNTYPEDATOMIC:
				return _tokenFactory.createUntypedAtomic(getStringValue());
			case Kind.TEXT:
				return _tokenFactory.createText(_chars.toString(), currentId());
			case Kind.BEGIN_ELEMENT:
				return _tokenFactory.createBeginElement((QNameToken) elementQName().materialize(),
						XQueryType.UNTYPED.profile(), getAuxNamespaces(), _tokenFactory.createBoolean(false),
						currentId());
			case Kind.END_ELEMENT:
				return END_ELEMENT_TOKEN;
			case Kind.END_ATTRIBUTE:
				return END_ATTRIBUTE_TOKEN;
			case Kind.END_DOCUMENT:
				return END_DOC_TOKEN;
			case Kind.NAMESPACE:
				throw new IllegalStateException();
			}
			throw new IllegalStateException(Kind.toString(getKind()));
		}

		/**
		 * Created once per LiteToken and reused; its value is read from the shared text buffer at
		 * the time of each call.
		 */
		private UntypedAtomicToken content() {
			UntypedAtomicToken rv = _content;
			if (rv == null) {
				_content = rv = new PendingUntypedAtomic();
			}
			return rv;
		}

		private class PendingUntypedAtomic extends BEA_UntypedAtomicToken {
			public String getStringValue() {
				return _chars.toString();
			}

			public Token materialize() {
				return _tokenFactory.createUntypedAtomic(_chars.toString());
			}
		}

		/**
		 * The attribute and element name views are created once and reused for every event,
		 * reading the reader's current position on each call.
		 */
		private QNameToken attributeQName() {
			AttributeQN qn = _attrQN;
			if (qn == null) {
				_attrQN = qn = new AttributeQN();
			}
			return qn;
		}

		private QNameToken elementQName() {
			ElementQN qn = _elementQN;
			if (qn == null) {
				_elementQN = qn = new ElementQN();
			}
			return qn;
		}

		private class ElementQN extends CursorQN {
			@Override
			protected String getCurrentNamespaceString() {
				return _cur.getNamespaceURI();
			}

			@Override
			protected String getCurrentNamespacePrefix() {
				return _cur.getPrefix();
			}

			@Override
			protected String getCurrentLocalNameString() {
				return _cur.getLocalName();
			}
		}

		private class AttributeQN extends CursorQN {
			@Override
			protected String getCurrentNamespaceString() {
				return _cur.getAttributeNamespace(_iterIndex);
			}

			@Override
			protected String getCurrentNamespacePrefix() {
				return _cur.getAttributePrefix(_iterIndex);
			}

			@Override
			protected String getCurrentLocalNameString() {
				return _cur.getAttributeLocalName(_iterIndex);
			}
		}

		/**
		 * Empty prefix and namespace strings from the reader are reported as null, so a name in no
		 * namespace has hasURI() false; materialize passes the raw strings to the factory.
		 */
		private abstract class CursorQN extends BEA_QNameToken {
			public String getName() {
				return getCurrentLocalNameString();
			}

			protected abstract String getCurrentNamespaceString();

			protected abstract String getCurrentLocalNameString();

			protected abstract String getCurrentNamespacePrefix();

			public String getPrefix() {
				String curPrefix = getCurrentNamespacePrefix();
				return ((curPrefix == null) || curPrefix.isEmpty()) ? null : curPrefix;
			}

			public String getURI() {
				String curUri = getCurrentNamespaceString();
				return ((curUri == null) || curUri.isEmpty()) ? null : curUri;
			}

			public boolean hasURI() {
				return getURI() != null;
			}

			@Override
			public QNameToken materialize() {
				return _tokenFactory
						.createQName(getCurrentLocalNameString(), getCurrentNamespaceString(), getCurrentNamespacePrefix());
			}

			public NamespaceBinding materializeNamespaceBinding() {
				return new Namespace(getCurrentNamespacePrefix(), getCurrentNamespaceString());
			}
		}

		/** current EVENT_TYPE */
		/* package, but not private */int _eventType = 0;
		/** Current iterator index, can count up to number of attributes */
		/* package */int _iterIndex;
		/* package */int _iterCount;
		/* package */State _state;
		/* package */int _resetCount;
		/* package */UntypedAtomicToken _content;
		/* package */AttributeQN _attrQN;
		/* package */ElementQN _elementQN;
	}

	// --------------------------------------------------------------------------
	//
	//     Constructors
	//
	// --------------------------------------------------------------------------

	/**
	 * Creates a parser over an already opened XMLStreamReader.
	 * 
	 * @param reader
	 *            XMLStreamReader that the parser is built on
	 * @param closeableResources
	 *            Resources that must be closed when done with the reader
	 */
	StAXCursorAdaptor(final Context context, final Context errContext, final XMLStreamReader reader, InputSource src,
			final CloseableResource[] closeableResources, final TokenFactory tokenFactory, final boolean generateIds,
			final boolean preserveNamespaces, final boolean preserveComments,
			final boolean preserveInsignificantWhitespace, final boolean preserveSignificantWhitespace) {
		super(context, errContext, src, tokenFactory, preserveNamespaces, preserveComments,
				preserveSignificantWhitespace, preserveInsignificantWhitespace, generateIds);
		// A null reader is rejected at once, since every token accessor reads through it.
		if (reader == null)
			throw new IllegalStateException("XMLStreamReader cannot be null");
		_cur = reader;
		_closeableResources = closeableResources; //may be null
	}

	// -------------------------------------------------------------------------
	//
	// init, close
	//
	// -------------------------------------------------------------------------

	public void open() throws XQueryException {
		// An adaptor cannot be opened again once close() has handed its resources to the closer.
		if (_closed)
			reportUserError(XQueryDynamicException.REUSE_XMLSTREAMREADER);

		//Initialize the per-parse fields
		_litetoken = m_preserveSignificantWhitespace ? new LiteToken(m_tokenFactory) : new IgnoreSignificantWhiteSpaceLiteToken(
				m_tokenFactory);
		// The first fetch uses the reader's current event rather than advancing past it.
		_first = true;
		_receivedElement = _receivedDocument = false;
		_infoSetAttributeTypes = new HashMap<String, StringToken>();
		// Ids start from a root id for this document, and nextId advances it for each node.
		if (m_generateIds)
			_curId = ThinNodeId.createRootId(m_context.getDataSourceIdManager(), m_documentURI);

		//Initialize the base class
		super.open();

	}

	public void close() throws XQueryException {
		super.close();
		// Only the first close passes the resources to the closer; later calls just clear state
		// again.
		final boolean closed = _closed;
		_closed = true;
		if (!closed && _closeableResources != null)
			m_context.getResourceCloser().closeResource(_closeableResources);
		// The per-parse state is dropped, and open() will not rebuild it because _closed is now
		// set.
		_litetoken = null;
		_infoSetAttributeTypes = null;
		_chars = null;
	}

	// ------------------------------------------------------------------------
	//
	// node IDs
	//
	// ------------------------------------------------------------------------

	private void nextId() {
		// Ids are positional: each node consumed advances the cursor by one, whether it is
		// produced in fetchNext, in LiteToken or counted in moveUp.
		if (m_generateIds)
			_curId.moveNext(1);
	}

	// returns a copy of the current id, which is required because skip()
	// can destroy the id by calling moveUp()
	private Identifier currentId() {
		if (!m_generateIds)
			return null;
		return _curId.createClone();
	}

	// -------------------------------------------------------------------------
	//
	// internal
	//
	// -------------------------------------------------------------------------

	/**
	 * Skips the rest of the current node, reading the stream directly where
	 * the current state allows it.
	 */
	public final void doSkip() throws XQueryException {
		// The labeled block lets positions with no fast path break out to defaultSkipToNextNode.
		skip: {
			try {
				// The reader's position, together with the token's kind, decides which fast path
				// applies.
				switch (_cur.getEventType()) {
				case XMLStreamReader.START_ELEMENT:
					switch (_litetoken.getKind()) {
					case Token.Kind.TEXT:
						// Pending text precedes the element: enter it, then leave it and its parent
						_litetoken.next();
						moveUp();
						moveUp();
						return;
					case Token.Kind.BEGIN_ELEMENT:
						// The element's attributes were never walked, so their ids are spent in
						// one step, matching the one id each takes in next().
						if (m_generateIds)
							_curId.moveNext(_cur.getAttributeCount());
						moveUp();
						return;
					}
					break;
				case XMLStreamReader.END_ELEMENT:
					break;
				case XMLStreamReader.START_DOCUMENT:
					// From the document start, tokens are read until the root element, which is
					// skipped whole, and then until the end of the document.
					while (next().getKind() != Token.Kind.BEGIN_ELEMENT) {
					}
					moveUp();
					while (next().getKind() != Token.Kind.END_DOCUMENT) {
					}
					return;
				default:
					break skip;
				}
				// Reached from START_ELEMENT in an attribute state or from END_ELEMENT: only a
				// token holding no event is skipped by moving up, and anything else goes to the
				// generic skip.
				if (_litetoken._eventType == 0) {
					moveUp();
					return;
				}
			} catch (XMLStreamException e) {
				parseError(e);
			}
		}
		defaultSkipToNextNode();
	}

	/**
	 * Reads raw reader events until the depth drops by one, spending node ids as fetchNext and
	 * LiteToken would: one per element plus one per attribute, one per run of text, one per kept
	 * comment or instruction. Skipping <a x='1'>t<b/>u</a> from inside a moves the id by one for
	 * t, one for b and one for u.
	 */
	private void moveUp() throws XMLStreamException {
		final int targetDepth = _depth - 1;
		boolean receivedChars = false;
		while (_depth != targetDepth) {
			switch (_cur.next()) {
			case XMLStreamReader.END_DOCUMENT:
				receivedChars = false;
				_depth--;
				continue;
			case XMLStreamReader.ENTITY_REFERENCE:
				continue;
			case XMLStreamReader.ATTRIBUTE:
			case XMLStreamReader.PROCESSING_INSTRUCTION:
				receivedChars = false;
				nextId();
				continue;
			case XMLStreamReader.END_ELEMENT:
				receivedChars = false;
				_depth--;
				continue;
			case XMLStreamReader.START_ELEMENT:
				receivedChars = false;
				_depth++;
				if (m_generateIds)
					_curId.moveNext(1 + _cur.getAttributeCount());
				continue;
			// Whitespace-only text is dropped when significant whitespace is not preserved;
			// otherwise consecutive text events share one id through receivedChars, as they share
			// one buffered token in fetchNext.
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.CDATA:
				if (!m_preserveSignificantWhitespace && StringTools.onlyWhites(_cur.getText()))
					continue;
				if (!receivedChars)
					nextId();
				receivedChars = true;
				continue;
			case XMLStreamReader.SPACE:
				// Ignorable whitespace counts as text only when it would have been buffered by
				// fetchNext.
				if (m_preserveInsignificantWhitespace) {
					if (!receivedChars)
						nextId();
					receivedChars = true;
				}
				continue;
			case XMLStreamReader.COMMENT:
				// Comments take an id only when preserved, matching fetchNext, which drops them
				// otherwise.
				if (m_preserveComments) {
					receivedChars = false;
					nextId();
				}
				continue;
			default:
				throw new IllegalStateException(String.valueOf(_cur.getEventType()));
			}
		}
		// Reset the token so the next fetch reads from the stream
		_litetoken._eventType = 0;
		// Drop the namespace bindings of the skipped elements
		if (m_preserveNamespaces)
			popNamespaceContext(targetDepth);
	}

	/** {@inheritDoc} */
	protected Token fetchNext() throws XQueryException {
		try {
			final LiteToken token = _litetoken;
			// Follow-up tokens of the current event come first; the reader advances only when the
			// token has none.
			Token rv = token.next();
			if (rv != null)
				return rv;
			// After the end of the document there is nothing left to read, so null is returned.
			if (_cur.getEventType() == XMLStreamReader.END_DOCUMENT)
				return rv;

			int eventType;

			while (true) {
				if (_die != null)
					reportUserError(_die);

				// The first event was already current when the reader was handed over, so it is
				// used without calling next().
				if (!_first) {
					eventType = _cur.next();
				} else {
					eventType = _cur.getEventType();
					_first = false;
				}

				switch (eventType) {
				case XMLStreamReader.START_ELEMENT:
					_receivedElement = true;
					//A start element must follow the start of the document
					if (!_receivedDocument)
						reportUserError(XQueryDynamicException.PARSE_ERROR, getDisplayURI(), "");
					// Depth rises before the namespace layer is pushed, so the layer is tagged
					// with this element's own depth.
					_depth++;
					// Only elements that declare namespaces push a layer: an element at depth 2
					// declaring one prefix pushes a layer tagged 2, which popNamespaceContext(1)
					// removes at its end tag.
					if (m_preserveNamespaces) {
						int prefixCount = _cur.getNamespaceCount();
						if (prefixCount > 0) {
							pushNamespaceContext(prefixCount, _depth);
							for (int i = 0; i < prefixCount; i++) {
								_namespaceContext.addNamespace(_cur.getNamespacePrefix(i), _cur.getNamespaceURI(i));
							}
						}
					}
					break;
				case XMLStreamReader.END_ELEMENT:
					// After leaving an element, layers tagged deeper than the new depth are
					// popped.
					_depth--;
					if (m_preserveNamespaces)
						popNamespaceContext(_depth);
					break;
				}

				// Structural events go through resetTo, which first turns any buffered text into a
				// TEXT token.
				switch (eventType) {
				case XMLStreamReader.START_ELEMENT:
				case XMLStreamReader.END_ELEMENT:
				case XMLStreamReader.PROCESSING_INSTRUCTION:
				case XMLStreamReader.NAMESPACE:
					return token.resetTo(eventType);
				case XMLStreamReader.END_DOCUMENT:
					//The document must have had a root element, with all elements closed
					if (!(_depth == 0 && _receivedElement))
						reportUserError(XQueryDynamicException.PARSE_ERROR, getDisplayURI(), "");
					return token.resetTo(eventType);
				case XMLStreamReader.START_DOCUMENT:
					// The document node takes an id before the document token is built.
					nextId();
					if (_receivedDocument)
						reportUserError(XQueryDynamicException.PARSE_ERROR, getDisplayURI(), "");
					else
						_receivedDocument = true;
					// The same URI token serves as both the base URI and the document URI of the
					// begin-document token.
					URIToken docUri = ParserFactory.createDocumentURIToken(m_documentURI);
					return m_tokenFactory.createBeginDocument(docUri, docUri, currentId());
				case XMLStreamReader.CHARACTERS:
				case XMLStreamReader.CDATA:
					if (!_receivedElement) {
						// No Character data must come before the root document
						// element
						if (StringTools.onlyWhites(_cur.getText()))
							continue;
						else
							reportUserError(XQueryDynamicException.PARSE_ERROR, getDisplayURI(), "");
					}
					// Text is only buffered here, with adjacent events joining into one run; it
					// becomes a token when the next structural event calls resetTo.
					_chars.append(_cur.getTextCharacters(), _cur.getTextStart(), _cur.getTextLength());
					continue;
				case XMLStreamReader.COMMENT:
					if (m_preserveComments)
						return token.resetTo(eventType);
					continue;
				case XMLStreamReader.SPACE:
					// Ignorable whitespace joins the same buffer, but only when insignificant
					// whitespace is preserved.
					if (m_preserveInsignificantWhitespace) {
						_chars.append(_cur.getTextCharacters(), _cur.getTextStart(), _cur.getTextLength());
					}
					continue;
				// DTD, entity and other events produce no tokens.
				default:
					continue;
				}
			}
		} catch (XMLStreamException e) {
			// Reader failures are reported as parse errors that name the document.
			parseError(e);
			return null;
		}
	}

	/**
	 * Each layer wraps the previous one and is sized for the element's declarations; the depth
	 * annotation lets popNamespaceContext find it later.
	 */
	private void pushNamespaceContext(int prefixCount, int depth) {
		_namespaceContext = NamespaceContext.newInstance(_namespaceContext, prefixCount);
		_namespaceContext.setAnnotation(depth);
	}

	private void popNamespaceContext(int depth) {
		// Unwinds each layer declared deeper than the given depth; the layers of enclosing
		// elements stay.
		while (_namespaceContext != null && _namespaceContext.getAnnotation() > depth)
			_namespaceContext = _namespaceContext.getParent();
	}

	/**
	 * Names an event type for error messages; all pending-text values read as CHARACTERS because
	 * the token shows them as text first.
	 */
	static String eventTypeToString(int _eventType) {
		switch (_eventType) {
		case XMLStreamReader.START_ELEMENT:
			return "START_ELEMENT";
		case XMLStreamReader.END_ELEMENT:
			return "END_ELEMENT";
		case XMLStreamReader.PROCESSING_INSTRUCTION:
			return "PROCESSING_INSTRUCTION";
		case XMLStreamReader.CHARACTERS:
		case PC_START_ELEMENT:
		case PC_END_ELEMENT:
		case PC_PROCESSING_INSTRUCTION:
		case PC_COMMENT:
		case PC_START_DOCUMENT:
		case PC_END_DOCUMENT:
			return "CHARACTERS";
		case XMLStreamReader.COMMENT:
			return "COMMENT";
		case XMLStreamReader.SPACE:
			return "SPACE";
		case XMLStreamReader.START_DOCUMENT:
			return "START_DOCUMENT";
		case XMLStreamReader.END_DOCUMENT:
			return "END_DOCUMENT";
		case XMLStreamReader.ENTITY_REFERENCE:
			return "ENTITY_REFERENCE";
		case XMLStreamReader.ATTRIBUTE:
			return "ATTRIBUTE";
		case XMLStreamReader.DTD:
			return "DTD";
		case XMLStreamReader.CDATA:
			return "CDATA";
		case XMLStreamReader.NAMESPACE:
			return "NAMESPACE";
		case XMLStreamReader.NOTATION_DECLARATION:
			return "NOTATION_DECLARATION";
		case XMLStreamReader.ENTITY_DECLARATION:
			return "ENTITY_DECLARATION";
		}
		throw new IllegalStateException(String.valueOf(_eventType));
	}

	private void parseError(XMLStreamException e) throws XQueryException {
		reportUserError(XQueryDynamicException.PARSE_ERROR, e, new Object[] { getDisplayURI(), e.getMessage() });
	}

	private String getDisplayURI() {
		return Pair.coalesce(m_documentURI, "");
	}

	// -------------------------------------------------------------------------
	//
	// source location
	//
	// -------------------------------------------------------------------------

	public XQuerySourceLocation getLocation() {
		// The reader's position is used, so for a TEXT token it is the position of the event after
		// the buffered text.
		Location evLocation = _cur.getLocation();
		if (_location == null) {
			_location = new XQuerySourceLocation();
		}
		_location.setLineColumn(evLocation.getLineNumber(), evLocation.getColumnNumber());
		return _location;
	}

	// ------------------------------------------------------------------------
	//
	// setup execution error report
	//
	// ------------------------------------------------------------------------

	public void die(XQueryException e) {
		// Only stores the exception; fetchNext reports it before reading its next event.
		_die = e;
	}

}
