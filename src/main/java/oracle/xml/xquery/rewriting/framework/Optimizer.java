package oracle.xml.xquery.rewriting.framework;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Interface used by optimizers
 */
public interface Optimizer {

  /**
   * Selects which cached optimizer OptimizerFactory returns.
   */
  enum Kind {
    /**
     * Optimizer for regular XQuery expressions
     */
    CORE,
    /**
     * Optimizer for XQuery sequential extensions
     */
    SEQUENTIAL,
    /**
     * Optimizer for Update Virtual Machine
     */
    XQSX_UVM,
    /**
     * Optimizer for input data loader
     */
    LD,
    /**
     * Optimizer for view data loader
     */
    LD_VIEW,
    /**
     * Optimizer for XQSE UVM
     */
    XQSE_UVM,
    /**
     * Update template generator optimizer
     */
    UPTGEN,
    /**
     * Optimizer for SQL DB Adapter
     */
    SQL
  }

  /**
   * Shorthand form that returns only the rewritten expression, without plan or constraint data.
   */
  Expression optimizeExpression( Expression expr ) throws XQueryException;

  OptimizerResult optimizeExpression( Expression expr, OptimizerOptions options ) throws XQueryException;

  /**
   * Type checker associated with optimized expressions
   */
  TypeChecker getTypeChecker();
}
