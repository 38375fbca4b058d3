/*
 * Validates a string against an XML Schema simple type found by QName and converts the value into
 * an atomic token. The public overloads fill in a null namespace context and a '\0' prefix mode,
 * look the type up through the schema manager's native type loader, and delegate to a
 * package-level overload. That overload runs an XMLBeans Validator over one shared event object.
 * mapSimpleType then picks a token builder from the built-in type code that
 * XMLBeansUtil.getBuiltInType returns, yielding one token, or several for the list group.
 */
package oracle.xml.xquery.schema.xmlbeans;

import javax.xml.namespace.QName;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLValidatorUtil;
import oracle.xml.xquery.schema.XQuerySchemaManager;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.DefaultXQueryTypeProfile;
import oracle.xml.xquery.types.XQueryTypeProfile;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.impl.validator.Validator;

public final class SimpleXMLValidatorForXMLBeans implements
    SimpleXMLValidator {

  public SimpleXMLValidatorForXMLBeans(XQuerySchemaManager schemaManager) {
    this.m_schemaManager = schemaManager;
    this.m_event = new SimpleEventForXMLBeans();
  }

  @Override
  public AtomicToken validate(String value, QNameToken type,
                              TokenFactory tokenFactory)
		throws XQueryException
	{
		return validate(value, type, tokenFactory, (NamespaceContext)null);
	}

  @Override
  public AtomicToken validate(String value, QNameToken type,
                              TokenFactory tokenFactory,
                              NamespaceContext nsContext)
		throws XQueryException
	{
		return validate(value, type, tokenFactory, nsContext, '\0');
	}

  @Override
  public AtomicToken validate(String value, QNameToken type,
                              TokenFactory tokenFactory,
                              NamespaceContext nsContext,
                              char prefixResolutionMode)
		throws XQueryException
	{
		// A validator built without a schema manager cannot look up types.
		if (m_schemaManager == null)
			throw new IllegalStateException();
		QName typeQName = type.asQName();
		// A missing loader and a loader that lacks the type both end in TYPE_NOT_FOUND.
		SchemaTypeLoader loader = m_schemaManager
				.findNativeTypeLoader(typeQName);
		SchemaType stype = loader != null ? loader.findType(typeQName) : null;
		if (stype == null)
			throw XQueryTypeException.TYPE_NOT_FOUND.create(type
					.canonicalString());
		return validate(value, type, tokenFactory, nsContext,
				prefixResolutionMode, stype);
	}

	AtomicToken validate(String value, QNameToken type,
                              TokenFactory tokenFactory,
                              NamespaceContext nsContext,
                              char prefixResolutionMode,
                              SchemaType stype)
		throws XQueryException
	{
		// Only atomic simple types are accepted; anything else is rejected as a bad cast before
		// any Validator is built.
		if (stype.getSimpleVariety() != SchemaType.ATOMIC) {
			throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(value, type
					.canonicalString());
		}
		// A new Validator per call holds the per-value state; only m_event is shared between
		// calls.
		Validator validator = new Validator(stype, null, stype.getTypeSystem(),
				XMLBeansUtil.DEFAULT_VALIDATION_OPTIONS, null);
		// m_event is a single mutable object per instance, so concurrent calls queue on its lock,
		// and the clear in finally keeps one call's text and namespace context out of the next.
		synchronized (m_event) {
			try {
				m_event.setNamespaceContext(nsContext);
				m_event.setPrefixResolutionMode(prefixResolutionMode);
				validator.nextEvent(1, m_event);
				// The text is assigned only after the first event, so only the second event
				// carries the value.
				m_event.m_text = value;
				validator.nextEvent(3, m_event);
			}
			catch (XMLBeansUtil.ValidationException xbe) {
				// Validation errors become BAD_CAST_OR_CTOR_VAL, with the XmlError attached for
				// callers.
				XQueryException xqe = XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(
						value, xbe.createErrorMessage(type.canonicalString()));
				xqe.setAttachment(xbe.m_xmlError);
				throw xqe;
			}
			finally {
				m_event.clear();
			}
		}
		// This check catches errors the validator recorded without throwing.
		if (!validator.isValid()) {
			throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(value, type
					.canonicalString());
		}
		// Only the first token of the mapped array is returned.
		return mapSimpleType(stype, validator, new DefaultXQueryTypeProfile(type, stype), tokenFactory)[0];
	}


  static AtomicToken[] mapSimpleType(SchemaType type, Validator validator,
                                     XQueryTypeProfile typeProfile,
                                     TokenFactory tokenFactory)
		throws XQueryException
	{
    assert type.getSimpleVariety() == SchemaType.ATOMIC;
		// The switch dispatches on the code of this built-in type; any code without a case raises
		// IllegalStateException.
		final SchemaType builtInType = XMLBeansUtil.getBuiltInType(type);
		final AtomicToken at;
    switch (builtInType.getBuiltinTypeCode()) {
		case 2:
			at = tokenFactory.createUntypedAtomic(validator.getStringValue());
			break;
		case 12:
		case 43:
		case 40:
		case 41:
		case 35:
		case 37:
		case 38:
		case 45:
		case 36:
		case 39:
			// Each code in this group is mapped from the validator's string value through
			// mapString, with the type profile shaping the result.
			at = XMLValidatorUtil.mapString(validator.getStringValue(),
					typeProfile, tokenFactory);
			break;
		case 3:
			at = XMLValidatorUtil.mapBoolean(validator.getBooleanValue(),
					typeProfile, tokenFactory);
			break;
		case 11:
			at = XMLValidatorUtil.mapDecimal(validator.getDecimalValue(),
					typeProfile, tokenFactory);
			break;
		case 4:
			at = XMLValidatorUtil.mapBase64Binary(validator.getByteArrayValue(),
					typeProfile, tokenFactory);
			break;
		case 6:
			at = XMLValidatorUtil.mapURI(validator.getStringValue(), typeProfile,
					tokenFactory);
			break;
		case 7:
			at = XMLBeansUtil.mapQName(validator.getQNameValue(), typeProfile, tokenFactory);
			break;
		case 8:
			at = tokenFactory.createNotation(validator.getQNameValue(),
					typeProfile);
			break;
		case 9:
			at = XMLValidatorUtil.mapFloat(validator.getFloatValue(), typeProfile,
					tokenFactory);
			break;
		case 10:
			at = XMLValidatorUtil.mapDouble(validator.getDoubleValue(),
					typeProfile, tokenFactory);
			break;
		case 13:
			at = XMLBeansUtil.mapDuration(validator.getGDurationValue(),
					typeProfile, type, tokenFactory);
			break;
		case 14:
			at = XMLBeansUtil.mapDateTime(validator.getGDateValue(), typeProfile, tokenFactory);
			break;
		case 15:
			at = XMLBeansUtil.mapTime(validator.getGDateValue(), typeProfile, tokenFactory);
			break;
		case 16:
			at = XMLBeansUtil.mapDate(validator.getGDateValue(), typeProfile, tokenFactory);
			break;
		case 17:
			at = XMLBeansUtil.mapYearMonth(validator.getGDateValue(), typeProfile, tokenFactory);
			break;
		case 18:
			at = XMLBeansUtil.mapYear(validator.getGDateValue(), typeProfile, tokenFactory);
			break;
		case 19:
			at = XMLBeansUtil.mapMonthDay(validator.getGDateValue(), typeProfile, tokenFactory);
			break;
		case 20:
			at = XMLBeansUtil.mapDay(validator.getGDateValue(), typeProfile, tokenFactory);
			break;
		case 21:
			at = XMLBeansUtil.mapMonth(validator.getGDateValue(), typeProfile, tokenFactory);
			break;
		case 5:
			at = XMLValidatorUtil.mapHexBinary(validator.getByteArrayValue(),
					typeProfile, tokenFactory);
			break;
		// This group reads the decimal value and maps it through mapInteger.
		case 22:
		case 27:
		case 28:
		case 29:
		case 30:
		case 23:
		case 31:
		case 24:
		case 32:
		case 25:
		case 33:
		case 26:
		case 34:
			at = XMLValidatorUtil.mapInteger(validator.getDecimalValue(),
					typeProfile, tokenFactory);
			break;
		case 42:
		case 44:
		case 46:
			// list types yield one token per item
			return XMLBeansUtil.mapMultipleTokens(validator.getStringValue(), typeProfile,
					tokenFactory);
		default:
      throw new IllegalStateException("unexpected built-in type: "+builtInType.getBuiltinTypeCode());
		}
		// Every single-value case ends here, wrapped in a one-element array.
		return new AtomicToken[] {at};
	}

  /**
   * Supplies the type loaders; when it is null, validating by QName throws IllegalStateException.
   */
  private final XQuerySchemaManager m_schemaManager;
  private final SimpleEventForXMLBeans m_event;
}
