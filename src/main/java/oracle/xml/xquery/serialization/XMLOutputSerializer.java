/*
 * Serializes a stream of XQuery tokens as XML text into an Appendable, applying the serialization
 * parameters: XML declaration, doctype, indentation, CDATA section elements, character maps,
 * Unicode normalization and the target encoding. serialize pulls tokens from the TokenIterator,
 * builds markup in a StringBuilder, and hands it to the writer when the buffer nears its
 * configured size or input ends; next() returns after one such flush, while all() drains
 * everything and closes the input. Per-level stacks hold the open element names, the xml:space
 * preserve state and whether each element is a CDATA section element, and NamespaceNormalizer
 * tracks namespaces and writes declarations back through write(NamespaceBinding). Text and
 * attribute characters are classified by a static table; characters the encoder cannot represent
 * become decimal references, while names, PIs and comments throw instead.
 */
package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.Normalizer;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.OXQSerializationParameters;
import oracle.xml.xquery.adapter.beabinxml.util.UnsyncStack;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySerializationException;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCSerializationParameters;

final class XMLOutputSerializer implements Serializer.MethodSerializer, NamespaceNormalizer.NamespaceWriter
{
    /**
     * Classifies each UTF-16 code unit into one of the CHAR_* kinds below, so the escaping loops
     * need a single array lookup per char; entries left at zero mean CHAR_OTHER, written literally
     * when the encoder accepts them.
     */
    private static final byte[]  CHAR_REF_TEXT   = new byte[0xFFFF];
    private static final byte    CHAR_OTHER      = 0;
    private static final byte    CHAR_AMPER      = 1;
    private static final byte    CHAR_LT         = 2;
    private static final byte    CHAR_GT         = 3;
    /**
     * Characters of this kind are always written as numeric references, whatever the encoding, so
     * that line-end normalization by a reader cannot alter carriage return, 0x85 or 0x2028.
     */
    private static final byte    CHAR_REF        = 4;
    /**
     * High surrogates: the escaping loops combine one with the following char into a supplementary
     * code point before testing the encoder.
     */
    private static final byte    CHAR_BMP        = 5;

    static {
        CHAR_REF_TEXT['&']              = CHAR_AMPER;
        CHAR_REF_TEXT['<']              = CHAR_LT;
        CHAR_REF_TEXT['>']              = CHAR_GT;

        // References for line-end codes.
        CHAR_REF_TEXT['\r']             = CHAR_REF;
        CHAR_REF_TEXT[(char)0x85]       = CHAR_REF;
        CHAR_REF_TEXT[(char)0x2028]     = CHAR_REF;

        //Character refs for control characters that are not white space
        for (char ch = 0x1; ch <= 0x1F; ++ ch) {
            // Only control characters that StringTools.isWhitespace rejects get references; the
            // others keep the class the table already gives them.
            if (!StringTools.isWhitespace(ch)) {
                CHAR_REF_TEXT[ch] = CHAR_REF;
            }
        }

        for (char ch = 0x7F; ch <= 0x9F; ++ ch) {
            if (!StringTools.isWhitespace(ch)) {
                CHAR_REF_TEXT[ch] = CHAR_REF;
            }
        }

        //High surrogates start a code point outside the BMP
        for (char ch = 0xD800; ch <= 0xDBFF; ++ ch) {
            CHAR_REF_TEXT[ch] = CHAR_BMP;
        }
    }

    //White space string
    private static final String INDENT = StringTools.indent(4);
    
    //CDATA section delimiters
    private static final String CDATA_START = "<![CDATA[";
    private static final String CDATA_END   = "]]>";

    //Space related strings
    private static final String SPACE    = "space";
    private static final String PRESERVE = "preserve";

    //Input, output and serialization parameters
    private final TokenIterator input;
    /**
     * Markup accumulates here and is moved to writer by flushBuffer(); its size also sets the
     * flush threshold in serialize.
     */
    private final StringBuilder buffer;
    private final Appendable writer;
    private final OXQCSerializationParameters properties;
    /**
     * Null when the output encoding is Unicode; canEncode and checkEncoding treat null as able to
     * encode everything, so no references are produced for encoding reasons.
     */
    private final CharsetEncoder encoder;

