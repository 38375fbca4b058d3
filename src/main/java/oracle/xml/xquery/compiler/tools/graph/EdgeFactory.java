/*
 * Supplies a new edge object when an edge is added by endpoints only.
 */
package oracle.xml.xquery.compiler.tools.graph;

public interface EdgeFactory<E> {

  public E createEdge();

}
