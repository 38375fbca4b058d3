/*
 * Casts an atomic token to xs:string: a string token is returned as is, and any other kind becomes
 * a new string token holding its serialized value.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLValidatorUtil;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;

/**
 *  In this case tokens go along unaltered if
 *  their type is already string, otherwise
 *  serialization occurs.
 */
public class StringCast extends AbstractCast {
	
	public StringCast(SimpleXMLValidator validator, TokenFactory factory){
		super(validator, factory);
	}
	
	public final Token cast(Token tkn) throws XQueryException {
		if(XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(tkn))
			throw new IllegalArgumentException();
		return doCast((AtomicToken)tkn);
	}
	
	public static AtomicToken doCast(AtomicToken tkn){
		//First, see if token type matches target
		if(tkn.getKind() == Token.Kind.STRING){
			return tkn;
		}else{
			// The new token comes from the shared BasicTokenFactory, not from this cast's
			// m_tokenFactory.
			return BasicTokenFactory.INSTANCE.createString(tkn.serialize());
		}
	}
	
	/**
	 * Validates s as an NCName through the XMLBeans helper and maps the result, using factory, to
	 * a token of the NCName type's profile.
	 */
	public static Token ncNameFromString(String s, TokenFactory factory) throws XQueryException {
		return XMLValidatorUtil.mapString(XMLBeansUtil.validateNCName(s), XQueryType.NCNAME.profile(), factory);
	}
}
