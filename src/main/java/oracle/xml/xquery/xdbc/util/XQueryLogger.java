/*
 * Logging contract with six levels, from severe down to debug; each level takes a message with or
 * without a Throwable and has a matching enabled check that callers can query before logging.
 */
package oracle.xml.xquery.xdbc.util;

/**
 *  Internal logger
 */
public interface XQueryLogger {

  public void severe(String message);
  public void severe(String message, Throwable t);

  public void error(String message);
  public void error(String message, Throwable t);

  public void warning(String message);
  public void warning(String message, Throwable t);

  public void notice(String message);
  public void notice(String message, Throwable t);

  public void info(String message);
  public void info(String message, Throwable t);

  public void debug(String message);
  public void debug(String message, Throwable t);

  public boolean isSevereEnabled();
  public boolean isErrorEnabled();
  public boolean isWarningEnabled();
  public boolean isNoticeEnabled();
  public boolean isInfoEnabled();
  public boolean isDebugEnabled();
}
