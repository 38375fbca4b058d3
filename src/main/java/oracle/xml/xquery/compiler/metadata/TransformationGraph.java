/*
 * Declares a graph of transformation nodes looked up by parent and child operator, grown from a
 * metadata operator with a root-node map and context, and measured by longest path.
 */
package oracle.xml.xquery.compiler.metadata;

import java.util.HashMap;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.xdbc.Context;

public interface TransformationGraph{
	public TransformationNode lookupNode(Operator parent, Operator child);
	public void extendGraph(Operator theMetadataObject, HashMap rootNodes, Context context) throws XQueryException;
	public int longestPathFromNode(TransformationNode node);
}
