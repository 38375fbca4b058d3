package oracle.xml.xquery.runtime.nodeids;

import oracle.xml.xquery.store.DataSource;

/**
 * A data source whose node tokens are held by the query itself and stay valid as long as the
 * query runs, so buffers keep its nodes as they are instead of looking them up again by id.
 */
public interface InternalDataSource extends DataSource {
}
