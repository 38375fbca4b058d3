package oracle.xml.xquery.xqjimpl.xqjdbinfrastructure;

import oracle.xml.xqxp.datamodel.OXMLItem;

/**
 * The item of the XQJ database connection: every bound value and every fetched result is one.
 */
public class OXQDQueryItem extends OXMLItem
{
    /**
     * This starts without a value. OXQDUtils creates one whenever no helper is given.
     */
    public OXQDQueryItem()
    {
    }

    /** drops the value, so that the item can be set again */
    public void reset()
    {
        clear();
    }
}
