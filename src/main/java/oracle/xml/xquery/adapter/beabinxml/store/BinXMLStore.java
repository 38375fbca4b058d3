/*
 * Creates BinXMLDataSource instances backed by page-manager binary stores and closes each of them
 * when the store closes. Each binary store made by createDataSource is registered with the
 * execution context's resource closer under the scope given at construction. Its data source ID
 * comes from the URI through the ID manager. The static store method instead writes a whole token
 * sequence into a binary store the caller supplies, under a fresh ID, and returns an iterator over
 * its top-level items.
 */
package oracle.xml.xquery.adapter.beabinxml.store;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.adapter.beabinxml.util.BinaryStore;
import oracle.xml.xquery.adapter.beabinxml.util.PageManagerBinaryStore;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.store.AbstractDataSource;
import oracle.xml.xquery.store.AbstractStore;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class BinXMLStore extends AbstractStore {

    private final PageManager m_pageManager;
    private final ResourceCloser.Scope m_resourceScope;
    /**
     * Filled only by createDataSource; data sources made by the static store method are not
     * tracked here.
     */
    private List<DataSource> m_createdDataSources = new ArrayList<DataSource>();

    public BinXMLStore(Context context, ResourceCloser.Scope resourceScope) {
        super(context);
        m_pageManager = context.getPageManager();
        m_resourceScope = resourceScope;
    }


    @Override
    public void close() throws XQueryException {
        super.close();
        for (DataSource ds : m_createdDataSources) {
            ds.close();
        }
        // Clearing means a second close does not close the same data sources again.
        m_createdDataSources.clear();
    }

    public AbstractDataSource createDataSource(String uri)
            throws XQueryException {
        PageManagerBinaryStore pmbs;
        pmbs = new PageManagerBinaryStore(m_pageManager);
        ResourceCloser resourceCloser = m_executionContext.getResourceCloser();
        // Registration ties the binary store's lifetime to the given scope, apart from this
        // store's own close.
        resourceCloser.registerResource(pmbs, m_resourceScope);

        DataSourceIdManager idm = m_executionContext.getDataSourceIdManager();
        // get(uri) derives the ID from the URI, unlike the static method, which calls create() for
        // a fresh one.
        BinXMLDataSource ds = new BinXMLDataSource(pmbs, idm, idm.get(uri));
        m_createdDataSources.add(ds);
        return ds;
    }
    
    public static TokenIterator store (TokenIterator iter, BinaryStore store, 
            Context store_ec, Context xq_ec) throws XQueryException{
        DataSourceIdManager idm = xq_ec.getDataSourceIdManager();
        BinXMLDataSource ds = new BinXMLDataSource(store, idm, idm.create());
        ds.addSequence(iter);
        // The iterator starts at position 0 when opened and steps one top-level item at a time.
        return ds.getIterator();
        
    }
}
