package oracle.xml.xquery.compiler.tools.graph.alg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

import oracle.xml.xquery.compiler.tools.graph.DirectedGraph;
import oracle.xml.xquery.compiler.tools.graph.Graph;

/**
 * Utility methods for graph algoritms
 */
public class GraphUtils {

  /**
   * Returns true if a graph is connected.
   *
   * @param graph the graph
   * @return true if the graph has no vertices, or if from the first vertex
   * we can reach all other nodes through the edges. Returns false if not.
   */
  public static <V, E> boolean isConnected(Graph <V, E> graph) {
    // Treats edges as undirected, since both endpoints of each edge are followed.
    final Set<V> vertexes = graph.getVertices();

    if (vertexes.size() == 0) {
      return true;
    }
    final V start = vertexes.iterator().next();
    final Set<V> marked = new HashSet<V>();
    // A vertex may be pushed more than once before it is marked; popping it again only does extra
    // work.
    final Stack<V> toVisit = new Stack<V>();
    toVisit.push(start);

    while (toVisit.size() > 0) {
      V node = toVisit.pop();
      marked.add(node);
      final Set<E> set = graph.getEdges(node);
      for (final E edge : set) {
        V source = graph.getSource(edge);
        V target = graph.getTarget(edge);
        if (!marked.contains(source)) {
          toVisit.add(source);
        }
        if (!marked.contains(target)) {
          toVisit.add(target);
        }
      }
    }
    // Marking more vertices than exist means getEdges led outside the vertex set.
    if (marked.size() > vertexes.size()) {
      throw new IllegalStateException();
    }
    return marked.size() == vertexes.size();
  }

