package oracle.xml.xquery.xqjimpl.xqjdbinfrastructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xquery.XQException;

import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;

/**
 * A sequence of the XQJ database connection: either items held in memory (bound sequences and
 * sequences built by the data factory) or the rows of a query run in the database, fetched one at
 * a time; the query runs on the first call of next().
 */
public class OXQDXQuerySequence extends OXMLSequence
{
    private final List<OXMLItem> m_items;
    private final OXQDXDBConnExpr.XDBConnIterator m_rows;
    private boolean m_started;
    private int m_pos = -1;
    private OXMLItem m_current;

    /**
     * An empty sequence held in memory.
     *
     * @param materialized always true: the items are held in memory
     */
    public OXQDXQuerySequence(boolean materialized)
    {
        m_items = new ArrayList<OXMLItem>();
        m_rows = null;
    }

    /** a new cursor over the items of a sequence held in memory, which it leaves unread */
    public OXQDXQuerySequence(OXQDXQuerySequence items)
    {
        // The list is shared, so items appended through either sequence are seen by both. This
        // cursor starts before the first item.
        m_items = items.m_items;
        m_rows = null;
    }

    /** the result of the database expression */
    public OXQDXQuerySequence(OXQDXQueryHelper helper, OXQDXDBConnExpr expr)
    {
        m_items = null;
        m_rows = expr.getIterator(helper);
    }

    @Override
    public boolean next() throws XQException
    {
        if (m_items != null) {
            // The position stops at size, so calls after the end keep returning false.
            if (m_pos < m_items.size())
                m_pos++;
            m_current = m_pos < m_items.size() ? m_items.get(m_pos) : null;
            // A null item in the list ends the iteration as well.
            return m_current != null;
        }
        // The query is restarted only on the first call, so it runs lazily. Fetch() gives null at
        // the end.
        if (!m_started) {
            m_started = true;
            m_rows.Restart();
        }
        m_current = m_rows.Fetch();
        return m_current != null;
    }

    @Override
    public OXMLItem getItem()
    {
        // Null before the first next() and after the end.
        return m_current;
    }

    @Override
    public void appendItem(OXMLItem item)
    {
        if (m_items == null)
            throw new IllegalStateException("The items of a query result are fetched, not added");
        m_items.add(item);
    }
}
