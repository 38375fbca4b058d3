/*
 * Casts an atomic token to xs:time: time tokens pass unchanged, a dateTime is cut to its time
 * part, and any other kind is serialized and validated as a schema time.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class TimeCast extends AbstractCast {
	
	public TimeCast(SimpleXMLValidator validator, TokenFactory factory){
		super(validator, factory);
	}
	
	public final Token cast(Token tkn) throws XQueryException {
		if(XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(tkn))
			throw new IllegalArgumentException();
		
		switch (tkn.getKind()){
		
			// The date part is dropped; only the time part of the dateTime value reaches the
			// factory.
			case Token.Kind.DATETIME:
				//Only get time value
				return m_tokenFactory.createTime(((DateTimeToken)tkn).getDateTimeValue().getTime());
				
			case Token.Kind.TIME:
				return tkn;
				
			default:
				return m_validator.validate(((AtomicToken)tkn).serialize(), XMLSchemaType.TIME, m_tokenFactory);
		}
		
	}
}
