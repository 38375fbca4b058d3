package oracle.xml.xquery.runtime.querycide;

/**
 * Flags used for testing and debugging timeout functionality. 
 * 
 * Tracing information is output using System.out.println.
 */
public interface DEBUG
{
  /** Enables debugging */
  static final boolean ENABLED = false;
  
  /**
   * Outputs some registration information for QueryTerminator
   * instances.
   */
  final static boolean TRACE_REGISTRATION = ENABLED && false;
  
  /**
   * Outputs some information about query terminators dying.
   */
  final static boolean TRACE_DYING = ENABLED && false;
  
  /**
   * The system property that is queried by BufferedIterator to determine
   * how long the retrieval thread should sleep after every buffer fill.
   * The value is the length of the sleep in milliseconds.
   */
  final static String XML_PARSER_SLEEP = 
        "oracle.xml.xquery.parsers.BufferedIterator.sleep";
}
