/*
 * A stateless singleton: the private constructor leaves INSTANCE as the only object, each of the
 * twelve logging methods has an empty body, and each of the six level checks returns false.
 */
package oracle.xml.xquery.util;

import oracle.xml.xquery.xdbc.util.XQueryLogger;

/**
 * A logger that discards everything and reports every level as disabled, so
 * a context without a logger never has to check for null.
 */
public final class NullLogger implements XQueryLogger {

    /**
     * Holds no fields, so this one object can be shared by any number of contexts and threads.
     */
    public static final NullLogger INSTANCE = new NullLogger();

    private NullLogger() {
    }

    public void severe(String message) {
    }

    public void severe(String message, Throwable t) {
    }

    public void error(String message) {
    }

    public void error(String message, Throwable t) {
    }

    public void warning(String message) {
    }

    public void warning(String message, Throwable t) {
    }

    public void notice(String message) {
    }

    public void notice(String message, Throwable t) {
    }

    public void info(String message) {
    }

    public void info(String message, Throwable t) {
    }

    public void debug(String message) {
    }

    public void debug(String message, Throwable t) {
    }

    public boolean isSevereEnabled() {
        return false;
    }

    public boolean isErrorEnabled() {
        return false;
    }

    /**
     * Because this returns false, LogWarningListener skips both the call to warning and building
     * the warning's text.
     */
    public boolean isWarningEnabled() {
        return false;
    }

    public boolean isNoticeEnabled() {
        return false;
    }

    public boolean isInfoEnabled() {
        return false;
    }

    public boolean isDebugEnabled() {
        return false;
    }
}
