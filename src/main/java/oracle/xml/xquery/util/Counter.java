package oracle.xml.xquery.util;

/**
 * Simple (non thread-safe) counter. 
 * <p>
 * A Counter object holds an int value that can be
 * incremented by 1 or decremented by 1.
 */
public final class Counter { 
    
    /**
     * The counter value. 
     */
    private int m_value;

    /**
     * Creates a counter at 0;
     */
    public Counter() { }

    /**
     * Creates a counter at {@code value}.
     * 
     * @param value Initial value of counter.
     */
    public Counter(int value) {
        m_value = value;
    }

    /**
     * Returns the counter's value,
     * 
     * @return the counter's value,
     */
    public int get() {
        return m_value;
    }

    /**
     * Sets the counter's value.
     * 
     * @param value New value of counter.
     */
    public void set(int value) {
        m_value = value;
    }

    /**
     * Increments the value of the counter by 1
     */
    public void increment() {
        m_value++;
    }

    /**
     * Gets and then increments the value of the counter.
     */
    public int getAndIncrement() {
        // Returns the old value, so from 5 it returns 5 and leaves 6.
        return m_value++;
    }

    /**
     * Increments and then returns the value of the counter.
     */
    public int incrementAndGet() {
        // Returns the new value, so from 5 it returns 6 and leaves 6.
        return ++m_value;
    }
    
    /**
     * Decrements the value of the counter.
     */
    public void decrement() {
        m_value--;
    }
}
