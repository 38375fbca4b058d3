/*
 * Stores a directed graph in two insertion-ordered maps: each vertex maps to the set of edges
 * touching it in either direction, and each edge maps to a pair holding its source and target.
 * Adding an edge requires both endpoints to have been added as vertices first, and records the
 * edge in the edge map and in both endpoints' sets; removeEdge undoes all three. Direction is
 * recovered on demand by checking a vertex's edges against their stored endpoints. Edges created
 * from endpoints alone come from the supplied factory.
 */
package oracle.xml.xquery.compiler.tools.graph;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class BasicDirectedGraph<V, E> implements DirectedGraph<V, E> {

  private Map<V, Set<E>> vertexes;
  /**
   * Edge objects are the keys here, so whether two edges are the same is decided by E's own equals
   * and hashCode.
   */
  private Map<E, EdgeMap> edges;
  private EdgeFactory<E> edgeFactory;

  private class EdgeMap {

    V source;
    V target;

    public EdgeMap(V source, V target) {
      this.source = source;
      this.target = target;
    }

    /**
     * XOR makes the hash symmetric, so a pair A to B and a pair B to A share a hash; equals still
     * tells them apart by comparing source with source and target with target.
     */
    public int hashCode() {
      return source.hashCode() ^ target.hashCode();
    }

    public boolean equals(Object obj) {
      final EdgeMap o = (EdgeMap) obj;
      return o.source.equals(source) && o.target.equals(target);
    }
  }

  public BasicDirectedGraph(EdgeFactory<E> factory) {
    vertexes = new LinkedHashMap<V, Set<E>>();
    edges = new LinkedHashMap<E, EdgeMap>();
    edgeFactory = factory;
  }

  public E addEdge(V source, V target) {
    final E edge;
    edge = edgeFactory.createEdge();
    addEdge(source, target, edge);
    return edge;
  }

  public void addEdge(V source, V target, E edge) {
    if (!(containsVertex(source) && containsVertex(target))) {
      throw new IllegalArgumentException("Vertex does not exist.");
    }
    EdgeMap map = new EdgeMap(source, target);
    edges.put(edge, map);
    // For a self-loop the source and target are the same vertex, so the edge goes into that one
    // set once.
    vertexes.get(target).add(edge);
    vertexes.get(source).add(edge);
  }

  public void addVertex(V vertex) {
    // Re-adding an existing vertex keeps its current edge set rather than clearing it.
    if (vertexes.get(vertex) == null) {
      vertexes.put(vertex, new LinkedHashSet<E>());
    }
  }

  /**
   * Looks through every edge touching source, incoming ones included, and returns true on the
   * first whose stored target equals target.
   */
  public boolean containsEdge(V source, V target) {
    if (!(containsVertex(source) && containsVertex(target))) {
      return false;
    } else {
      final Set<E> edges = vertexes.get(source);
      for (final E e : edges) {
        if (getTarget(e).equals(target)) {
          return true;
        }
      }
      return false;
    }
  }

  public boolean containsEdge(E edge) {
    return this.edges.containsKey(edge);
  }

  public boolean containsVertex(V vertex) {
    // A null vertex gives false rather than an exception, so addEdge with a null endpoint fails
    // with IllegalArgumentException.
    if (vertex == null) {
      return false;
    } else {
      return this.vertexes.containsKey(vertex);
    }
  }

  public Set<E> getEdges() {
    /* takes linear time */
    return new LinkedHashSet<E>(edges.keySet());
  }

  public Set<E> getEdges(V vertex) {
    // Returns a copy, so changes the caller makes to the set do not reach the graph.
    return new LinkedHashSet<E>(vertexes.get(vertex));
  }

  public V getSource(E edge) {
    return getEdgeMap(edge).source;
  }

  public V getTarget(E edge) {
    return getEdgeMap(edge).target;
  }

  /**
   * An unknown edge raises IllegalArgumentException; getSource, getTarget and removeEdge all rely
   * on this check.
   */
  private EdgeMap getEdgeMap(E edge) {
    if (!containsEdge(edge)) {
      throw new IllegalArgumentException("Edge does not exist");
    }
    final EdgeMap em = edges.get(edge);
    return em;
  }

  public Set<V> getVertices() {
    /* takes linear time */
    return new LinkedHashSet<V>(vertexes.keySet());
  }

  public void removeEdge(E edge) {
    final EdgeMap map = getEdgeMap(edge);
    final V source = map.source;
    final V target = map.target;
    vertexes.get(source).remove(edge);
    vertexes.get(target).remove(edge);
    edges.remove(edge);
  }

  /**
   * The edge map entries are dropped and the edges are taken off the edge sets of both endpoints.
   */
  public void removeVertex(V vertex) {
    // The copy is needed because the loop removes each edge from this vertex's own set while
    // iterating; iterating that set directly would make its iterator throw
    // ConcurrentModificationException.
    final Set<E> vertexEdges = new LinkedHashSet<E>(getEdgesInternal(vertex));
    for (final E e : vertexEdges) {
      final EdgeMap map = edges.remove(e);
      vertexes.get(map.source).remove(e);
      vertexes.get(map.target).remove(e);
    }
    vertexes.remove(vertex);
  }

  public Set<E> getIncomingEdges(V vertex) {
    return getDirectedEdges(vertex, true);
  }

  public Set<E> getOutgoingEdges(V vertex) {
    return getDirectedEdges(vertex, false);
  }

  /**
   * For a self-loop on v, the first test matches when isIncoming is true and the second when it is
   * false, so the edge appears in both the incoming and the outgoing result. The result is a new
   * set that callers may change.
   */
  private Set<E> getDirectedEdges(V vertex, boolean isIncoming) {
    final Set<E> vertexEdges = getEdgesInternal(vertex);
    final Set<E> results = new LinkedHashSet<E>();
    for (final E e : vertexEdges) {
      EdgeMap map = edges.get(e);
      if (map.target.equals(vertex) && isIncoming) {
        results.add(e);
      } else if (map.source.equals(vertex) && !isIncoming) {
        results.add(e);
      }
    }
    return results;
  }

  private Set<E> getEdgesInternal(V vertex) {
    if (!containsVertex(vertex)) {
      throw new IllegalArgumentException("Vertex does not exist");
    }
    return vertexes.get(vertex);
  }

  /**
   * Prints all vertex lines first, then one line per edge in insertion order, such as "Edge: a -->
   * b".
   */
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    for (final V v : getVertices()) {
      sb.append("Vertex: ").append(v.toString()).append('\n');
    }
    for (final E e : getEdges()) {
      sb.append("Edge: ").append(getSource(e)).append(" --> ").append(getTarget(e)).append('\n');
    }
    return sb.toString();
  }
}
