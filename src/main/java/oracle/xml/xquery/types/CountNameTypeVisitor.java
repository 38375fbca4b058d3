/*
 * Counts the attribute and element nodes of a visited type tree whose name test equals the one
 * given at construction, and leaves every node unchanged; getCount gives the total after the walk.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.NameTest;

public final class CountNameTypeVisitor
		extends XQueryTypeNode.Visitor
{

	public CountNameTypeVisitor(NameTest name)
	{
		m_name = name;
	}

	public int getCount()
	{
		return m_count;
	}

	public XQueryTypeNode visit(XQueryTypeNode t, final int level)
	{
		switch (t.kind()) {
			case XQueryTypeNode.Kind.ATTRIBUTE:
			case XQueryTypeNode.Kind.ELEMENT: {
				if (t.nameTest().equals(m_name))
					++m_count;
			}
			break;

		}
		return t;
	}

	private int m_count = 0;
	private final NameTest m_name;

}

/* __EOF__ */
