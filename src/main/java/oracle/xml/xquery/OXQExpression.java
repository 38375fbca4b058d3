package oracle.xml.xquery;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQResultSequence;

/**
 * Extensions of an {@link XQExpression}: running a query given as an entity.
 */
public interface OXQExpression extends OXQDynamicContext {
    XQExpression getXQView();

    /**
     * Runs the query read from the entity's data, using its media type.
     */
    XQResultSequence executeQuery(OXQEntity query) throws XQException;
}
