package oracle.xml.xquery.util;

import java.util.ArrayList;

/**
 * An ArrayList that can be set randomly. When fetching an item that is out of
 * the current range of the list, a default fill value is returned.
 * <p>
 * <em>Note:</em> A set operation with a random index will cause a modified
 * ArrayList.</p>
 */
public class RandomSetArrayList<E> extends ArrayList<E> {

	static final long serialVersionUID = 1;

	// this value is returned rather than a null value
	private final E _fill;

	public RandomSetArrayList() {
		this(/*fill*/null);
	}

	/**
	 * Construction with initial capacity.
	 * 
	 * @param initialCapacity
	 *            initially allocated capacity as specified by the ArrayList
	 *            capacity constructor
	 */
	public RandomSetArrayList(int initialCapacity) {
		this(/*fill*/null, initialCapacity);
	}

	/**
	 * Construction with initial capacity.
	 * 
	 * @param fill
	 *            (default) value returned for values beyond current range
	 *            and resets
	 * @param initialCapacity
	 *            initially allocated capacity as specified by the ArrayList
	 *            capacity constructor
	 */
	public RandomSetArrayList(E fill, int initialCapacity) {
		super(initialCapacity);
		_fill = fill;
	}

	/**
	 * Constructor that lets you choose a specific fill value
	 * 
	 * @param fill
	 *            (default) value returned for values beyond current range
	 */
	public RandomSetArrayList(E fill) {
		// Uses the default ArrayList capacity.
		this._fill = fill;
	}

	/**
	 * Behaves like a normal ArrayList, but returns a pre-determined fill value
	 * if a get(index) is beyond the current range.
	 */
	@Override
	public E get(int index) {
		// A negative index is not caught here and still fails in super.get.
		if (index >= size()) {
			return _fill;
		}
		return super.get(index);
	}

	/**
	 * Semantics like a regular ArrayList set but extend the set, if an index
	 * beyond the current range is selected.
	 */
	@Override
	public E set(int index, E element) {
		// setting something at a specific index >= capacity requires the array
		// to be first enlarged to that size
		ensureCapacity(index + 1);

		// pad with the fill value up to and including index; nothing is
		// added if the index is already < size
		for (int rest = index - size(); rest >= 0; --rest) {
			// Example: with size 2 and index 4, rest runs 2, 1, 0, so three fills are added and
			// size becomes 5. The fill at index 4 is then overwritten.
			add(_fill);
		}

		// For a newly padded index, this returns the fill value as the previous element.
		return super.set(index, element);
	}

	/**
	 * Reset a position to the "fill". For indices not set yet, this is a no-op.
	 * 
	 * @param index
	 *            index, at which to reset the value to "fill" (or if not
	 *            existing yet, it will return the current fill value)
	 * @return the previous value at "index"
	 */
	public E reset(int index) {
		if (index < size()) {
			return super.set(index, _fill);
		} else {
			return _fill;
		}
	}
}
