package oracle.xml.xquery.storeimpl.adv;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.store.AbstractDataSource;
import oracle.xml.xquery.store.AbstractStore;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.xdbc.Context;

/**
 * The store of a query without a page manager: sequences are stored in in-memory node stores,
 * one per location (the same source id for the same location), which the update facility can
 * edit.
 */
public class AdvStore extends AbstractStore {

    /**
     * Sources are per location; see createDataSource.
     */
    public AdvStore(Context ctx) {
        super(ctx);
    }

    /**
     * A location always maps to the same source id, but each call makes a new in-memory source for
     * it.
     */
    public AbstractDataSource createDataSource(String location) throws XQueryException {
        DataSourceIdManager mgr = m_executionContext.getDataSourceIdManager();
        return new AdvMutableSource(mgr, mgr.get(location));
    }
}
