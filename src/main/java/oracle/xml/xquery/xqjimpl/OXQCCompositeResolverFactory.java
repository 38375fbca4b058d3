/*
 * Keeps an ordered list of entity resolvers and builds a CompositeEntityResolver from a snapshot
 * of it. addResolver appends, removeResolver deletes one equal entry, and getResolvers returns a
 * new array. Later changes to the list do not alter the list object handed to a resolver that was
 * already created.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQCompositeResolverFactory;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.resolvers.CompositeEntityResolver;

/**
 * This class is a simple implementation of <code>OXQCompositeResolverFactory</code> interface
 */
public final class OXQCCompositeResolverFactory implements OXQCompositeResolverFactory {

    /**
     * Keeps registration order and allows the same resolver to be added more than once.
     */
    private final List<OXQEntityResolver>   m_resolvers = new ArrayList<OXQEntityResolver>();

    // ---------------------------------------------------------------------- //
    // Public Interface
    // ---------------------------------------------------------------------- //

    @Override
    public void addResolver(OXQEntityResolver resolver) {
        if(resolver == null) {
            throw new NullPointerException();
        }
        m_resolvers.add(resolver);
    }

    @Override
    public boolean removeResolver(OXQEntityResolver resolver) {
        if(resolver == null) {
            throw new NullPointerException();
        }
        // Removes only the first equal entry; returns false when the resolver was not registered.
        return m_resolvers.remove(resolver);
    }

    @Override
    public OXQEntityResolver[] getResolvers() {
        return m_resolvers.toArray(new OXQEntityResolver[m_resolvers.size()]);
    }

    @Override
    public OXQEntityResolver createResolver() throws XQException{
        // An empty list is rejected with an unchecked IllegalArgumentException rather than an
        // XQException.
        if (m_resolvers.isEmpty()){
            throw new IllegalArgumentException("No resolvers");
        }
        ArrayList<OXQEntityResolver> l = new ArrayList<OXQEntityResolver>(m_resolvers);
        return new CompositeEntityResolver(l);
    }
}