    /**
     * One entry per open level, true when whitespace must be kept; created only in indent mode,
     * with an initial false so peek works before any document or element token.
     */
    private UnsyncStack<Boolean> preserve;
    /**
     * True on top when the innermost open element is named in cdataSectionElements; text written
     * while it is true goes to writeTextAsCdata.
     */
    private UnsyncStack<Boolean> currentIsCdataElement;

    /**
     * End tags are written from this stack, pushed at BEGIN_ELEMENT and popped at END_ELEMENT, not
     * from the END_ELEMENT token.
     */
    private UnsyncStack<QualifiedName> elementNames;
    
    NamespaceNormalizer namespaceNormalizer;

    //Utility fields.
    private int rootElementNodeCount; //Number of top level elements
    /**
     * Kind of the last handled token, or -1 before any; it decides whether an open start tag gets
     * '>' or "/>" and drives indentation, and skipped simple tokens leave it unchanged.
     */
    int   previousKind = -1;
    /**
     * BEGIN_DOCUMENT and each finished start tag add one, END_DOCUMENT and END_ELEMENT subtract
     * one, so inside a document the root element's start tag is written at depth 1.
     */
    int   depth = 0;
    final Normalizer.Form normalizationForm;
    /**
     * Maps a code point to its replacement string; replacements are appended as is, without
     * escaping or normalization.
     */
    final Map<Integer, String> characterMap;
    final Set<QName> cdataSectionElements;

    /**
     * Reads the serialization settings once and opens the input iterator, so the caller must later
     * call close(), which all() does. The preserve and CDATA stacks exist only when indentation or
     * CDATA section elements are requested, and later code checks the same conditions before
     * touching them.
     */
    XMLOutputSerializer(TokenIterator input, Appendable writer, 
            OXQCSerializationParameters properties)
        throws XQueryException
    {
        this.input = input;
        this.writer = writer;
        this.properties = properties;

        this.elementNames = new UnsyncStack<QualifiedName>();
        this.namespaceNormalizer = new NamespaceNormalizer();
        
        Charset encoding = properties.getEncoding();
        if (properties.encodingIsUnicode()) {
            this.encoder = null;
        }
        else {
            this.encoder = encoding.newEncoder();
        }
        
        this.rootElementNodeCount = 0;

        //Remember the xml:space preserve state (initially false)
        //for every open level (Only used when doing indentations)
        if (properties.isIndent()) {
            preserve = new UnsyncStack<Boolean>();
            preserve.push(false);
        }

        if (properties.getCDATASectionElements() != null) {
            this.currentIsCdataElement = new UnsyncStack<Boolean>();
        }
        
        this.buffer = new StringBuilder(properties.getBufferSize());
        input.open();
        
        this.normalizationForm = properties.getNormalizationForm();
        this.characterMap      = properties.getUseCharacterMaps();
        
        this.cdataSectionElements = properties.getCDATASectionElementsSet();
    }

    /**
     * Writes every remaining token, flushing each time the buffer fills, and then closes the
     * input.
     */
    public void all() throws XQueryException, IOException
    {
        serialize(true);
        close();
    }
    
    public void close() throws XQueryException
    {
        input.close();
    }

    /**
     * Writes tokens until one flush happens or input ends; false means input ended with nothing
     * left to write, so callers loop until false.
     */
    public boolean next() throws XQueryException, IOException
    {
        return serialize(false);
    }
    
