/*
 * Holds one import declaration: its required namespace, any location strings and its syntax-tree
 * node. The constructor normalizes the locations, the readers hand out copies or arrays, and
 * setLocation edits the stored list in place.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.antlr.runtime.tree.Tree;

public final class ImportDeclaration
{
    private final String m_namespace;
    private final List<String> m_locations; // optional
    private final Tree m_astNode;

    public ImportDeclaration(String namespace, List<String> locations, Tree astNode)
    {
        assert namespace != null;
        m_namespace = namespace;
        // Null or empty input becomes the shared empty list; any other input is copied, so later
        // changes to the caller's list are not seen here.
        m_locations = (locations == null || locations.isEmpty()) 
            ? Collections.<String> emptyList() 
            : new ArrayList<String>(locations);
        m_astNode = astNode;
    }

    public Tree getASTNode() { return m_astNode; }

    public String getNamespace() { return m_namespace; }

    public int getLocationCount() { return m_locations.size(); }
    public String getLocation(int i) { return m_locations.get(i); }
    public void setLocation(int i, String l) { m_locations.set(i,l); }
    /**
     * Each call returns a fresh copy, so changing it does not affect this declaration.
     */
    public List<String> getLocations() { return new ArrayList<String>(m_locations); }

    /**
     * Appends the locations to the given collection and returns that same collection for chaining.
     */
    public <T extends Collection<String>> T getLocationsInto(T collection)
    {
        collection.addAll(m_locations);
        return collection;
    }
    public String[] getLocationsAsArray()
    {
        return m_locations.toArray(new String[m_locations.size()]);
    }
}
