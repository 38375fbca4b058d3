package oracle.xml.xquery.compiler.metadata;

import java.util.HashMap;

import oracle.xml.xquery.operators.Operator;

/**
 * Holds per-parameter inverse operators and a map of rule operators; either may be null, so check
 * hasInverses or hasRules first.
 */
public class FuncBinding {
	private Operator inverses[];
	private HashMap<Operator, Operator> rules;

	public FuncBinding(Operator[] inverses, HashMap<Operator, Operator> rules) {
		this.inverses = inverses;
		this.rules = rules;
	}

	/* Returns inverse according to parameter position */
	public Operator getInverse(int idx) {
		// A negative index is not guarded and throws; an index at or past the end yields null.
		// Throws if no inverses array was given.
		if (idx < inverses.length)
			return inverses[idx];

		return null;
	}

	/* Returns all rules */
	public HashMap<Operator, Operator> getRules() {
		return rules;
	}

	/* Returns target expression if @operator exists */
	public Operator getTargetExpression(Operator operator) {
		return rules.get(operator);
	}

	/* Returns whether there are inverses defined */
	public boolean hasInverses() {
		return inverses != null;
	}

	/* Returns whether there are any rules defined */
	public boolean hasRules() {
		return rules != null;
	}

	/* Checks whether the inverse function matches the given operator */
	public int matchesInverse(Operator operator) {
		for (int i = 0; i < inverses.length; i++) {
			if (null != inverses[i] && inverses[i].equals(operator))
				return i;
		}
		return -1;
	}
}