    /**
     * Main loop: each token is turned into markup in buffer; drain true keeps reading after
     * flushes, drain false returns after the first one. The result tells whether anything reached
     * the writer in this call.
     */
    private boolean serialize(boolean drain)
        throws XQueryException, IOException
    {
        boolean              written = false;

        while (true) {
            Token token = input.next();

            if (token == null) {
                // At end of input the rest of the buffer is flushed even though it is below the
                // threshold.
                if (buffer.length() > 0) {
                    flushBuffer();
                    written = true;
                }
                return written;
            }

            short kind = token.getKind();               //Current token
            
            // For indenting we need to fetch textual content nodes even if they only
            // contain white space
            if (properties.isIndent() && !preserve.peek()) {
                if (kind == Token.Kind.TEXT) { // text
                    token = token.materialize();
                    TextToken text = (TextToken) token;
                    if (StringTools.onlyWhites(text)) {
                        //Only skip the node if we will see an element (skipping other nodes or no item at all might break the query!).
                        if (isElement(previousKind) && beforeElement()) {
                            continue;
                        }
                    }
                }
                else if ((previousKind == Token.Kind.END_ELEMENT) && (kind == Token.Kind.END_ELEMENT)) { // end element after end element
                    // An end tag after an end tag starts its own line: for root>child>leaf in a
                    // document, child's end tag is handled at depth 3 and indent(2) writes one
                    // INDENT, matching indent(2) for its start tag at depth 2.
                    buffer.append( '\n' );
                    indent(depth - 1);
                }
            }
            
            //For empty (and other element tags), finish the start tag since
            //we know now whether the next token is END_ELEMENT or not.
            if ((previousKind == Token.Kind.BEGIN_ELEMENT) && (kind != Token.Kind.END_ELEMENT) && !Token.Kind.isSimple(kind)) {
                // Start tags stay open after their attributes; '>' is added only once the next
                // non-simple token is known not to be END_ELEMENT, so BEGIN a, END a gives "<a/>".
                buffer.append(">");
            }

            switch (kind) {
            case Token.Kind.BEGIN_DOCUMENT: // document
                // With a declaration written the case breaks so the buffer-size check runs;
                // without one, continue skips it after setting previousKind.
                boolean docDeclWritten = false;
                if (!properties.isOmitXMLDeclaration()) {
                    writeDocumentDecl();
                    docDeclWritten = true;
                }

                //Keep the indent state per level
                if (properties.isIndent()) {
                    preserve.push( false );
                }
                //Keep the CDATA state per level as well
                if (cdataSectionElements != null) {
                    currentIsCdataElement.push(false);
                }

                ++depth;
                previousKind = kind;
                if (docDeclWritten) {
                    break;
                } else {
                    continue;
                }
            // END_DOCUMENT only unwinds the per-level state and writes nothing.
            case Token.Kind.END_DOCUMENT: // end of document
                if (properties.isIndent()) {
                    preserve.pop();
                }
                if (cdataSectionElements != null) {
                    currentIsCdataElement.pop();
                }
                --depth;
                previousKind = kind;
                continue;
            case Token.Kind.BEGIN_ELEMENT: { // begin element
                BeginElementToken beginElementToken = (BeginElementToken) token;
                XQueryTypeProfile mixedHolder = properties.isIndent() ? beginElementToken.getTypeProfile() : null;
                QualifiedName qname = beginElementToken.getQName().materializeQualifiedName();
                elementNames.push(qname);
                namespaceNormalizer.pushElement(beginElementToken);

                // Depth 1 means a child of the document node. A second such element is refused
                // when standalone is not omitted or a doctype-system is set, since both need a
                // single root.
                if (depth == 1) {
                    ++rootElementNodeCount;
                    if (rootElementNodeCount > 1 && 
                            (properties.getStandalone() != OXQSerializationParameters.STANDALONE_OMIT // standalone omitted
                                    || properties.getDoctypeSystem() != null)
                            ) {
                        throw XQuerySerializationException.BAD_PARAMETERS_FOR_INSTANCE.create();
                    }
                    if (properties.getDoctypeSystem() != null) {
                        // The doctype names the root element, so it goes just before the first
                        // root start tag.
                        writeDocTypeDeclaration(qname);
                    }
                }

                if (cdataSectionElements != null) {
                    currentIsCdataElement.push(cdataSectionElements.contains(qname.asQName()));
                }

                //In indent mode start a new indented line after another element tag.
                if (properties.isIndent() && !preserve.peek() && isElement(previousKind)) {
                    // A start tag following another tag begins a new line; an element at depth 0,
                    // outside any document, gets no INDENT.
                    buffer.append('\n');
                    indent(depth);
                }

                String spaceValue = null;
                buffer.append("<");
                writeQName(qname);

                //Write the attributes and check for xml:space
                NAMESPACE:
                while (true) {
                    // Attributes come straight after BEGIN_ELEMENT; peekNext leaves the first
                    // non-attribute token in the input for the outer loop.
                    token = input.peekNext();
                    switch (token.getKind()) {
                        case Token.Kind.NAMESPACE: // namespace binding
                            // Namespace declarations are written only through
                            // namespaceNormalizer.writeCurrent, not taken from binding tokens in
                            // the stream.
                            throw new IllegalStateException(String.valueOf(token));
                        case Token.Kind.BEGIN_ATTRIBUTE: // begin attribute
                            BeginAttributeToken beginAttribuetToken = (BeginAttributeToken) token;
                            namespaceNormalizer.addAttribute(beginAttribuetToken);
                            QualifiedName attrQName = beginAttribuetToken.getQName().materializeQualifiedName();
                            // Eat the BEGIN ATTRIBUTE token
                            input.next();
                            String content = StringValue.Attribute.getStringValue(input);

                            String qnamePrefix = attrQName.getPrefix(); 
                            String qnameName = attrQName.getName();
                            if (properties.isIndent()) {
                                // Remember the xml:space value
                                if (isXMLSpace(qnamePrefix, qnameName)) {
                                    // xml:space is still written as a normal attribute; its value
                                    // only decides this element's preserve entry.
                                    spaceValue = content;
                                }
                            }
                            writeAttribute(qnamePrefix, qnameName, content);
                            break;
                        default:
                            //Attributes done: settle the preserve status
                            //and write the namespace declarations.
                            if (properties.isIndent()) {
                                // Exactly one preserve entry is pushed per element, matched by the
                                // pop at END_ELEMENT.
                                updatePreserveStatus(spaceValue, mixedHolder);
                            }
                            namespaceNormalizer.writeCurrent(this);
                            // Depth rises only after the start tag and its namespace declarations
                            // are written, so child start tags see the deeper level.
                            ++depth;
                            break NAMESPACE;
                    }
                }
                break;
            }
            case Token.Kind.END_ELEMENT: { // end element
                // Decrementing first brings depth back to the level at which this element's start
                // tag was written.
                --depth;

                QualifiedName name = elementNames.pop();
                if (previousKind == Token.Kind.BEGIN_ELEMENT) {
                    buffer.append("/>");
                } else {
                    buffer.append("</");
                    writeQName(name);
                    buffer.append('>');
                }
                if (properties.isIndent()) {
                    preserve.pop();
                }

                if (cdataSectionElements != null) {
                    currentIsCdataElement.pop();
                }

                // Must follow the end tag so the element's namespace scope closes after it is
                // written.
                namespaceNormalizer.popElement();
                break;
            }
            case Token.Kind.TEXT: // text
                // Text directly under the document node is refused under the same standalone and
                // doctype conditions as several root elements.
                if ((depth == 1) && 
                        (properties.getStandalone() != OXQSerializationParameters.STANDALONE_OMIT // standalone omitted
                                || properties.getDoctypeSystem() != null)) {
                    throw XQuerySerializationException.BAD_PARAMETERS_FOR_INSTANCE.create();
                }
                writeTextValue((TextToken) token);
                break;
            case Token.Kind.PI: { // processing instruction
                PIToken piToken = (PIToken) token;
                String target = piToken.getQName().getName();
                String content = piToken.getStringContent().getStringValue();
                // Names, PI contents and comments cannot hold character references, so unencodable
                // characters there throw CAN_NOT_ENCODE rather than being escaped.
                checkEncoding(target);
                checkEncoding(content);
                buffer.append("<?");
                buffer.append(target);
                buffer.append(' ');
                buffer.append(content);
                buffer.append("?>");
                break;
            }
            case Token.Kind.COMMENT: { // comment
                buffer.append("<!--");
                CommentToken comment = (CommentToken) token;
                String content = comment.getStringContent().getStringValue();
                checkEncoding(content);
                buffer.append(content);
                buffer.append("-->");
                break;
            }
            default:
                // Simple tokens are skipped without updating previousKind, so they neither close a
                // pending start tag nor affect indentation.
                if (Token.Kind.isSimple(kind)) {
                    // Uninteresting token - skip
                    continue;
                } else {
                    throw new IllegalStateException("unexpected token kind: " + kind);
                }
            }

            previousKind = kind;

            //If we have read more tokens and exceeded the buffer size
            //then we have to flush.
            if (buffer.length() > (properties.getBufferSize() - 1024)) {
                if (buffer.length() > 0) {
                    flushBuffer();
                    written = true;
                }
                if (!drain) {
                    return true;
                }
            }
        }
    }
    
