/*
 * Maps an Optimizer.Kind to an optimizer and caches one instance per kind inside a single static
 * factory. Each optimizer is built on its first request, and the same instance is returned
 * afterward, so every caller asking for a kind shares it.
 */
package oracle.xml.xquery.rewriting.framework;

import oracle.xml.xquery.rewriting.optimizers.CoreOptimizerImpl;
import oracle.xml.xquery.rewriting.optimizers.LDOptimizerImpl;
import oracle.xml.xquery.rewriting.optimizers.LDViewOptimizerImpl;
import oracle.xml.xquery.rewriting.optimizers.SQLOptimizerImpl;
import oracle.xml.xquery.rewriting.optimizers.SXUVMOptimizer;
import oracle.xml.xquery.rewriting.optimizers.SequentialExpressionOptimizer;
import oracle.xml.xquery.rewriting.optimizers.UVMOptimizerImpl;
import oracle.xml.xquery.rewriting.optimizers.UpdateTemplateGeneratorOptimizerImpl;

/**
 * Class that manages (instantiates and caches) necessary Optimizer implementations.
 * 
 */
public final class OptimizerFactory {

  private static final OptimizerFactory INSTANCE = new OptimizerFactory();
  private Optimizer m_coreOptimizer;
  private Optimizer m_sequentialOptimizer;
  private Optimizer m_xqsxUVMOptimizer;
  private Optimizer m_ldOptimizer;
  private Optimizer m_ldViewOptimizer;
  private Optimizer m_uptGenOptimizer;
  private Optimizer m_sqlOptimizer;
  private Optimizer m_xqseUVMOptimizer;

  public static OptimizerFactory getInstance() {
    return INSTANCE;
  }

  public Optimizer createOptimizer( final Optimizer.Kind kind ) {

    // A null kind falls back to the LD optimizer.
    if ( kind == null ) {
      return createLDOptimizer();
    }

    switch ( kind ) {

    case LD:
      return createLDOptimizer();

    case LD_VIEW:
      return createLDViewOptimizer();

    case SQL:
      return createSQLOptimizer();

    case UPTGEN:
      return createUPTGeneratorOptimizer();

    case XQSE_UVM:
      return createXQSEUVMOptimizer();

    case XQSX_UVM:
      return createXQSXUVMOptimizer();
      
    case SEQUENTIAL:
      return createSequentialOptimizer();

    case CORE:
      return createCoreOptimizer();

    }

    // Every current Kind constant returns inside the switch, so this is reached only by a constant
    // the switch does not handle.
    throw new IllegalStateException();

  }

  /**
   * Synchronized on the factory, so two threads asking at the same time get the same instance.
   */
  synchronized protected Optimizer createCoreOptimizer() {

    if ( m_coreOptimizer == null ) {
      m_coreOptimizer = new CoreOptimizerImpl();
    }

    return m_coreOptimizer;

  }

  synchronized protected Optimizer createLDOptimizer() {

    if ( m_ldOptimizer == null ) {
      m_ldOptimizer = new LDOptimizerImpl();
    }

    return m_ldOptimizer;

  }

  synchronized protected Optimizer createLDViewOptimizer() {

    if ( m_ldViewOptimizer == null ) {
      m_ldViewOptimizer = new LDViewOptimizerImpl();
    }

    return m_ldViewOptimizer;

  }

  synchronized protected Optimizer createSQLOptimizer() {

    if ( m_sqlOptimizer == null ) {
      m_sqlOptimizer = new SQLOptimizerImpl();
    }

    return m_sqlOptimizer;

  }

  synchronized protected Optimizer createUPTGeneratorOptimizer() {

    if ( m_uptGenOptimizer == null ) {
      m_uptGenOptimizer = new UpdateTemplateGeneratorOptimizerImpl();
    }

    return m_uptGenOptimizer;

  }

  synchronized protected Optimizer createXQSEUVMOptimizer() {

    if ( m_xqseUVMOptimizer == null ) {
      m_xqseUVMOptimizer = new UVMOptimizerImpl();
    }

    return m_xqseUVMOptimizer;

  }

  synchronized protected Optimizer createXQSXUVMOptimizer() {

    if ( m_xqsxUVMOptimizer == null ) {
      m_xqsxUVMOptimizer = new SXUVMOptimizer();
    }

    return m_xqsxUVMOptimizer;

  }
  
  private Optimizer createSequentialOptimizer() {
    if ( m_sequentialOptimizer == null ) {
      m_sequentialOptimizer = new SequentialExpressionOptimizer();
    }
    return m_sequentialOptimizer; 

  }
  
  

}
