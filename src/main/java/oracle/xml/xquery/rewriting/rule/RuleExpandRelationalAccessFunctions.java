package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;

/**
 * Expands the calls of relational access functions defined in XQuery (user defined functions
 * annotated as reading a relational table or SQL query) into their bodies, whether marked for
 * inlining or not, so that view unfolding reaches the physical sources they read.
 */
public class RuleExpandRelationalAccessFunctions extends RuleInlineXQueryFunctions {

  protected boolean inline(UserDefinedFunction udf, OptimizerOptions opt) {
    // Every relational access function with a normalized body and no errors is expanded, whatever
    // the inlining options say.
    return CompilerTools.isRelationalAccessFunction(udf) && !udf.hasErrors() && udf.getNormalizedBody() != null;
  }
}
