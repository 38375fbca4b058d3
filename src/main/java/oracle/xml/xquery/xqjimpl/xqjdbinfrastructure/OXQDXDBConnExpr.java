/*
 * Runs an XQuery inside the database through JDBC. The query text is wrapped in a SQL select over
 * xmlquery and xqsequence, and each external variable and the context item is passed as a
 * placeholder. Callers register bindings with setItem, setSequence or setContextItem, then take an
 * XDBConnIterator. Its Restart builds the SQL, prepares it, binds each value and executes, and its
 * Fetch turns one result row at a time into an item until Close. Single items are bound with typed
 * setters or hand-built XMLType images, and whole sequences as one binary image holding every
 * item. The statement and cursor are fields of this object shared by its iterators, and every
 * string written into an image is encoded in the database character set read at construction.
 */
package oracle.xml.xquery.xqjimpl.xqjdbinfrastructure;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SimpleTimeZone;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.internal.OracleConnection;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.CharacterSet;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.RAW;
import oracle.sql.TIMESTAMPTZ;
import oracle.sql.TIMEZONETAB;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.NodeFactory;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xquery.xqjimpl.OXQDConnection;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xml.xqxp.functions.builtIns.FNUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Holds one XQuery, its current bindings, and the statement and cursor of its latest run. One
 * instance can be run many times, with the bindings changed between runs.
 */
public class OXQDXDBConnExpr
{
    /**
     * BindVar entries in the order they appear in the passing clause, null until the first
     * binding. An entry's position plus one is its placeholder index, both in prepareQuery and in
     * prepare.
     */
    private ArrayList bindVars;
    /**
     * SQL text built by the latest prepareQuery; it is rebuilt on every run from that run's
     * bindings.
     */
    private String    sqlQuery;
    /**
     * The XQuery with every single quote doubled, so it can be pasted between the quotes of a SQL
     * string literal.
     */
    private String    xquery;

    private final Connection             conn;
    /**
     * Statement and cursor of the most recent run. They are set by prepare and read by
     * XDBConnIterator.Fetch and Close, so every iterator of this object works on the same pair.
     */
    private       OraclePreparedStatement pstmt; 
    private       ResultSet rset;
    /**
     * Database character set; every string written into an XMLType image is converted to bytes
     * with it, so all lengths in the images are byte counts in this set.
     */
    private final CharacterSet charSet;
    /**
     * Static, so it is shared by every instance; only addElementXMLTypeImage increments it.
     */
    private static int  counter = 0;

    // QMXTIG flags
    private static final int QMXTIG_FLAG_FRAGMENT           = 0x0020; //32
    /**
     * These bits are tested against the flag word of a returned XMLType in getXMLTypeItem to
     * decide whether its text is parsed as a document, as a fragment or as a single node.
     */
    private static final int QMXTIG_FLAG_NO_DOC_WRAP        = 0x400000; 
    private static final int QMXTIG_FLAG_WELLFORMED         = 0x0010;
    private static final int QMXTIG_FLAG_NOXMLHDR           = 0x0400;
    private static final int QMXTIG_FLAG_SNAPSHOT           = 0x1000;
    /**
     * When this bit is set, getXMLTypeItem takes the DOM from the XMLType itself instead of
     * parsing its string.
     */
    private static final int XMLTYPE_CSX                    = 0x1000000; 


     // QMXQDM CONSTANT
    private static final int QMXQDM_SEQ_ITMTFLAG_LEN    =   0x2;
    /**
     * Widths in bytes of the item header fields: two flag bytes, one type byte and a four-byte
     * size. processXQDMImage and the image writers use the same widths as literals.
     */
    private static final int QMXQDM_SEQ_ITMTYPE_LEN     =   0x1;
    private static final int QMXQDM_SEQ_ITM_SIZE        =   0x4;

     // QMXQDM_ITMT_FLAG
    private static final int QMXQDM_ITM_FLAG_NRNG       =   0x01; // number in range
    /**
     * Bits of the two-byte flag word that starts each item record. processXQDMImage tests ATOMIC,
     * ATTR and NODE, and the writers put 2, 4 or 8 there, which are the values of ATOMIC, NODE and
     * ATTR.
     */
    private static final int QMXQDM_ITM_FLAG_ATOMIC     =   0x02; // atomic type
    private static final int QMXQDM_ITM_FLAG_NODE       =   0x04; // node
    private static final int QMXQDM_ITM_FLAG_ATTR       =   0x08;
    private static final int QMXQDM_ITM_FLAG_QNAME      =   0x10;
    
    /**
     * Data type codes carried in the subtype byte of an item record. The writers put these same
     * numbers there (1 for text, 2, 100 and 101 for numbers, 23 for binary), and setOXMLItem
     * switches on them when reading.
     */
    private static final int DTYCHR         = 1;
    private static final int DTYNUM         = 2;  
    private static final int DTYIBFLOAT     = 100;     
    private static final int DTYIBDOUBLE    = 101;
    /**
     * setOXMLItem decodes DTYSTZ with buildCalendar and DTYESTZ with buildCalendarESTZ, because
     * the two byte layouts differ.
     */
    private static final int DTYSTZ         = 181; /* Oracle TIMESTAMP type */
    private static final int DTYESTZ        = 188; /* Internal TIMESTAMP type */
    private static final int DTYBIN         = 23;

    // INTERVAL
    private static final int DTYIDS         = 183; /* INTERVAL DAY TO SECOND type */
    private static final int DTYEIDS        = 190; /* Internal INTERVAL DAY TO SECOND type */
    private static final int DTYIYM         = 182; /* INTERVAL YEAR TO MONTH type */
    private static final int DTYEIYM        = 189; /* Internal INTERVAL YEAR TO MONTH type */

    /**
     * The connection must be the driver's connection class, because it is cast to reach the
     * physical connection. The quotes are doubled once here, so the text "let $s := 'a'" is stored
     * as "let $s := ''a''".
     */
    public OXQDXDBConnExpr(Connection conn, String query)
        throws XQException
    {
        this.conn   = conn;
        this.xquery = query.replaceAll("'", "''");
       
        // get db character set.
        OracleConnection physicalConn;
        // The character set id is read from the physical connection underneath any wrapper.
        physicalConn = ((oracle.jdbc.OracleConnection)this.conn).physicalConnectionWithin();
        
        try {
            // A failure while reading the id is rethrown as an XQException that keeps the
            // SQLException as its cause.
            charSet      = CharacterSet.make(physicalConn.getDbCsId());
        } catch (SQLException ex) {
            XQException xqEx = new XQException(ex.getMessage());
            xqEx.initCause(ex);
            throw xqEx;
        }
    }
    
    /**
     * Removes every bound name from the caller's set and returns that same set, so what remains is
     * the names that still lack a value. The context item is stored under a null name, so it
     * removes nothing unless the set holds null.
     */
    public HashSet getAllUnboundVarsAsQNames(HashSet unboundVarsSet)
    {
        if (bindVars != null)
        {    
            Iterator itor = bindVars.iterator();
            while (itor.hasNext())
            {
                BindVar bvar = (BindVar)itor.next();
                unboundVarsSet.remove(bvar.getName());
            }
        }    
        return unboundVarsSet;
    }  
    
    /**
     * Empties the list but keeps it. Iterators that were already created keep their own copies, so
     * their runs are unaffected.
     */
    public void clearBindVars() 
    {
        if (bindVars != null)
            bindVars.clear();
    }    
    
    /**
     * The context item is stored under a null name, which prepareQuery writes into the passing
     * clause as ".".
     */
    public void setContextItem(OXMLItem item)
    {
        setBindVar(new BindVar(null, item));
    } 
    
    /**
     * Binding a name again replaces its earlier value, through setBindVar.
     */
    public void setItem(QName bindName, OXMLItem item)
    {
        setBindVar(new BindVar(bindName, item));
    } 
    
    /**
     * The sequence is stored as given. bindSequence reads it only through a copy, so the same
     * sequence can be bound again on a later run.
     */
    public void setSequence(QName bindName, OXMLSequence seqVal)
    {
        setBindVar(new BindVar(bindName, seqVal));
    }  

    /**
     * A name that is bound already gets the new value in place of the old one, so each name has
     * one entry in the passing clause.
     */
    private void setBindVar(BindVar bvar)
    {
        // The list is created lazily. An expression that was never bound keeps bindVars null, and
        // prepareQuery then writes no passing clause.
        if (bindVars == null)
            bindVars = new ArrayList();
        for (int idx = 0; idx < bindVars.size(); idx++)
        {
            QName name = ((BindVar)bindVars.get(idx)).bindName;
            // Names are compared with QName.equals, which compares namespace URI and local part,
            // not prefix. Null matches only null, which is the context item.
            if (name == null ? bvar.bindName == null : name.equals(bvar.bindName))
            {
                bindVars.set(idx, bvar);
                return;
            }
        }
        bindVars.add(bvar);
    }
    
    /**
     * Builds the SQL text into sqlQuery, writing one placeholder per binding in list order;
     * prepare binds them in that same order at index idx+1. Example: $x holding an atomic value
     * whose type name is p:t gives: passing  xmlquery (' $r cast as p:t' passing ? as "r"
     * returning sequence) as "x".
     */
    private void prepareQuery(ArrayList binds)
    {
        StringBuffer  firstPart; 
        // The SQL text is built for each run from the bindings of that run, so a variable bound
        // again is passed with its new value and type.
        
        firstPart = new StringBuffer(xquery.length()+100);
        
        // Each result row holds one item in its single column, which Fetch reads with getObject(1)
        // as an XMLType.
        firstPart.append("select value(v) from table(xqsequence(xmlquery('");
        // The quotes were doubled in the constructor, so a quote inside the query stays part of
        // the literal.
        firstPart.append(xquery);
        firstPart.append("' ");
        // With no bindings, or with an empty list, no passing keyword is written and the text goes
        // straight to returning sequence.
        if (binds != null)
        {
            int size;
            size = binds.size();
            if (size > 0)
                firstPart.append(" passing ");
            for (int idx = 0; idx < size; idx++)
            {  
                // A BindVar holds either an item or a sequence. A null itemVal sends the entry to
                // the sequence branch at the end.
                OXMLItem item = ((BindVar)binds.get(idx)).itemVal;
                QName varName = ((BindVar)binds.get(idx)).bindName;
                if (item != null)
                {
                    OXMLSequenceType type = item.getItemType();
                    // Atomic items are passed through an inner xmlquery that casts the placeholder
                    // to the item's own type name, so the query sees that type rather than the SQL
                    // type of the bound value.
                    if (type.isOfType(OXMLSequenceType.ANYATOMIC_ZERO_OR_MORE))
                    {
                        QName qname = null;
                        try {
                            // Only the prefix and local part of the type's QName are pasted into
                            // the cast expression.
                            qname = OXQDUtils.getTypeNameAsQName(type);
                        } catch (Exception ex) {
                            // not expected, the type was checked by isOfType
                            throw new RuntimeException();
                        }
                        
                        // Primitive type 18, which bindItem sends as a QName image, uses the same
                        // SYS_XQTREATAS argument list as a sequence instead of a cast.
                        if (item.getPrimitiveType() == 18)
                            firstPart.append("SYS_XQTREATAS(?,4,0,2,0,0,'','','','','','','','00000000000000000000000000000000',0,0,'') as \"");
                        else
                            firstPart.append(" xmlquery (' $r cast as "+qname.getPrefix()+":"+qname.getLocalPart()+"' passing "+ "? as \"r\" returning sequence) as \"");
                    }    
                    else if (type.isOfType(OXMLSequenceType.NODE_ZERO_OR_MORE))
                    {
                        // Each node kind gets its own SYS_XQTREATAS argument list; only the
                        // argument after 1,0,4,0 differs between them.
                        switch (type.getNodeType())
                        {
                            case 1:
                                firstPart.append("SYS_XQTREATAS(?,1,0,4,0,2,'','','','','','','','00000000000000000000000000000000',0,0,'') as \"");
                                break;
                            case 2:
                                firstPart.append("SYS_XQTREATAS(?,1,0,4,0,3,'','','','','','','','00000000000000000000000000000000',0,0,'') as \"");
                                break;
                            case 3:
                                firstPart.append("SYS_XQTREATAS(?,1,0,4,0,5,'','','','','','','','00000000000000000000000000000000',0,0,'') as \"");
                                break;
                            case 7:
                                firstPart.append("SYS_XQTREATAS(?,1,0,4,0,6,'','','','','','','','00000000000000000000000000000000',0,0,'') as \"");
                                break;
                            case 8:
                                firstPart.append("SYS_XQTREATAS(?,1,0,4,0,4,'','','','','','','','00000000000000000000000000000000',0,0,'') as \"");
                                break;    
                            case 9:
                            // These kinds are wrapped only when bound to a named variable. As the
                            // context item they go in as a bare placeholder.
                            case 92:
                                if (varName != null)
                                    firstPart.append("SYS_XQTREATAS(?,1,0,4,0,1,'','','','','','','','00000000000000000000000000000000',0,0,'') as \"");
                                else
                                    firstPart.append(" ? as \"");
                                break;        
                            // Any other node kind, and any item that is neither atomic nor a node,
                            // is passed as a bare placeholder with no type wrapper.
                            default:
                                firstPart.append(" ? as \"");
                        }    
                    }
                    else
                        firstPart.append(" ? as \"");
                }    
                else // item is null: a sequence is bound
                    firstPart.append("SYS_XQTREATAS(?,4,0,2,0,0,'','','','','','','','00000000000000000000000000000000',0,0,'') as \"");
                
                // A null name is the context item and is written as "."; any other name is written
                // through getQNameString inside double quotes.
                if (varName == null)
                    firstPart.append(".");
                else
                    firstPart.append(OXQDUtils.getQNameString(varName));
                firstPart.append("\"");
                
                // A comma goes only between entries, never after the last one.
                if ((idx+1) < size) 
                    firstPart.append(", ");
            }
        }
        // Closes xmlquery, xqsequence and table, and names the row source v, which value(v) at the
        // start refers to.
        firstPart.append(" returning sequence))) v");
        sqlQuery = firstPart.toString();
    }
    
