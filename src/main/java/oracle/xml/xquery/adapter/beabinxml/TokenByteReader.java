/*
 * Decodes a binary sequence of XQuery tokens and exposes the fields of the current token through
 * getters and createAtomicToken. nextToken reads one op byte, in which bit 0x40 marks a following
 * type name, then decodes that token's payload into fields and arrays that every token shares.
 * Dictionary-maintenance ops are handled in the same loop and return nothing. Names and URIs are
 * held as integer dictionary keys and resolved only when a getter asks for them. A stream reader
 * checks the header and builds its dictionary from the stream; an indexed reader over a seekable
 * store uses a supplied dictionary, reads parent and end offsets, and can reposition.
 */
package oracle.xml.xquery.adapter.beabinxml;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import oracle.xml.xquery.adapter.beabinxml.util.AbstractBinaryStore;
import oracle.xml.xquery.adapter.beabinxml.util.BinaryStore;
import oracle.xml.xquery.adapter.beabinxml.util.Dictionary;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Duration;
import oracle.xml.xquery.datetime.GDay;
import oracle.xml.xquery.datetime.GMonth;
import oracle.xml.xquery.datetime.GMonthDay;
import oracle.xml.xquery.datetime.GYear;
import oracle.xml.xquery.datetime.GYearMonth;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.DefaultXQueryTypeProfile;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;

/**
 * Reads "xquery token files" from an input stream or from a binary store as
 * specified in {@link TokenByteWriter}.
 * 
 */
public class TokenByteReader {

    /**
     * Adapts a forward-only InputStream to the BinaryStore interface so the stream reader can
     * share decoding with the indexed reader; only the read methods delegate, and size, position,
     * write and clear throw UnsupportedOperationException.
     */
    private static class InputStreamBinaryStore extends AbstractBinaryStore {

        InputStream in;

        public InputStreamBinaryStore(InputStream in) {
            this.in = in;
        }

        public long size() throws IOException {
            throw new UnsupportedOperationException();
        }

        public void write(byte[] b, int start, int length) throws IOException {
            throw new UnsupportedOperationException();
        }

        public void write(byte[] b) throws IOException {
            throw new UnsupportedOperationException();
        }

        public void write(int b) throws IOException {
            throw new UnsupportedOperationException();
        }

        public int read(byte[] b, int start, int length) throws IOException {
            return in.read(b, start, length);
        }

        public int read() throws IOException {
            return in.read();
        }

        public int read(byte[] b) throws IOException {
            return in.read(b);
        }

        public long position() throws IOException {
            throw new UnsupportedOperationException();
        }

        public void position(long position) throws IOException {
            throw new UnsupportedOperationException();
        }

