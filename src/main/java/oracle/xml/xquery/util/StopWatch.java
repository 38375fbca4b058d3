package oracle.xml.xquery.util;

/**
 * Measures the wall-clock time between start() and stop(), in milliseconds.
 * Each start() begins a new measurement.
 */
public class StopWatch {

    /**
     * -1 marks a watch that is not running; System.currentTimeMillis() is never negative, so any
     * start() sets it to 0 or more.
     */
    private long m_start = -1;

    private long m_elapsed;

    public void start() {
        m_start = System.currentTimeMillis();
    }

    /**
     * Ends the measurement begun by the last start(); without a start it
     * changes nothing.
     */
    public void stop() {
        if (m_start >= 0) {
            m_elapsed = System.currentTimeMillis() - m_start;
            // Stopping resets to -1, so a second stop() without a new start() keeps the first
            // result.
            m_start = -1;
        }
    }

    /**
     * Returns the time of the last finished measurement, or, while running,
     * the time since start().
     */
    public long getElapsedTime() {
        return m_start >= 0 ? System.currentTimeMillis() - m_start : m_elapsed;
    }
}
