package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

/**
 *  Tokens already of kind m_tokenKind go along unaltered,
 *  otherwise their serialized value is validated
 *  against m_type.
 */
public class ShortcutCast extends AbstractCast {
	
	protected short m_tokenKind;
	
	protected QNameToken m_type;
	
	protected ShortcutCast(SimpleXMLValidator validator, TokenFactory factory){
		super(validator, factory);
	}
	
	public final Token cast(Token tkn) throws XQueryException {
		
		if(XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(tkn))
			throw new IllegalArgumentException();
		
		//First, see if token type matches target
		if(tkn.getKind() == m_tokenKind){
			return tkn;
		}else{
			return validate(tkn);
		}
	}
	
	protected Token validate(Token tkn) throws XQueryException {
		return m_validator.validate(((AtomicToken)tkn).serialize(), m_type, m_tokenFactory);
	}
}
