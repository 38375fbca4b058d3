/*
 * Graph operations over vertices of type V and edges of type E, where an edge has one source and
 * one target, and is either created by the graph or supplied by the caller.
 */
package oracle.xml.xquery.compiler.tools.graph;

import java.util.Set;

public interface Graph<V, E> {

  public boolean containsEdge(V source, V target);
  public boolean containsEdge(E edge);
  public E addEdge(V source, V target);
  public void addEdge(V source, V target, E edge);
  public void removeEdge(E edge);
  public Set<E> getEdges();
  public Set<E> getEdges(V vertex);
  
  public V getSource(E edge);
  public V getTarget(E edge);

  public void addVertex(V vertex);
  public boolean containsVertex(V vertex);
  public Set<V> getVertices();
  public void removeVertex(V vertex);
}
