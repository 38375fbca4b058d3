/*
 * Singleton edge factory whose edges are plain Objects, so each new edge equals only itself.
 */
package oracle.xml.xquery.compiler.tools.graph;

public class BasicEdgeFactory implements EdgeFactory<Object> {

  public final static BasicEdgeFactory INSTANCE = new BasicEdgeFactory();

  private BasicEdgeFactory() {
  }

  public Object createEdge() {
    return new Object();
  }
}
