/*
 * Validates a stream of XQuery tokens against XML Schema through an XMLBeans Validator, then
 * re-emits them with type annotations and typed values. Callers push tokens with giveToken and
 * drain results with hasToken and getToken. Begin-element and attribute tokens, and any text or
 * comments that follow them, are held in m_tokensOnHold until the start tag is complete.
 * processTokensOnHold then replays them as BEGIN, ATTR, ENDATTRS and TEXT events and writes to
 * m_tokensOut. The first element seen names the validation root, and the Validator is built lazily
 * on the first replay, so xsi values recorded in the shared event object can steer lax validation;
 * schema defaults fill in missing attributes and empty element content.
 */
package oracle.xml.xquery.schema.xmlbeans;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.schema.ValidatingIterator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.schema.XMLValidator;
import oracle.xml.xquery.schema.XMLValidatorUtil;
import oracle.xml.xquery.schema.XQuerySchemaManager;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.EndElementToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.NotationToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.types.DefaultXQueryTypeProfile;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.util.StringTools;

import org.apache.xmlbeans.GDate;
import org.apache.xmlbeans.GDuration;
import org.apache.xmlbeans.SchemaField;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaLocalElement;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlAnySimpleType;
import org.apache.xmlbeans.XmlAnyURI;
import org.apache.xmlbeans.XmlBase64Binary;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlDate;
import org.apache.xmlbeans.XmlDateTime;
import org.apache.xmlbeans.XmlDecimal;
import org.apache.xmlbeans.XmlDouble;
import org.apache.xmlbeans.XmlDuration;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlFloat;
import org.apache.xmlbeans.XmlGDay;
import org.apache.xmlbeans.XmlGMonth;
import org.apache.xmlbeans.XmlGMonthDay;
import org.apache.xmlbeans.XmlGYear;
import org.apache.xmlbeans.XmlGYearMonth;
import org.apache.xmlbeans.XmlHexBinary;
import org.apache.xmlbeans.XmlInteger;
import org.apache.xmlbeans.XmlQName;
import org.apache.xmlbeans.XmlTime;
import org.apache.xmlbeans.XmlValidationError;
import org.apache.xmlbeans.impl.schema.BuiltinSchemaTypeSystem;
import org.apache.xmlbeans.impl.validator.Validator;
import org.apache.xmlbeans.impl.values.XmlListImpl;

public final class XMLValidatorForXMLBeans implements XMLValidator {

	/**
	 * Starts in S_INIT and STRICT mode. The XMLBeans validator is not created here but on the
	 * first processing of held tokens, once the root element name is known. A non-null name test
	 * is materialized so it can be compared later in createValidator.
	 */
	public XMLValidatorForXMLBeans(XQuerySchemaManager schemaManager,
			TokenFactory tokenFactory, QNameToken validationElementNameTest) {
		m_schemaManager = schemaManager;
		m_tokenFactory = tokenFactory;
		m_validationElementNameTest = 
			(validationElementNameTest != null)
			? (QNameToken) validationElementNameTest.materialize()
			: null;
		m_attsSeen = new HashSet<QName>();
		m_elementStack = new ArrayDeque<ElementStackEntry>();
		m_event = new EventForXMLBeans();
		m_state = S_INIT;
		m_tokensOnHold = new ArrayList<Token>();
		m_tokensOut = new ArrayList<Token>();
		m_validationMode = ValidationMode.STRICT;
		m_simpleValidator = new SimpleXMLValidatorForXMLBeans(m_schemaManager);		
	}

	/**
	 * Forces a pending start tag, and any content held with it, to be validated and emitted, for
	 * use when no further element token will trigger it. Returns false when nothing was on hold,
	 * in which case no output was added.
	 */
	@Override
	public boolean flushTokens() throws XQueryException {
		if (hasTokenOnHold()) {
			processTokensOnHold();
			return true;
		}
		return false;
	}
	
	/**
	 * Removes and returns the oldest output token in FIFO order. ArrayList.remove(0) throws
	 * IndexOutOfBoundsException on an empty list, so check hasToken first.
	 */
	@Override
	public Token getToken() {
		return m_tokensOut.remove(0);
	}

