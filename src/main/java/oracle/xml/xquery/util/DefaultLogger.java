/*
 * Implements XQueryLogger by printing each message, at any level, as one line to the PrintWriter
 * given at construction. The overloads taking a Throwable follow that line with the throwable's
 * stack trace on the same writer. No level is filtered: each isXxxEnabled method returns true, so
 * callers that check a level before building a message always build it.
 */
package oracle.xml.xquery.util;

import java.io.PrintWriter;

import oracle.xml.xquery.xdbc.util.XQueryLogger;

public class DefaultLogger implements XQueryLogger {

    /**
     * The logger never calls flush or close on this writer; whether output appears at once depends
     * on how the writer was created.
     */
    private final PrintWriter m_out;
    
    public DefaultLogger(PrintWriter out) {
        m_out = out;
    }

    public PrintWriter getOut() {
        return m_out;
    }

    public void severe(String msg) {
        m_out.println(msg);
    }

    public void severe(String msg, Throwable e) {
        m_out.println(msg);
        // A null Throwable throws NullPointerException here, after the message line has been
        // printed.
        e.printStackTrace(m_out);
    }

    public void error(String msg) {
        m_out.println(msg);
    }

    public void error(String msg, Throwable e) {
        m_out.println(msg);
        e.printStackTrace(m_out);
    }

    public void warning(String msg) {
        m_out.println(msg);
    }
    
    public void warning(String msg, Throwable e) {
        m_out.println(msg);
        e.printStackTrace(m_out);
    }

    public void notice(String msg) {
        m_out.println(msg);
    }

    public void notice(String msg, Throwable e) {
        m_out.println(msg);
        e.printStackTrace(m_out);
    }

    public void info(String msg) {
        m_out.println(msg);
    }

    public void info(String msg, Throwable e) {
        m_out.println(msg);
        e.printStackTrace(m_out);
    }

    public void debug(String msg) {
        m_out.println(msg);
    }

    public void debug(String msg, Throwable e) {
        m_out.println(msg);
        e.printStackTrace(m_out);
    }

    public boolean isSevereEnabled() {
        return true;
    }

    public boolean isErrorEnabled() {
        return true;
    }

    public boolean isWarningEnabled() {
        return true;
    }

    public boolean isNoticeEnabled() {
        return true;
    }

    public boolean isInfoEnabled() {
        return true;
    }

    public boolean isDebugEnabled() {
        return true;
    }
}
