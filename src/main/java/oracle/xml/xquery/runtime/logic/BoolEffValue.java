/*
 * Computes the XQuery effective boolean value of one operand sequence, pulling tokens from a
 * sub-iterator. execute passes the first sub-iterator to exec, and exec is public, so it can also
 * be called directly with any TokenIterator. An empty sequence gives false, a sequence whose first
 * item is a node gives true, and a lone simple value of a supported kind is tested for emptiness,
 * zero or NaN. Every other input raises BAD_ARG_TYPE. Results are the shared Basic_BooleanToken
 * constants, except that a boolean input is returned as the token itself.
 */
package oracle.xml.xquery.runtime.logic;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.basic.Basic_BooleanToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class BoolEffValue extends FunctionIterator {

    public BoolEffValue(Context ctx, Context exprCtx, TokenIterator[] subIters) {
        super(ctx, exprCtx, subIters);
    }

    protected final void init() throws XQueryException {
        super.init();
        
        // The one-operand arity check runs only when runtime debugging is on; otherwise execute
        // reads the first sub-iterator and ignores any others.
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);
    }

    /** See {@link FunctionIterator#execute}. */
    protected final Token execute() throws XQueryException {
        return exec(m_subIters[0]);
    }//execute
    
    /** 
     * Computes the effective boolean value of the tokens delivered by the given iterator.
     */
    public final Token exec(TokenIterator iter) throws XQueryException  {
        Token tok = iter.next();
        
        if (tok == null)
            // no token, return false
            return asBooleanToken(false);
        
        // switch by token type
        short tkind = tok.getKind();

        // A node as first item settles the result at once; later tokens are never read, so a node
        // followed by atomic values still gives true.
        if (Token.Kind.isNode(tkind))
            // any node    
            return asBooleanToken(true);

        if (Token.Kind.isSimple(tkind)) {
            // simple type
            tok = tok.materialize();
            // no second token 
            if (!iter.hasNext()) {
                // switch by token type
                switch ( tkind ) {
                case Token.Kind.BOOLEAN:
                    // bool             
                    return tok;
                case Token.Kind.UNTYPEDATOMIC:
                    // untypedAtomic    
                    return asBooleanToken(((UntypedAtomicToken)tok).getStringValue().length() != 0);
                // Only length counts, so the strings "0" and "false" both have length 1 and give
                // true.
                case Token.Kind.STRING:
                    // string           
                    return asBooleanToken(((StringToken)tok).getStringValue().length() != 0);
                case Token.Kind.ANYURI:
                    // anyURI           
                    return asBooleanToken(((URIToken)tok).getURIValue().length() != 0);
                // compareTo ignores scale, so 0.00 counts as zero and gives false, whereas
                // BigDecimal.equals would not match it to ZERO.
                case Token.Kind.DECIMAL:
                    // decimal          
                    return asBooleanToken(((DecimalToken)tok).getDecimalValue().compareTo(BigDecimal.ZERO) != 0);
                case Token.Kind.INTEGER:
                    // integer          
                    return asBooleanToken(((IntegerToken)tok).getIntegerValue().compareTo(BigInteger.ZERO) != 0);
                case Token.Kind.DOUBLE:
                    // double           
                    final double doubleVal = ((DoubleToken)tok).getDoubleValue();
                    // NaN compares unequal to 0 and so needs its own test; -0.0 equals 0 and also
                    // gives false.
                    return asBooleanToken(doubleVal != 0 && ! Double.isNaN(doubleVal));
                case Token.Kind.FLOAT:
                    // float            
                    final float floatVal = ((FloatToken)tok).getFloatValue();
                    return asBooleanToken(floatVal != 0 && ! Float.isNaN(floatVal));
                // no default
                } // switch
            }//if has next
        }//is simple type
        
        // Neither a node nor a single simple value of a supported type
        throw XQueryDynamicException.BAD_ARG_TYPE.create(m_sourceLoc,new Object[] {tok});        
    }//exec

    /**
     * Returns one of two shared constants, so no token is allocated per call.
     */
    private BooleanToken asBooleanToken(boolean value) {
        return value? Basic_BooleanToken.TRUE: Basic_BooleanToken.FALSE;
    }//asBooleanToken
}//BoolEffValue
