package oracle.xml.xquery.operators;

import oracle.xml.xquery.cache.UserDefinedFunctionExpressionCache;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Wraps another provider and caches its UDF results by function name and arity.
 */
public class CachingPartiallyOptimizedUDFExpressionProvider
implements PartiallyOptimizedUDFExpressionProvider {

    private PartiallyOptimizedUDFExpressionProvider m_provider;
    private UserDefinedFunctionExpressionCache m_cache;
    
    public CachingPartiallyOptimizedUDFExpressionProvider(
            PartiallyOptimizedUDFExpressionProvider provider,
            UserDefinedFunctionExpressionCache cache) {
        m_provider = provider;
        m_cache = cache;
    }

    @Override
    public Expression getPartiallyOptimizedUDFExpression(UserDefinedFunction udf)
    throws XQueryException {
        // Note that the same instance of the UserDefinedFunction could be
        // passed by multiple threads. In order to not optimize the same UDF
        // multiple times, we will use UDF instance itself for locking.
        synchronized (udf) {
            // The cache key is name plus arity, so two UDF instances with the same name and arity
            // share one entry.
            Expression expr = m_cache.getExpression(udf.getName(),
                                                    udf.getArity());
            if (expr == null) {
                // A null result is cached too, but the null check above treats it as a miss, so
                // the delegate runs again next time.
                expr = m_provider.getPartiallyOptimizedUDFExpression(udf);
                m_cache.putExpression(udf.getName(), udf.getArity(), expr);
            }
            return expr;
        }
    }

    @Override
    public Expression getPartiallyOptimizedGlobalVariableExpression(
            ForLetVariable gv)
    throws XQueryException {
        // Global variables go straight to the wrapped provider without caching.
        return m_provider.getPartiallyOptimizedGlobalVariableExpression(gv);
    }

}