	/**
	 * Routes one input token: start-tag parts are held, while later content is validated or
	 * forwarded at once. An XMLBeans ValidationException of error severity, or any
	 * XmlValidationError, becomes a VALIDATION_FAILED dynamic error. Other caught ones, such as
	 * warnings, are dropped and the call returns normally.
	 */
	@Override
	public void giveToken(Token token) throws XQueryException {
		try {
			switch (token.getKind()) {
			case Token.Kind.BEGIN_ATTRIBUTE: { // begin attribute
				final BeginAttributeToken beginAtt = (BeginAttributeToken) token;
				final QNameToken attName = beginAtt.getQName().asQNameToken();
				// A namespaced attribute name adds its binding to the namespace scope of the
				// element being opened; simpleValidate resolves QName values against that scope.
				if (attName.hasURI()) {
					// TODO: Do I even need to add it at this point?
					m_event.getNamespaceContext().addNamespace(attName);
				}
				addToHold(token);
				// The xsi flag (0 for ordinary attributes) tells setXSIValue which xsi value the
				// following untyped atomic carries. Both bits are cleared again at END_ATTRIBUTE.
				m_state |= S_INSIDE_ATTRIBUTE|getXSIFlag(attName);
				break;
			}

			// Namespace bindings are accepted only as aux namespaces on begin-element tokens; a
			// standalone namespace token is rejected.
			case Token.Kind.NAMESPACE:
				throw new IllegalStateException(String.valueOf(token));

			case Token.Kind.BEGIN_ELEMENT: { // begin element
				final BeginElementToken beginElm = (BeginElementToken) token;
				// Only the first element seen before the validator exists becomes the validation
				// root; nested begin elements leave it unchanged.
				if (((m_state & S_INIT) != 0) && (m_validationElementName == null)) {
					m_validationElementName = (QNameToken) beginElm.getQName().asQNameToken().materialize();
				}
				// A start tag already on hold is complete once a child element begins, so it is
				// processed before this one is held. Each held batch therefore carries at most one
				// start tag and gets its own ENDATTRS.
				if ((m_state & S_HOLD_TOKENS) != 0) {
					processTokensOnHold();
				}
				// Each element opens its own namespace scope, popped at END_ELEMENT. The scope
				// receives the aux bindings and the binding of the element's own name.
				m_event.pushNamespaceContext();
				final NamespaceContext nsCtx = m_event.getNamespaceContext();
				final NamespaceBindings auxNs = beginElm.getAuxNamespaces();
				if (auxNs != null) {
					final List<NamespaceBinding> bindings = auxNs
							.getNamespaceBindings();
					final int len = bindings.size();
					for (int i = 0; i < len; ++i) {
						final NamespaceBinding nsBinding = bindings.get(i);
						nsCtx.addNamespace(nsBinding);
					}
				}
				nsCtx.addNamespace(beginElm.getQName());

				addToHold(token);
				m_state |= S_HOLD_TOKENS;
				break;
			}

			case Token.Kind.END_ATTRIBUTE: // end attribute
				addToHold(token);
				m_state &= ~(S_INSIDE_ATTRIBUTE | F_SET_XSI_ALL);
				break;

			case Token.Kind.TEXT: { // text
				// While a start tag is pending, text stays on hold so processTokensOnHold can
				// validate it together with its element. Text arriving later, for example after a
				// child element, is validated at once.
				if ((m_state & S_HOLD_TOKENS) != 0) {
					addToHold(token);
					break;
				}
				final String textStr = ((TextToken) token).getContent()
						.getStringValue();
				// The token is appended to the hold list only to reuse processText's list-range
				// interface, and is removed right after, leaving the hold list as it was.
				final int beg = m_tokensOnHold.size();
				m_tokensOnHold.add(token);
				processText(m_tokensOnHold, beg, m_tokensOnHold.size(), textStr);
				m_tokensOnHold.remove(beg);
				break;
			}

			case Token.Kind.UNTYPEDATOMIC: // untyped atomic
				// Only attribute values are used: the value is recorded if the attribute is an xsi
				// one, and held with the attribute. An untyped atomic outside an attribute is not
				// forwarded.
				if ((m_state & S_INSIDE_ATTRIBUTE) != 0) {
					setXSIValue((UntypedAtomicToken) token);
					addToHold(token);
				}
				break;

			case Token.Kind.END_ELEMENT: // end element
				// An element with no content still has its start tag on hold, so that tag is
				// validated first. The END event follows, then the namespace scope opened at
				// BEGIN_ELEMENT is closed.
				if ((m_state & S_HOLD_TOKENS) != 0) {
					processTokensOnHold();
				}
				processEndElementToken((EndElementToken) token);
				m_event.popNamespaceContext();
				break;

			default:
				// Other tokens, such as comments and PIs, keep document order: they are held
				// behind a pending start tag, and emitted directly otherwise.
				if ((m_state & S_HOLD_TOKENS) != 0) {
					addToHold(token);
					break;
				}
				addToOut(token);
			}
		}
		catch(XMLBeansUtil.ValidationException e) {
			if(e.m_xmlError.getSeverity() == XmlError.SEVERITY_ERROR || e.m_xmlError instanceof XmlValidationError) {
				throw XQueryDynamicException.VALIDATION_FAILED.create(e, 
						e.m_xmlError);
			}
		}
	}

	@Override
	public boolean hasToken() {
		return !m_tokensOut.isEmpty();
	}

	private boolean hasTokenOnHold() {
		return !m_tokensOnHold.isEmpty();
	}

	@Override
	public void setValidationMode(ValidationMode mode) {
		assert (mode != null);
		m_validationMode = mode;
	}

	/**
	 * Builds the XMLBeans validator for the recorded root element name. A global element
	 * declaration supplies the root type and field. Without one, STRICT fails with
	 * ELEMENT_TYPE_NOT_FOUND. LAX tries the xsi:type recorded on the root, validated as a QName,
	 * and otherwise falls back to xs:anyType with a LazySchemaTypeLoader over the schema manager.
	 */
	private Validator createValidator() throws XQueryException {
		// When a name test was given, the root name must equal it before any schema lookup is
		// tried.
		if ((m_validationElementNameTest != null)
				&& !m_validationElementName.equals(m_validationElementNameTest)) {
			throw XQueryDynamicException.ELEMENT_TYPE_NOT_FOUND.create
					(m_validationElementName.canonicalString());
		}
		SchemaType root = null;
		SchemaField rootField = null;
		final QName rootName = m_validationElementName.asQName();
		SchemaTypeLoader stl = m_schemaManager.findNativeElementLoader(rootName);
		final SchemaGlobalElement sge = (stl != null) ? stl.findElement(rootName) : null;
		if (sge != null) {
			root = sge.getType();
			rootField = sge;
		} else {
			switch (m_validationMode) {
			case STRICT:
				throw XQueryDynamicException.ELEMENT_TYPE_NOT_FOUND.create
						(m_validationElementName.canonicalString());

			case LAX:
				final String xsiType = m_event.getXsiType();
				if (xsiType != null) {
					final QNameToken typeNameTok = (QNameToken)simpleValidate(xsiType, 
							XmlQName.type, XMLSchemaType.QNAME);
					final QName typeName = typeNameTok.asQName();
					// A loader found for the element name is reused for the type lookup; a loader
					// is sought by type name only when none was found.
					if (stl == null) {
						stl = m_schemaManager.findNativeTypeLoader(typeName);
					}
					if (stl != null) {
						root = stl.findType(typeNameTok.asQName());
					}
					// An xsi:type naming an unknown type leaves root null, so the code falls
					// through to anyType below.
					if (root != null) {
						rootField = root.getContainerField();
					}
				}
				if (root == null) {
					root = BuiltinSchemaTypeSystem.ST_ANY_TYPE;
					rootField = root.getContainerField();
					if (stl == null) {
						stl = new LazySchemaTypeLoader(m_schemaManager);
					}
				}
				break;

			default:
				throw new IllegalStateException(m_validationMode.toString());
			}
		}
		return new Validator(root, rootField, stl, XMLBeansUtil.DEFAULT_VALIDATION_OPTIONS, null);
	}

