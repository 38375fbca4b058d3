/*
 * Casts an atomic token to xs:boolean. Strings and untypedAtomic values go through lexical
 * validation, and booleans pass through. Numeric values are false when zero or NaN and true
 * otherwise, and any other type raises BAD_TYPE with the type's name.
 */
package oracle.xml.xquery.runtime.typing;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class BooleanCast extends AbstractCast
{
  public BooleanCast( SimpleXMLValidator validator, TokenFactory tokenFactory )
  {
    super( validator, tokenFactory );
  }

  public final Token cast( Token token )
    throws XQueryException
  {
    if ( XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple( token ) )
      throw new IllegalArgumentException();

    switch ( token.getKind() )
    {
      case Token.Kind.UNTYPEDATOMIC:
      case Token.Kind.STRING:
        return m_validator.validate( ( (AtomicToken)token ).serialize(),
                                     XMLSchemaType.BOOLEAN, m_tokenFactory );

      case Token.Kind.BOOLEAN:
        return token;

      case Token.Kind.DECIMAL:
        // compareTo is used because BigDecimal.equals also compares scale, so 0.0 would not equal
        // ZERO; with compareTo, 0.00 gives false.
        if ( ( (DecimalToken)token ).getDecimalValue().compareTo( BigDecimal.ZERO ) == 0 )
          return faulse();
        else
          return troo();

      case Token.Kind.DOUBLE:
        double doubleVal = ( (DoubleToken)token ).getDoubleValue();
        // -0.0 also compares equal to 0.0 and gives false. NaN needs its own test because NaN == 0
        // is false.
        if ( doubleVal == 0.d || Double.isNaN( doubleVal ) )
          return faulse();
        else
          return troo();

      case Token.Kind.FLOAT:
        float floatVal = ( (FloatToken)token ).getFloatValue();
        if ( floatVal == 0.f || Float.isNaN( floatVal ) )
          return faulse();
        else
          return troo();

      case Token.Kind.INTEGER:
        if ( ( (IntegerToken)token ).getIntegerValue().equals( BigInteger.ZERO ) )
          return faulse();
        else
          return troo();

      default: throw XQueryTypeException.BAD_TYPE.create( token.getTypeQName().canonicalString() );
    }
  }

  /**
   * Builds a new boolean token from the factory on each call.
   */
  private BooleanToken faulse()
  {
    return m_tokenFactory.createBoolean( false );
  }

  private BooleanToken troo()
  {
    return m_tokenFactory.createBoolean( true );
  }
}
