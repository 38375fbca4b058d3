/*
 * Tests OXQDUtils against a connection made with null arguments, which needs no database.
 * Declarations taken from PROLOG tell prependStaticContextDeclarations which declarations the
 * query already has. A helper's namespace map resolves variable prefixes for
 * createQNamesFromStrings.
 */
package oracle.xml.xquery.xqjimpl.xqjdbinfrastructure;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.xqjimpl.OXQDConnection;
import oracle.xml.xquery.xqjimpl.OXQDStaticContext;

import org.junit.Test;

public class OXQDUtilsTest {

    /**
     * An XQueryX form of the query's prolog: it declares prefix q and the external variable p:v.
     */
    private static final String PROLOG =
        "<xqx:module xmlns:xqx='http://www.w3.org/2005/XQueryX'><xqx:mainModule><xqx:prolog>"
        + "<xqx:namespaceDecl><xqx:prefix>q</xqx:prefix><xqx:uri>urn:other</xqx:uri></xqx:namespaceDecl>"
        + "<xqx:varDecl><xqx:varName xqx:prefix='p'>v</xqx:varName><xqx:external/></xqx:varDecl>"
        + "</xqx:prolog><xqx:queryBody/></xqx:mainModule></xqx:module>";

    @Test
    public void staticContextDeclarationsGoAfterVersionUnlessQueryHasThem() throws XQException {
        OXQDConnection conn = new OXQDConnection(null);
        conn.setXDBConnection(null);
        OXQDStaticContext ctx = (OXQDStaticContext) conn.getStaticContext();
        ctx.declareNamespace("p", "urn:p");
        ctx.declareNamespace("q", "urn:q");
        ctx.setBaseURI("http://b/");
        OXQDXQueryDeclarationExtracter decls = new OXQDXQueryDeclarationExtracter(PROLOG);
        String query = "xquery version \"1.0\"; declare namespace q = \"urn:other\"; "
            + "declare variable $p:v external; $p:v";

        // The base URI and namespace p go right after the version declaration. The static
        // context's q = urn:q is dropped because the query declares q itself.
        assertEquals("xquery version \"1.0\";declare base-uri \"http://b/\"; declare namespace p = \"urn:p\";  "
                     + "declare namespace q = \"urn:other\"; declare variable $p:v external; $p:v",
                     OXQDUtils.prependStaticContextDeclarations(ctx, query, decls));

        // the prefix of the external variable is bound by the static context
        OXQDXQueryHelper helper = new OXQDXQueryHelper(false);
        HashMap namespaces = new HashMap();
        namespaces.put("p", "urn:p");
        helper.setNamespacesStack(namespaces);
        // The prefix p of the external variable resolves through the helper's namespace map to
        // urn:p.
        assertEquals(Collections.singleton(new QName("urn:p", "v")), OXQDUtils.createQNamesFromStrings(helper, decls));
    }
}
