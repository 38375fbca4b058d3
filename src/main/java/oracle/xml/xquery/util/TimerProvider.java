package oracle.xml.xquery.util;

/**
 * This class provides a {@link java.util.Timer} object.
 * <p>
 * The timer object is provided lazily, i.e. it is only created when this
 * {@link TimerProvider} is asked for the timer object. If this is
 * never happening, the timer object will never be created.</p>
 * 
 */
public class TimerProvider {
    private final String timerId;
    private java.util.Timer timer;
    
    /**
     * Create a new timer provider which gets a timer with the provided timerId,
     * as soon as someone asks for a new timer by calling {@link #getTimer()}.
     * <p>
     * <em>Note:</em> This constructor does not yet create any timer!
     * </p>
     * 
     * @param timerId
     *            the timer id for the underlying timer that will be
     *            created lazily when {@link #getTimer()} is called.
     */
    public TimerProvider(String timerId) {
        if (timerId == null) {
        	throw new IllegalArgumentException("Timer ID may not be null");
        }
        
        this.timerId = timerId;
    }
    
    /**
     * Return the timer object. The first call creates a new timer with the
     * timer id of this provider; later calls return the same instance.
     * 
     * @return the timer object
     */
    public synchronized java.util.Timer getTimer() {
        if (timer == null) {
            // start the timer thread as a daemon
            timer = new java.util.Timer(timerId, true);
        }
        
        return timer;
    }
    
    /**
     * Check whether the {@link #getTimer()} has been called so far.
     * 
     * @return <code>true</code> if the timer object has been asked for,
     *         <code>false</code> otherwise.
     */
    public boolean isTimerSet() {
        // This is not synchronized, so another thread may briefly still see false right after
        // getTimer() returns.
        return timer != null;
    }
}
