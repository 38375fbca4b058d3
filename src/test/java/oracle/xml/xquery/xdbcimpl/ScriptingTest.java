package oracle.xml.xquery.xdbcimpl;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.serialization.Serializer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.DriverManager;
import oracle.xml.xquery.xdbc.PreparedStatement;

import org.junit.Test;

/**
 * Queries of the scripting profile, run by the statement the connection picks for them (a
 * sequential body becomes a routine of the UVM).
 */
public class ScriptingTest {

    private static Connection connect() throws Exception {
        Properties props = new Properties();
        props.setProperty(Connection.LANGFEATURE_SCRIPTING_EXTENSION, "true");
        return DriverManager.getConnection(props);
    }

    private static PreparedStatement prepare(String query) throws Exception {
        return connect().prepareStatement(query);
    }

    private static String run(PreparedStatement stmt) throws Exception {
        StringBuilder sb = new StringBuilder();
        new Serializer().serialize(stmt.execute(), sb);
        return sb.toString();
    }

    @Test
    public void scriptingProgramRunsItsStatements() throws Exception {
        StringBuilder sb = new StringBuilder();
        new Serializer().serialize(connect().prepareXQSEStatement(
            "declare $d := <r/>; insert node <a/> into $d; $d;").execute(), sb);
        assertEquals("<r><a/></r>", sb.toString());
    }

    @Test
    public void statementsApplyTheirUpdatesInOrder() throws Exception {
        // each statement sees the updates of the ones before it, also inside a sequential
        // function that is given the node to update
        assertEquals("2<r><i>1</i><i>2</i></r>", run(prepare(
            "declare sequential function local:add($d as element(), $n) {"
            + " block { insert node <i>{$n}</i> into $d; exit returning count($d/i); } };"
            + " block { declare $d := <r/>; declare $c := local:add($d, 1);"
            + " set $c := local:add($d, 2); ($c, $d); }")));
    }

    @Test
    public void simpleQueryReadsItsExternalVariable() throws Exception {
        // not sequential: a plan, whose reference reads the variable of the scripting profile
        PreparedStatement stmt = prepare("declare variable $x external; $x + 1");
        TokenBuffer value = new TokenBuffer();
        value.add(BasicTokenFactory.INSTANCE.createInteger(4L));
        stmt.setComplex(BasicTokenFactory.INSTANCE.createQName("x"), value.iterator());
        assertEquals("5", run(stmt));
    }

    @Test
    public void boundDocumentIsUpdatedInPlace() throws Exception {
        PreparedStatement stmt = prepare(
            "declare variable $d external; block { insert node <x/> into $d; $d; }");
        BasicTokenFactory tf = BasicTokenFactory.INSTANCE;
        TokenBuffer doc = new TokenBuffer();
        doc.add(tf.createBeginElement(tf.createQName("a"), null));
        doc.add(tf.createEndElement());
        stmt.setComplex(tf.createQName("d"), doc.iterator());
        assertEquals("<a><x/></a>", run(stmt));
    }
}
