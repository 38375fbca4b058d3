/*
 * Adds queries splitting a vertex's edges into incoming and outgoing.
 */
package oracle.xml.xquery.compiler.tools.graph;

import java.util.Set;

public interface DirectedGraph<V, E> extends Graph<V, E> {

  public Set<E> getIncomingEdges(V vertex);
  public Set<E> getOutgoingEdges(V vertex);

}
