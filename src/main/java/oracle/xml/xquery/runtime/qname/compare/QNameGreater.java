package oracle.xml.xquery.runtime.qname.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Compare two QNames (URI,localname). Any QName with a URI is considered
 * larger than one without a URI.
 */
public class QNameGreater extends ComparisonIterator
{

    public QNameGreater(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    public final boolean compare(Token token, Token token1, 
                                 XQueryCollator collator)
        throws XQueryException
    {
        // The ordering is: a QName with a URI is greater than one without. Two QNames with URIs
        // compare by URI, and equal URIs fall back to local name. Two QNames without URIs compare
        // by local name only. Prefixes never take part.
        QNameToken t1 = (QNameToken)token;
        QNameToken t2 = (QNameToken)token1;
        if (t1.hasURI())
        { 
            // both have URI
            if (t2.hasURI())
            {
                int c = t1.getURI().compareTo(t2.getURI());
                // same namespace: compare local names
                if (c == 0) return compareLocal(t1,t2);
                // compare namespace names
                return (c>0);                
            }
            // combination Value/noValue: Value > noValue
            else return true;
        }
        // combination noValue/Value: Value > noValue
        if (t2.hasURI()) return false;
        // local names
        return compareLocal(t1,t2);        
    }
    
    /**
     * The local names are compared with compareTo, so this is strictly greater and equal names
     * give false.
     */
    private static boolean compareLocal(QNameToken t1, QNameToken t2)
    {
        return (t1.getName().compareTo(t2.getName()) > 0);
    }
}//QNameGreater
