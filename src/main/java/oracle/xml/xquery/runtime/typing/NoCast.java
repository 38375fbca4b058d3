package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.tokens.Token;

/**
 * Identity cast: returns the token unchanged, without copying.
 */
public class NoCast implements Cast {

    /**
     * Returns the same instance, so callers must not expect a copy.
     */
    public Token cast(Token arg) {
        if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(arg))
            throw new IllegalArgumentException();

        return arg;
    }

}