	/**
	 * Records each open element's name, declaration and schema type. The name supplies END events;
	 * the declaration and type let getNamespaceForAnonymousType find a namespace for anonymous
	 * types.
	 */
	private static final class ElementStackEntry {
		ElementStackEntry(QName name, SchemaLocalElement se, SchemaType type) {
			m_name = name;
			m_element = se;
			m_type = type;
		}
		@Override
		public String toString() {
			return String.valueOf(m_name);
		}
		final QName m_name;
		final SchemaLocalElement m_element;
		final SchemaType m_type;
	}

	/**
	 * Runs after ENDATTRS. Each attribute property of the current element's type that has a
	 * default and did not appear in the start tag is emitted as begin attribute, typed value and
	 * end attribute. m_attsSeen is cleared on both paths so the next start tag starts empty; with
	 * no current element declaration, nothing is added.
	 */
	private void addDefaultAttributes() throws XQueryException {
		final SchemaLocalElement se = m_beansValidator.getCurrentElement();
		if (se == null) {
			m_attsSeen.clear();
			return;
		}
		// TODO: Redesign XMLValidator.
		final SchemaType st = se.getType();
		final SchemaProperty[] attProps = st.getAttributeProperties();
		for (final SchemaProperty attProp : attProps) {
			if (attProp.hasDefault() != SchemaProperty.NEVER) {
				final QName name = attProp.getName();
				if (m_attsSeen.contains(name)) {
					continue;
				}
				final SchemaType type = attProp.getType();
				addToOut(m_tokenFactory.createBeginAttribute(createQNameToken(name),
						getTypeProfile(type)));
				// The default is already a typed XMLBeans value, so the value-object overload of
				// mapType converts it without any validator event.
				final XmlAnySimpleType deft = attProp.getDefaultValue();
				final SchemaType defType = deft.schemaType();
				mapType(defType, getTypeName(defType), deft);
				addToOut(m_tokenFactory.createEndAttribute());
			}
		}
		m_attsSeen.clear();
	}

	/**
	 * Pairs the type's QName token with the XMLBeans type itself in the profile attached to output
	 * tokens.
	 */
	private XQueryTypeProfile getTypeProfile(QName typeName, SchemaType type) {
		return new DefaultXQueryTypeProfile(m_tokenFactory.createQName(typeName), type);
	}

	private XQueryTypeProfile getTypeProfile(SchemaType type) {
		return getTypeProfile(getTypeName(type), type);
	}

	/**
	 * Held tokens are read only later, when the start tag is processed, so their materialized form
	 * is stored.
	 */
	private void addToHold(Token token) {
		m_tokensOnHold.add(token.materialize());
	}

	/**
	 * All output passes through ValidatingIterator.normalizeOutToken before it is queued.
	 */
	private void addToOut(Token token) throws XQueryException {
		m_tokensOut.add(ValidatingIterator.normalizeOutToken(token, m_tokenFactory));
	}

	private void addToOut(Token[] tokens) throws XQueryException {
		for (Token token : tokens) {
			addToOut(token);
		}
	}

	private QNameToken createQNameToken(QName qName) {
		return m_tokenFactory.createQName(qName);
	}

	private NotationToken createNotationToken(final QName qName, final XQueryTypeProfile typ) {
		return m_tokenFactory.createNotation(qName, typ);
	}

