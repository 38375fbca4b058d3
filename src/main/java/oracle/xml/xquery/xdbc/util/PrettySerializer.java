/*
 * Lays out serialized XML by overriding the serializer's element and node hooks, putting each on a
 * new line indented by the current depth. A flag records whether the last hook was a begin
 * element, so depth grows only once a child follows.
 */
package oracle.xml.xquery.xdbc.util;

import java.io.IOException;
import java.io.Writer;

/** 
 * Pretty printing serializer.
 */

public class PrettySerializer extends Serializer {
	private static final int TABWIDTH = 2;

	private int m_indentLevel = 0;
	/**
	 * While set, the next begin element or node indents one level deeper first.
	 */
	private boolean m_lastWasBeginElement = false;

	public PrettySerializer(Writer w) {
		super(w);
	}

	protected void beginElement() throws IOException {
		newLine();
		if (m_lastWasBeginElement) {
			indent();
		} else {
			m_lastWasBeginElement = true;
		}
		tab();
	}

	protected void endElement() throws IOException {
		// An element with no child keeps its end tag on its opening line.
		if (m_lastWasBeginElement) {
			m_lastWasBeginElement = false;
		} else {
			newLine();
			outdent();
			tab();
		}
	}

	protected void node() throws IOException {
		if (m_lastWasBeginElement) {
			m_lastWasBeginElement = false;
			newLine();
			indent();
		}
		tab();
	}

	private final void indent() {
		m_indentLevel += TABWIDTH;
	}

	private final void outdent() {
		m_indentLevel -= TABWIDTH;
	}

	private final void tab() throws IOException {
		for (int i = 0; i < m_indentLevel; i++) {
			m_writer.write(' ');
		}
	}

	private final void newLine() throws IOException {
		m_writer.write('\n');
	}
}
