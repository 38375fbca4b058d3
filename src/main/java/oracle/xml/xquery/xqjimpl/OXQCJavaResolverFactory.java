/*
 * Builds Java entity resolvers that share one data factory and a class loader; the loader starts
 * as the one that loaded this factory and can be swapped before resolvers are made.
 */
package oracle.xml.xquery.xqjimpl;

import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.adapter.java.JavaEntityResolver;

public final class OXQCJavaResolverFactory implements OXQJavaResolverFactory 
{
    private final OXQCDataFactory m_dataFactory;
    
    private ClassLoader m_classLoader;
    
    public OXQCJavaResolverFactory(final OXQCDataFactory dataFactory)
    {
        m_dataFactory = dataFactory;
        m_classLoader = getClass().getClassLoader();
    }
    
    @Override
    public void setClassLoader(final ClassLoader classLoader)
    {
        // A null loader is rejected here, so setClassLoader never stores null.
        if (classLoader == null) { 
            throw new NullPointerException();
        }
        m_classLoader = classLoader; 
    }

    @Override
    public ClassLoader getClassLoader()
    {
        return m_classLoader;
    }

    @Override
    public OXQEntityResolver createResolver()
    {
        // Each call makes a new resolver with whatever loader is current at that moment.
        return new JavaEntityResolver(m_classLoader, m_dataFactory);
    }
}
