/*
 * Issues int ids for data sources from an atomic counter, unique within one manager. Each manager
 * takes its own long id from a static counter, so a manager id paired with a source id orders
 * sources across managers. get(uri) gives the same id for repeated calls with one URI through a
 * lazily created concurrent map, while get(null) takes a new id from the counter.
 */
package oracle.xml.xquery.store;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.util.Pair;

public final class DataSourceIdManager
{
    private static final AtomicLong m_dsim_counter = new AtomicLong();

    private final long m_id;

    private final AtomicInteger m_counter;
    /**
     * Created on first use by getURIMap; volatile so the double-checked creation hands other
     * threads a fully built map.
     */
    private volatile ConcurrentMap<String,Integer> m_uriMap;
    
    public int create()
    {
        return m_counter.getAndIncrement();
    }

    public int get(final String uri)
    {
        if (uri == null)
        {
            return create();
        }
        
        ConcurrentMap<String,Integer> m = getURIMap();
        Integer id = m.get(uri);
        if (id != null)
        {
            return id;
        }
        Integer newId;
        id = create();
        // If another thread mapped the uri in the meantime, putIfAbsent returns that thread's id
        // and the id just created stays unused.
        newId = m.putIfAbsent(uri, id);
        return Pair.coalesce(newId, id);
    }

    private ConcurrentMap<String,Integer> getURIMap()
    {
        ConcurrentMap<String,Integer> m = m_uriMap;
        if (m != null)
        {
            return m;
        }
        synchronized(this)
        {
            m = m_uriMap;
            if (m == null)
            {
                m = new ConcurrentHashMap<String,Integer>(8, 0.8f, 1);
                m_uriMap = m;
            }
        }
        return m;
    }
    
    private long getId()
    {
        return this.m_id;
    }
    
    public static int compareDataSources(Identifier id1, Identifier id2)
    {
        DataSource ds1 = id1.getDataSource();
        DataSource ds2 = id2.getDataSource();

        // Only the sign of this long difference is kept, since it is not returned as an int.
        long id = ds1.getDataSourceIdManager().getId() - ds2.getDataSourceIdManager().getId();
        if (id < 0)
        {
            return -1;
        }
        else if (id > 0)
        {
            return 1;
        }
        // Same manager: source ids 3 and 5 give -2, so the first source sorts earlier.
        return ds1.getId() - ds2.getId();        
    }

    public DataSourceIdManager()
    {
        this.m_counter = new AtomicInteger();
        this.m_id = m_dsim_counter.getAndIncrement();
    }
}
