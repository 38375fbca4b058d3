package oracle.xml.xquery.runtime.util;

/**
 * Each thread holds its own ResourceCloser; remove detaches it and returns it.
 */
public interface ResourceCloserManager {

  // create and set up the thread-local ResourceCloser.
  public ResourceCloser createThreadLocalResourceCloser();

  public ResourceCloser removeThreadLocalResourceCloser();

  public ResourceCloser getResourceCloser();

}