        public void clear() throws IOException {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Shared factory used by createAtomicToken to build every atomic token kind except QName,
     * which goes through getNodeQName.
     */
    private static final TokenFactory TF;

    static {
        TF = BasicTokenFactory.INSTANCE;
    }

    /**
     * Returned by convertFracSecs when the fraction field is zero.
     */
    private static BigDecimal ZERO = BigDecimal.valueOf(0);

    /**
     * Seconds per minute (60), hour (3600) and day (86400), used by createDayTimeDuration to fold
     * days, hours and minutes into one seconds count.
     */
    private static final BigInteger SEC_IN_MIN = BigInteger.valueOf(60);
    private static final BigInteger SEC_IN_HOUR = SEC_IN_MIN
            .multiply(BigInteger.valueOf(60));
    private static final BigInteger SEC_IN_DAY = SEC_IN_HOUR
            .multiply(BigInteger.valueOf(24));

    /**
     * Marks an unset dictionary key; it is also the value InputStream.read returns at end of
     * stream, which setNextOpKind and readBytes test against.
     */
    private static final int NO_VALUE = -1;

    /**
     * Op kind of the current token with the typed bit already removed, so it is in the range 1 to
     * 63.
     */
    protected int _opKind;
    /**
     * Token.Kind value that nextToken returned last; getTypeProfile and createAtomicToken switch
     * on it.
     */
    protected short _tokKind;
    /**
     * True when the current op byte had bit 0x40 set, meaning the _qType fields were read for this
     * token.
     */
    protected boolean _typed;

    private BinaryStore _input;

    private Dictionary _dict;

    /**
     * Set only by the indexed constructor; it decides whether begin and single-node tokens carry
     * position data and whether _currentPosition is tracked.
     */
    private boolean _indexed;

    /**
     * Store offset of the op byte of the current token, or -1 before the first token; it is
     * updated only in indexed mode.
     */
    private long _currentPosition;
    /**
     * Parent and end offsets from the index data of the last begin or single-node token; atomic
     * tokens carry no index data and leave them unchanged.
     */
    private long _parentPosition;
    private long _endPosition;

    /**
     * Dictionary keys for the current node name, filled by readQName; getDictionary treats
     * NO_VALUE and zero as absent and returns null.
     */
    private int _qNameUri = NO_VALUE;
    private int _qNameLocal = NO_VALUE;
    private int _qNamePrefix = NO_VALUE;

    /**
     * Dictionary keys and flags of the type annotation, filled by readTypeQName only when the op
     * byte is typed, so they keep their old values on untyped tokens.
     */
    private int _qTypeNameUri = NO_VALUE;
    private int _qTypeNameLocal = NO_VALUE;
    private int _qTypeNamePrefix = NO_VALUE;
    private byte _qTypeFlags = NO_VALUE;

    /**
     * Dictionary key of the attribute's infoset type, read only for attribute begins.
     */
    private int _infosetType = NO_VALUE;

    protected double _currentDouble = 0;
    protected float _currentFloat = 0;
    protected boolean _currentBoolean = false;

    protected int _currentInt = 0;
    /**
     * Slots 0 to 6 hold year, month, day, hour, minute, second and the fraction of a second in
     * units of 10^-7 seconds; each date or time kind fills only its own slots.
     */
    protected int[] _currentDateTime = new int[7];
    /**
     * Signed hour and minute offsets; 99 in both slots means the value has no timezone.
     */
    protected int[] _currentTimeZone = new int[2];
    /**
     * Slot 0 holds the current string value or the document URI; slot 1 holds the base URI of a
     * document begin.
     */
    protected String[] _currentStrings = new String[2];
    protected byte[] _currentBytes = null; // for base64, hexBinary and integer

    /**
     * Shared scratch array that holds namespace key pairs for an element begin and the seven
     * duration fields for a duration, so each of these tokens overwrites the other.
     */
    private int[] _data_ints = null;

    /**
     * Creates a new TokenByteReader instance for the given input stream.
     * 
     * @param stream
     *            the stream to be read
     * @return a TokenByteReader
     * @exception XQueryException
     */
    public static TokenByteReader createStreamReader(InputStream stream)
            throws XQueryException {
        // Reading the header here means the stream must be positioned at the start of a file
        // written by TokenByteWriter.
        return new TokenByteReader(stream);
    }

    /**
     * Creates a new TokenByteReader instance for the given binary store,
     * initialized with the given string dictionary.
     * 
     * @param store
     * @param dictionary
     * @return a TokenByteReader.
     * @throws XQueryException
     */
    public static TokenByteReader createIndexedReader(BinaryStore store,
            Dictionary dictionary) throws XQueryException {
        // No header is checked and the dictionary is not emptied, so the store is expected to hold
        // token data whose names already resolve through the given dictionary.
        return new TokenByteReader(store, dictionary);
    }

    private TokenByteReader(InputStream stream) throws XQueryException {
        this(new InputStreamBinaryStore(stream));
        _indexed = false;
        // Runs after the store is wired up; a short or mismatched header fails construction.
        readHeader(TokenByteWriter.HEADER);
    }

    private TokenByteReader(BinaryStore store, Dictionary dictionary)
            throws XQueryException {
        this(store);
        _dict = dictionary;
        _indexed = true;
    }

    private TokenByteReader(BinaryStore store) throws XQueryException {
        // Stream readers keep this fresh dictionary and fill it from ops 60 and 61; the indexed
        // constructor replaces it with the caller's.
        _dict = new Dictionary();
        _input = store;
        // -1 stands for the position before the first token.
        _currentPosition = -1;
    }

    /**
     * Read the next token from the binary stream.
     * 
     * @return the short token kind, or 0 if no next token is available.
     */
    public short nextToken() throws XQueryException {
        try {
            // The kind is stored so that the getters, getTypeProfile and createAtomicToken
            // interpret the shared fields for this token.
            _tokKind = nextTokenInternal();
            return _tokKind;
        } catch (IOException e) {
            throw TokenByteWriter.createXQueryException(e);
        }
    }

    /**
     * 
     * @return the next token kind (in short format), 0 if no next token
     *         available.
     */
    private short nextTokenInternal() throws IOException {
        // The loop only repeats for dictionary ops 60 and 61; every other op kind returns or
        // throws, and end of stream falls through to UNKNOWN.
        while (setNextOpKind()) {
            switch (_opKind) {
            case 1:
            case 2:
                // In indexed mode, element and attribute begins are followed by end and parent
                // offsets, which come before the name.
                if (_indexed)
                    readIndexForBegin();
                readQName();
                if (_opKind == 2) {
                    // An attribute begin carries its infoset type key and no namespace list.
                    _infosetType = _input.readInt();
                    return Token.Kind.BEGIN_ATTRIBUTE;
                }
                // An element begin then lists its in-scope namespace declarations as uri and
                // prefix key pairs.
                final int count = _input.readInt();
                // Counts above half of Integer.MAX_VALUE are rejected because the array holds two
                // ints per entry and its size is computed as 2 * count.
                if (count > Integer.MAX_VALUE / 2) {
                    throw new IOException("Invalid namespace count '" + count
                            + "' encountered ");
                }
                if (count > 0) {
                    // The array starts at no more than 128 ints and grows on demand, so a corrupt
                    // count does not allocate its full size before the data arrives. For count 100
                    // it starts at 128 ints and grows to min(200, 256) = 200 when offset reaches
                    // 128.
                    clearDataInts(2 * Math.min(count, 64));
                    for (int i = 0, offset = 0; i < count; i++, offset += 2) {
                        if (offset + 2 > _data_ints.length) {
                            _data_ints = Arrays.copyOf(_data_ints, (int) Math
                                    .min(2L * count, 2L * _data_ints.length));
                        }
                        readNamespace(_data_ints, offset);
                    }
                }
                // getAuxNSCount returns this count; the pairs stay in _data_ints only until a
                // duration token reuses the array.
                _currentInt = count;
                return Token.Kind.BEGIN_ELEMENT;
            case 3:
                if (_indexed)
                    readIndexForBegin();
                // An empty document or base URI is turned into null.
                _currentStrings[0] = readString(true); // documentUri
                _currentStrings[1] = readString(true); // baseUri
                return Token.Kind.BEGIN_DOCUMENT;
            case 4:
                return Token.Kind.END_ELEMENT;
            case 5:
                return Token.Kind.END_ATTRIBUTE;
            case 6:
                return Token.Kind.END_DOCUMENT;
            case 7:
                if (_indexed)
                    readIndexForSingleNode();
                _currentStrings[0] = readString(false);
                return Token.Kind.COMMENT;
            case 8:
                // Op kind 8 is treated as invalid input here.
                throw new IllegalStateException();
            case 9:
                // Single nodes such as comments, processing instructions and text carry only a
                // parent offset, so _endPosition is set to -1.
                if (_indexed)
                    readIndexForSingleNode();
                // For a processing instruction, the name's local key is the target that
                // getProcInstTarget resolves.
                readQName();
                _currentStrings[0] = readString(false);
                return Token.Kind.PI;
            case 10:
                if (_indexed)
                    readIndexForSingleNode();
                _currentStrings[0] = readString(false);
                return Token.Kind.TEXT;
            case 11:
                readQName();
                return Token.Kind.QNAME;
            case 12:
                // Base64, hexBinary and integer all carry a length-prefixed byte payload in
                // _currentBytes.
                readBytes();
                return Token.Kind.BASE64BINARY;
            case 13:
                _currentBoolean = _input.readBoolean();
                return Token.Kind.BOOLEAN;
            case 14:
                // Decimals travel as their lexical string and are parsed by createAtomicToken.
                _currentStrings[0] = readString(false);
                return Token.Kind.DECIMAL;
            case 15:
                _currentDouble = _input.readDouble();
                return Token.Kind.DOUBLE;
            case 16:
                _currentFloat = _input.readFloat();
                return Token.Kind.FLOAT;
            case 17:
                readBytes();
                return Token.Kind.HEXBINARY;
            case 18:
                readBytes();
                return Token.Kind.INTEGER;
            case 19:
                _currentStrings[0] = readString(false);
                return Token.Kind.UNTYPEDATOMIC;
            case 20:
                _currentStrings[0] = readString(false);
                return Token.Kind.STRING;
            case 21:
                _currentStrings[0] = readString(false);
                return Token.Kind.ANYURI;
            case 22:
                readDate();
                readTimeZone();
                return Token.Kind.DATE;
            case 23:
                readDate();
                readTime();
                readTimeZone();
                return Token.Kind.DATETIME;
            case 24:
            case 33:
            case 34:
                // Op 24 is a full duration, 33 a year-month duration and 34 a day-time duration;
                // clearing first leaves the fields that were not read at zero.
                clearDataInts(7);
                if (_opKind != 34) {
                    // years and months
                    _data_ints[0] = _input.readInt();
                    _data_ints[1] = _input.readInt();
                }
                if (_opKind != 33) {
                    // days to fractional seconds
                    _data_ints[2] = _input.readInt();
                    _data_ints[3] = _input.readInt();
                    _data_ints[4] = _input.readInt();
                    _data_ints[5] = _input.readInt();
                    _data_ints[6] = _input.readInt();
                }
                return Token.Kind.DURATION;
            case 25:
                readDay();
                readTimeZone();
                return Token.Kind.GDAY;
            case 26:
                readMonth();
                readTimeZone();
                return Token.Kind.GMONTH;
            case 27:
                readMonth();
                readDay();
                readTimeZone();
                return Token.Kind.GMONTHDAY;
            case 28:
                readYear();
                readTimeZone();
                return Token.Kind.GYEAR;
            case 29:
                readYear();
                readMonth();
                readTimeZone();
                return Token.Kind.GYEARMONTH;
            case 30:
                readTime();
                readTimeZone();
                return Token.Kind.TIME;
            case 31:
                readQName();
                return Token.Kind.NOTATION;
            // dictionary maintenance, no token is returned
            case 60:
                // Op 60 appends one string to the dictionary and op 61 flushes it; the loop then
                // reads the next op without returning a token.
                _dict.addEntry(readString(false));
                break;
            case 61:
                _dict.flush();
                break;
            default:
                throw new IOException("Unexpected token kind '" + _opKind
                        + "' encountered ");
            }
        }
        // Reached only at end of stream.
        return Token.Kind.UNKNOWN;
    }

    /**
     * Reuses the array when it is already large enough and zero-fills it either way, so stale
     * entries past the new data read as zero.
     */
    private void clearDataInts(int sz) {
        if (_data_ints == null || _data_ints.length < sz) {
            _data_ints = new int[sz];
        }
        // else reuse
        Arrays.fill(_data_ints, 0);
    }

    /**
     * Set the reader position to the specified position, if supported, otherwise
     * an unsupported operation is thrown.
     * 
     * @param pos
     *            the target position in the stream
     * @return true if the next token is available at the target position.
     * @exception XQueryException
     *                if reading from the store fails
     */
    public boolean position(long pos) throws XQueryException {
        try {
            // Asking for the current token's own position returns true without reading, so the
            // decoded fields stay as they are.
            if (pos == _currentPosition) {
                return true;
            }

            // the stream is already at the requested position
            if (pos == _input.position()) {
                return 0 != nextToken();
            }
            // A stream reader's store throws UnsupportedOperationException from size and position,
            // so only an indexed reader can reach the seek below.
            if (pos > _input.size()) {
                return false;
            }

            _input.position(pos);
            // In indexed mode nextToken records pos as _currentPosition, which lets a later call
            // with the same pos take the first shortcut.
            nextToken();
            return true;
        } catch (IOException e) {
            throw TokenByteWriter.createXQueryException(e);
        }
    }

    /**
     * 
     * @return the parent node position
     */
    public long getParentPosition() {
        return _parentPosition;
    }

    /**
     * 
     * @return the position of the current node to process. At the start of the
     *         query the position is initially pointing at 'before' the first
     *         token in the stream.
     */
    public long getCurrentTokenPosition() {
        return _currentPosition;
    }

    /**
     * 
     * @param pos
     *            a position in the stream, must be a begin node or a single
     *            node (text, attribute, comment, ...)
     * @return the position of the next item of interest following the
     *         specified position. Returns -1 if no such sibling exists.
     * @exception XQueryException
     */
    public long getNextItemPosition(long pos) throws XQueryException {
        try {
            if (!this.position(pos)) {
                return -1;
            }

            long r;
            // For a begin token, the next item is at the end offset from the index, which skips
            // its whole subtree; for any other token it is the byte just after that token.
            if (Token.Kind.isBegin(_tokKind)) {
                r = _endPosition;
            } else {
                r = _input.position();
            }

            // An offset at or past the store size means there is no following item, so -1 is
            // returned.
            if (r >= _input.size()) {
                r = -1;
            }
            return r;
        } catch (IOException e) {
            throw TokenByteWriter.createXQueryException(e);
        }
    }

    /**
     * 
     * @param pos
     *            any token position
     * @return the token position of the following token. Returns -1 if the
     *         given position cannot be reached.
     * @exception XQueryException
     */
    public long getNextTokenPosition(long pos) throws XQueryException {
        try {
            if (!this.position(pos)) {
                return -1;
            }

            // After position the store sits just past the token at pos, which is where the next
            // token starts.
            return _input.position();
        } catch (IOException e) {
            throw TokenByteWriter.createXQueryException(e);
        }
    }

    public int getOpKind() {
        return _opKind;
    }

    public short getTokKind() {
        return _tokKind;
    }

    public String getBaseUri() {
        return _currentStrings[1];
    }

    public String getDocumentUri() {
        return _currentStrings[0];
    }

    public String getCurrentUri() {
        return getDictionary(_qNameUri);
    }

    public String getCurrentLocalName() {
        return getDictionary(_qNameLocal);
    }

    public String getCurrentPrefix() {
        return getDictionary(_qNamePrefix);
    }

    /**
     * Keys of zero or less, including NO_VALUE, mean no entry and give null.
     */
    protected String getDictionary(int key) {
        if (key > 0) {
            return _dict.getEntryString(key);
        }
        return null;
    }

    /**
     * A typed token takes its profile from the type name and flags read with its op byte;
     * otherwise an atomic kind uses its base atomic type, element begins are untyped, attributes
     * and text are untypedAtomic, and any other kind returns null.
     */
    public XQueryTypeProfile getTypeProfile() {
        if (_typed) {
            final String localName = getCurrentTypeLocalName();
            final String prefix = getCurrentTypePrefix();
            final String uri = getCurrentTypeUri();
            final QNameToken qname = BasicTokenFactory.INSTANCE.createQName(
                    localName, uri, prefix);
            return new DefaultXQueryTypeProfile(qname, _qTypeFlags);
        }

        if (Token.Kind.isSimple(_tokKind)) {
            return Token.Kind.getBaseAtomicType(_tokKind).profile();
        }

        if (_tokKind == Token.Kind.BEGIN_ELEMENT) {
            return XQueryType.UNTYPED.profile();
        }
        if (_tokKind == Token.Kind.BEGIN_ATTRIBUTE || _tokKind == Token.Kind.TEXT) {
            return XQueryType.UNTYPEDATOMIC.profile();
        }

        return null;
    }

    public QNameToken getNodeQName() {
        final String localName = getCurrentLocalName();
        final String prefix = getCurrentPrefix();
        final String uri = getCurrentUri();

        return BasicTokenFactory.INSTANCE.createQName(localName, uri, prefix);
    }

    /**
     * Meaningful only after an attribute begin, since only that token reads _infosetType.
     */
    public String getCurrentAttributeType() {
        return getDictionary(_infosetType);
    }

    public byte[] getCurrentBytes() {
        return _currentBytes;
    }

    public boolean getCurrentBoolean() {
        return _currentBoolean;
    }

    public double getCurrentDouble() {
        return _currentDouble;
    }

    public float getCurrentFloat() {
        return _currentFloat;
    }

    public String getCurrentTypeUri() {
        return getDictionary(_qTypeNameUri);
    }

    public String getCurrentTypePrefix() {
        return getDictionary(_qTypeNamePrefix);
    }

    public String getCurrentTypeLocalName() {
        return getDictionary(_qTypeNameLocal);
    }

    public String getCurrentString() {
        return _currentStrings[0];
    }

    public String getNSPrefix() {
        // Namespace prefix and URI come from the same fields as the node name.
        return getDictionary(_qNamePrefix);
    }

    public String getNSUri() {
        return getDictionary(_qNameUri);
    }

    /**
     * Builds a new context with no parent from the declarations of the last element begin, or
     * returns null when there are none.
     */
    public NamespaceContext getAuxNamespaces() {
        final int count = getAuxNSCount();
        if (count > 0) {
            final NamespaceContext result = NamespaceContext.newInstance(null,
                    count);
            for (int i = 0; i < count; i++) {
                result.addNamespace(getAuxNSPrefix(i), getAuxNSURI(i));
            }
            return result;
        }

        return null;
    }

    public int getAuxNSCount() {
        return _currentInt;
    }

    public String getAuxNSURI(int index) {
        // Pairs are stored as uri then prefix, so entry i occupies slots 2i and 2i + 1.
        return getDictionary(_data_ints[2 * index]);
    }

    public String getAuxNSPrefix(int index) {
        return getDictionary(_data_ints[2 * index + 1]);
    }

    public String getProcInstTarget() {
        return getDictionary(_qNameLocal);
    }

    public BigInteger getIntegerValue() {
        // The bytes are read as a big-endian two's-complement value, as the BigInteger(byte[])
        // constructor defines.
        return new BigInteger(_currentBytes);
    }

    public int[] getDateTimeValue() {
        return _currentDateTime;
    }

    public int[] getTimezoneValue() {
        // 99/99 marks a value without timezone
        if (_currentTimeZone[0] == 99 && _currentTimeZone[1] == 99) {
            return null;
        }
        return _currentTimeZone;
    }

    public int[] getDurationValue() {
        // Returns the shared array itself, holding years, months, days, hours, minutes, seconds
        // and the fraction in units of 10^-7 seconds; createAtomicToken clones it before fixing
        // signs.
        return _data_ints;
    }

    /**
     * Read the next op kind from the input stream and store it in _opKind.
     * Maintain typed-ness.
     * 
     * @return true if another opKind exists false if end of stream is reached.
     * 
     * @exception IOException
     */
    private boolean setNextOpKind() throws IOException {
        // The position is taken before the op byte so that the recorded offset points at the token
        // itself.
        if (_indexed) {
            _currentPosition = _input.position();
        }

        // read opkind token
        _opKind = _input.read();
        if (NO_VALUE == _opKind) {
            // nothing left.
            return false;
        }

        // bit 0x40 flags a typed token followed by its type name
        if ((_opKind & 0x40) == 64) {
            _typed = true;
            _opKind -= 64;
            readTypeQName();
        } else {
            _typed = false;
        }
        return true;
    }

    private void readTimeZone() throws IOException {
        // Each offset is read as an unsigned byte and cast to byte, so it becomes a signed value
        // from -128 to 127.
        _currentTimeZone[0] = (byte) _input.read();
        _currentTimeZone[1] = (byte) _input.read();
    }

    private void readDate() throws IOException {
        readYear();
        readMonth();
        readDay();
    }

    private void readYear() throws IOException {
        // The year is a signed 16-bit value; month, day, hour, minute and second are single
        // unsigned bytes.
        _currentDateTime[0] = _input.readShort();
    }

    private void readMonth() throws IOException {
        _currentDateTime[1] = _input.read();
    }

    private void readDay() throws IOException {
        _currentDateTime[2] = _input.read();
    }

    private void readTime() throws IOException {
        _currentDateTime[3] = _input.read();
        _currentDateTime[4] = _input.read();
        _currentDateTime[5] = _input.read();
        // The fraction of a second is a full int in units of 10^-7 seconds, as convertFracSecs
        // interprets it.
        _currentDateTime[6] = _input.readInt();
    }

    private void readBytes() throws IOException {
        // Reads a length-prefixed payload; negative lengths are rejected before anything is
        // allocated.
        final int len = _input.readInt();
        if (len < 0) {
            throw new IOException("Invalid byte length '" + len
                    + "' encountered ");
        }
        // The buffer starts at no more than 8192 bytes and doubles up to len, so for len 20000 it
        // goes 8192, 16384, 20000 and memory grows only as bytes arrive.
        byte[] buf = new byte[Math.min(len, 8192)];
        int done = 0;
        while (done < len) {
            if (done == buf.length) {
                buf = Arrays.copyOf(buf,
                        (int) Math.min(len, 2L * buf.length));
            }
            int got = _input.read(buf, done, buf.length - done);
            // If the stream ends early, the loop stops and the bytes read so far are kept.
            if (got == NO_VALUE) {
                break; // premature end of stream
            }
            done += got;
        }
        // The buffer is trimmed only when fewer than len bytes arrived.
        _currentBytes = done == buf.length ? buf : Arrays.copyOf(buf, done);
    }

    private void readTypeQName() throws IOException {
        // The type name is stored as local, uri, prefix, which is not the order readQName uses,
        // followed by one flags byte.
        _qTypeNameLocal = _input.readInt();
        _qTypeNameUri = _input.readInt();
        _qTypeNamePrefix = _input.readInt();
        _qTypeFlags = (byte) _input.read();
    }

    private void readIndexForSingleNode() throws IOException {
        // Single-node index data is only the parent offset.
        _parentPosition = _input.readLong();
        _endPosition = -1;
    }

    private void readIndexForBegin() throws IOException {
        // For begin tokens the end offset comes before the parent offset.
        _endPosition = _input.readLong();
        _parentPosition = _input.readLong();
    }

    private String readString(boolean emptyAsNull) throws IOException {
        String v = _input.readString();
        if (emptyAsNull && "".equals(v)) {
            return null;
        }
        return v;
    }

    private void readNamespace(int[] dst, int offset) throws IOException {
        dst[offset] = _input.readInt();
        dst[offset + 1] = _input.readInt();
    }

    private void readNamespace() throws IOException {
        // The uri key comes before the prefix key, the same order readNamespace(int[], int) uses
        // for element declarations.
        _qNameUri = _input.readInt();
        _qNamePrefix = _input.readInt();
    }

    private void readQName() throws IOException {
        // A node name is stored as local key, then uri key, then prefix key.
        _qNameLocal = _input.readInt();
        readNamespace();
    }

    /**
     * Builds the value token for the atomic kind read last; node kinds throw
     * IllegalStateException, so this must follow a nextToken that returned an atomic kind.
     */
    public Token createAtomicToken() {
        final XQueryTypeProfile profile = getTypeProfile();
        DayTimeDuration tz;
        Date date;
        Time time;
        switch (_tokKind) {
        case Token.Kind.UNTYPEDATOMIC:
            return TF.createUntypedAtomic(getCurrentString());
        case Token.Kind.ANYURI:
            return TF.createURI(getCurrentString(), profile);
        case Token.Kind.BASE64BINARY:
            return TF.createBase64(getCurrentBytes(), profile);
        case Token.Kind.BOOLEAN:
            return TF.createBoolean(getCurrentBoolean(), profile);
        case Token.Kind.DATE:
            date = new Date(BigInteger.valueOf(_currentDateTime[0]),
                    _currentDateTime[1], _currentDateTime[2],
                    convertTimezone(getTimezoneValue()));
            // When a timezone is present, the offset is subtracted from the stored date before the
            // token is built.
            if (date.getTimezone() != null) {
                date = date.subtract(date.getTimezone());
            }
            return TF.createDate(date, profile);
        case Token.Kind.DATETIME:
            final int[] dt = getDateTimeValue();
            tz = convertTimezone(getTimezoneValue());
            date = new Date(BigInteger.valueOf(dt[0]), dt[1], dt[2], null);
            time = new Time(dt[3], dt[4], dt[5], convertFracSecs(dt[6]), tz);
            if (tz != null) {
                // The time is shifted by its offset, and the carry placed in overflow[0] is added
                // to the date so the date follows the shifted time.
                BigInteger[] overflow = new BigInteger[1];
                time = time.subtract(tz, overflow, tz);
                date = date.add(overflow[0]);
            }
            return TF.createDateTime(new DateTime(date, time), profile);
        case Token.Kind.DECIMAL:
            return TF.createDecimal(new BigDecimal(getCurrentString()), profile);
        case Token.Kind.DOUBLE:
            return TF.createDouble(getCurrentDouble(), profile);
        case Token.Kind.DURATION:
            // The clone keeps fixDurationSign from changing the array that getDurationValue hands
            // out.
            final int[] dur = fixDurationSign(getDurationValue().clone());
            if (getOpKind() == 24) {
                // Years and months fold into one month count, so 2 years and 3 months give 27, and
                // a negative duration gives -27 after the sign fix.
                return TF.createDuration(
                        new Duration(
                                new YearMonthDuration(BigInteger
                                        .valueOf(dur[0] * 12 + dur[1])),
                                createDayTimeDuration(dur)), profile);
            } else if (getOpKind() == 33) {
                return TF.createYearMonthDuration(new YearMonthDuration(
                        BigInteger.valueOf(dur[0] * 12 + dur[1])), profile);
            } else {
                return TF.createDayTimeDuration(createDayTimeDuration(dur),
                        profile);
            }
        case Token.Kind.FLOAT:
            return TF.createFloat(getCurrentFloat(), profile);
        case Token.Kind.GDAY:
            tz = convertTimezone(getTimezoneValue());
            return TF.createDay(new GDay(_currentDateTime[2], tz), profile);
        case Token.Kind.GMONTH:
            return TF
                    .createMonth(
                            new GMonth(getDateTimeValue()[1],
                                    convertTimezone(((getTimezoneValue())))),
                            profile);
        case Token.Kind.GMONTHDAY:
            return TF.createMonthDay(
                    new GMonthDay(getDateTimeValue()[1],
                            getDateTimeValue()[2],
                            convertTimezone((getTimezoneValue()))), profile);
        case Token.Kind.GYEAR:
            return TF.createYear(
                    new GYear(BigInteger.valueOf(getDateTimeValue()[0]),
                            convertTimezone(getTimezoneValue())), profile);
        case Token.Kind.GYEARMONTH:
            return TF.createYearMonth(
                    new GYearMonth(BigInteger.valueOf(getDateTimeValue()[0]),
                            getDateTimeValue()[1],
                            convertTimezone((getTimezoneValue()))), profile);
        case Token.Kind.HEXBINARY:
            return TF.createHexBinary(getCurrentBytes(), profile);
        case Token.Kind.INTEGER:
            return TF.createInteger(getIntegerValue(), profile);
        case Token.Kind.QNAME:
            return getNodeQName();
        case Token.Kind.STRING:
            return TF.createString(getCurrentString(), profile);
        case Token.Kind.TIME:
            time = new Time(_currentDateTime[3], _currentDateTime[4],
                    _currentDateTime[5], convertFracSecs(_currentDateTime[6]),
                    convertTimezone(getTimezoneValue()));
            if (time.getTimezone() != null) {
                // No overflow array is passed, so any day carry from shifting a bare time is
                // dropped.
                time = time.subtract(time.getTimezone(), null,
                        time.getTimezone());
            }
            return TF.createTime(time, profile);
        case Token.Kind.NOTATION:
            // A NOTATION token reuses the node name fields filled by readQName.
            return TF.createNotation(getNodeQName().asQName(), profile);
        default:
            // not atoms!
            throw new IllegalStateException(Token.Kind.toString(_tokKind));
        }
    }

    /**
     * Turns the signed hour and minute pair into a DayTimeDuration, and a missing timezone into
     * null.
     */
    private DayTimeDuration convertTimezone(int[] tz) {
        if (tz == null) {
            return null;
        }

        return new DayTimeDuration(tz[0], tz[1]);
    }

    /**
     * The stored int counts units of 10^-7 seconds, so 5000000 becomes 0.5.
     */
    private BigDecimal convertFracSecs(int fracSec) {
        if (fracSec == 0) {
            return ZERO;
        }
        return BigDecimal.valueOf(fracSec).movePointLeft(7);
    }

    /**
     * Folds days, hours, minutes and seconds into one whole-seconds count and keeps the fraction
     * apart. For fields [_, _, 1, 2, 3, 4, 5] this gives 86400 + 7200 + 180 + 4 = 93784 seconds
     * and a fraction of 0.0000005.
     */
    private DayTimeDuration createDayTimeDuration(int[] dur) {
        BigDecimal secs = convertFracSecs(dur[6]);
        BigInteger intSec = BigInteger.valueOf(dur[2]).multiply(SEC_IN_DAY);
        intSec = intSec.add(BigInteger.valueOf(dur[3]).multiply(SEC_IN_HOUR));
        intSec = intSec.add(BigInteger.valueOf(dur[4]).multiply(SEC_IN_MIN));
        intSec = intSec.add(BigInteger.valueOf(dur[5]));
        return new DayTimeDuration(intSec, secs);
    }

    /**
     * For example, [0, 0, -1, 2, 30, 0, 0] becomes [0, 0, -1, -2, -30, 0, 0]; the inner loop runs
     * i up to 7, so only the first negative field acts as the sign.
     */
    private int[] fixDurationSign(final int[] src) {
        for (int i = 0; i < 7; i++) {
            // Once a negative field is found, every later field is negated, so a duration written
            // with the sign on its first non-zero field becomes uniformly signed. This mutates the
            // given array in place, so the caller passes a copy of the shared duration array.
            if (src[i] < 0) {
                for (i = i + 1; i < 7; i++) {
                    src[i] = -src[i];
                }
            }
        }
        return src;
    }

    private void readHeader(byte[] data) throws XQueryException {
        // The expected bytes come from TokenByteWriter.HEADER.
        final byte[] dst = new byte[data.length];
        int got;
        try {
            // A single read call is used, so fewer bytes than the header length, including end of
            // stream, fail the check below.
            got = _input.read(dst);
        } catch (IOException e) {
            throw TokenByteWriter.createXQueryException(e);
        }
        // A short read and a byte mismatch both raise the same resource error with empty
        // arguments.
        if (got != data.length) {
            throw XQueryDynamicException.GET_RSRC_ERROR.create("", "");
        }
        for (int i = 0; i < got; i++) {
            if (data[i] != dst[i]) {
                throw XQueryDynamicException.GET_RSRC_ERROR.create("", "");
            }
        }
    }
}
