/*
 * Carries the settings for one optimization request: plan generation, dynamic constraints, node id
 * generation for the result, a UDF flag and arbitrary keyed properties. OptimizerData reads the
 * dynamic-constraints mode and value together to decide whether rules may collect constraints.
 */
package oracle.xml.xquery.rewriting.framework;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.compiler.tools.DynamicConstraints;
import oracle.xml.xquery.store.DataSource;

public final class OptimizerOptions {

  private boolean m_generatePlan;
  /** Dynamic constraints options */
  private boolean m_dynamicConstraintsMode;
  private DynamicConstraints m_dynamicConstraints;
  /** Request to generate node ids to the result and type to use for resultant ids */
  private DataSource.Kind m_generateNodeIdsTypeForResult;
  private boolean m_isUDF;
  /** Custom properties */
  private Map<Object, Object> m_properties = Collections.emptyMap();

  public void setProperty( Object key, Object value ) {
    // The immutable empty map rejects puts, so it is replaced by a HashMap on the first set.
    if ( m_properties.isEmpty() ) {
      m_properties = new HashMap<Object, Object>();
    }
    m_properties.put( key, value );
  }

  public Object getProperty( Object key ) {
    return m_properties.get( key );
  }

  public void setProperties( Map<Object, Object> props ) {
    // A non-empty map is copied, so later changes to props do not reach these options. Null or
    // empty restores the empty map.
    m_properties = props == null || props.isEmpty() ? Collections.<Object, Object> emptyMap() : new HashMap<Object, Object>( props );
  }

  public boolean getGeneratePlan() {
    return m_generatePlan;
  }

  public void setGeneratePlan( boolean generatePlan ) {
    m_generatePlan = generatePlan;
  }

  public boolean isDynamicConstraintsMode() {
    return m_dynamicConstraintsMode;
  }

  public void setDynamicConstraintsMode( boolean dynamicConstraintsMode ) {
    m_dynamicConstraintsMode = dynamicConstraintsMode;
  }

  public DynamicConstraints getDynamicConstraints() {
    return m_dynamicConstraints;
  }

  public void setDynamicConstraints( DynamicConstraints dynamicConstraints ) {
    m_dynamicConstraints = dynamicConstraints;
  }

  public DataSource.Kind getGenerateNodeIdsTypeForResult() {
    return m_generateNodeIdsTypeForResult;
  }

  public void setGenerateNodeIdsTypeForResult( DataSource.Kind kind ) {
    m_generateNodeIdsTypeForResult = kind;
  }

  public boolean isUDF() {
    return m_isUDF;
  }

  public void setIsUDF( boolean isUDF ) {
    m_isUDF = isUDF;
  }

}