  /**
   * Checks if a graph has cycles or not.
   *
   * @param graph the graph
   * @return true if the graph has at least one cycle, false otherwise
   */
  public static <V, E> boolean hasCycle(DirectedGraph<V, E> graph) {
    // Runs one search per vertex, each with a fresh visited set, so the total cost can be
    // quadratic.
    final Set<V> vertexes = graph.getVertices();
    for (final V v : vertexes) {
      final LinkedHashSet<V> s = findCyclesContainingVertex(graph, v);
      if (s != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Given a graph and a vertex v, returns the set of vertexes which are end
   * points for edges having v as a source.
   *
   * @param graph the graph
   * @param vertex the vertex
   * @return the targets of the outgoing edges of the vertex
   */
  public static <V, E> Set<V> getSuccessors(DirectedGraph<V, E> graph, V vertex) {
    // Parallel edges to the same target give that target only once.
    final Set<V> successors = new HashSet<V>();
    final Set<E> edges = graph.getOutgoingEdges(vertex);
    for (final E e : edges) {
      V target = graph.getTarget(e);
      successors.add(target);
    }
    return successors;
  }

  /**
   * Given a graph and vertex v, finds a cycle which contains v. If a cycle is
   * found, then a list representing that cycle is returned. The cycle is
   * represented using a LinkedHashSet so as to remember the order in which
   * vertices appear in the cycle. If no cycles are found, then returns null.
   *
   * @param <V> the vertex type
   * @param graph the graph
   * @param vertex the vertex
   * @return the cycle represented as a list, if a cycle is found, or null if no
   * cycle containing v is found
   */
  public static <V, E> LinkedHashSet<V> findCyclesContainingVertex(DirectedGraph<V, E> graph, V vertex) {
    return findCyclesContainingVertex(graph, vertex, true);
  }

  /**
   * Given a graph and vertex v, finds a cycle which contains v. If a cycle is
   * found, then a list representing that cycle is returned. The cycle is
   * represented using a LinkedHashSet so as to remember the order in which
   * vertices appear in the cycle. If no cycles are found, then returns null.
   *
   * @param <V> the vertex type
   * @param graph the graph
   * @param vertex the vertex
   * @param selfLoops if true, self-loops are allowed
   * @return the cycle represented as a list, if a cycle is found, or null if no
   * cycle containing v is found
   */
  public static <V, E> LinkedHashSet<V> findCyclesContainingVertex(DirectedGraph<V, E> graph, V vertex,
          boolean selfLoops) {
    // The path set keeps visit order; start is added last, when an edge back to it is found.
    final LinkedHashSet<V> path = new LinkedHashSet<V>();
    final Set<V> visited = new HashSet<V>();
    if (findCycle(graph, vertex, vertex, path, visited, selfLoops)) {
      return path;
    }
    return null;
  }

  /**
   * Finds a path that begins with origin and finishes with start which
   * represents a cycle starting with some vertex start, and ending in the same
   * vertex.
   *
   * @param graph the graph
   * @param start the vertex where the cycle begins
   * @param origin the vertex used during recursive calls
   * @param path the path being constructed during invocation
   * @param visited the set of previously visited nodes
   * @param selfLoops allow self-loops
   * @return true if a cycle which begins and ends with start has been found,
   * false otherwise
   */
  private static <V, E> boolean findCycle(DirectedGraph<V, E> graph,
          V origin,
          V start,
          Set<V> path,
          Set<V> visited,
          boolean selfLoops) {

    final Set<E> outEdges = graph.getOutgoingEdges(origin);
    for (final E edge : outEdges) {
      final V vertex = graph.getTarget(edge);
      // With selfLoops false, an edge from start straight to start is skipped, so a lone self-loop
      // does not count as a cycle.
      if (vertex.equals(start)) {
        if (selfLoops || !path.isEmpty()) {
          path.add(vertex);
          return true;
        } else {
          continue;
        }
      } else if (!visited.contains(vertex) && !path.contains(vertex)) {
        path.add(vertex);
        if (findCycle(graph, vertex, start, path, visited, selfLoops)) {
          return true;
        } else {
          path.remove(vertex);
        }
      }
    }
    // Marked only after every out-edge fails, so the search can skip this vertex through later
    // branches.
    visited.add(origin);
    return false;
  }

  /**
   * Returns a set of vertexes in a graph with 0 incoming edges.
   *
   * @param graph the graph
   * @return a set of source nodes in the graph
   */
  public static <V, E> Set<V> findSourceNodes(DirectedGraph <V, E> graph) {
    final Set<V> result = new LinkedHashSet<V>();
    final Set<V> vertexes = graph.getVertices();
    for (final V v : vertexes) {
      // A vertex with only a self-loop has an incoming edge, so it is not a source.
      final Set<E> incoming = graph.getIncomingEdges(v);
      if (incoming.size() == 0) {
        result.add(v);
      }
    }
    return result;
  }

  /**
   * Returns a list of nodes which represent a topological sort of the
   * graph.
   *
   * @param <V> the vertex type
   * @param <E> the edge type
   * @param graph the graph
   * @return a list of nodes which is a topological sort of the graph. The first
   * node in the list is a vertex which has no incoming edges, and for each
   * node, all the other nodes from which an edge begins to that node will be
   * situated before that node on the list. Throws
   * IllegalArgumentException if the graph contains cycles, which means that a
   * topological sort can not be calculated.
   */
  public static <V, E> List<V> topologicalSort(DirectedGraph<V, E> graph) {

    // Removes edges step by step without changing the graph: removedEdges stands in for removal.
    final List<V> topoList = new ArrayList<V>();
    final Queue<V> queue = new LinkedList<V>();
    final Set<E> removedEdges = new HashSet<E>();

    queue.addAll(findSourceNodes(graph));

    while (queue.size() > 0) {
      final V next = queue.remove();
      topoList.add(next);
      final Set<E> outgoing = graph.getOutgoingEdges(next);
      removedEdges.addAll(outgoing);
      for (final E edge : outgoing) {
        final V target = graph.getTarget(edge);
        // getIncomingEdges returns a fresh set, so removeAll here does not change the graph.
        final Set<E> other = graph.getIncomingEdges(target);
        other.removeAll(removedEdges);
        // A target is queued only when its last remaining incoming edge is removed, so each vertex
        // enters the queue once.
        if (other.size() == 0 && !queue.contains(target)) {
          queue.offer(target);
        }
      }
    }

    // Edges left unremoved can only lie on or behind a cycle, so any shortfall means the graph is
    // cyclic.
    if (removedEdges.size() != graph.getEdges().size()) {
      throw new IllegalArgumentException("Topological sort can not be run on cyclic graphs");
    }
    
    return topoList;
  }

  /**
   * Vertices, then one line per edge in the form source==>target.
   */
  private static <V, E> StringBuilder displayGraph(DirectedGraph<V, E> graph) {
    final StringBuilder builder =
      new StringBuilder();
    
    builder.append("Vertices").append(" =============").append('\n');      
    for (final V vertex : graph.getVertices()) {
      builder.append(vertex).append('\n');
    }

    builder.append("Edges ================").append('\n');

    for (final E edge : graph.getEdges()) {
      builder.append(graph.getSource(edge)).
        append("==>").
        append(graph.getTarget(edge)).
        append('\n');
    }
    builder.append("===========================");
    return builder;
  }
}
