package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.tools.ExpressionTreeToPlanViewerXMLTranslator;

/**
 * The plan dump of the data service and SQL optimizers: the XML plan also shows the type of each
 * expression.
 */
public class RuleDumpPlanAdvanced extends RuleDumpPlan {

  /**
   * Uses the plan writer with PRINT_TYPES set, so every expression in the XML plan shows its type.
   */
  protected ExpressionTreeToPlanViewerXMLTranslator createXMLPlanWriter() {
    ExpressionTreeToPlanViewerXMLTranslator.Options options = new ExpressionTreeToPlanViewerXMLTranslator.Options();
    options.PRINT_TYPES = true;
    return new ExpressionTreeToPlanViewerXMLTranslator(options);
  }
}
