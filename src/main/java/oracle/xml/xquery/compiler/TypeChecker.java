package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.operators.XQueryImplementationDetails;
import oracle.xml.xquery.types.XQueryType;

/**
 * This interface declares the set of operations in the type system which are available to users of the compiler.
 * 
 */
public interface TypeChecker   {

  /**
   * Returns a best effort type for the input <code>expression</code> based on the formal semantics of the XQuery language.
   * <p/>
   * If structural information is available, the structural type is calculated
   * (the structural type is at least as precise as, but possibly more precise than, the static type)
   * otherwise, a static type is calculated.
   * @param expression the expression to get a return type for
   * @return the inferred return type (structural type if available, static type otherwise)
   */
  public XQueryType returnType(Expression expression);

  /**
   * Returns a best effort type for the supplied Variable based on the formal semantics of the XQuery language.
   * <p/>
   * If structural information is available, the structural type is returned
   * otherwise the static type is returned.
   * @param var the Variable to inspect
   * @return the structural type, if available. Static type otherwise.
   */
  public XQueryType returnType(Variable var);

  /**
   * Type check the supplied expression. All sub-expressions nested within are typechecked.
   * 
   * @param expression the expression to type check
   * @return true if the <code>expression</code> was successfully typed, false if type errors were encountered during typecheck
   * @throws XQueryException - User abortable warnings or errors
   */
  public boolean typeCheck(Expression expression) throws XQueryException;

  /**
   * Type check a user-defined function
   * 
   * @param function a function to type check
   * @return true if the <code>function</code> was successfully typed, false if type errors were encountered during typecheck
   * @throws XQueryException - User abortable warnings or errors
   */
  boolean typeCheck(UserDefinedFunction function) throws XQueryException;

  /**
   * Type check an XQuery implementation
   * 
   * @param xqid the implementation to type check
   * @return true if the <code>xqid</code> was successfully typed, false if type errors were encountered during typecheck
   * @throws XQueryException - User abortable warnings or errors
   */
  boolean typeCheck(XQueryImplementationDetails xqid) throws XQueryException;

}