    /**
     * Runs the query once: builds the SQL from binds, prepares it, binds entry idx at placeholder
     * idx+1 and executes, leaving the cursor in rset for Fetch. A failure at any step closes the
     * statement and is rethrown unchecked.
     */
    private void prepare(ArrayList binds)
    {
        prepareQuery(binds);
        try {  
            // A new statement is prepared on every run and replaces the value in the field.
            pstmt = (OraclePreparedStatement)this.conn.prepareStatement(sqlQuery);
            if (binds != null)
            {
                int size = binds.size();
                for (int idx = 0; idx < size; idx++)
                    if (((BindVar)binds.get(idx)).itemVal != null) 
                        bindItem((idx+1), ((BindVar)binds.get(idx)).itemVal);
                    else
                        bindSequence((idx+1), ((BindVar)binds.get(idx)).seqVal);
            }    
            // Executes only after every placeholder has been set. Fetch then advances this cursor
            // one row at a time.
            rset = pstmt.executeQuery();
            
        } catch (Exception e) { 
           // The statement is closed before the error is rethrown wrapped in a RuntimeException.
           if (pstmt != null) {
               try {
                 pstmt.close();
               } catch (Exception ex) {
                 pstmt = null;
                 throw new RuntimeException(ex);
               }
            }
            throw new RuntimeException(e);
        }    
    }    
    
