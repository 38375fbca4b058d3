package oracle.xml.xquery.cache;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * Implementations of this interface may handle caching of UserDefinedExpressions.
 */
public interface UserDefinedFunctionExpressionCache {

    /**
     * Entries are keyed by name plus arity, since one name may have several arities.
     */
    void putExpression(QNameToken name, int arity, Expression expr);
    Expression getExpression(QNameToken name, int arity);
    void clearExpressions();

}
