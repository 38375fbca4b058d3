/*
 * Abstract node that pairs a parent and a child operator call and stores a longest-path value as a
 * boxed Integer.
 */
package oracle.xml.xquery.compiler.metadata;

import oracle.xml.xquery.operators.Operator;

public abstract class TransformationNode{
	public abstract Operator getParentCall();
	public abstract Operator getChildCall();
	public abstract boolean equals(Object other);
	public abstract Integer getLongestPath();
	public abstract void setLongestPath(Integer lpath);
}