    // The items are read through a cursor of their own, so the bound sequence stays whole for
    // the next run to bind.
    private void bindSequence(int parameterIndex, OXMLSequence bound) 
        throws SQLException, XQException
    {
        // The cast requires the bound sequence to be an OXQDXQuerySequence, and only the copy is
        // advanced.
        OXMLSequence  seq = new OXQDXQuerySequence((OXQDXQuerySequence) bound);
        // The image starts with the preamble header. Each item then appends its own record, and
        // the whole buffer becomes one XMLType parameter at the end.
        ByteArrayOutputStream byteArrStream = preambleXMLTypeImage();
        OXMLItem      item;
        OXMLSequenceType tType;
        
        while ( seq.next() )
        {
            item    = seq.getItem();
            tType   = item.getItemType();
            // Derived integer and string types are matched by exact type first, so their record
            // carries the subtype's code. Each number written is the QMTXT_ value of the same
            // type; for example, 33 is QMTXT_INTEGER and 39 is QMTXT_BYTE.
            if (tType.equals(OXMLSequenceType.TINTEGER))       
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 33);
            else if (tType.equals(FNUtil.TBYTE)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 39);
            else if (tType.equals(FNUtil.TNPINTEGER)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 34);
            else if (tType.equals(FNUtil.TLONG)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 36);
            else if (tType.equals(FNUtil.TNNINTEGER)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 40);
            else if (tType.equals(FNUtil.TNINTEGER))
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 35);
            else if (tType.equals(FNUtil.TINT)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 37); 
            else if (tType.equals(FNUtil.TSHORT)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 38);
            else if (tType.equals(FNUtil.TULONG)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 41);
            else if (tType.equals(FNUtil.TPINTEGER)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 45);
            else if (tType.equals(FNUtil.TUINT)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 42);    
            else if (tType.equals(FNUtil.TUSHORT)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 43);
            else if (tType.equals(FNUtil.TUBYTE)) 
                byteArrStream = addNumberXMLTypeImage(byteArrStream, item, 2, 44);
            else if (tType.equals(FNUtil.TLANGUAGE)) 
                byteArrStream = addStringXMLTypeImage(byteArrStream, item, 23);
            else if (tType.equals(FNUtil.TNSTRING)) 
                byteArrStream = addStringXMLTypeImage(byteArrStream, item, 21);
            else if (tType.equals(FNUtil.TTOKEN)) 
                byteArrStream = addStringXMLTypeImage(byteArrStream, item, 22);
            else if (tType.equals(FNUtil.TNMTOKEN))
                byteArrStream = addStringXMLTypeImage(byteArrStream, item, 24);
            else if (tType.equals(FNUtil.TNAME)) 
                byteArrStream = addStringXMLTypeImage(byteArrStream, item, 26);
            else if (tType.equals(FNUtil.TNCNAME)) 
                byteArrStream = addStringXMLTypeImage(byteArrStream, item, 27);
            else if (tType.equals(FNUtil.TID)) 
                byteArrStream = addStringXMLTypeImage(byteArrStream, item, 28);
            else if (tType.equals(FNUtil.TIDREF)) 
                byteArrStream = addStringXMLTypeImage(byteArrStream, item, 29);
            else if (tType.equals(FNUtil.TENTITY))
                byteArrStream = addStringXMLTypeImage(byteArrStream, item, 31);
            else
            {    
                // Other items are chosen by primitive type, and the last argument is again the
                // QMTXT_ code: 2 for string, 3 for boolean, 5 for float, 6 for double and 4 for
                // decimal.
                switch (item.getPrimitiveType())
                {
                    case 1:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 2);
                        break;
                    case 2:
                        byteArrStream = addBinaryXMLTypeImage(byteArrStream, item, 3);
                        break;
                    case 3:
                        byteArrStream = addNumberXMLTypeImage(byteArrStream, item, DTYIBFLOAT, 5);
                        break;
                    case 4:
                        byteArrStream = addNumberXMLTypeImage(byteArrStream, item, DTYIBDOUBLE, 6);
                        break;
                    case 5:
                        byteArrStream = addNumberXMLTypeImage(byteArrStream, item, DTYNUM, 4);
                        break;
                    // Date and time kinds map to their QMTXT_ codes; for example, primitive 7
                    // writes 8 (QMTXT_DATETIME) and primitive 14 writes 11 (QMTXT_GDAY). All of
                    // them go through addTimestamptzXMLTypeImage.
                    case 7:
                        byteArrStream = addTimestamptzXMLTypeImage(byteArrStream, item, 8);
                        break;
                    case 8:
                        byteArrStream = addTimestamptzXMLTypeImage(byteArrStream, item, 9);
                        break; 
                    case 9:
                        byteArrStream = addTimestamptzXMLTypeImage(byteArrStream, item, 10);
                        break;   
                    case 10:
                        byteArrStream = addTimestamptzXMLTypeImage(byteArrStream, item, 14);
                        break;
                    case 11:
                        byteArrStream = addTimestamptzXMLTypeImage(byteArrStream, item, 13);
                        break;
                    case 12:
                        byteArrStream = addTimestamptzXMLTypeImage(byteArrStream, item, 12);
                        break;
                    case 13:
                        byteArrStream = addTimestamptzXMLTypeImage(byteArrStream, item, 15);
                        break;  
                    case 14:
                        byteArrStream = addTimestamptzXMLTypeImage(byteArrStream, item, 11);
                        break;
                    // Hex and base64 binary use codes 16 and 17 and carry their decoded bytes.
                    case 15:
                        byteArrStream = addBinaryXMLTypeImage(byteArrStream, item, 16);
                        break;
                    case 16:
                        byteArrStream = addBinaryXMLTypeImage(byteArrStream, item, 17);
                        break;
                    case 17:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 18);
                        break;  
                    // The QName record carries namespace, local name and prefix; see
                    // addQNameXMLTypeImage.
                    case 18:
                        byteArrStream = addQNameXMLTypeImage(byteArrStream, item);
                        break;
                    // Year-month uses DTYEIYM with code 52 and day-time uses DTYEIDS with code 51,
                    // the same pairs setOXMLItem decodes on the way back.
                    case 20: 
                        byteArrStream = addDurationXMLTypeImage(byteArrStream, item, DTYEIYM, 52);
                        break; 
                    case 21:
                        byteArrStream = addDurationXMLTypeImage(byteArrStream, item, DTYEIDS, 51);
                        break;
                    // These primitive types repeat the string subtypes matched by exact type
                    // above, and they write the same codes.
                    case 35:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 21);
                        break;
                    case 36:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 22);
                        break;
                    case 37:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 23);
                        break;
                    case 38:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 28);
                        break;
                    case 39:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 29);
                        break;
                    case 40:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 24);
                        break;
                    case 41:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 31);
                        break;
                    case 42:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 26);
                        break;
                    case 43:
                        byteArrStream = addStringXMLTypeImage(byteArrStream, item, 27);
                        break;
                    // Documents, attributes and elements each have their own writer. Text,
                    // processing-instruction and comment nodes go through addNodeXMLTypeImage.
                    case 90:
                        XMLNode node = item.getNode();
                        if (node.getNodeType() == 9)
                            byteArrStream = addDocumentXMLTypeImage(byteArrStream, item);
                        else 
                        if (node instanceof Attr)
                            byteArrStream = addAttributeXMLTypeImage(byteArrStream, item);
                        
                        else 
                            if (node instanceof Element)
                              byteArrStream = addElementXMLTypeImage(byteArrStream, item);
                            else // Text, PI and Comment
                              byteArrStream = addNodeXMLTypeImage(byteArrStream, item);
                        break;
                    // An item kind with no record format fails the whole bind with XQJ-0743, and
                    // nothing is bound for this parameter.
                    default:
                        throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0743"));
                }
            }
        }  // while ends
        // The preamble plus all item records is bound as one opaque XMLType. An empty sequence
        // sends the preamble alone.
        pstmt.setOPAQUE(parameterIndex, new XMLType(conn, byteArrStream.toByteArray()) );
    }    

    /**
     * Binds one item at the given placeholder with the JDBC setter that fits its kind.
     * prepareQuery has already wrapped the placeholder in a cast or in SYS_XQTREATAS, so the value
     * sent here only has to carry the data.
     */
    private void bindItem(int parameterIndex, OXMLItem item) 
        throws SQLException, XQException
    {
        // TSHORT and TNSTRING items are handled by exact type before the switch: the first is
        // bound as a short, the second as its string.
        if (item.getItemType().equals(FNUtil.TSHORT)) 
            pstmt.setShort(parameterIndex, (short)item.getInt());
        else if (item.getItemType().equals(FNUtil.TNSTRING))   
            pstmt.setString(parameterIndex,item.getString());
        
        else
        switch (item.getPrimitiveType())
        {
            // All these kinds are sent as their string value.
            case 1:
            case 17:
            case 19:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                pstmt.setString(parameterIndex, item.getString());
                break;
            // Primitive type 2 is a boolean, matching the boolean record that bindSequence writes
            // for it.
            case 2:
                pstmt.setBoolean(parameterIndex, item.getBoolean());
                break;
            case 3:
                pstmt.setFloat(parameterIndex, item.getFloat());
                break;
            case 4:
                pstmt.setDouble(parameterIndex, item.getDouble());
                break;
            case 5:
            // withinRange decides the form: a value that fits is sent as INTEGER, and anything
            // larger as the full BigDecimal.
            case 22:
                if (item.withinRange())
                    pstmt.setObject(parameterIndex, item.getInt(), Types.INTEGER);
                else
                    pstmt.setBigDecimal(parameterIndex, item.getDecimal());
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // A value without a time zone is sent as its lexical form, which the statement casts
                // to its type. The calendar is passed as well, so the TIMESTAMPTZ keeps the item's
                // own zone and not only the instant.
                if (!OXQDUtils.hasTimezone(item)) {
                    pstmt.setString(parameterIndex, item.getString());
                    break;
                }
                // The Timestamp carries the instant and the calendar supplies the zone.
                Timestamp ts1 = new Timestamp(item.getCalendar().getTimeInMillis());
                TIMESTAMPTZ ts2 = new TIMESTAMPTZ(conn, ts1, item.getCalendar());
                pstmt.setTIMESTAMPTZ(parameterIndex, ts2 );
                break; 
            // Hex and base64 binary are sent in their lexical form, not decoded.
            case 15:
                pstmt.setString(parameterIndex, item.getString());
                break;   
            case 16:
                pstmt.setString(parameterIndex, item.getString());
                break; 
            // A QName is sent as a standalone single-item image wrapped in an XMLType.
            case 18:
                byte[] arr = createQNameXMLTypeImage(item);
                XMLType value = new XMLType(conn, arr);
                pstmt.setOPAQUE(parameterIndex, value);
                break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                // Values that fit in int are bound as INTEGER. Larger values are bound as
                // BigDecimal so no digits are lost.
                if (item.withinRange())
                    pstmt.setObject(parameterIndex, item.getInt(), Types.INTEGER);
                else
                    pstmt.setBigDecimal(parameterIndex, item.getDecimal());
                break;
            case 20: 
            {
                // the interval is built from its string form
                int months = item.getYearMonthDuration();
                String intervalStr = new String();
                if ( months < 0 )
                {
                    intervalStr += "-";
                    months = -months;
                }
                // The sign is removed first so the division works on a positive count. For
                // example, -14 months gives "-1-2" and 30 months gives "2-6".
                int years = months / 12; 
                intervalStr += (years) + "-" + (months - (12*years));
                INTERVALYM interval = new INTERVALYM(intervalStr); 
                pstmt.setINTERVALYM(parameterIndex, interval );
                break;
            } 
            case 21:
            {
                // the interval is built from its string form
                String intervalStr = new String();
                // Days, hours and minutes come from the whole seconds; the seconds keep their
                // fraction. For 90061.7 seconds the string is "1 1:1:1.7".
                BigDecimal total = BigDecimal.valueOf(item.getDayTimeDuration());
                // The sign goes in front and the rest works on the magnitude; for example, -3600.5
                // seconds gives "-0 1:0:0.5".
                if ( total.signum() < 0 )
                {
                    intervalStr += "-";
                    total = total.negate();
                }    
                // longValue drops the fraction, so days, hours and minutes come only from whole
                // seconds.
                long seconds  = total.longValue();
                long days = seconds / 86400;
                seconds -=  (days*86400);
                long hours = seconds / 3600;
                seconds -= (hours*3600) ;
                long minutes =  (seconds/60);
                seconds -= (minutes*60);
                intervalStr += days + " " + hours + ":" + minutes + ":"
                    + total.subtract(BigDecimal.valueOf(days*86400 + hours*3600 + minutes*60)).toPlainString();

                // The string form is parsed by the INTERVALDS constructor.
                INTERVALDS myIntervalDS = new INTERVALDS(intervalStr);
                pstmt.setINTERVALDS(parameterIndex, myIntervalDS);                
                break;
            }     
           
            // A document node is sent as it is, an attribute as an attribute image, and any other
            // node wrapped in a document fragment.
            case 90:
                XMLNode node = item.getNode();
                XMLType val = null;
                // Node type 9 is the DOM document node, which is cast to XMLDocument for
                // createXML.
                if (node.getNodeType() == 9)
                    val = XMLType.createXML(conn, (XMLDocument)node); 
                else if (node instanceof Attr)
                    val = new XMLType(conn, createAttrXMLTypeImage(item));
                else {
                    // Create a documentFragment to wrap the node
                    // document fragment to support passing fragments and text nodes
                    XMLDocumentFragment df = new NodeFactory().createDocumentFragment();
                    // A deep copy is appended, so the node stays with its current parent in the
                    // item's tree.
                    df.appendChild(node.cloneNode(true));
                    val = new XMLType(conn, df);
                }
                pstmt.setOPAQUE(parameterIndex, val);
                break;
            default:
                throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0743"));
        } // end switch-case
    } // end of bindItem() 
        
    /**
     * Turns the XML text of a returned XMLType into a DOM node and stores it in item. The
     * XMLType's flag word decides whether the text is read as a document, as a fragment of several
     * nodes, as a single node, or not read at all. Whitespace is preserved in every parse.
     */
    private void getXMLTypeItem(OXQDXQueryHelper qryHelper,String xmltype, OXMLItem item, XMLType xmlval)
        throws Exception
    {    
        XMLDocument docToParse = null;
        DocumentFragment df;
        DOMParser parser = new DOMParser();
        parser.setPreserveWhitespace(true);
        NodeList list;
        StringBuffer newString;
        XMLNode node = null;
        int xflag;
            
        // check QMXTIG_FLAG
        xflag = xmlval.getThinFlag();
        // Fragment text can have several top-level nodes, so it is parsed inside a <BEG> wrapper
        // element to make it well-formed.
        if ( (xflag & QMXTIG_FLAG_FRAGMENT ) == QMXTIG_FLAG_FRAGMENT ) 
        {
            newString = new StringBuffer(100);
            newString.append("<BEG>").append(xmltype).append("</BEG>");
            parser.parse(new StringReader(newString.toString()));
            docToParse = parser.getDocument();
            // With the no-wrap bit also set, only the wrapper's first child becomes the item, and
            // it stays inside the parsed document.
            if ( (xflag & QMXTIG_FLAG_NO_DOC_WRAP ) == QMXTIG_FLAG_NO_DOC_WRAP ) 
            {
                node =(XMLNode)docToParse.getDocumentElement().getFirstChild();
            }
            else 
            {
                // node = document fragment holding all children of the wrapper
                df = docToParse.createDocumentFragment();
            
                // Otherwise all the wrapper's children move into a fragment. The count is taken
                // once and item(0) is read each time, because appendChild removes the node from
                // the live child list. With three children, the loop takes item(0) three times.
                list = docToParse.getDocumentElement().getChildNodes();
                for (int i = list.getLength();i > 0;i--)
                {
                    df.appendChild(list.item(0));    
                }
                node = (XMLNode)df;
            }
        }    
        else if ((xflag & QMXTIG_FLAG_NO_DOC_WRAP ) == QMXTIG_FLAG_NO_DOC_WRAP )
        {
                // A single node without the fragment bit is parsed in the same wrapper, and only
                // its first child is kept.
                newString = new StringBuffer(100);
                newString.append("<BEG>").append(xmltype).append("</BEG>");
                parser.parse(new StringReader(newString.toString()));
                node =(XMLNode)parser.getDocument().getDocumentElement().getFirstChild();
        }
        else if ( (xflag & XMLTYPE_CSX) == XMLTYPE_CSX ) 
        {
            // The document is taken from the XMLType, and the xmltype text is not used.
            node = (XMLNode)xmlval.getDocument();
        }    
        else 
        {
            // Plain documents are parsed as they are. Whitespace-only text is kept, as in the
            // result the query built.
            parser.parse(new StringReader(xmltype));
            node = (XMLNode)parser.getDocument();
        }    
        item.setNode(node) ;    
    } 
    
    /**
     * A cursor over the results of one run. Restart must come before Fetch: a new iterator starts
     * at eof, so Fetch returns null until Restart executes the query. After the last row, a null
     * value or Close, Fetch returns null; any failure closes the statement and surfaces as a
     * RuntimeException.
     */
    class XDBConnIterator
    {
        private OXQDXDBConnExpr myExpr;         
        /**
         * True before Restart and after Close. Fetch checks it before touching the cursor.
         */
        private boolean eof;
        private OXQDXQueryHelper  qryHelper;
        private ArrayList binds;

        XDBConnIterator(OXQDXDBConnExpr pexpr, OXQDXQueryHelper pqryHelper)
        {
            myExpr = pexpr;
            // The bindings are taken now, so clearing them after the query is started (deferred
            // binding mode) leaves this run with its values.
            binds = (pexpr.bindVars == null) ? null : new ArrayList(pexpr.bindVars);
            // Starts closed, so Fetch returns null until Restart has run the query.
            eof = true;
            qryHelper = pqryHelper;
        } 
        
        /**
         * Can be called again after Close to rerun the query with the same copied bindings.
         */
        void Restart()
        {
            eof = false;
            // Restart prepares, binds and executes again each time, with the bindings taken above.
            myExpr.prepare(binds);
        } 

        OXMLItem Fetch() 
        {
            // Once closed, Fetch makes no database call.
            if (eof) return null;
            try 
            {
                if (rset.next())
                {
                    OXMLItem item = qryHelper.createItem();
                    // Column 1 is value(v) from the SQL text that prepareQuery built.
                    XMLType   xmlval  = (XMLType)rset.getObject(1);
                    // A null value ends the iteration just as if no rows remained.
                    if (xmlval == null)
                    {
                        Close();
                        return null;
                    }        
                    // An item that comes with a typed image is decoded from that image. Otherwise
                    // its XML text is parsed into a node.
                    byte[] xqdmimg = (byte[])xmlval.getXQDMBytes();
                    if (xqdmimg != null)
                    {
                        processXQDMImage(xqdmimg, xmlval, this, item);
                    }    
                    else 
                    {
                        String xmltype = (String)xmlval.getStringVal();
                        myExpr.getXMLTypeItem(qryHelper, xmltype,item, xmlval);
                    }
                    return item;
                }
                else
                { 
                    Close();
                    return null;    
                }    
            } 
            catch (Exception exp)
            {
                // The statement is closed first, so after a failed Fetch the iterator is at eof.
                Close();
                throw new RuntimeException(exp.getMessage());
            }    
        } 

        /**
         * Marks the end and closes the shared statement; under JDBC, closing a statement also
         * closes its result set. Later Fetch calls return null without touching rset.
         */
        void Close() 
        {
            eof = true;
            // getIterator passes the enclosing instance as myExpr, so this check and the close
            // below act on the same field.
            if (myExpr.pstmt != null) 
            { 
               try {
                 pstmt.close();
               } catch (Exception ex) {
                 pstmt = null;
                 throw new RuntimeException(ex.getMessage());
               }
            }
        } // end Close()
    }  // end class
    
    /**
     * Each iterator copies the current bindings, so later setItem calls affect only iterators
     * created after them.
     */
    public XDBConnIterator getIterator(OXQDXQueryHelper  qryHelper)
    {
        return new XDBConnIterator(this, qryHelper);
    } 

    /**
     * Drops the binding list; the next binding starts a new one.
     */
    public void cleanup() {
        bindVars = null;
    }

    
    /**
     * Decodes one typed item image. Atomic and attribute items have a two-byte flag word, a
     * one-byte QMTXT_ type code, a one-byte data type code, a four-byte size and then that many
     * value bytes. Node items carry no value here, so their XML string is parsed instead. A flag
     * word with none of the three bits leaves item unset.
     */
    private void processXQDMImage(byte[] xqdmimg, XMLType xmlval, XDBConnIterator myIterator, OXMLItem item) 
        throws Exception
    {
        byte[] arr;
        int pos     = 0;
        int len     = 0;
        int flags   = 0;
        int ftype   = 0;
        int dtype   = 0;
        int dsize   = 0;

        flags = OXQDUtils.twoBytesToInt(xqdmimg, pos);
        pos += 2;

        if ( ((flags & QMXQDM_ITM_FLAG_ATOMIC) == QMXQDM_ITM_FLAG_ATOMIC)
            || ((flags & QMXQDM_ITM_FLAG_ATTR) == QMXQDM_ITM_FLAG_ATTR) 
            )     
        {
            // unsignedByteToInt keeps codes above 127, such as 181, positive.
            ftype = OXQDUtils.unsignedByteToInt(xqdmimg[pos++]);
            dtype = OXQDUtils.unsignedByteToInt(xqdmimg[pos++]);
            // For a size of 5, the value is xqdmimg[8] to xqdmimg[12], after the 2+1+1+4 header
            // bytes.
            dsize = OXQDUtils.fourBytesToInt(xqdmimg, pos);
            pos += 4;
            arr = new byte[dsize];
            System.arraycopy( xqdmimg, pos, arr, 0, dsize);
            // The value is decoded even for attributes, because the attribute's text is taken from
            // the item's lexical form.
            setOXMLItem(arr, ftype, dtype, xmlval, item);
            len = pos+dsize;
            // check for attribute. if QMXQDM_ITM_FLAG_ATTR, set attribute
            if ((QMXQDM_ITM_FLAG_ATTR & flags) == QMXQDM_ITM_FLAG_ATTR )
            {
                // The attribute's name comes from the XMLType, not from the image bytes. A new
                // document is created only to own the attribute.
                QName qname = xmlval.getXQDMQName();
                XMLDocument doc = new XMLDocument();
                Attr attribute = (Attr)doc.createAttributeNS(qname.getNamespaceURI(), OXQDUtils.getQNameString( qname ) );
                attribute.setValue(item.getLexicalValue());
                ((OXQDQueryItem)item).reset();    
                // The item ends as an attribute node whose value is the lexical form of the
                // decoded atomic value.
                item.setNode((XMLNode)attribute);                
            }    
        }
        else if ( (flags & QMXQDM_ITM_FLAG_NODE) ==  QMXQDM_ITM_FLAG_NODE )
        { 
            // Node items use the same text parsing as results that come without an image.
            getXMLTypeItem(myIterator.qryHelper, xmlval.getXQDMString(), item, xmlval);
        }    
    }  

    /**
     * Bias subtracted from four-byte day or year fields. Subtracting Integer.MIN_VALUE adds 2^31,
     * so a stored 0x80000001, read as -2147483647, gives 1.
     */
    private static int INTYMYEAROFFSET  = -2147483648;
    /**
     * Bias on the one-byte hour, minute, second and month fields: a stored 62 means 2.
     */
    private static int INTYMMONTHOFFSET = 60;

    /**
     * Sets item from the value bytes according to the data type code, and uses ftype to choose the
     * exact XQuery type. An unknown data type code throws IllegalStateException.
     */
    private void setOXMLItem(byte[] arr, int ftype, int dtype, XMLType xmlval, OXMLItem item) 
        throws Exception
    {    
        int pos;
        switch (dtype)
        {
            case DTYCHR:
            {
                // A QName is read whole from the XMLType. Other character types use its string and
                // ftype.
                if ( ftype ==  QMTXT_QNAME ) 
                    item.setQName( OXMLSequenceType.TQNAME, xmlval.getXQDMQName());
                else
                // for all other atomic type process, the lexicalvalue()
                {    
                    // The string is read from the XMLType, not decoded from arr.
                    String val = (String)xmlval.getXQDMString();
                    processString(val,ftype,item);
                }     
                break;
            } 
            case DTYNUM:
            {
                // arr holds the NUMBER bytes that addNumberXMLTypeImage writes with
                // NUMBER.toBytes.
                NUMBER num = new NUMBER(arr);
                processNUMBER(num ,ftype,item);
                break;
            }    
            case DTYBIN:
            {
                // Binary values return to their lexical form, as base64 or hex text of the raw
                // bytes.
                if ( ftype ==  QMTXT_BASE64BINARY ) 
                    item.setString(OXMLSequenceType.TBASE64BINARY, DatatypeConverter.printBase64Binary(arr));
                else if ( ftype ==  QMTXT_HEXBINARY) 
                    item.setString(OXMLSequenceType.THEXBINARY, DatatypeConverter.printHexBinary(arr));
                else if (ftype ==  QMTXT_BOOLEAN)
                {
                    // The boolean byte from addBinaryXMLTypeImage is 1 or 0. Its RAW string value,
                    // parsed as an integer, equals 1 only for true.
                    RAW val = new RAW(arr);
                    item.setBoolean(OXMLSequenceType.TBOOLEAN, Integer.valueOf(val.stringValue()).intValue() == 1);
                }    
                break;
            }    
            case DTYIBFLOAT: 
            {
                String val = new BINARY_FLOAT(arr).stringValue();
                // Java's infinity names are changed to the XML Schema forms INF and -INF before
                // the string is converted to float.
                if (val.equals("Infinity"))val = "INF";
                else if (val.equals("-Infinity")) val= "-INF";
                item.setString(OXMLSequenceType.TSTRING, val);
                item.convert( OXMLSequenceType.TFLOAT );
                break;
            }    
            case DTYIBDOUBLE:
            {
                String val = new BINARY_DOUBLE(arr).stringValue();
                if (val.equals("Infinity")) val = "INF";
                else if (val.equals("-Infinity")) val = "-INF";
                item.setString(OXMLSequenceType.TSTRING, val);
                item.convert(OXMLSequenceType.TDOUBLE);
                break;
            }    
            case DTYSTZ:
            // Both timestamp layouts go to processTIMESTAMPTZ, which picks the calendar builder by
            // dtype.
            case DTYESTZ:
            {
                processTIMESTAMPTZ(arr, ftype, dtype, item);
                break;
            }
            case DTYIDS:    
                // Plain day-time layout: biased day count, biased hour, minute and second bytes,
                // then biased nanoseconds. Day 1, bytes 61, 61 and 61, and 500000000 nanoseconds
                // after the bias give 86400 + 3600 + 60 + 1 + 0.5 = 90061.5 seconds.
                if ( ftype ==  QMTXT_XDT_DAYTIMEDURATION )
                {
                    int intDay = OXQDUtils.fourBytesToInt(arr, 0);
                    double temp = (intDay-INTYMYEAROFFSET)*24*3600.0+
                                (arr[4]-INTYMMONTHOFFSET)*60*60 + 
                                (arr[5]-INTYMMONTHOFFSET)*60     + 
                                (arr[6]-INTYMMONTHOFFSET)        + 
                                ((double) (OXQDUtils.fourBytesToInt(arr, 7)-INTYMYEAROFFSET) / (1000000000));
                    item.setDuration(OXMLSequenceType.TDTDURATION, 0, temp);
                    break;
                }    
                // otherwise falls through to the following cases
            case DTYEIDS: 
                // Internal layout: five reversed four-byte integers for days, hours, minutes,
                // seconds and nanoseconds, as addDurationXMLTypeImage writes them. Each part
                // carries the sign.
                if ( ftype ==  QMTXT_XDT_DAYTIMEDURATION )
                {
                    pos = 0;
                    double temp = (OXQDUtils.fourBytesToIntReverse(arr, pos)) * 24 * 3600.0;
                    pos +=4;
                    temp += (OXQDUtils.fourBytesToIntReverse(arr, pos)) * 60 * 60;
                    pos +=4;
                    temp +=  (OXQDUtils.fourBytesToIntReverse(arr, pos)) * 60;
                    pos +=4;
                    temp += (OXQDUtils.fourBytesToIntReverse(arr, pos));
                    pos +=4;
                    temp += ((double) (OXQDUtils.fourBytesToIntReverse(arr, pos)) / (1000000000));
                    item.setDuration(OXMLSequenceType.TDTDURATION, 0, temp);
                    break;
                }    
            case DTYIYM:
            // Plain year-month layout: biased year count and biased month byte. Year 1 with month
            // byte 62 gives 14 months.
            if ( ftype ==  QMTXT_XDT_YEARMONTHDURATION ) 
            {
                int intDay = OXQDUtils.fourBytesToInt(arr, 0);
                int temp = (intDay-INTYMYEAROFFSET)*12 + 
                            (arr[4]-INTYMMONTHOFFSET) ;
                item.setDuration(OXMLSequenceType.TYMDURATION, temp, 0.0);
                break;
            }    
            case DTYEIYM:
            // Internal year-month layout: reversed four-byte years and a signed month byte, as
            // addDurationXMLTypeImage writes them. Years -1 and byte -2 give -14 months.
            if ( ftype ==  QMTXT_XDT_YEARMONTHDURATION )     
            {
                pos = 0;
                int temp = (OXQDUtils.fourBytesToIntReverse(arr, pos))*12;
                pos +=4;
                temp += arr[pos];
                item.setDuration(OXMLSequenceType.TYMDURATION, temp, 0.0);
                break;
            }    
            default:
                // An unknown data type code ends here, and so does an interval code whose ftype
                // matches none of the interval branches.
                throw new IllegalStateException();
        } // end of switch
    } // end of setOXMLItem()
    
    /**
     * Millisecond sizes used to split a region's zone offset into hours and minutes.
     */
    private static int HOUR_MILLISECOND = 60*60*1000;
    private static int MINUTE_MILLISECOND = 60*1000;
    /**
     * A timestamp-with-zone value has 7 date and time bytes, 4 nanosecond bytes and 2 zone bytes,
     * the positions buildCalendar reads.
     */
    private static int SIZE_TIMESTAMPTZ = 13;
    /**
     * Biases of the zone hour and minute bytes when no region is set: bytes 25 and 90 give +5:30.
     */
    private static int OFFSET_HOUR = 20;
    private static int OFFSET_MINUTE = 60;
    /**
     * High bit of zone byte 11. When it is set, the two zone bytes hold a region id instead of an
     * offset.
     */
    private static byte REGIONIDBIT =  (byte)0x80;
    /**
     * Flags for the image header; preambleXMLTypeImage combines the last three into its format
     * mask.
     */
    private static final int XMLTYPE_VERSION    = 0x00000001;
    private static final int XMLTYPE_XQ_SEQ_DMFMT= 0x00080000;
    private static final int XMLTYPE_XQ_DAT     = 0x00000004;
    private static final int XMLTYPE_FLAG_SKIP_NEXT_4   = 0x00100000; 
    
    private static final int QMXQRS_JAVA_FRAGMENT           = 0x0001;
    private static final int QMXQRS_JAVA_SCHEMABASED        = 0x0002;
    private static final int QMXQRS_JAVA_XS_DEC_INPUT       = 0x0004;
    private static final int QMXQRS_JAVA_XS_STR_INPUT       = 0x0008;
    private static final int QMXQRS_JAVA_XS_FLT_INPUT       = 0x0010;
    private static final int QMXQRS_JAVA_XS_DBL_INPUT       = 0x0020;
    private static final int QMXQRS_JAVA_XS_DATE_INPUT      = 0x0040;
    private static final int QMXQRS_JAVA_XS_TIME_INPUT      = 0x0080;
    private static final int QMXQRS_JAVA_XS_DATETIME_INPUT  = 0x0100;
    private static final int QMXQRS_JAVA_XDT_DAYTIMEDUR_INPUT = 0x0200;
    private static final int QMXQRS_JAVA_XDT_YRMONDUR_INPUT = 0x0400;
    private static final int QMXQRS_JAVA_CHK_EXSTS          = 0x0800;
    private static final int QMXQRS_JAVA_NO_DOCWRAP         = 0x1000;
    private static final int QMXQRS_JAVA_PASS_IN_XMLTABCOL  = 0x2000;


    /**
     * Type codes for the one-byte type field of an item record. The writers use the same numbers
     * as literals, and setOXMLItem and its helpers compare against these names.
     */
    private static final int QMTXT_ANYTYPE                      = 0;
    private static final int QMTXT_ANYSIMPLETYPE                = 1;
    private static final int QMTXT_STRING                       = 2;
    private static final int QMTXT_BOOLEAN                      = 3;
    private static final int QMTXT_DECIMAL                      = 4;
    private static final int QMTXT_FLOAT                        = 5;
    private static final int QMTXT_DOUBLE                       = 6;
    private static final int QMTXT_DURATION                     = 7; 
    private static final int QMTXT_DATETIME                     = 8;
    private static final int QMTXT_TIME                         = 9;
    private static final int QMTXT_DATE                         = 10;
    private static final int QMTXT_GDAY                         = 11;
    private static final int QMTXT_GMONTH                       = 12;
    private static final int QMTXT_GYEAR                        = 13;
    private static final int QMTXT_GYEARMONTH                   = 14;
    private static final int QMTXT_GMONTHDAY                    = 15;
    private static final int QMTXT_HEXBINARY                    = 16;
    private static final int QMTXT_BASE64BINARY                 = 17;
    private static final int QMTXT_ANYURI                       = 18;
    private static final int QMTXT_QNAME                        = 19;
    private static final int QMTXT_NOTATION                     = 20;
    private static final int QMTXT_NORMALIZEDSTRING             = 21;
    private static final int QMTXT_TOKEN                        = 22;
    private static final int QMTXT_LANGUAGE                     = 23;
    private static final int QMTXT_NMTOKEN                      = 24;
    private static final int QMTXT_NMTOKENS                     = 25;
    private static final int QMTXT_NAME                         = 26;
    private static final int QMTXT_NCNAME                       = 27;
    private static final int QMTXT_ID                           = 28;
    private static final int QMTXT_IDREF                        = 29;
    private static final int QMTXT_IDREFS                       = 30;
    private static final int QMTXT_ENTITY                       = 31;
    private static final int QMTXT_ENTITIES                     = 32;
    private static final int QMTXT_INTEGER                      = 33;
    private static final int QMTXT_NONPOSITIVEINTEGER           = 34;
    private static final int QMTXT_NEGATIVEINTEGER              = 35;
    private static final int QMTXT_LONG                         = 36;
    private static final int QMTXT_INT                          = 37;
    private static final int QMTXT_SHORT                        = 38;
    private static final int QMTXT_BYTE                         = 39;
    private static final int QMTXT_NONNEGATIVEINTEGER           = 40;
    private static final int QMTXT_UNSIGNEDLONG                 = 41;
    private static final int QMTXT_UNSIGNEDINT                  = 42;
    private static final int QMTXT_UNSIGNEDSHORT                = 43;
    private static final int QMTXT_UNSIGNEDBYTE                 = 44;
    private static final int QMTXT_POSITIVEINTEGER              = 45;
    private static final int QMTXT_REF                          = 46;
    private static final int QMTXT_QNAMES                       = 47;
    private static final int QMTXT_XDT_ANYATOMICTYPE            = 48;
    private static final int QMTXT_XDT_UNTYPEDANY               = 49;
    private static final int QMTXT_XDT_UNTYPEDATOMIC            = 50;
    private static final int QMTXT_XDT_DAYTIMEDURATION          = 51;
    private static final int QMTXT_XDT_YEARMONTHDURATION        = 52;
    private static final int QMTXT_INVALIDTYPE                  = 255;


    /**
     * Builds a non-lenient calendar from the timestamp-with-zone bytes: the year from bytes 0 and
     * 1, then month and day, then hour, minute and second each stored one higher, big-end
     * nanoseconds at 7, and the zone in bytes 11 and 12. The zone is a fixed offset, and the
     * fields are moved by that offset, so a stored 06:00 with +5:30 becomes 11:30.
     */
    private GregorianCalendar buildCalendar(byte[] time)
        throws SQLException
    {
        // The start date is only a base, because every field is set below.
        GregorianCalendar  calendar = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
        // Non-lenient, so an out-of-range field throws when the calendar is computed instead of
        // rolling over.
        calendar.setLenient(false);
       
        int year  = OXQDUtils.getJavaYear(OXQDUtils.unsignedByteToInt(time[0]), OXQDUtils.unsignedByteToInt(time[1]));
        // A negative year is kept as a positive year in the BC era.
        if (year<0) {
            calendar.set(Calendar.ERA, GregorianCalendar.BC);
            year = -year;
        }
        calendar.set(Calendar.YEAR, year);
        // Month bytes count from 1 and Calendar months from 0, so byte 1 gives January.
        calendar.set(Calendar.MONTH, OXQDUtils.unsignedByteToInt(time[2])-1);
        calendar.set(Calendar.DATE, OXQDUtils.unsignedByteToInt(time[3]));

        // Hour, minute and second are stored one higher; an hour byte of 13 means 12.
        calendar.set(Calendar.HOUR_OF_DAY, OXQDUtils.unsignedByteToInt(time[4])-1);
        calendar.set(Calendar.MINUTE, OXQDUtils.unsignedByteToInt(time[5])-1);
        calendar.set(Calendar.SECOND, OXQDUtils.unsignedByteToInt(time[6])-1);
        // Nanoseconds are cut to milliseconds; 123456789 gives 123.
        calendar.set(Calendar.MILLISECOND, OXQDUtils.fourBytesToInt(time, 7)/1000000);

        int hours=0, minutes=0;
        // For a region-based zone, the offset is looked up in the connection's zone table for this
        // date and time. The table is updated first when checkID returns true for the region.
        if ((OXQDUtils.unsignedByteToInt(time[11]) & REGIONIDBIT) != 0) { 

            // If regionid is set, then this is a regionid based time zone     
            int regionid = OXQDUtils.getHighOrderbits(OXQDUtils.unsignedByteToInt(time[11])) + OXQDUtils.getLowOrderbits(OXQDUtils.unsignedByteToInt(time[12]));

            // The zone table comes from the driver connection.
            TIMEZONETAB timezonetab = ((OracleConnection)conn).getTIMEZONETAB();
            if (timezonetab.checkID(regionid))
                timezonetab.updateTable(conn, regionid);

            // get time offset according to the datetime
            int time_offset_in_millisecond = timezonetab.getOffset(calendar, regionid);

            // time_offset_in_millisecond may have small value such as 45 minutes.
            // so it must be cut into hour: minute format
            hours = time_offset_in_millisecond/HOUR_MILLISECOND;
            // Java division and remainder keep the sign, so -45 minutes (-2700000 ms) gives 0
            // hours and -45 minutes.
            minutes = (time_offset_in_millisecond % HOUR_MILLISECOND)/MINUTE_MILLISECOND;
        }
        else {
            // Without a region, the two bytes are biased offsets: 25 and 90 give +5:30.
            hours = OXQDUtils.unsignedByteToInt(time[11])-OFFSET_HOUR;
            minutes = OXQDUtils.unsignedByteToInt(time[12])-OFFSET_MINUTE;
        }
        // The offset in milliseconds for the fixed zone; +5:30 gives 19800000.
        int offset = (hours * 60 + minutes) * 60 * 1000;
        calendar.setTimeZone(new SimpleTimeZone(offset, ""));
        // The offset is added to the fields set above, which moves the clock time into the zone.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    /**
     * Same result for the internal layout: a reversed two-byte year, month to second bytes with no
     * bias, reversed nanoseconds at 8, and signed zone hour and minute bytes at 12 and 13.
     */
    private GregorianCalendar buildCalendarESTZ(byte[] time)
    {
        GregorianCalendar  calendar = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
        calendar.setLenient(false);
       
        int year  = OXQDUtils.twoBytesToIntReverse(time, 0);
        // Years above 0x7FFF are negative in two's complement, so 0xFFFF becomes 1 BC.
        if (year>0x7FFF) {
            calendar.set(Calendar.ERA, GregorianCalendar.BC);
            year = 0x10000-year;
        }
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, OXQDUtils.unsignedByteToInt(time[2])-1);
        calendar.set(Calendar.DATE, OXQDUtils.unsignedByteToInt(time[3]));
        calendar.set(Calendar.HOUR_OF_DAY, OXQDUtils.unsignedByteToInt(time[4]));
        calendar.set(Calendar.MINUTE, OXQDUtils.unsignedByteToInt(time[5]));
        calendar.set(Calendar.SECOND, OXQDUtils.unsignedByteToInt(time[6]));

        calendar.set(Calendar.MILLISECOND, OXQDUtils.fourBytesToIntReverse(time, 8)/1000000);

        // Signed bytes, so a zone such as -8:00 is stored as -8 directly.
        int hours=time[12], minutes = time[13];
        int offset = (hours * 60 + minutes) * 60 * 1000;
        calendar.setTimeZone(new SimpleTimeZone(offset, ""));
        calendar.add(Calendar.HOUR_OF_DAY, (int)hours);
        calendar.add(Calendar.MINUTE, (int)minutes);
        return calendar;
    }

    /**
     * Sets the item from a timestamp according to its type code. For the partial types, the fields
     * that do not apply are fixed to 2000, January, day 1 or midnight, so only the meaningful
     * fields vary between values. Any other code throws IllegalStateException.
     */
    private void processTIMESTAMPTZ(byte[] arr, int ftype, int dtype, OXMLItem item) throws SQLException
    {
        GregorianCalendar cal;
        if (dtype == DTYSTZ)
            cal = buildCalendar(arr);
        else
            cal = buildCalendarESTZ(arr);
    
        switch (ftype)
        {
            case QMTXT_DATETIME:
                {
                item.setCalendar(OXMLSequenceType.TDATETIME, true, cal);
                break;
                } 
            case QMTXT_TIME:
                {    
                // A time keeps its clock fields on the fixed date 2000-01-01.
                cal.set(Calendar.YEAR,2000);
                cal.set(Calendar.MONTH, 0);    
                cal.set(Calendar.DATE, 1);    
                item.setCalendar(OXMLSequenceType.TTIME, true, cal);
                break;
                } 
            case QMTXT_DATE:
                {
                removeTimeInfo(cal);
                item.setCalendar(OXMLSequenceType.TDATE, true, cal);
                break;
                }
            case QMTXT_GDAY:
                {
                // A gDay keeps only its day; year and month are fixed and the time is cleared.
                cal.set(Calendar.YEAR, 2000);
                cal.set(Calendar.MONTH, 0);    
                removeTimeInfo(cal);
                item.setCalendar(OXMLSequenceType.TGDAY, true, cal);
                break;
                }   
            case QMTXT_GMONTH:
                {
                cal.set(Calendar.YEAR, 2000);
                cal.set(Calendar.DATE, 1);    
                removeTimeInfo(cal);
                item.setCalendar(OXMLSequenceType.TGMONTH, true, cal);
                break;
                } 
            case QMTXT_GYEAR:
                {
                cal.set(Calendar.MONTH, 0);    
                cal.set(Calendar.DATE, 1);    
                removeTimeInfo(cal);
                item.setCalendar(OXMLSequenceType.TGYEAR, true, cal);
                break;
                }
            case QMTXT_GYEARMONTH:
                {
                cal.set(Calendar.DATE, 1);    
                removeTimeInfo(cal);
                item.setCalendar(OXMLSequenceType.TGYEARMONTH, true, cal);
                break;
                }
            case QMTXT_GMONTHDAY:
                {
                cal.set(Calendar.YEAR, 2000);
                removeTimeInfo(cal);
                item.setCalendar(OXMLSequenceType.TGMONTHDAY, true, cal);
                break;
                }   
            default:    
                throw new IllegalStateException();
        } 
    }
    
    /**
     * Sets the time to midnight. Both HOUR_OF_DAY and HOUR with AM_PM are set, because Calendar
     * resolves the hour from whichever was set last, and the builders set HOUR_OF_DAY.
     */
    private static void removeTimeInfo(GregorianCalendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.AM_PM, Calendar.AM);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Chooses the integer or decimal type named by the type code for a NUMBER value. Codes that
     * are not numeric throw IllegalStateException.
     */
    private void processNUMBER(NUMBER num, int ftype, OXMLItem item) throws SQLException
    {
        switch (ftype)  
        {
          case QMTXT_DECIMAL:
                setNumericValue(num, OXMLSequenceType.TDECIMAL, item);
                break;
            case QMTXT_INTEGER:    
                setNumericValue(num, OXMLSequenceType.TINTEGER, item);
                break;
          case QMTXT_NONPOSITIVEINTEGER:
                setNumericValue(num, FNUtil.TNPINTEGER, item);
                break;
          case QMTXT_NEGATIVEINTEGER:
                setNumericValue(num,FNUtil.TNINTEGER, item);
                break;
          case QMTXT_LONG:
                setNumericValue(num, FNUtil.TLONG, item);
                break;
          case QMTXT_INT:
                setNumericValue(num, FNUtil.TINT,item);
                break;
          case QMTXT_SHORT:
                setNumericValue(num, FNUtil.TSHORT,item);
                break;
          case QMTXT_BYTE:
                setNumericValue(num,FNUtil.TBYTE,item);
                break;
          case QMTXT_NONNEGATIVEINTEGER:     
                setNumericValue(num, FNUtil.TNNINTEGER,item);
                break;
          case QMTXT_UNSIGNEDLONG:
                setNumericValue(num, FNUtil.TULONG, item);
                break;
          case QMTXT_UNSIGNEDINT:  
                setNumericValue(num, FNUtil.TUINT, item);
                break;
          case QMTXT_UNSIGNEDSHORT: 
                setNumericValue(num, FNUtil.TUSHORT, item);
                break;
          case QMTXT_UNSIGNEDBYTE:  
                setNumericValue(num, FNUtil.TUBYTE, item);
                break;
          case QMTXT_POSITIVEINTEGER: 
                setNumericValue(num, FNUtil.TPINTEGER, item);
                break;
          default :  
                throw new IllegalStateException();
        }
    }
    
    /**
     * An integral NUMBER is stored as an int. If intValue throws because the value does not fit,
     * it falls back to BigDecimal, as every non-integral value does. The type stays as passed, so
     * a large FNUtil.TLONG value keeps that type.
     */
    private void setNumericValue(NUMBER num, OXMLSequenceType type, OXMLItem item) throws SQLException
    {
        if ( num.isInt() )
        {
            try {
                item.setInt(type, num.intValue());
            }
            catch (SQLException ex){
                item.setDecimal(type, num.bigDecimalValue());
            }
        }
        else
            item.setDecimal(type, num.bigDecimalValue());
    }    
    
    /**
     * Chooses the string type for a character value by type code. Untyped atomic values go through
     * setUntypedLexical, and unknown codes throw IllegalStateException.
     */
    private void processString(String val, 
                               int ftype, 
                               OXMLItem item)
    {
        switch (ftype)
        {
          case QMTXT_STRING:
                item.setString(OXMLSequenceType.TSTRING, val);
                break;
          case QMTXT_XDT_UNTYPEDATOMIC:
                item.setUntypedLexical(val);
                break;
          case QMTXT_ANYURI:
                item.setString(OXMLSequenceType.TANYURI, val);
                break;
          case QMTXT_NORMALIZEDSTRING:    
                item.setString(FNUtil.TNSTRING, val);
                break;
          case QMTXT_TOKEN:
                item.setString(FNUtil.TTOKEN, val);
                break;
          case QMTXT_LANGUAGE:
                item.setString(FNUtil.TLANGUAGE, val);
                break;
          case QMTXT_NMTOKEN: 
                item.setString(FNUtil.TNMTOKEN, val);
                break;
          case QMTXT_NMTOKENS:
                item.setString(FNUtil.TNMTOKENS, val);
                break;
          case QMTXT_NAME:
                item.setString(FNUtil.TNAME, val);
                break;
          case QMTXT_NCNAME:
                item.setString(FNUtil.TNCNAME, val);
                break;
          case QMTXT_ID:   
                item.setString(FNUtil.TID, val);
                break;
          case QMTXT_IDREF:    
                item.setString(FNUtil.TIDREF, val);
                break;
          case QMTXT_IDREFS:
                item.setString(FNUtil.TIDREFS, val);
                break;
          case QMTXT_ENTITY:    
                item.setString(FNUtil.TENTITY, val);
                break;
          case QMTXT_ENTITIES:  
                item.setString(FNUtil.TENTITIES, val);
                break;
          default :
                throw new IllegalStateException();
        }
    }
    
    /**
     * Appends an attribute record to a sequence image: flag 8, type byte 2 and flag byte 1, then
     * value, namespace, local name and prefix. Each of the four is written as a four-byte length
     * followed by its bytes in the database character set, and a missing part is written as length
     * zero.
     */
    private ByteArrayOutputStream addAttributeXMLTypeImage(ByteArrayOutputStream byteArrStream, OXMLItem item) throws SQLException {
        byte[] tmpArr = new byte[1];  
        int count3;
        // 8 is the value of QMXQDM_ITM_FLAG_ATTR.
        byteArrStream.write(OXQDUtils.intToTwoBytes(8), 0, 2);
        // Add the type as Attribute node
        tmpArr[0] = 2;
        byteArrStream.write(tmpArr, 0, 1);
        // Add RSFLAG
        tmpArr[0] = 1;
        byteArrStream.write(tmpArr, 0, 1);
        byte[] workarr;
        Attr attrNode = (Attr)item.getNode();
        String val = attrNode.getValue();
        workarr = charSet.convert(val);
        // Lengths are counts of encoded bytes, not characters.
        count3 = workarr.length;
        byteArrStream.write(OXQDUtils.intToByteArray(count3), 0, 4);
        byteArrStream.write(workarr, 0, workarr.length);

        if (attrNode.getNamespaceURI() != null)
        {
            workarr = charSet.convert(attrNode.getNamespaceURI());
            count3 = workarr.length;
            byteArrStream.write(OXQDUtils.intToByteArray(count3), 0, 4);
            byteArrStream.write(workarr, 0, workarr.length);
        }
        else 
            byteArrStream.write(OXQDUtils.intToByteArray(0), 0, 4);     
            
        if (attrNode.getLocalName() != null)
        {
            workarr = charSet.convert(attrNode.getLocalName());
            count3 = workarr.length;
            byteArrStream.write(OXQDUtils.intToByteArray(count3), 0, 4);
            byteArrStream.write(workarr, 0, workarr.length);
        }
        else 
            byteArrStream.write(OXQDUtils.intToByteArray(0), 0, 4);    
            
        if (attrNode.getPrefix() != null)
        {
            workarr = charSet.convert(attrNode.getPrefix());
            count3 = workarr.length;
            byteArrStream.write(OXQDUtils.intToByteArray(count3), 0, 4);
            byteArrStream.write(workarr, 0, workarr.length);
        }
        else
            byteArrStream.write(OXQDUtils.intToByteArray(0), 0, 4);
        return byteArrStream;                      
    } // end of addAttributeXMLTypeImage    
           
    /**
     * Builds a complete single-item image for a QName: the same header preambleXMLTypeImage
     * writes, followed by the record that addQNameXMLTypeImage appends.
     */
    private byte[] createQNameXMLTypeImage(OXMLItem item) throws SQLException
    {
        int count1 = 0;
        byte[] tmpArr = new byte[1];  
        ByteArrayOutputStream byteArrStream = new ByteArrayOutputStream();

        // Sub version.          
        tmpArr[0] = 0x1;
        // Header: version byte 1, a four-byte mask equal to the one preambleXMLTypeImage builds
        // from its named flags (0x100000 | 0x80000 | 0x4 = 0x180004), then four zero bytes.
        byteArrStream.write(tmpArr,0, 1);
        // Format bit mask
        byteArrStream.write(OXQDUtils.intToByteArray(0x180004), 0, 4);
        // null Flags - 4 times
        tmpArr[0] = 0;
        byteArrStream.write(tmpArr,0, 1);
        byteArrStream.write(tmpArr,0, 1);
        byteArrStream.write(tmpArr,0, 1);
        byteArrStream.write(tmpArr,0, 1);
        // Add flags(2 bytes)
        byteArrStream.write(OXQDUtils.intToTwoBytes(2),0, 2);
        // Add item type (Atomic , QName)
        tmpArr[0] = 19;
        // 19 is QMTXT_QNAME, the code setOXMLItem checks for character data.
        byteArrStream.write(tmpArr,0, 1);
        // Add item Flag (RS_FLAG)
        tmpArr[0] = 1;
        byteArrStream.write(tmpArr,0, 1);
        QName qname = item.getQName();
           
        byte[] nsArr = null;
        // A null namespace or prefix is written as a zero length, not skipped, so all three fields
        // are always present.
        if (qname.getNamespaceURI() != null) {
            nsArr = charSet.convert(qname.getNamespaceURI());
        }
        byte[] loArr = charSet.convert(qname.getLocalPart());
        byte[] pfArr = null;
        if (qname.getPrefix() != null)
            pfArr = charSet.convert(qname.getPrefix());
     
        // The record size counts three four-byte length prefixes plus the three byte strings. A
        // 5-byte namespace, a 1-byte local name and no prefix give 12 + 5 + 1 = 18.
        count1 += 3*4;
   
        if (nsArr != null) count1 += nsArr.length;
        count1 +=loArr.length;
        if (pfArr != null) count1 +=pfArr.length;
           
        byteArrStream.write(OXQDUtils.intToByteArray(count1),0,4);

        if (nsArr != null)
        {
            byteArrStream.write(OXQDUtils.intToByteArray(nsArr.length), 0, 4);
            byteArrStream.write(nsArr,0,nsArr.length);
        }
        else
            byteArrStream.write(OXQDUtils.intToByteArray(0), 0, 4);
            
        byteArrStream.write(OXQDUtils.intToByteArray(loArr.length), 0, 4);
        byteArrStream.write(loArr,0,loArr.length);
        if (pfArr != null)
        {
            byteArrStream.write(OXQDUtils.intToByteArray(pfArr.length), 0, 4);
            byteArrStream.write(pfArr, 0, pfArr.length);
        }
        else 
            byteArrStream.write(OXQDUtils.intToByteArray(0), 0, 4);
        return byteArrStream.toByteArray();            
    } // end of createQNameXMLTypeImage
    
    /**
     * Appends a QName record to a sequence image: flag 2, type 19, flag byte 1, a four-byte total
     * size, then namespace, local name and prefix, each with its length in front.
     */
    private ByteArrayOutputStream addQNameXMLTypeImage(ByteArrayOutputStream byteArrStream, OXMLItem item) throws SQLException
    {
        int count1 = 0;
        byte[] tmpArr = new byte[1];  
        
        // Add flags(2 bytes)
        byteArrStream.write(OXQDUtils.intToTwoBytes(2),0, 2);
        // Add item type (Atomic , QName)
        tmpArr[0] = 19;
        byteArrStream.write(tmpArr,0, 1);
        // Add item Flag (RS_FLAG)
        tmpArr[0] = 1;
        byteArrStream.write(tmpArr,0, 1);
        QName qname = item.getQName();
           
        byte[] nsArr = null;
        if (qname.getNamespaceURI() != null) {
            nsArr = charSet.convert(qname.getNamespaceURI());
        }
        byte[] loArr = charSet.convert(qname.getLocalPart());
        byte[] pfArr = null;
        if (qname.getPrefix() != null)
            pfArr = charSet.convert(qname.getPrefix());
     
        count1 += 3*4;
   
        if (nsArr != null) count1 += nsArr.length;
        count1 +=loArr.length;
        if (pfArr != null) count1 +=pfArr.length;
           
        // The total size covers the three length-prefixed fields that follow, not its own four
        // bytes.
        byteArrStream.write(OXQDUtils.intToByteArray(count1),0,4);

        if (nsArr != null)
        {
            byteArrStream.write(OXQDUtils.intToByteArray(nsArr.length), 0, 4);
            byteArrStream.write(nsArr,0,nsArr.length);
        }
        else
            byteArrStream.write(OXQDUtils.intToByteArray(0), 0, 4);
            
        byteArrStream.write(OXQDUtils.intToByteArray(loArr.length), 0, 4);
        byteArrStream.write(loArr,0,loArr.length);
        if (pfArr != null)
        {
            byteArrStream.write(OXQDUtils.intToByteArray(pfArr.length), 0, 4);
            byteArrStream.write(pfArr, 0, pfArr.length);
        }
        else 
            byteArrStream.write(OXQDUtils.intToByteArray(0), 0, 4);
        return byteArrStream;            
    } // end of addQNameXMLTypeImage
        
    /**
     * Appends a text record: flag 2, the given type code, subtype 1 (the value of DTYCHR), then
     * the string's byte length and bytes in the database character set. A two-character string in
     * a single-byte set takes 2+1+1+4+2 = 10 bytes.
     */
    private ByteArrayOutputStream addStringXMLTypeImage(ByteArrayOutputStream byteArrStream, 
                                                         OXMLItem item, 
                                                         int typeFlag
                                                         ) throws SQLException {
        byte[] workarr, tmpArr = new byte[1];   
        int count1 = 0;

        // Add item flag   
        byteArrStream.write(OXQDUtils.intToTwoBytes(2), 0, 2);
        // Add interested item type    
        tmpArr[0] = (byte)typeFlag;
        byteArrStream.write(tmpArr, 0, 1);
        // Add item subtype (string, numeric type)
        tmpArr[0] = 1;
        byteArrStream.write(tmpArr, 0, 1);
        workarr = charSet.convert(item.getString());
        count1 = workarr.length;
        byteArrStream.write(OXQDUtils.intToByteArray(count1), 0, 4);
        byteArrStream.write(workarr, 0, workarr.length);
        return byteArrStream;
    }      
       
    /**
     * Appends a duration record in the reversed-integer layout that setOXMLItem reads for DTYEIDS
     * and DTYEIYM. Day-time values take 20 bytes: days, hours, minutes, seconds and nanoseconds,
     * each signed. Year-month values take 5 bytes: the years and a signed month byte.
     */
    private ByteArrayOutputStream addDurationXMLTypeImage(ByteArrayOutputStream byteArrStream, 
                                                            OXMLItem item, 
                                                            int dtyflag,
                                                            int typeFlag) throws SQLException {
        byte[] tmpArr = new byte[1];   
        byteArrStream.write(OXQDUtils.intToTwoBytes(2),0, 2);
        // Add interested item type    
        tmpArr[0] = (byte)typeFlag;
        byteArrStream.write(tmpArr,0, 1);
        // Add item subtype (dtys and others, oci data type)
        tmpArr[0] = (byte)dtyflag;
        byteArrStream.write(tmpArr,0, 1);
        if (typeFlag == 51) // Interval DS
        {
            byteArrStream.write(OXQDUtils.intToByteArray(20), 0, 4);
            double pdouble = item.getDayTimeDuration();
            // The cast truncates toward zero, so the whole seconds and the fraction share the
            // sign: -3661.25 gives -3661 and -0.25.
            int idur = (int)pdouble;
            double dsecond =  pdouble - idur;
            int intDay;
            int sign = 1;
            if (idur < 0)
            {
                idur = Math.abs(idur);
                sign = -1;
            }    
            // Example: -3661.25 writes 0, -1, -1, -1 and -250000000.
            intDay = idur/86400;
            byteArrStream.write(OXQDUtils.intToByteArrayReverse(sign*intDay), 0, 4);
            // When a part is zero nothing is subtracted, and the remainder is the same either way.
            if (intDay>0) idur = idur-(intDay*86400);
            int intHour = idur/3600;
            byteArrStream.write(OXQDUtils.intToByteArrayReverse(sign*intHour), 0, 4);
            if (intHour > 0) idur = idur-(intHour*3600);
            int intMinute = idur/60;
            byteArrStream.write(OXQDUtils.intToByteArrayReverse(sign*intMinute), 0, 4);
            if (intMinute > 0) idur = idur-(intMinute*60);
            byteArrStream.write(OXQDUtils.intToByteArrayReverse(sign*idur), 0, 4);
            // The nanoseconds are rounded: the fraction of 1.001 as a double is 0.000999999...
            byteArrStream.write(OXQDUtils.intToByteArrayReverse(sign*((int)Math.round(Math.abs(dsecond) * 1000000000))), 0, 4);
        }
        else 
        {
            // -14 months writes years -1 and then the month byte -2.
            byteArrStream.write(OXQDUtils.intToByteArray(5), 0, 4);
            int ymdur = item.getYearMonthDuration();
            int sign = 1;
            if (ymdur < 0)
            {
                ymdur = Math.abs(ymdur);
                sign = -1;
            }
            int year = ymdur/12;
            byteArrStream.write(OXQDUtils.intToByteArrayReverse(sign*year), 0, 4);
            if (year>0) ymdur = ymdur - (year*12);
            tmpArr[0] = (byte)(sign*ymdur);
            byteArrStream.write(tmpArr,0, 1);
        }
        return byteArrStream;
    } 
    
    /**
     * Appends a timestamp-with-zone record with subtype DTYSTZ, whose bytes setOXMLItem decodes
     * with buildCalendar. A value without a zone is written as a text record under the same type
     * code.
     */
    private ByteArrayOutputStream addTimestamptzXMLTypeImage(ByteArrayOutputStream byteArrStream, 
                                                              OXMLItem item, 
                                                              int typeFlag) throws SQLException {
        // A value without a time zone is written as its lexical form, read as the type.
        if (!OXQDUtils.hasTimezone(item))
            return addStringXMLTypeImage(byteArrStream, item, typeFlag);
        byte[] tmpArr = new byte[1];   
        byteArrStream.write(OXQDUtils.intToTwoBytes(2),0, 2);
        // Add interested item type    
        tmpArr[0] = (byte)typeFlag;
        byteArrStream.write(tmpArr,0, 1);
        // Add item subtype (timestamp with time zone)
        tmpArr[0] = (byte)DTYSTZ;
        byteArrStream.write(tmpArr,0, 1);
        // convert calendar to timestamp
        Timestamp val1 = new Timestamp(item.getCalendar().getTimeInMillis());
        TIMESTAMPTZ val = new TIMESTAMPTZ(conn, val1, item.getCalendar());
        byte[] workarr = val.toBytes();
        byteArrStream.write(OXQDUtils.intToByteArray(workarr.length), 0, 4);
        byteArrStream.write(workarr, 0, workarr.length);
        return byteArrStream;
    } 
    
    /**
     * Appends a record with subtype 23 (DTYBIN): base64 and hex values as their decoded bytes, and
     * a boolean as a single byte, 1 or 0, which setOXMLItem reads back. Hex "0A1B" becomes two
     * bytes.
     */
    private ByteArrayOutputStream addBinaryXMLTypeImage(ByteArrayOutputStream byteArrStream, 
                                                         OXMLItem item, 
                                                         int typeFlag) throws SQLException {
        byte[] workarr = null;
        byte[] tmpArr = new byte[1];   
        byteArrStream.write(OXQDUtils.intToTwoBytes(2),0, 2);
        // Add interested item type    
        tmpArr[0] = (byte)typeFlag;
        byteArrStream.write(tmpArr,0, 1);
        // Add item subtype (string, binary)
        tmpArr[0] = 23;
        byteArrStream.write(tmpArr,0, 1);
        // 17 is QMTXT_BASE64BINARY, 16 is QMTXT_HEXBINARY and 3 is QMTXT_BOOLEAN.
        if (typeFlag == 17)
            workarr = DatatypeConverter.parseBase64Binary(item.getLexicalValue());
        else if (typeFlag == 16)
            workarr = DatatypeConverter.parseHexBinary(item.getLexicalValue());
        else if (typeFlag == 3)
        {
            workarr = new byte[1];
            if (item.getBoolean()) 
                workarr[0] = 1;
            else
                workarr[0] = 0;
        }    

        byteArrStream.write(OXQDUtils.intToByteArray(workarr.length), 0, 4);
        byteArrStream.write(workarr, 0, workarr.length);
        return byteArrStream;
    }   
       
    /**
     * Appends a document record: flag 4, the size of what follows, flag byte 1, a four-byte parse
     * flag word, and the document printed as text. The size is 5 plus the text bytes, which covers
     * the flag byte and the flag word.
     */
    private ByteArrayOutputStream addDocumentXMLTypeImage(ByteArrayOutputStream byteArrStream, OXMLItem item) throws SQLException {
        byte[] workarr = null;
        byte[] tmpArr = new byte[1];   
        String xmltype = null;
        int count1 = 0;
        
        // Add item flag (fragment, cs/version, version)
        byteArrStream.write(OXQDUtils.intToTwoBytes(4), 0, 2);
        XMLNode node = (XMLNode)item.getNode();
        try {
            CharArrayWriter wr = new CharArrayWriter();
            // The node is serialized with print; a failure surfaces as a RuntimeException carrying
            // its message.
            node.print(wr);
            xmltype = wr.toString();
        } catch (Exception esql){
            throw new RuntimeException(esql.getMessage());
        }
        workarr = charSet.convert(xmltype);
        // Add length of byte[] 
        count1 = 5+workarr.length;
        byteArrStream.write(OXQDUtils.intToByteArray(count1), 0, 4);
        // Add RS_FLAG
        tmpArr[0] = 1;
        byteArrStream.write(tmpArr, 0, 1);
        // Add QMXTIG Flag   
        count1 = 0x414;
        // This flag word differs from the 0x400434 written for elements and other nodes.
        // getXMLTypeItem reads such words from returned values to choose how to parse them.
        byteArrStream.write(OXQDUtils.intToByteArray(count1), 0, 4);
        tmpArr[0] = 0;
        byteArrStream.write(workarr, 0, workarr.length);
        return byteArrStream;
    }   
       
    /**
     * Same record as addDocumentXMLTypeImage, for an element printed as text, with a different
     * flag word.
     */
    private ByteArrayOutputStream addElementXMLTypeImage(ByteArrayOutputStream byteArrStream, OXMLItem item) throws SQLException {
        byte[] workarr = null;
        byte[] tmpArr = new byte[1];   
        String xmltype = null;
        int count1 = 0;
        counter++;
        // Add item flag (fragment, cs/version, version)
        byteArrStream.write(OXQDUtils.intToTwoBytes(4), 0, 2);
        XMLNode node = (XMLNode)item.getNode();
        try {
            CharArrayWriter wr = new CharArrayWriter();
            node.print(wr);
            xmltype = wr.toString();
        } catch (Exception esql){
            throw new RuntimeException(esql.getMessage());
        }
        workarr = charSet.convert(xmltype);
        // Add length of byte[] 
        count1 = 5+workarr.length;
        byteArrStream.write(OXQDUtils.intToByteArray(count1), 0, 4);
        // Add RS_FLAG
        tmpArr[0] = 1;
        byteArrStream.write(tmpArr, 0, 1);
        // Add QMXTIG Flag   
        count1 = 0x400434;
        byteArrStream.write(OXQDUtils.intToByteArray(count1), 0, 4);
        tmpArr[0] = 0;
        byteArrStream.write(workarr, 0, workarr.length);
        return byteArrStream;
    }   
        
    /**
     * Same record for text, processing-instruction and comment nodes, whose text is built by hand.
     * A PI with target x and data y becomes <?x y?>.
     */
    private ByteArrayOutputStream addNodeXMLTypeImage(ByteArrayOutputStream byteArrStream, OXMLItem item) throws SQLException {
        byte[] workarr = null;
        byte[] tmpArr = new byte[1];   
        String xmltype = null;
        int count1 = 0;
        // Add item flag (fragment, cs/version, version)
        byteArrStream.write(OXQDUtils.intToTwoBytes(4), 0, 2);
        XMLNode node = (XMLNode)item.getNode();
        // A text node's data is written as it is, without markup.
        if (node instanceof Text)
            xmltype = ((Text)node).getData();
        else if (node instanceof ProcessingInstruction) 
            xmltype = "<?"+((ProcessingInstruction)node).getTarget()+" "+((ProcessingInstruction)node).getData()+"?>";
        else if (node instanceof Comment) 
            xmltype = "<!--"+((Comment)node).getData()+"-->";
        
        workarr = charSet.convert(xmltype);
        // Add length of byte[] 
        count1 = 5+workarr.length;
        byteArrStream.write(OXQDUtils.intToByteArray(count1), 0, 4);
        // Add RS_FLAG
        tmpArr[0] = 1;
        byteArrStream.write(tmpArr, 0, 1);
        // Add QMXTIG Flag   
        count1 = 0x400434;
        byteArrStream.write(OXQDUtils.intToByteArray(count1), 0, 4);
        tmpArr[0] = 0;
        byteArrStream.write(workarr, 0, workarr.length);
        return byteArrStream;
    }   
        
    /**
     * Appends a numeric record: flag 2, the type code, then the data type code, which also chooses
     * the encoding. 2 writes NUMBER bytes, 100 writes BINARY_FLOAT bytes and 101 writes
     * BINARY_DOUBLE bytes, the same bytes setOXMLItem decodes for DTYNUM, DTYIBFLOAT and
     * DTYIBDOUBLE.
     */
    private ByteArrayOutputStream addNumberXMLTypeImage(ByteArrayOutputStream byteArrStream, 
                                                          OXMLItem item, 
                                                          int dtyFlag, int typeFlag) throws SQLException
    {  
        byte[] workarr = null;
        byte[] tmpArr  = new byte[1];   
        OXMLSequenceType type;  
        
        byteArrStream.write(OXQDUtils.intToTwoBytes(2),0, 2);
        type = item.getItemType();
        tmpArr[0] = (byte)typeFlag;
        byteArrStream.write(tmpArr,0, 1);
        tmpArr[0] = (byte)dtyFlag;
        byteArrStream.write(tmpArr,0, 1);
        
        if (dtyFlag == 2)
        {    
            // intFormat picks the int or the BigDecimal form of the value.
            if (item.intFormat())
                workarr = NUMBER.toBytes(item.getInt());
            else 
                workarr = NUMBER.toBytes(item.getDecimal());
        }
        else if (dtyFlag == 100)
        {    
            BINARY_FLOAT bfloat = new BINARY_FLOAT(item.getFloat());
            workarr = bfloat.getBytes();
        }
        else if (dtyFlag == 101)
        {    
            BINARY_DOUBLE bdouble = new BINARY_DOUBLE(item.getDouble());
            workarr = bdouble.getBytes();
        }

       byteArrStream.write(OXQDUtils.intToByteArray(workarr.length), 0, 4);
       byteArrStream.write(workarr, 0, workarr.length);
       return byteArrStream;
    }
    
    /**
     * Starts a sequence image with its nine-byte header: version byte 1, a four-byte format mask
     * and four zero bytes. The add...XMLTypeImage methods append the item records after it.
     */
    private ByteArrayOutputStream preambleXMLTypeImage()
    {
        int count1 = 0;
        byte[] tmpArr       = new byte[1];  
        ByteArrayOutputStream byteArrStream = new ByteArrayOutputStream();
     
        // Sub version.          
        tmpArr[0] = 0x1;
        byteArrStream.write(tmpArr,0, 1);
  
        // Format bit mask
        count1 = (XMLTYPE_FLAG_SKIP_NEXT_4 | XMLTYPE_XQ_SEQ_DMFMT | XMLTYPE_XQ_DAT);
        byteArrStream.write(OXQDUtils.intToByteArray(count1), 0, 4);
  
        // null Flags 4 times
        tmpArr[0] = 0;
        byteArrStream.write(tmpArr,0, 1);
        byteArrStream.write(tmpArr,0, 1);
        byteArrStream.write(tmpArr,0, 1);
        byteArrStream.write(tmpArr,0, 1);
        return byteArrStream;
    } // end of preambleXMLTypeImage

    /**
     * Builds a standalone single-item image for an attribute, used by bindItem: the preamble's
     * header followed by the attribute record of addAttributeXMLTypeImage, differing only in how
     * the local name field is filled.
     */
    private byte[] createAttrXMLTypeImage(OXMLItem item) throws SQLException
    {
        byte[] tmpArr = new byte[1];
        ByteArrayOutputStream byteArrStream = new ByteArrayOutputStream();

        // Sub version.
        tmpArr[0] = 0x1;
        byteArrStream.write(tmpArr, 0, 1);
        // Format bit mask
        byteArrStream.write(OXQDUtils.intToByteArray(0x180004), 0, 4);
        // null Flags - 4 times
        tmpArr[0] = 0;
        byteArrStream.write(tmpArr, 0, 1);
        byteArrStream.write(tmpArr, 0, 1);
        byteArrStream.write(tmpArr, 0, 1);
        byteArrStream.write(tmpArr, 0, 1);
        byteArrStream.write(OXQDUtils.intToTwoBytes(8), 0, 2);
        // Add the type as Attribute node
        tmpArr[0] = 2;
        byteArrStream.write(tmpArr, 0, 1);
        // Add RSFLAG
        tmpArr[0] = 1;
        byteArrStream.write(tmpArr, 0, 1);
        byte[] workarr;
        Attr attrNode = (Attr)item.getNode();
        workarr = charSet.convert(attrNode.getValue());
        byteArrStream.write(OXQDUtils.intToByteArray(workarr.length), 0, 4);
        byteArrStream.write(workarr, 0, workarr.length);

        if (attrNode.getNamespaceURI() != null)
        {
            workarr = charSet.convert(attrNode.getNamespaceURI());
            byteArrStream.write(OXQDUtils.intToByteArray(workarr.length), 0, 4);
            byteArrStream.write(workarr, 0, workarr.length);
        }
        else
            byteArrStream.write(OXQDUtils.intToByteArray(0), 0, 4);

        // without a local name the node name is written
        if (attrNode.getLocalName() != null)
            workarr = charSet.convert(attrNode.getLocalName());
        else
            workarr = charSet.convert(attrNode.getNodeName());
        byteArrStream.write(OXQDUtils.intToByteArray(workarr.length), 0, 4);
        byteArrStream.write(workarr, 0, workarr.length);

        if (attrNode.getPrefix() != null)
        {
            workarr = charSet.convert(attrNode.getPrefix());
            byteArrStream.write(OXQDUtils.intToByteArray(workarr.length), 0, 4);
            byteArrStream.write(workarr, 0, workarr.length);
        }
        else
            byteArrStream.write(OXQDUtils.intToByteArray(0), 0, 4);
        return byteArrStream.toByteArray();
    } // end of createAttrXMLTypeImage

    /**
     * One binding: a name, which is null for the context item, and the value. Each constructor
     * fills one of itemVal or seqVal, and prepare binds itemVal when it is set and seqVal
     * otherwise. The typed constructors build the item through the given query helper.
     */
    private class BindVar
    {
        QName  bindName;
        OXMLItem itemVal = null;
        OXMLSequence seqVal = null;
        
        BindVar(QName pBindName, OXMLItem pItemVal)
        {
            bindName = pBindName;
            itemVal = pItemVal;
        }
        
        BindVar(QName pBindName, OXMLSequence pseq)
        {
            bindName = pBindName;
            seqVal = pseq;
        }

        BindVar(QName pBindName, int pInt, OXQDXQueryHelper qHelper)
        {
            bindName = pBindName;
            itemVal = qHelper.createItem();
            itemVal.setInt(OXMLSequenceType.TINTEGER, pInt);
        }
        
        BindVar(QName pBindName, float pFloat, OXQDXQueryHelper qHelper)
        {
            bindName = pBindName;
            itemVal = qHelper.createItem();
            // The float is stored through setDouble, under the float type.
            itemVal.setDouble(OXMLSequenceType.TFLOAT, pFloat);
        }

        BindVar(QName pBindName, String pString, OXQDXQueryHelper qHelper)
        {
            bindName = pBindName;
            itemVal = qHelper.createItem();
            itemVal.setString(OXMLSequenceType.TSTRING, pString);
        }
        
        BindVar(QName pBindName, boolean pBol, OXQDXQueryHelper qHelper)
        {
            bindName = pBindName;
            itemVal = qHelper.createItem();
            itemVal.setBoolean(OXMLSequenceType.TBOOLEAN, pBol);
        }
        
        BindVar(QName pBindName, XMLNode pXMLNode, OXQDXQueryHelper qHelper)
        {
            bindName = pBindName;
            itemVal =  qHelper.createItem();
            itemVal.setNode(pXMLNode);
        }
        
        QName getName()
        {
            return bindName;
        }
    }
}// end of class OXQDXDBConnExpr