	/**
	 * Turns an already-typed XMLBeans value into output tokens, switching on the built-in ancestor
	 * type. Integer-derived types are widened to BigDecimal; for example, an xs:byte 7 becomes
	 * mapInteger(7). A list value gives one token per item, a union value that of its member type.
	 */
	private void mapType(SchemaType type, QName name, XmlAnySimpleType valueObj)
			throws XQueryException {
		// Each list item is mapped with its own schema type and name rather than the list type's,
		// so a list of xs:int holding 1 and 2 yields two separate tokens.
		if (type.getSimpleVariety() == SchemaType.LIST) {
			for (Object item : ((SimpleValue) valueObj).xgetListValue())
				mapType(((XmlAnySimpleType) item).schemaType(),
						getTypeName(((XmlAnySimpleType) item).schemaType()), (XmlAnySimpleType) item);
			return;
		}
		if (type.getSimpleVariety() == SchemaType.UNION) {
			// For a union, the value's instance type picks the member type, and newValue
			// re-creates the value as that member before it is mapped.
			final SchemaType memType = ((SimpleValue) valueObj).instanceType();
			mapType(memType, getTypeName(memType), memType.newValue(valueObj));
			return;
		}
		final XQueryTypeProfile typeProf = getTypeProfile(name, type);
		// Derived types are switched on by their built-in ancestor, while the profile keeps the
		// derived type and its name.
		final SchemaType builtInType = XMLBeansUtil.getBuiltInType(type);
		switch (builtInType.getBuiltinTypeCode()) {
		case SchemaType.BTC_ANY_SIMPLE:
			addToOut(m_tokenFactory.createUntypedAtomic(valueObj.getStringValue()));
			break;

		case SchemaType.BTC_BOOLEAN:
			addToOut(XMLValidatorUtil.mapBoolean(((XmlBoolean)valueObj).getBooleanValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_BASE_64_BINARY:
			addToOut(XMLValidatorUtil.mapBase64Binary(((XmlBase64Binary)valueObj).
					getByteArrayValue(), typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_HEX_BINARY:
			addToOut(XMLValidatorUtil.mapHexBinary(((XmlHexBinary)valueObj).
					getByteArrayValue(), typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_ANY_URI:
			addToOut(XMLValidatorUtil.mapURI(valueObj.getStringValue(), typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_QNAME:
			addToOut(createQNameToken(((XmlQName)valueObj).getQNameValue()));
			break;

		case SchemaType.BTC_NOTATION:
			// This overload has no notation mapping and reports it as not implemented. The
			// validator-state overload below does create notation tokens for list items.
			throw XQuerySystemException.NOT_IMPL.create("NOTATION not implemented", builtInType.getName());

		case SchemaType.BTC_FLOAT:
			addToOut(XMLValidatorUtil.mapFloat(((XmlFloat)valueObj).getFloatValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_DOUBLE:
			addToOut(XMLValidatorUtil.mapDouble(((XmlDouble)valueObj).getDoubleValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_DECIMAL:
			addToOut(XMLValidatorUtil.mapDecimal(((XmlDecimal)valueObj).getBigDecimalValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_STRING:
		case SchemaType.BTC_NORMALIZED_STRING:
		case SchemaType.BTC_TOKEN:
		case SchemaType.BTC_NMTOKEN:
		case SchemaType.BTC_NAME:
		case SchemaType.BTC_NCNAME:
		case SchemaType.BTC_ID:
		case SchemaType.BTC_IDREF:
		case SchemaType.BTC_ENTITY:
		case SchemaType.BTC_LANGUAGE:
			addToOut(XMLValidatorUtil.mapString(valueObj.getStringValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_DURATION:
			addToOut(XMLBeansUtil.mapDuration(((XmlDuration)valueObj).getGDurationValue(), 
					typeProf, type, m_tokenFactory));
			break;

		case SchemaType.BTC_DATE_TIME:
			addToOut(XMLBeansUtil.mapDateTime(((XmlDateTime)valueObj).getGDateValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_TIME:
			addToOut(XMLBeansUtil.mapTime(((XmlTime)valueObj).getGDateValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_DATE:
			addToOut(XMLBeansUtil.mapDate(((XmlDate)valueObj).getGDateValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_G_YEAR_MONTH:
			addToOut(XMLBeansUtil.mapYearMonth(((XmlGYearMonth)valueObj).getGDateValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_G_YEAR:
			addToOut(XMLBeansUtil.mapYear(((XmlGYear)valueObj).getGDateValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_G_MONTH_DAY:
			addToOut(XMLBeansUtil.mapMonthDay(((XmlGMonthDay)valueObj).getGDateValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_G_DAY:
			addToOut(XMLBeansUtil.mapDay(((XmlGDay)valueObj).getGDateValue(),
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_G_MONTH:
			addToOut(XMLBeansUtil.mapMonth(((XmlGMonth)valueObj).getGDateValue(), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_INTEGER:
		case SchemaType.BTC_NON_POSITIVE_INTEGER:
		case SchemaType.BTC_NON_NEGATIVE_INTEGER:
		case SchemaType.BTC_POSITIVE_INTEGER:
		case SchemaType.BTC_NEGATIVE_INTEGER:
		case SchemaType.BTC_LONG:
		case SchemaType.BTC_UNSIGNED_LONG:
		case SchemaType.BTC_INT:
		case SchemaType.BTC_UNSIGNED_INT:
		case SchemaType.BTC_SHORT:
		case SchemaType.BTC_UNSIGNED_SHORT:
		case SchemaType.BTC_BYTE:
		case SchemaType.BTC_UNSIGNED_BYTE:
			addToOut(XMLValidatorUtil.mapInteger(new BigDecimal(((XmlInteger)valueObj).getBigIntegerValue()), 
					typeProf, m_tokenFactory));
			break;

		case SchemaType.BTC_IDREFS:
		case SchemaType.BTC_ENTITIES:
		case SchemaType.BTC_NMTOKENS:
			addToOut(XMLBeansUtil.mapMultipleTokens(valueObj.getStringValue(), typeProf, 
					m_tokenFactory));
			break;

		default:
			throw new IllegalStateException("unexpected built-in type: "+builtInType.getBuiltinTypeCode());
		}
	}

	/**
	 * Maps the value the validator has just checked, after an ATTR or TEXT event, reading it from
	 * the validator's current state rather than from a value object. Non-simple types produce
	 * nothing here. Atomic types go through SimpleXMLValidatorForXMLBeans.mapSimpleType, and
	 * unions recurse with the member type the validator chose.
	 */
	private void mapType(SchemaType type, QName name)
	throws XQueryException {
		switch (type.getSimpleVariety()) {
		case SchemaType.NOT_SIMPLE:
			break;

		case SchemaType.ATOMIC:
			addToOut(SimpleXMLValidatorForXMLBeans.mapSimpleType(type, m_beansValidator, 
					getTypeProfile(name, type), m_tokenFactory));
			break;

		case SchemaType.UNION: {
			final SchemaType memStype = m_beansValidator.getUnionType();
			mapType(memStype, getTypeName(memStype));
		}
		break;

		case SchemaType.LIST: {
			// The validator supplies parallel lists of item types and already-converted Java
			// values, so item i is typed by types.get(i). The casts below rely on that per-type
			// form: for example, dates arrive as GDate and binaries as byte arrays.
			final List<SchemaType> types = m_beansValidator.getListTypes();
			final List<?> vals = m_beansValidator.getListValue();
			for (int i = 0; i < vals.size(); ++i) {
				
				final SchemaType typ = types.get(i);
				final XQueryTypeProfile typeProf = getTypeProfile(typ);
				final Object obj = vals.get(i);
				final SchemaType builtInType = XMLBeansUtil.getBuiltInType(typ);
				switch (builtInType.getBuiltinTypeCode()) {
				case SchemaType.BTC_ANY_SIMPLE:
					addToOut(m_tokenFactory.createUntypedAtomic((String) obj));
					break;

				case SchemaType.BTC_BOOLEAN:
					addToOut(XMLValidatorUtil.mapBoolean(((Boolean)obj).booleanValue(), 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_BASE_64_BINARY:
					addToOut(XMLValidatorUtil.mapBase64Binary((byte[])obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_HEX_BINARY:
					addToOut(XMLValidatorUtil.mapHexBinary((byte[])obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_ANY_URI:
					addToOut(XMLValidatorUtil.mapURI((String)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_QNAME:
					addToOut(createQNameToken((QName)obj));
					break;

				case SchemaType.BTC_NOTATION:
					addToOut(createNotationToken((QName)obj, typeProf));
					break;

				case SchemaType.BTC_FLOAT:
					addToOut(XMLValidatorUtil.mapFloat(((Float)obj).floatValue(), 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_DOUBLE:
					addToOut(XMLValidatorUtil.mapDouble(((Double)obj).doubleValue(), 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_DECIMAL:
					addToOut(XMLValidatorUtil.mapDecimal((BigDecimal)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_STRING:
				case SchemaType.BTC_NORMALIZED_STRING:
				case SchemaType.BTC_TOKEN:
				case SchemaType.BTC_NMTOKEN:
				case SchemaType.BTC_NAME:
				case SchemaType.BTC_NCNAME:
				case SchemaType.BTC_ID:
				case SchemaType.BTC_IDREF:
				case SchemaType.BTC_ENTITY:
				case SchemaType.BTC_LANGUAGE:
					addToOut(XMLValidatorUtil.mapString((String)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_DURATION:
					addToOut(XMLBeansUtil.mapDuration((GDuration)obj, 
							typeProf, typ, m_tokenFactory));
					break;

				case SchemaType.BTC_DATE_TIME:
					addToOut(XMLBeansUtil.mapDateTime((GDate)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_TIME:
					addToOut(XMLBeansUtil.mapTime((GDate)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_DATE:
					addToOut(XMLBeansUtil.mapDate((GDate)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_G_YEAR_MONTH:
					addToOut(XMLBeansUtil.mapYearMonth((GDate)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_G_YEAR:
					addToOut(XMLBeansUtil.mapYear((GDate)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_G_MONTH_DAY:
					addToOut(XMLBeansUtil.mapMonthDay((GDate)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_G_DAY:
					addToOut(XMLBeansUtil.mapDay((GDate)obj,
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_G_MONTH:
					addToOut(XMLBeansUtil.mapMonth((GDate)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_INTEGER:
				case SchemaType.BTC_NON_POSITIVE_INTEGER:
				case SchemaType.BTC_NON_NEGATIVE_INTEGER:
				case SchemaType.BTC_POSITIVE_INTEGER:
				case SchemaType.BTC_NEGATIVE_INTEGER:
				case SchemaType.BTC_LONG:
				case SchemaType.BTC_UNSIGNED_LONG:
				case SchemaType.BTC_INT:
				case SchemaType.BTC_UNSIGNED_INT:
				case SchemaType.BTC_SHORT:
				case SchemaType.BTC_UNSIGNED_SHORT:
				case SchemaType.BTC_BYTE:
				case SchemaType.BTC_UNSIGNED_BYTE:
					// Integer-derived item values arrive here as BigDecimal, whereas the
					// value-object overload converts a BigInteger.
					addToOut(XMLValidatorUtil.mapInteger((BigDecimal)obj, 
							typeProf, m_tokenFactory));
					break;

				case SchemaType.BTC_IDREFS:
				case SchemaType.BTC_ENTITIES:
				case SchemaType.BTC_NMTOKENS:
					addToOut(XMLBeansUtil.mapMultipleTokens((String)obj, typeProf, 
							m_tokenFactory));
					break;

				default:
					throw new IllegalStateException("unexpected built-in type: "+builtInType.getBuiltinTypeCode());
				}
			}
		}
		break;

		default:
			throw new IllegalStateException("unexpected simple-type variety: "+type.getSimpleVariety());
		}
	}

	/**
	 * Emits one held attribute and its value. The four xsi attributes skip the validator: each is
	 * emitted under its fixed xsi name and type, its value is checked by simpleValidate, and it is
	 * not added to m_attsSeen. Other attributes go through an ATTR event. A declared attribute
	 * gets its schema type and typed value; an undeclared one (null field) gets the anySimpleType
	 * profile and its original untyped value.
	 */
	private void processBeginAttributeToken(BeginAttributeToken token, Token tokenVal) throws XQueryException {
		// The value must be the untyped atomic held right after the begin attribute; anything else
		// means the held sequence is malformed.
		if (tokenVal.getKind() != Token.Kind.UNTYPEDATOMIC) {
			throw new IllegalStateException("expected UntypedAtomicToken; got: " + tokenVal.toString());
		}
		final String attValue = ((UntypedAtomicToken)tokenVal).getStringValue();
		final QNameToken attNameTok = token.getQName().asQNameToken();
		switch (getXSIFlag(attNameTok)) {
		case F_SET_XSI_NIL:
			addToOut(m_tokenFactory.createBeginAttribute(XMLValidatorUtil.XSI_NIL,
					XQueryType.BOOLEAN.profile()));
			addToOut(simpleValidate(attValue, XmlBoolean.type, XMLSchemaType.BOOLEAN));
			return;

		case F_SET_XSI_NO_NS_SCHEMA_LOC:
			addToOut(m_tokenFactory.createBeginAttribute(XMLValidatorUtil.XSI_NO_NS_SCHEMA_LOC,
					XQueryType.ANYURI.profile()));
			addToOut(simpleValidate(attValue, XmlAnyURI.type, XMLSchemaType.ANYURI));
			return;

		case F_SET_XSI_SCHEMA_LOC:
			// xsi:schemaLocation is a list: each item is validated as anyURI and emitted as its
			// own token under a single attribute.
			final String[] allValues = XmlListImpl.split_list(attValue);
			addToOut(m_tokenFactory.createBeginAttribute(XMLValidatorUtil.XSI_SCHEMA_LOC,
					XQueryType.ANYURI.profile()));
			for (String nextValue : allValues) {
				addToOut(simpleValidate(nextValue, XmlAnyURI.type, XMLSchemaType.ANYURI));
			}
			return;

		case F_SET_XSI_TYPE:
			addToOut(m_tokenFactory.createBeginAttribute(XMLValidatorUtil.XSI_TYPE,
					XQueryType.QNAME.profile()));
			addToOut(simpleValidate(attValue, XmlQName.type, XMLSchemaType.QNAME));
			return;
		}

		final QName attName = attNameTok.asQName();
		m_event.m_qName = attName;
		m_event.m_text = attValue;
		m_beansValidator.nextEvent(Validator.ATTR, m_event);
		final SchemaField attField = m_beansValidator.getCurrentAttribute();
		QName attType = null;
		XQueryTypeProfile xqprof = null;
		if (attField != null) {
			attType = getTypeName(attField.getType());
			xqprof = getTypeProfile(attType, attField.getType());
		}
		else {
			xqprof = XQueryType.ANYSIMPLETYPE.profile();
		}
		addToOut(m_tokenFactory.createBeginAttribute(attNameTok, 
				xqprof, null, token.getInfoSetTypeName()));

		if (attField != null) {
			mapType(attField.getType(), attType);
		}
		else {
			addToOut(tokenVal);
		}
		// Recording the name stops addDefaultAttributes from adding a default for an attribute
		// already present in the start tag.
		m_attsSeen.add(attName);
	}

	/**
	 * Sends the BEGIN event and emits the annotated begin element. The stack entry is pushed
	 * before getTypeName runs, so an anonymous type of this element can draw on this entry.
	 * m_recentElement is kept for processEndElementToken's default content. An element with no
	 * schema type gets the anyType profile, and the nilled flag is the xsi:nil value recorded
	 * while its attributes arrived.
	 */
	private void processBeginElementToken(BeginElementToken token) throws XQueryException {
		final QNameToken nameToken = token.getQName().asQNameToken();
		final QName name = nameToken.asQName();
		m_event.m_qName = name;
		m_beansValidator.nextEvent(Validator.BEGIN, m_event);
		m_recentElement = m_beansValidator.getCurrentElement();
		final SchemaType st = m_beansValidator.getCurrentElementSchemaType();
		m_elementStack.push(new ElementStackEntry(name, m_recentElement, st));
		final XQueryTypeProfile xqprof;
		if (st != null) {
			m_recentElementTypeQName = getTypeName(st);
			xqprof = getTypeProfile(m_recentElementTypeQName, st);
		}
		else {
			xqprof = XQueryType.ANYTYPE.profile();
		}
		final BeginElementToken beginElm = m_tokenFactory.createBeginElement
				(nameToken, xqprof, token.getAuxNamespaces(), 
						m_tokenFactory.createBoolean(Boolean.valueOf(m_event.getXsiNil())));
		addToOut(beginElm);
	}

	/**
	 * A named type returns its own name. An anonymous type gets a name from
	 * XMLBeansUtil.getTypeNameOf, in a namespace taken from the nearest suitable open element.
	 */
	@SuppressWarnings("deprecation")
	private QName getTypeName(SchemaType type) {
		QName typeName = type.getName();
		if (typeName != null) {
			return typeName; // TODO: copy?
		}
		final String ns = getNamespaceForAnonymousType();
		return XMLBeansUtil.getTypeNameOf(type, ns);
	}

	/**
	 * Walks the element stack from the innermost entry, since ArrayDeque push adds at the head and
	 * iteration starts there. Returns the namespace of the first named type or global element
	 * declaration it finds. If no entry has either, it throws IllegalStateException listing the
	 * stack.
	 */
	private String getNamespaceForAnonymousType() {
		// TODO: Test this!!
		for (ElementStackEntry e : m_elementStack) {
			final SchemaType t = e.m_type;
			if (t != null && !t.isAnonymousType()) {
				return t.getName().getNamespaceURI();
			}
			final SchemaLocalElement s = e.m_element;
			// TODO: Check for ref?
			if (s instanceof SchemaGlobalElement) {
				return s.getName().getNamespaceURI();
			}
		}
		throw new IllegalStateException(m_elementStack.toString());
	}

	/**
	 * Checks a lexical value against a built-in simple type in the current namespace scope, so a
	 * QName such as an xsi:type value can resolve its prefix. Any failure is rethrown as
	 * VALIDATION_FAILED with the original message.
	 */
	private Token simpleValidate(final String val, final SchemaType stype, 
			final QNameToken typeName) throws XQueryException {
		// TODO: LexicalError vs. InvalidRepresentation
		try {
			return m_simpleValidator.validate(val, typeName, m_tokenFactory, 
					m_event.getNamespaceContext(), '\0', stype);
		}
		catch(XQueryException e) {
			throw XQueryDynamicException.VALIDATION_FAILED.create(e, e.getMessage());
		}
	}

	/**
	 * Sends END for the innermost open element. If m_recentElement, the element begun most
	 * recently, was not cleared by processText and its declaration has a default, the default text
	 * and its typed value are emitted before the end token, as if the document had supplied them.
	 * The stack is popped only after the END event and the defaults.
	 */
	private void processEndElementToken(EndElementToken token) throws XQueryException {
		m_event.m_qName = m_elementStack.peek().m_name;
		m_beansValidator.nextEvent(Validator.END, m_event);
		if (m_recentElement != null && m_recentElement.isDefault()) {
			final String defText = m_recentElement.getDefaultText();
			final TextToken txt = m_tokenFactory.createText(defText);
			addToOut(txt);
			final XmlAnySimpleType defVal = m_recentElement.getDefaultValue();
			if (defVal != null) {
				mapType(defVal.schemaType(), m_recentElementTypeQName, defVal);
			}
			else {
				addToOut(m_tokenFactory.createUntypedAtomic(defText));
			}
			m_recentElement = null;
		}
		addToOut(token);
		m_elementStack.pop();
	}

	/**
	 * Validates the text of tokens[beg, end) as one TEXT event and forwards those tokens.
	 * Whitespace-only text tokens are dropped unless the content is mixed; comments and PIs in the
	 * range always pass. A simple type, or simple content, then adds the typed value from the
	 * validator's state. It must not run before the validator exists, hence the S_INIT check.
	 */
	private void processText(List<Token> tokens, int beg, int end, String textVal) 
			throws XQueryException {
		if ((m_state & S_INIT) != 0) {
			throw new IllegalStateException();
		}
		m_event.m_text = textVal;

		// TODO What about anyType???
		m_beansValidator.nextEvent(Validator.TEXT, m_event);

		final SchemaType st = m_beansValidator.getCurrentElementSchemaType();

		final int ct = st.getContentType();
		final boolean isNotMixed = (ct != SchemaType.MIXED_CONTENT);

		for (int i = beg; i < end; ++i) {
			final Token nextTok = tokens.get(i);
			if (isNotMixed && nextTok.getKind() == Token.Kind.TEXT
					&& StringTools.onlyWhites(((TextToken) nextTok).getContent()
							.getStringValue())) {
				continue;
			}
			addToOut(nextTok);
		}
		// Element-only, empty and mixed content add no typed value; only the two simple cases map
		// one.
		switch (ct) {
		case SchemaType.NOT_COMPLEX_TYPE:
			final SchemaType typ = st;
			mapType(typ, getTypeName(typ));
			break;

		case SchemaType.SIMPLE_CONTENT:
			final SchemaType styp = st.getContentBasedOnType();
			mapType(styp, getTypeName(styp));
			break;
 
		default:
			break;
		// EMPTY/ELEMENT/MIXED_CONTENT
		}
		// Clearing m_recentElement records that text was seen, so processEndElementToken adds no
		// default content afterwards.
		m_recentElement = null;
	}

	/**
	 * Replays the held batch; the first call builds the validator and clears S_INIT. Tokens are
	 * handled in order up to the first text, comment or PI, and the rest is treated as content.
	 * For example, the hold [BEGIN a, TEXT "12", COMMENT, TEXT "3"] stops at index 1, getTextValue
	 * gives "123", and processText forwards the last three tokens and adds a's typed value.
	 */
	private void processTokensOnHold() throws XQueryException {
		if ((m_state & S_INIT) != 0) {
			m_beansValidator = createValidator();
			m_state &= ~S_INIT;
		}

		final int ntokens = m_tokensOnHold.size();
		int i = 0;
		whiletokens: for (; i < ntokens; ++i) {
			final Token tok = m_tokensOnHold.get(i);
			switch (tok.getKind()) {

			case Token.Kind.COMMENT:
			case Token.Kind.PI:
			case Token.Kind.TEXT: // text
				break whiletokens;

			case Token.Kind.NAMESPACE:
				addToOut(tok);
				break;

			case Token.Kind.BEGIN_ELEMENT: // begin element
				processBeginElementToken((BeginElementToken) tok);
				m_state |= F_END_START_TAG;
				break;

			case Token.Kind.BEGIN_ATTRIBUTE: // begin attribute, followed by its value
				// The attribute's value is expected in the next slot; ++i consumes it so the loop
				// does not visit it again.
				final Token val = m_tokensOnHold.get(++i);
				processBeginAttributeToken((BeginAttributeToken) tok, val);
				break;

			case Token.Kind.END_ATTRIBUTE: // end attribute
				addToOut(tok);
				break;

			default:
				throw new IllegalStateException("unexpected token: "+Token.Kind.toString(tok.getKind()));
			}
		}
		// F_END_START_TAG is set only when this batch contained a begin element, so ENDATTRS and
		// default attributes are skipped for a batch without one.
		if ((m_state & F_END_START_TAG) != 0) {
			m_event.clear();
			m_beansValidator.nextEvent(Validator.ENDATTRS, m_event);
			addDefaultAttributes();
		}
		if (i < ntokens) {
			final String text = getTextValue(m_tokensOnHold, i, m_tokensOnHold.size());
			if (text != null) {
				processText(m_tokensOnHold, i, m_tokensOnHold.size(), text);
			} else {
				for (int k = i; k < ntokens; ++k) {
					addToOut(m_tokensOnHold.get(k));
				}
			}
		}
		m_tokensOnHold.clear();
		// Resetting to S_NORMAL clears every bit at once, including F_END_START_TAG and any xsi
		// flag.
		m_state = S_NORMAL;
	}

	/**
	 * Returns the concatenated content of the TEXT tokens in [beg, end), ignoring other kinds.
	 * Returns null when the range is empty or holds no text. For example, TEXT "a", PI, TEXT "b"
	 * gives "ab".
	 */
	private String getTextValue(List<Token> l, int beg, int end) {
		switch(end - beg) {
		case 0:
			return null;

		case 1:
			final Token tok = l.get(beg);
			return (tok.getKind() == Token.Kind.TEXT)
					? ((TextToken) tok).getContent().getStringValue()
							: null;

		default:
			StringBuilder builder = null;
			for (int i = beg; i < end; ++i) {
				final Token tok2 = l.get(i);
				if (tok2.getKind() == Token.Kind.TEXT) {
					String tmp = ((TextToken)tok2).getContent().getStringValue();
					if(builder == null) {
						builder = new StringBuilder();
					}
					builder.append(tmp);
				}
			}
			return (builder != null)? builder.toString() : null;
		}
	}

	/**
	 * Looks up an attribute name's xsi flag bit in XSI_MAP, or returns 0 for any non-xsi name.
	 */
	private int getXSIFlag(QNameToken qnTok) {
		final Integer val = XSI_MAP.get(qnTok);
		return (val != null)?val.intValue():0;
	}

	/**
	 * Stores the value of the open xsi attribute in the event, in validated and serialized form;
	 * the flag set at its begin attribute chooses which one. This happens before the start tag is
	 * processed, and createValidator and processBeginElementToken read the values there.
	 * xsi:schemaLocation items are validated one by one and joined with single spaces, so items u1
	 * and u2 give "u1 u2".
	 */
	private void setXSIValue(UntypedAtomicToken token) throws XQueryException {
		if ((m_state & F_SET_XSI_NIL) != 0) {
			m_event.m_xsiNil = ((AtomicToken) simpleValidate(token.getStringValue(), 
					XmlBoolean.type, XMLSchemaType.BOOLEAN)).serialize();
		} else if ((m_state & F_SET_XSI_NO_NS_SCHEMA_LOC) != 0) {
			m_event.m_xsiNoLoc = ((AtomicToken) simpleValidate(token.getStringValue(), 
					XmlAnyURI.type, XMLSchemaType.ANYURI)).serialize();
		} else if ((m_state & F_SET_XSI_SCHEMA_LOC) != 0) {
			final String[] allValues = XmlListImpl.split_list(token.getStringValue());
			StringBuilder xsiLocValue = new StringBuilder();
			for (final String val : allValues) {
				if (xsiLocValue.length() > 0) {
					xsiLocValue.append(' ');
				}
				final AtomicToken aToken = 
					(AtomicToken)simpleValidate(val, XmlAnyURI.type, XMLSchemaType.ANYURI);
				xsiLocValue.append(aToken.serialize());
			}
			m_event.m_xsiLoc = xsiLocValue.toString();
		} else if ((m_state & F_SET_XSI_TYPE) != 0) {
			m_event.m_xsiType = ((AtomicToken) simpleValidate(token.getStringValue(),
					XmlQName.type, XMLSchemaType.QNAME)).serialize();
		}
	}

	/**
	 * Names of the attributes emitted for the current start tag; cleared in addDefaultAttributes.
	 */
	private final Set<QName> m_attsSeen;
	/**
	 * Null until the first processTokensOnHold call builds it through createValidator.
	 */
	private Validator m_beansValidator;
	private final XQuerySchemaManager m_schemaManager;
	/**
	 * One mutable event reused for every validator call. The name and text are overwritten before
	 * each event; xsi values are set as xsi attributes arrive.
	 */
	private final EventForXMLBeans m_event;
	/**
	 * Open elements with the innermost at the head; pushed in processBeginElementToken and popped
	 * in processEndElementToken.
	 */
	private final Deque<ElementStackEntry> m_elementStack;

	/**
	 * Declaration of the element begun most recently, kept until text is processed or its END adds
	 * default content. m_recentElementTypeQName is its type name, used when mapping that default.
	 */
	private SchemaLocalElement m_recentElement;
	private QName m_recentElementTypeQName;

	/**
	 * Bit set of the S_ and F_ constants below.
	 */
	private int m_state;
	private final TokenFactory m_tokenFactory;

	/**
	 * Tokens of a pending start tag and the content that followed it, waiting for
	 * processTokensOnHold.
	 */
	private final List<Token> m_tokensOnHold;
	/**
	 * Output queue that getToken drains in FIFO order.
	 */
	private final List<Token> m_tokensOut;
	/**
	 * Name of the first element seen, the validation root; set once in giveToken.
	 */
	private QNameToken m_validationElementName;
	/**
	 * Optional required root name; null accepts any root.
	 */
	private final QNameToken m_validationElementNameTest;
	private ValidationMode m_validationMode;
	private final SimpleXMLValidatorForXMLBeans m_simpleValidator;

	/**
	 * State bits sit in the low byte and xsi flags in the next, so both can be combined in
	 * m_state; S_NORMAL is the empty set.
	 */
	private static final int S_INIT                = 0x01;
	private static final int S_NORMAL              = 0x00;
	private static final int S_HOLD_TOKENS         = 0x02;
	private static final int S_INSIDE_ATTRIBUTE    = 0x04;
	private static final int F_END_START_TAG       = 0x08;

	private static final int F_SET_XSI_NIL              = 0x100;
	private static final int F_SET_XSI_NO_NS_SCHEMA_LOC = 0x200;
	private static final int F_SET_XSI_SCHEMA_LOC       = 0x400;
	private static final int F_SET_XSI_TYPE             = 0x800;

	/**
	 * All four flags are cleared together at END_ATTRIBUTE, since each xsi attribute sets only its
	 * own flag.
	 */
	private static final int F_SET_XSI_ALL = (F_SET_XSI_NIL | F_SET_XSI_NO_NS_SCHEMA_LOC | 
			F_SET_XSI_SCHEMA_LOC | F_SET_XSI_TYPE);

	/**
	 * Keyed by QNameToken, so lookups depend on QNameToken equality with the constants in
	 * XMLValidatorUtil.
	 */
	private static final 
	Map<QNameToken, Integer> XSI_MAP = CollectionTools.unmodifiableMap
	(
			Pair.of(XMLValidatorUtil.XSI_NIL,             F_SET_XSI_NIL),
			Pair.of(XMLValidatorUtil.XSI_NO_NS_SCHEMA_LOC,F_SET_XSI_NO_NS_SCHEMA_LOC),
			Pair.of(XMLValidatorUtil.XSI_SCHEMA_LOC,      F_SET_XSI_SCHEMA_LOC),
			Pair.of(XMLValidatorUtil.XSI_TYPE,            F_SET_XSI_TYPE)
	);
}
