/*
 * Marker token of kind BEGIN_TUPLE. create returns the same instance, made when the class loads,
 * on every call.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.BeginTupleToken;
import oracle.xml.xquery.tokens.Token;

public class BEA_BeginTupleToken extends BEA_Token implements BeginTupleToken {


    final public short getKind() {
	return Token.Kind.BEGIN_TUPLE;
    }


    static public BeginTupleToken create() {
        return m_instance;
    }


    //
    // Private
    // there is only one occurence of this token
    //

    static private final BeginTupleToken m_instance = new BEA_BeginTupleToken();
}
