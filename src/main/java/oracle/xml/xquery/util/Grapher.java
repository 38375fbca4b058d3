package oracle.xml.xquery.util;

/**
 * Builds a graph of nodes, node attributes and edges whose complete
 * representation is available as a string.
 * 
 */
public interface Grapher {

    /**
     * A color.
     */
    public static final String BLUE = "blue";

    /**
     * A color.
     */
    public static final String BLACK = "black";

    /**
     * A color.
     */
    public static final String GREEN = "green";

    /**
     * A color.
     */
    public static final String RED = "red";

    /**
     * A color.
     */
    public static final String TOMATO = "tomato";

    /**
     * A color.
     */
    public static final String WHITE = "white";

    /**
     * Create a node with the given name.
     * 
     * @param name
     *            Name of the new node.
     */
    public void node(String name);

    /**
     * Check if a node with a given name exists.
     * 
     * @param name
     *            Name of the node to find.
     * @return True if found; false otherwise.
     */
    public boolean hasNode(String name);

    /**
     * Apply attribute to node.
     * 
     * @param nodeName
     *            Name of the node to apply attribute to.
     * @param attrName
     *            Name of the attribute to apply.
     * @param attrValue
     *            Value of the attribute to apply.
     */
    public void attribute(String nodeName, String attrName, String attrValue);

    /**
     * Draw an edge between two nodes.
     * 
     * @param source
     *            Name of the source node.
     * @param target
     *            Name of the target node.
     * @param name
     *            Name of the edge.
     * @param value
     *            Value of the edge.
     */
    public void edge(String source, String target, String name, String value);

    /**
     * Close the graph.
     */
    public void close();

    /**
     * Return the complete representation of the graph as a string.
     * 
     * @return The graph representation.
     */
    public String toString();
}