    /**
     * Hands all pending markup to the writer and empties the buffer for reuse.
     */
    private void flushBuffer() throws IOException
    {
        writer.append(buffer);
        buffer.delete(0, buffer.length());
    }

    /**
     * Looks ahead past simple tokens, consuming them, and tells whether the next other token is an
     * element start or end; false at end of input or before any other kind.
     */
    private boolean beforeElement() throws XQueryException
    {
        while (input.hasNext()) {
            Token token = input.peekNext();
            if (Token.Kind.isSimple(token)) {
                input.next();
            } else if (isElement(token.getKind())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Pushes the preserve state of the element whose start tag is being written. Elements whose
     * type has mixed content, other than xs:anyType and xs:untyped, always preserve; otherwise
     * xml:space="preserve" gives true, any other xml:space value false, and no attribute keeps the
     * parent's state.
     */
    private void updatePreserveStatus(String spaceValue, XQueryTypeProfile mixedHolder)
    {
        if (mixedHolder != null
                && mixedHolder.isMixedContent()
                && !XMLSchemaType.ANYTYPE.equals(mixedHolder.getTypeQName())
                && !XMLSchemaType.UNTYPED.equals(mixedHolder.getTypeQName()))
        {
            //Enclosing complex element has mixed content
            preserve.push(true);
        } else {
            if (spaceValue == null) {
                //Did not find xml:space attribute: preserve status is
                //a redundant copy of the last value on the stack.
                preserve.push(preserve.peek());
            } else {
                //Take value as attribute value.
                preserve.push(PRESERVE.equals(spaceValue));
            }
        }
    }

    private boolean isXMLSpace(String qnamePrefix, String qnameName)
    {
        return "xml".equals(qnamePrefix) && SPACE.equals(qnameName);
    }

    /**
     * Callback from namespaceNormalizer that writes one declaration into the open start tag. A
     * binding with no prefix and a null URI writes xmlns="", undeclaring the default namespace.
     */
    public void write(NamespaceBinding binding) throws IOException, XQueryException
    {
        buffer.append(" xmlns");
        String ns = binding.getURI();
        String prefix = binding.getPrefix();
        if (binding.getPrefix() != null) {
            buffer.append(":");
            checkEncoding(prefix);
            buffer.append(prefix);
        }
        else {
            if (ns == null)
                ns = "";
        }
        buffer.append("=\"");
        checkEncoding(ns);
        writeAttributeValue(ns);
        buffer.append("\"");
    }

    /**
     * Writes ' prefix:name="value"'; the name parts must be encodable as they are, while the value
     * goes through attribute escaping with character maps and normalization.
     */
    private void writeAttribute(String prefix, String name, String content)
        throws IOException, XQueryException
    {
        buffer.append(' ');
        if (prefix != null) {
            checkEncoding(prefix);
            buffer.append(prefix);
            buffer.append(':');
        }
        checkEncoding(name);
        buffer.append(name);
        buffer.append("=\"");
        writeAttributeValue(content);
        buffer.append("\"");
    }

    /**
     * Writes, for example, <?xml version="1.0" encoding="UTF-8" standalone="yes"?>, using the
     * charset's canonical name; any standalone value other than omit or yes writes "no".
     */
    private void writeDocumentDecl() throws IOException
    {
        buffer.append("<?xml version=\"1.0\"");

        String enc = properties.getEncoding().name();
        buffer.append(" encoding=\"");
        buffer.append(enc);
        buffer.append('"');
        
        int standalone = properties.getStandalone();
        if (standalone != OXQSerializationParameters.STANDALONE_OMIT) { // standalone omitted
            buffer.append(" standalone=\"");
            if (standalone == OXQSerializationParameters.STANDALONE_YES) { // standalone yes
                buffer.append("yes");
            } else {
                buffer.append("no");
            }
            buffer.append("\"");
        }
        buffer.append("?>");

        if (properties.isIndent()) {
            buffer.append('\n');
        }
    }

    /**
     * Writes <!DOCTYPE root PUBLIC "pub" "sys"> or <!DOCTYPE root SYSTEM "sys">; only called when
     * a doctype-system is set. The system literal uses apostrophes when it contains a double
     * quote, so a"b is written as 'a"b'.
     */
    private void writeDocTypeDeclaration(QualifiedName qname) throws IOException, XQueryException
    {
        String doctypePublic = properties.getDoctypePublic();
        String doctypeSystem = properties.getDoctypeSystem();
        buffer.append("<!DOCTYPE ");
        writeQName(qname);
        if (doctypePublic != null) {
            buffer.append(" PUBLIC \"");
            buffer.append(doctypePublic);
            buffer.append("\" ");
        }
        else {
            buffer.append(" SYSTEM ");
        }
        String quote = "\"";
        if (doctypeSystem.contains(quote)) {
            quote = "'";
        }
        buffer.append(quote);
        buffer.append(doctypeSystem);
        buffer.append(quote);
        buffer.append(">");
        if (properties.isIndent()) {
            buffer.append('\n');
        }
    }

    // Begin element or end element
    private boolean isElement(int kind)
    {
        return (kind == Token.Kind.BEGIN_ELEMENT) || (kind == Token.Kind.END_ELEMENT);
    }

    /**
     * Appends spaces-1 INDENT units: indent(3) writes two, indent(1) or less writes none, which
     * leaves the root level of a document flush left.
     */
    private void indent(int spaces)
            throws IOException {
        for (int i = 1; i <= spaces-1; i++) {
            buffer.append( INDENT );
        }
    }

    /**
     * Throws CAN_NOT_ENCODE with the encoding and the whole offending string when the encoder
     * rejects any of its characters.
     */
    private void checkEncoding(String value)
        throws XQueryException
    {
        if (encoder == null) {
            //All Strings can be encoded in Unicode encodings.
            return;
        }

        //Check if current encoding can represent these characters.
        if (!encoder.canEncode(value)) {
            throw XQuerySerializationException.CAN_NOT_ENCODE.create(
                    properties.getEncoding(),
                    value);
        }
    }

    /**
     * Element names are written as prefix:local, or just local with no prefix, with no escaping.
     */
    private void writeQName(QualifiedName qName)
    	throws IOException, XQueryException
    {
        String prefix = qName.getPrefix();
        if (prefix != null) {
            checkEncoding(prefix);
        	buffer.append(prefix);
        	buffer.append(":");
        }
        checkEncoding(qName.getName());
        buffer.append(qName.getName());
    }

    /**
     * Picks one path for text: CDATA inside a CDATA section element, otherwise the character map,
     * otherwise normalization and escaping; the first two paths normalize by themselves.
     */
    private void  writeTextValue(CharSequence chars)
            throws IOException, XQueryException
    {
        if (cdataSectionElements != null && currentIsCdataElement.peek()) {
            writeTextAsCdata(chars.toString());
            return;
        }

        if (characterMap != null) {
            writeCharacterMapped(chars.toString(), false);
            return;
        }

        if (normalizationForm != null) {
            chars = Normalizer.normalize(chars, normalizationForm);
        }

        writeEscapedTextCharacters(chars);
    }

    /**
     * Attribute counterpart of writeTextValue, without the CDATA path since attributes cannot hold
     * CDATA sections.
     */
    private void writeAttributeValue(CharSequence chars)
            throws IOException, XQueryException
    {
        if (characterMap != null) {
            writeCharacterMapped(chars.toString(), true);
            return;
        }

        if (normalizationForm != null) {
            chars = Normalizer.normalize(chars, normalizationForm);
        }

        writeEscapedAttributeCharacters(chars);
    }

    //Write text as CDATA sections; characters that cannot be
    //encoded are written as character refs.
    private void writeTextAsCdata(String str)
            throws IOException
    {
        if (properties.getNormalizationForm() != null) {
            str = Normalizer.normalize(str, properties.getNormalizationForm());
        }
        // Sections open lazily at the first encodable character, so empty text, or text made only
        // of references, writes no CDATA markers.
        boolean isCdataStarted = false;
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            i += Character.charCount(cp);

            //Check if character can be encoded,
            //otherwise we need to write a character ref.
            if (!canEncode(cp)) {
                //We are writing a character ref, close CDATA first.
                if (isCdataStarted) {
                    // A reference cannot appear inside CDATA, so any open section is closed first
                    // and the next encodable char reopens one.
                    buffer.append(CDATA_END);
                    isCdataStarted = false;
                }
                writeCharRef(cp);
                continue;
            }

            //For "]]>" we close and nest CDATA sections.
            if ((i + 1 < str.length())
                    && CDATA_END.equals(str.substring(i - 1, i + 2))) {
                //Nest Cdata and continue after the '>'
                i += 2;
                // i already points past the first ']', so the substring is "]]>" starting at this
                // char, and i += 2 moves past the '>'. The output "]]" + "]]>" + "<![CDATA[" + ">"
                // splits the terminator, so "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>.
                if (!isCdataStarted) {
                    buffer.append(CDATA_START);
                }
                buffer.append(CDATA_END.substring(0, 2));
                buffer.append(CDATA_END);
                buffer.append(CDATA_START);
                buffer.append(CDATA_END.substring(2));
                isCdataStarted = true;
                continue;
            }

            if (!isCdataStarted) {
                buffer.append(CDATA_START);
                isCdataStarted = true;
            }
            buffer.append(Character.toChars(cp));
        }

        if (isCdataStarted) {
            // Close whatever section is still open at the end of the text.
            buffer.append(CDATA_END);
        }
    }

    private void writeCharacterMapped(String str, boolean isAttribute)
            throws IOException, XQueryException
    {
        StringBuilder unmapped = new StringBuilder();
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            i += Character.charCount(cp);
            if (!characterMap.containsKey(cp)) {
                unmapped.appendCodePoint(cp);
            }
            else {
                String newString = characterMap.get(cp);
                flushBuilder(isAttribute, unmapped);
                buffer.append(newString);
            }
        }
        flushBuilder(isAttribute, unmapped);
    }

    /**
     * Normalizes and escapes the pending unmapped run as text or attribute, then clears it; an
     * empty run writes nothing.
     */
    private void flushBuilder(boolean isAttribute, StringBuilder unmapped)
            throws IOException
    {
        if (unmapped.length() > 0) {
            String newStr = unmapped.toString();
            if (properties.getNormalizationForm() != null) {
                newStr = Normalizer.normalize(newStr, properties.getNormalizationForm());
            }
            if (isAttribute) {
                writeEscapedAttributeCharacters(newStr);
            }
            else {
                writeEscapedTextCharacters(newStr);
            }
            unmapped.delete(0, unmapped.length());
        }
    }

    /**
     * Escapes &, < and > as entities, writes line-end and control characters as references, and
     * writes any char the encoder rejects as a reference; "a<b" becomes "a&lt;b".
     */
    private void writeEscapedTextCharacters(CharSequence xcs)
            throws IOException
    {
        int len = xcs.length();
        for (int i = 0; i < len; ++i) {
            char ch = xcs.charAt(i);
            switch (CHAR_REF_TEXT[ch]) {
                case CHAR_OTHER:
                    if (encoder != null && !encoder.canEncode(ch)) {
                        writeCharRef(ch);
                    } else {
                        buffer.append(ch);
                    }
                    break;
                case CHAR_AMPER:
                    buffer.append("&amp;");
                    break;
                case CHAR_LT:
                    buffer.append("&lt;");
                    break;
                case CHAR_GT:
                    buffer.append("&gt;");
                    break;
                case CHAR_REF:
                    writeCharRef(ch);
                    break;
                case CHAR_BMP:
                    //Check if character can be encoded, otherwise write character ref.
                    int cp = Character.codePointAt(xcs, i);
                    ++i; //leadChar already read, move index to trailChar
                    // The test covers the whole pair, so a supplementary character becomes one
                    // reference with its full code point, not two.
                    if (!canEncode(cp)) {
                        writeCharRef(cp);
                    }
                    else {
                        buffer.appendCodePoint(cp);
                    }
                    break;
            }
        }
    }


    private void writeEscapedAttributeCharacters(CharSequence xcs)
            throws IOException
    {
        int len = xcs.length();

        for (int i = 0; i < len; ++i) {
            char ch = xcs.charAt(i);
            switch (CHAR_REF_TEXT[ch]) {
                case CHAR_OTHER:
                    //Check specifically for attributes
                    if (ch == '\"') {
                        // Both quote characters are escaped although values are delimited by
                        // double quotes; tab and newline reaching this branch become references,
                        // since a reading parser's attribute-value normalization would otherwise
                        // turn them into spaces.
                        buffer.append("&quot;");
                    }
                    else if (ch == '\'') {
                        buffer.append("&apos;");
                    } else if ((ch == '\n') || (ch == '\t') || !canEncode(ch)) {
                        //Don't print tab and newline in attributes
                        writeCharRef(ch);
                    } else {
                        buffer.append(ch);
                    }
                    break;
                case CHAR_AMPER:
                    buffer.append("&amp;");
                    break;
                case CHAR_LT:
                    buffer.append("&lt;");
                    break;
                case CHAR_GT:
                    buffer.append("&gt;");
                    break;
                case CHAR_REF:
                    writeCharRef(ch);
                    break;
                case CHAR_BMP:
                    //Check if character can be encoded, otherwise write character ref.
                    int cp = Character.codePointAt(xcs, i);
                    ++i; //leadChar already read, move index to trailChar
                    if (!canEncode(cp)) {
                        writeCharRef(cp);
                    }
                    else {
                        buffer.appendCodePoint(cp);
                    }
                    break;
            }
        }
    }

    /**
     * Writes a decimal reference; for example, 0x85 becomes "&#133;".
     */
    private void writeCharRef(int ch)
            throws IOException
    {
        buffer.append("&#");
        // Takes an int so the same method serves single chars and full code points; U+1F600 is
        // written as &#128512;.
        buffer.append(Integer.toString(ch));
        buffer.append(';');
    }

    //Check if a character can be encoded in current encoding.
    private boolean canEncode(int ch)
    {
        // Converts the code point to one or two chars so a supplementary character is tested as a
        // surrogate pair.
        return ((encoder == null) || encoder.canEncode(CharBuffer.wrap(Character.toChars(ch))));
    }

    private boolean canEncode(char ch)
    {
        // Single-code-unit test used for chars outside the surrogate range.
        return ((encoder == null) || encoder.canEncode(ch));
    }

}
