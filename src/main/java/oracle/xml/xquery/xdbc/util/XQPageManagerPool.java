/*
 * Hands out page managers and keeps every one it creates in a list, so they can be closed
 * together. When a JDBC connection has been set, each request builds a BLOB-backed manager on it;
 * otherwise the string-argument request builds a file-backed one. Returning a manager removes it
 * from the list and closes it, and close() closes whatever is still listed. setConnection must
 * come before a request for the BLOB path to be taken.
 */
package oracle.xml.xquery.xdbc.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.xml.parser.v2.BlobPageManager;
import oracle.xml.parser.v2.FilePageManager;
import oracle.xml.scalable.PageManager;
import oracle.xml.scalable.PageManagerPool;

public class XQPageManagerPool implements PageManagerPool {
    private Connection _connection = null;
    private ArrayList<PageManager> _pagemanagers = null;

    private XQPageManagerPool() {
        _pagemanagers = new ArrayList<PageManager>();
    }

    /**
     * Each call builds a separate pool with its own empty list, so no state is shared between
     * callers.
     */
    public static XQPageManagerPool getInstance() {
        return new XQPageManagerPool();
    }

    public void setConnection(Connection conn) {
        _connection = conn;
    }

    public PageManager getPageManager(String str) {
        PageManager pm = null;        
        if (_connection != null) {
            try {
                pm = new BlobPageManager(_connection);
                _pagemanagers.add(pm);
            }
            catch (SQLException sqlEx) {
                // A failed BLOB manager creation yields null instead of an exception, and nothing
                // is added to the list.
                pm = null;
            }
        }
        else {
            pm = new FilePageManager(str, "new");
            _pagemanagers.add(pm);
        }

        return pm;
    }

  public PageManager getPageManager() {
    BlobPageManager pm = null;        
    if (_connection != null) {
      try {
        pm = new BlobPageManager(_connection);
        _pagemanagers.add(pm);
      }
      catch (SQLException sqlEx) {
        pm = null;
      }
    }

    // With no connection set this returns null; this overload has no file-backed branch.
    return pm;
  }

  public void returnPageManager(PageManager pm) {
        int i = _pagemanagers.indexOf(pm);
        if (i != -1) {
            _pagemanagers.remove(i);
        }

        pm.close();             
    }

    public void close() {
        int size = _pagemanagers.size();
        for (int i=0; i<size; i++) {
            PageManager pm = _pagemanagers.get(i);            
            pm.close();            
        }
    }
}
