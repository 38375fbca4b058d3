package oracle.xml.xquery.xdbc.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;

/**
 * Returns items from an array of TokenSources, in the order that the array elements appear within
 * the array.
 * 
 *
 */
public class ArrayIterator extends DefaultTokenIterator {
	/**
	 * The array is held, not copied, so later changes to it are seen by this iterator.
	 */
	private final TokenSource[] inputs;

	/**
	 * Index of the input now being read; it is only meaningful while done is false.
	 */
	private int count = 0;
	// boolean indicating whether we have no more input to process
	private boolean done = true;

	/**
	 * An empty array is allowed and yields an empty stream.
	 */
	public ArrayIterator( TokenSource[] inputs ) {
		this.inputs = inputs;
	}

	@Override
	protected void onOpen() throws XQueryException {
		// nothing to do if no input
		if ( inputs.length == 0 ) {
			done = true;
			return;
		}
		// open the first input
		count = 0;
		inputs[0].open();
		done = false;
	}

	@Override
	protected void onClose() throws XQueryException {
		// if we still had input to process 
		if ( !done ) {
			// close it
			inputs[count].close();
			done = true;
		} else {
			// done is already true; return
			return;
		}
	}

	// get the next token
	@Override
	protected Token fetchNext() throws XQueryException {
		// we are done if the done flag has been set
		if ( done ) {
			return null;
		}
		Token t = null;
      	// Each input is opened only when reached, and the current one is closed before the next
      	// opens, so at most one input is open at a time.
      	t = inputs[count].next();

		// if there are no more tokens in this input
		if ( t == null ) {
			// close the current input and move on to the next one
			inputs[count++].close();

			// Example: with 2 inputs, the second input running out makes count 2, which ends
			// iteration.
			if ( count >= inputs.length ) {
				// no more input; set done flag and exit
				done = true;
				return null;
			}
			// open the next input
			inputs[count].open();
			// get the next token (which is whatever token comes next in this next input)
			return fetchNext();
		} else {
			return t;
		}
	}
}
