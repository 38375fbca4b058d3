/*
 * Bundles what an external function call can see: the connection taken from the dynamic context,
 * OXQCImmutable wrappers of the dynamic and static contexts, and the function metadata. All of
 * these are fixed in the constructor, so each getter returns the same object on every call.
 */
package oracle.xml.xquery.xqjimpl;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDynamicContext;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQFunctionContext;
import oracle.xml.xquery.OXQFunctionMetaData;
import oracle.xml.xquery.xdbc.Context;

public final class OXQCFunctionContext
  implements OXQFunctionContext
{
  private final XQConnection m_connection;
  private final XQDynamicContext m_dynamicContext;
  private final XQStaticContext m_staticContext;
  private final OXQFunctionMetaData m_metaData;

  public OXQCFunctionContext(Context dynamicCtx, Context staticCtx, OXQFunctionMetaData metaData)
  {
    // The connection comes from the dynamic context; the static context supplies none.
    m_connection = dynamicCtx.getXQConnection();
    // Wrapped once here, so repeated getDynamicContext calls share one wrapper.
    m_dynamicContext = new OXQCImmutableDynamicContext(dynamicCtx);
    m_staticContext = new OXQCImmutableStaticContext(staticCtx);
    m_metaData = metaData;
  }
  
  @Override
  public XQConnection getConnection()
  {
    return m_connection;
  }

  @Override
  public XQDynamicContext getDynamicContext()
  {
    return m_dynamicContext;
  }

  @Override
  public XQStaticContext getStaticContext()
  {
    return m_staticContext;
  }

  @Override
  public OXQFunctionMetaData getMetaData()
  {
    return m_metaData;
  }
}
