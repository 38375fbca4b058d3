/*
 * Holds a final expression together with plan text and dynamic constraints, either of which may be
 * null. The setters are package-private, so only framework code such as OptimizerData.createResult
 * fills them.
 */
package oracle.xml.xquery.rewriting.framework;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.tools.DynamicConstraints;

public final class OptimizerResult {

  private final Expression m_expression;
  private String m_plan;
  private DynamicConstraints m_dynamicConstraints;

  OptimizerResult( final Expression expr ) {
    m_expression = expr;
  }

  public Expression getExpression() {
    return m_expression;
  }

  void setPlan( String plan ) {
    m_plan = plan;
  }

  public String getPlan() {
    return m_plan;
  }

  void setDynamicConstraints( DynamicConstraints constraints ) {
    m_dynamicConstraints = constraints;
  }

  public DynamicConstraints getDynamicConstraints() {
    return m_dynamicConstraints;
  }
}
