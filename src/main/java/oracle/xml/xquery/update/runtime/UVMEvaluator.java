/*
 * Contract for running UVM code; as a Mortal, each evaluator can also be killed through die().
 */
package oracle.xml.xquery.update.runtime;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.update.compiler.UVMIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Interface for evaluating UVM code.
 */
public interface UVMEvaluator extends Mortal 
{
  /**
   * Runs the instructions with the given argument iterators and returns the result sequence.
   */
  TokenIterator run(UVMIterator iterator, TokenIterator[] cxVTs) throws XQueryException;
}
