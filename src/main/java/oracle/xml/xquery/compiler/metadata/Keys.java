/*
 * Holds a context-item variable and a selector for/let variable, plus a list of key lists that
 * starts empty. getKeyLists hands out that same list, so callers fill it in place. toString reads
 * both variables and the selector's sequence, so none of them may be null at that point.
 */
package oracle.xml.xquery.compiler.metadata;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.Variable;

public class Keys {
	private Variable m_dot;
	private ForLetVariable m_selector;
	private List m_keyLists;

	public Keys(Variable dot, ForLetVariable selector) {
		m_dot = dot;
		m_selector = selector;
		m_keyLists = new ArrayList();
	}

	public Variable getDot() {
		return m_dot;
	}

	public ForLetVariable getSelector() {
		return m_selector;
	}

	/**
	 * Returns the live list, not a copy, so anything added by the caller shows up in later calls
	 * and in toString.
	 */
	public List getKeyLists() {
		return m_keyLists;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Dot: ").append(m_dot.toString()).append("\n");
		sb.append("Selector: ").append(m_selector.toString()).append(" <- ")
				.append(m_selector.getSequence().toString()).append("\n");
		sb.append("Keys: ").append(m_keyLists.toString());
		return sb.toString();
	}
}
