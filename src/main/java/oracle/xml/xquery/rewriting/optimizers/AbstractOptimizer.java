package oracle.xml.xquery.rewriting.optimizers;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.Optimizer;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.rewriting.framework.OptimizerDebug;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;
import oracle.xml.xquery.rewriting.framework.OptimizerResult;

/**
 * Base of the optimizers: wraps the expression and the options in optimizer data, lets the
 * subclass run its rule iterators over it (optimizeData) and returns the result.
 */
public abstract class AbstractOptimizer implements Optimizer {

    protected static final Logger m_optimizerLogger = OptimizerDebug.getInstance().getLogger();

    private final TypeChecker m_typeChecker;

    protected AbstractOptimizer(TypeChecker typeChecker) {
        m_typeChecker = typeChecker;
    }

    public TypeChecker getTypeChecker() {
        return m_typeChecker;
    }

    public Expression optimizeExpression(Expression expr) throws XQueryException {
        // This uses default options and returns only the rewritten expression from the result.
        return optimizeExpression(expr, new OptimizerOptions()).getExpression();
    }

    public OptimizerResult optimizeExpression(Expression expr, OptimizerOptions options)
    throws XQueryException {
        // Each call gets fresh data, so change counts and the multipath counter do not carry over
        // from one call to the next.
        OptimizerData data = new OptimizerData(expr, options, m_typeChecker);
        optimizeData(data);
        return data.createResult();
    }

    /**
     * Rewrites the expression held by the data.
     */
    protected abstract void optimizeData(OptimizerData data) throws XQueryException;

    /**
     * Logs the expression at FINE.
     */
    protected void debug(Expression expr) {
        // Checking the level first avoids building the expression's string when FINE is off.
        if (m_optimizerLogger.isLoggable(Level.FINE)) {
            m_optimizerLogger.fine(String.valueOf(expr));
        }
    }
}
