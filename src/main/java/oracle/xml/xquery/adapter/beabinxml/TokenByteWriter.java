/*
 * Serializes a stream of XQuery tokens into a binary form through a BinaryStore: one kind byte per
 * token, followed by that token's payload. Stream writers send bytes to an OutputStream after a
 * fixed header and write new dictionary strings inline. Indexed writers need a positionable store
 * and add parent and end pointers instead. writeToken dispatches each token to a typed writer.
 * Names, URIs and prefixes become integer ids through a shared Dictionary, while date, time and
 * duration fields pass through the reused dt_ints array. The per-depth IndexEntry list links each
 * begin token to its later end token, so begin and end calls must stay balanced.
 */
package oracle.xml.xquery.adapter.beabinxml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.xml.xquery.adapter.beabinxml.util.AbstractBinaryStore;
import oracle.xml.xquery.adapter.beabinxml.util.BinaryStore;
import oracle.xml.xquery.adapter.beabinxml.util.Dictionary;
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
import oracle.xml.xquery.datetime.TimezonedQuantity;
import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DayToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.MonthDayToken;
import oracle.xml.xquery.tokens.MonthToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.NotationToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.YearMonthToken;
import oracle.xml.xquery.tokens.YearToken;
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * One writer keeps shared working state across calls: the dictionary, the current name ids, the
 * duration sign flag and dt_ints. Calls on one writer must therefore run one at a time.
 */
public class TokenByteWriter {
	
	/**
	 * Marks an absent position: either no enclosing parent at top level, or no pending end-pointer
	 * placeholder in an IndexEntry.
	 */
	public static final long				NO_POS			= -1;
	public static final int					HEADER_VERSION	= 0;
	public static final byte[]				HEADER_COOKIE	= new byte[] {36, 111, 114, 97, 120, 113, 106};		//	$oraxqj
	/**
	 * Built once from the seven cookie bytes plus one version byte 0x80|HEADER_VERSION, here 0x80,
	 * giving eight bytes in all; only stream writers emit it.
	 */
	public static final byte[]				HEADER			= createHeader(HEADER_VERSION, HEADER_COOKIE);

	
	/**
	 * Write-only adapter for stream mode. The three write overloads forward to the OutputStream,
	 * while positioning, size, reading and clearing throw UnsupportedOperationException. This is
	 * why every index step is guarded by _indexed.
	 */
	private static class OutputStreamBinaryStore extends AbstractBinaryStore {

		OutputStream out;
		
		public OutputStreamBinaryStore(OutputStream out) {
			super();
			this.out = out;
		}

		@Override
		public long position() throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public void position(long pos) throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public long size() throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			this.out.write(buffer, offset, length);
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			this.out.write(buffer);
		}

		@Override
		public void write(int val) throws IOException {
			this.out.write(val);
			
		}

		@Override
		public int read(byte[] buffer, int offset, int length)
				throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public int read() throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public void clear() throws IOException {
			throw new UnsupportedOperationException();
		}
		
		
	}
	
	
	/**
	 * Per-depth bookkeeping for indexed output. _parent holds the store position of the begin
	 * token that encloses this depth. _this holds the position of a placeholder long still waiting
	 * for its end pointer, or NO_POS when none is pending.
	 */
	private static class IndexEntry{
		long	_parent		= NO_POS;
		long	_this		= NO_POS;

		public IndexEntry() {
		}

		public long getParent() {
			return this._parent;
		}
		public long getThis() {
			return this._this;
		}
		public void setParent(long value) {
			this._parent = value;
		}
		public void setThis(long value) {
			this._this = value;
		}
	}
	

	protected boolean				_indexed	= false;

	/**
	 * Grows on demand to one entry per nesting depth and never shrinks. Entry 0 keeps NO_POS as
	 * its parent, so top-level tokens record no parent.
	 */
	protected List<IndexEntry>		_index;
	/**
	 * Incremented by pushIndex at each element or document begin and decremented by the matching
	 * end; attributes leave it unchanged.
	 */
	int								_depth;

	final protected BinaryStore		_dos;


	public static final int DEFAULT_MAX_DICT_SIZE = 1024;
	
	/**
	 * Checked only when an element begins in stream mode. The dictionary is flushed once its size
	 * exceeds this value, e.g. at 1025 entries with the default.
	 */
	private int maxDictSize = DEFAULT_MAX_DICT_SIZE;
	/*
	 * working fields
	 */
	private Dictionary _dict = new Dictionary();					// dictionary filled on the fly
	
	private int _currNameId;										// Used in serialization
	private int _currUriId;											//  of qName,
	private int _currPrefixId;									 	//  1 thru 3


	/**
	 * Set once a nonzero component of the current duration has been written; each duration writer
	 * resets it before writing.
	 */
	private boolean _duration_sign_known					= false;				// Sign on durations
	/**
	 * Scratch slots shared by every temporal writer. For dates and times they hold year, month,
	 * day, hour, minute, whole seconds and ten-millionths; for durations they hold years, months,
	 * days, hours, minutes, seconds and fraction.
	 */
	private int[] dt_ints				= new int[7];

	
	/**
	 * Overrides the document URI written by writeBeginDocument: null keeps the token's own URI,
	 * empty forces an empty string, and anything else replaces it.
	 */
	private String _documentURI;
	
	
	/**
	 * Indexed writers write no header and need a store whose position() works, because begin
	 * tokens leave placeholders that are patched later.
	 */
	public static TokenByteWriter createIndexedWriter(BinaryStore store) throws XQueryException {
		return new TokenByteWriter(store, true);
	}

	public static TokenByteWriter createStreamWriter(OutputStream stream) throws XQueryException {
		return new TokenByteWriter(new OutputStreamBinaryStore(stream), false);
	}


	
	private TokenByteWriter(final BinaryStore store, boolean indexed ) throws XQueryException {
				
		_dos = store;
		
		// Only the stream form starts with HEADER; an indexed store receives token bytes from its
		// current position onward.
		if (!indexed)
			try {
				_dos.write(HEADER);
			} catch (IOException e) {
				throw createXQueryException(e);
			}

		_indexed = indexed;
		if (_indexed){
			// Entry 0 is seeded so depth 0 has a record before the first begin token arrives.
			_index = new ArrayList<IndexEntry>();
			_index.add(new IndexEntry());
			_depth = 0;
		}
	}

	protected static XQueryException createXQueryException(IOException e) {
		// Wraps the I/O failure as a GET_RSRC_ERROR dynamic error that carries the original
		// message and keeps the IOException as cause.
		XQueryException exc = XQueryDynamicException.GET_RSRC_ERROR.create((Throwable) e, new Object[] {"", e.getMessage()});
		return exc;
	}


	public void setDocumentURI(String documentURI) {
		_documentURI = documentURI;
	}

	/**
	 * Works only for indexed writers, because the stream store's size() throws
	 * UnsupportedOperationException; position(long) below has the same limit.
	 */
	public long endPosition() throws XQueryException {
		try {
			return _dos.size();
		} catch (IOException e) {
			throw createXQueryException(e);
		}
	}
	
	public void position(long pos) throws XQueryException {
		try {
			_dos.position(pos);
		} catch (IOException e) {
			throw createXQueryException(e);
		}
	}
	
	
	public void append(TokenIterator it) throws XQueryException {
		it.open();
		appendOpen(it);
		it.close();
	}
	
	// writes all remaining tokens of an already opened iterator
	public void appendOpen(TokenIterator it) throws XQueryException {
		
		// IOExceptions from any token write are converted to XQueryException here;
		// XQueryExceptions from the writers pass through unchanged.
		try {
			while (it.hasNext())
				writeToken(it.next());
		} catch (IOException e) {
			throw createXQueryException(e);
		}

	}
	
	public void writeToken(Token t) throws XQueryException, IOException {
		// Each kind maps to exactly one writer, and any unlisted kind raises IllegalStateException
		// carrying the kind value.
		switch (t.getKind()) {
			case Token.Kind.BEGIN_ATTRIBUTE:		writeBeginAttribute((BeginAttributeToken) t);		break;
			case Token.Kind.END_ATTRIBUTE:		writeEndAttribute();								break;
			case Token.Kind.BEGIN_DOCUMENT:		writeBeginDocument((BeginDocumentToken) t); 		break;
			case Token.Kind.END_DOCUMENT:		writeEndDocument();									break;
			case Token.Kind.BEGIN_ELEMENT:		writeBeginElement((BeginElementToken) t);			break;
			case Token.Kind.END_ELEMENT:		writeEndElement();									break;
			// Namespace tokens are rejected here; namespace declarations reach the output only as
			// bindings on begin-element tokens.
			case Token.Kind.NAMESPACE:		throw new IllegalStateException();
			case Token.Kind.TEXT:		writeText((TextToken) t);							break;
			case Token.Kind.UNTYPEDATOMIC:		writeUntypedAtomic((UntypedAtomicToken) t);			break;
			case Token.Kind.PI:		writeProcessingInstruction((PIToken) t);			break;
			case Token.Kind.COMMENT:		writeComment((CommentToken) t);						break;
			case Token.Kind.BASE64BINARY:		writeBase64Binary((Base64Token) t);					break;
			case Token.Kind.BOOLEAN:		writeBoolean((BooleanToken) t);						break;
			case Token.Kind.DECIMAL:		writeDecimal((DecimalToken) t);						break;
			case Token.Kind.DOUBLE:		writeDouble((DoubleToken) t); 						break;
			case Token.Kind.FLOAT:		writeFloat((FloatToken) t);		 					break;
			case Token.Kind.HEXBINARY:		writeHexBinary((HexBinaryToken)t);					break;
			case Token.Kind.INTEGER:		writeBigInteger((IntegerToken) t);	 				break;
			case Token.Kind.STRING:		writeStringToken((StringToken) t);					break;
			case Token.Kind.ANYURI:		writeURI((URIToken) t);								break;
			case Token.Kind.DATE:		writeDate((DateToken) t);							break;
			case Token.Kind.TIME:		writeTime((TimeToken) t);							break;
			case Token.Kind.DATETIME:		writeDateTime((DateTimeToken) t);					break;
			case Token.Kind.GDAY:		writeGDay((DayToken) t);							break;
			case Token.Kind.GMONTH:		writeGMonth((MonthToken) t);						break;
			case Token.Kind.GMONTHDAY:		writeGMonthDay((MonthDayToken) t);					break;
			case Token.Kind.GYEAR:		writeGYear((YearToken) t);							break;
			case Token.Kind.GYEARMONTH:		writeGYearMonth((YearMonthToken) t);				break;
			// Example: P1Y2M has no day-time part and takes the year-month form (33). P3DT4H takes
			// the day-time form (34), and P1Y3D takes the full form (24). A duration with neither
			// part also takes the year-month branch.
			case Token.Kind.DURATION: {
				// pick the most specific duration encoding
				DurationToken dt = (DurationToken) t;
				Duration d = dt.getDurationValue();
				if (!d.hasDayTime())
					writeYearMonthDuration(dt);
				else if (!d.hasYearMonth())
					writeDayTimeDuration(dt);
				else
					writeDuration(dt);
				break;
			}
			case Token.Kind.QNAME:		writeQNameToken((QNameToken) t);					break;
			case Token.Kind.FULL_NODE: {
				// A whole node is expanded by replaying its source tokens through writeToken, so
				// nested begin and end tokens update the index like any others.
				TokenIterator source = ((FullNodeToken)t).getSource(true);
				source.open();
				while (source.hasNext())
					writeToken(source.next());
				source.close();
				break;
			}
			case Token.Kind.NOTATION:		writeNotation((NotationToken) t);					break;
			default: throw new IllegalStateException(String.valueOf(t.getKind()));
		}
	}	
	

	/**
	 * Patches the pending placeholder of the current depth's entry with the current position,
	 * which lies just past the end byte already written. For example, an end byte at 100 gives a
	 * pointer of 101. The store is then moved back to the end and the slot reset, so a later
	 * sibling can set it again.
	 */
	private void writeEndPointer() throws IOException {
		IndexEntry ie =_index.get(_depth);
		// write this if not yet
		if (ie.getThis() != NO_POS){
			
			final long pos = _dos.position();
			_dos.position(ie.getThis());
			writeLong(pos);
			_dos.position(pos);
			ie.setThis(NO_POS);
		}
	}
	
	/**
	 * In indexed mode the enclosing entry gets a placeholder and parent pointer after kind byte 3.
	 * pushIndex then records this begin position as the parent for the document's children.
	 */
	public void writeBeginDocument(BeginDocumentToken t) throws IOException {
		if (_indexed){
			IndexEntry ie = _index.get(_depth);
			final long pos = _dos.position();
			_dos.write(3);
	
			writeIndexForBegin(ie);
			pushIndex(pos);
		}else{
			_dos.write(3);
		}
		if (_documentURI == null)
			writeString(t.getDocumentURI());
		else if (_documentURI.isEmpty())
			writeString((URIToken)null);
		else
			writeString(_documentURI);
		writeString(t.getBaseURI());
	}

	/**
	 * A null URI token becomes an empty string, so a string is always written.
	 */
	protected void writeString(URIToken token) throws IOException {
		if (token==null)
			writeString("");
		else
			writeString(token.getURIValue());
	}

	protected void writeString(String string)
			throws IOException {
		// write null strings as empty strings
		if (string==null)
			_dos.writeString("");
		else	
			_dos.writeString(string);
	}


	/**
	 * The end byte is written before depth is decremented, so the enclosing entry's placeholder is
	 * patched to point past it.
	 */
	public void writeEndDocument() throws IOException {
		_dos.write(6);
		if (_indexed){
			_depth--;
			writeEndPointer();
		}
	}

	/**
	 * Element begins use kind byte 1 and pass the auxiliary namespace bindings on for inline
	 * output.
	 */
	public void writeBeginElement(BeginElementToken t) throws IOException {
		writeBeginElementToken(
				(byte) 1, 
				t.getQName(),
				t.getTypeProfile(), 
				t.getAuxNamespaces());
	}

	public void writeEndElement() throws IOException {
		_dos.write(4);
		if (_indexed){
			_depth--;
			writeEndPointer();
		}
	}

	/**
	 * The infoset type name, or an empty string when it is absent, is looked up before the
	 * attribute token, so any inline dictionary entry precedes the kind byte. Its id is written
	 * after the attribute's name ids.
	 */
	public void writeBeginAttribute(BeginAttributeToken t) throws IOException {
		int ppvidx = -1;
		
		StringToken name = t.getInfoSetTypeName();
		
		String pp = name==null ? "" : name.getStringValue();
		
		int typeId = lookupDictionary(pp);
		
		
		
		writeBeginAttributeToken((byte) 2, 
				  t.getQName(),
				  t.getTypeProfile());
		_dos.writeInt(typeId);
	}

	/**
	 * Attributes never push an index level. The placeholder set by writeBeginAttributeToken
	 * therefore sits in the current depth's entry and is patched here without changing depth.
	 */
	public void writeEndAttribute() throws IOException {
		_dos.write(5);
		if (_indexed)
			writeEndPointer();
	}

	/**
	 * Text writes kind 10, then in indexed mode the position of the enclosing begin token, then
	 * the content.
	 */
	public void writeText(TextToken t) throws IOException {
		_dos.write(10);
	    if (_indexed)
	    	writeIndexForSingleToken(_index.get(_depth));
		writeString(t.getContent().getStringValue());
	}

	/**
	 * Untyped atomic values carry kind 19 and their string, with no parent pointer even in indexed
	 * mode.
	 */
	public void writeUntypedAtomic(UntypedAtomicToken t) throws IOException {
		_dos.write(19);
		writeString(t.getStringValue());
	}

	/**
	 * Only the target's local name is looked up; URI and prefix are passed as null, so both ids
	 * are written as 0. The lookup runs before kind 9 so any inline entry comes first.
	 */
	public void writeProcessingInstruction(PIToken t) throws IOException {
		QualifiedName uri = t.getQName();
		setCurrQNameIds(uri.getName(), null, null);
		
		_dos.write(9);
	    if (_indexed)
	    	writeIndexForSingleToken(_index.get(_depth));
		writeCurrQNameIDs();
		StringToken content = t.getStringContent();
		writeString(content==null ? "" : content.getStringValue());
	}

	
	/**
	 * Comments use kind 7, and missing content is written as an empty string.
	 */
	public void writeComment(CommentToken t) throws IOException {
		_dos.write(7);
	    if (_indexed)
	    	writeIndexForSingleToken(_index.get(_depth));
		StringToken content = t.getStringContent();
		writeString(content==null ? "" : content.getStringValue());
	}

	/**
	 * Binary payloads go through writeBytes as an int length followed by the raw bytes.
	 */
	public void writeBase64Binary(Base64Token t) throws IOException {
		writeAtomicTokenType(t, (byte) 12);
		writeBytes(t.getBase64Value());
	}

	public void writeBoolean(BooleanToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 13);
		_dos.writeBoolean(t.getBooleanValue());
	}

	/**
	 * Decimals are stored as their serialized lexical string rather than as numeric bytes.
	 */
	public void writeDecimal(DecimalToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 14);
		String str = t.serialize();
		writeString(str);
	}

	public void writeDouble(DoubleToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 15);		
		_dos.writeDouble(t.getDoubleValue());
	}
	public void writeFloat(FloatToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 16);
		_dos.writeFloat(t.getFloatValue());
	}

	public void writeHexBinary(HexBinaryToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 17);
		byte[] bytes = t.getHexBinaryValue();
		writeBytes(bytes);
	}

	/**
	 * The BigInteger is written as its two's-complement big-endian bytes with a length prefix;
	 * e.g. 255 becomes length 2 with bytes 0x00 0xFF.
	 */
	public void writeBigInteger(IntegerToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 18);
		BigInteger bi = t.getIntegerValue();
		writeBytes(bi.toByteArray());
	}

	public void writeStringToken(StringToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 20);	
		writeString(t.getStringValue());
	}

	public void writeURI(URIToken t) throws IOException { 
		writeAtomicTokenType(t, (byte) 21);		
		writeString(t.getURIValue());
	}

	/**
	 * Date layout after the kind: year as a short, then month and day as one write each, then the
	 * timezone pair.
	 */
	public void writeDate(DateToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 22);
		clearDatetimeInts();
		setDatetimeArray(t.getDateValue(), t.getKind());
		writeDate();
		writeTimeZone(t.getDateValue());
	}

	/**
	 * Hours and minutes are each one write(int); a value without a timezone gets the marker pair
	 * instead.
	 */
	private void writeTimeZone(TimezonedQuantity dt) throws IOException {
		DayTimeDuration tz = dt.getTimezone();
		if (tz!=null){
			int th = dt.getTimezoneHours();
			int tm = dt.getTimezoneMinutes();
			_dos.write(th);
			_dos.write(tm);
		}else{
			// 99 marks a missing timezone
			_dos.write(99);
			_dos.write(99);
		}

			
	}
	
	/**
	 * Time layout: hour, minute and whole seconds as one write each, then ten-millionths as an
	 * int, then the timezone pair.
	 */
	public void writeTime(TimeToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 30);
		// Adjust for timezone
		clearDatetimeInts();
		setDatetimeArray(t.getTimeValue(), t.getKind());
		writeTime();
		writeTimeZone(t.getTimeValue());
	}
	
	private void writeTime() throws IOException {
		_dos.write(dt_ints[3]);
		_dos.write(dt_ints[4]);
		_dos.write(dt_ints[5]);
		_dos.writeInt(dt_ints[6]);
	}

	/**
	 * Time fields come from getTime() and date fields from getDateWithTimezone(). Each passes
	 * through setDatetimeArray, which adds the timezone when present, and the timezone bytes are
	 * taken from the date part.
	 */
	public void writeDateTime(DateTimeToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 23);
		clearDatetimeInts();
		DateTime dt = t.getDateTimeValue();
		// Adjust for timezone
		setDatetimeArray(dt.getTime(), Token.Kind.TIME);
		setDatetimeArray(dt.getDateWithTimezone(), Token.Kind.DATE);
		writeDate();
		writeTime();
		writeTimeZone(dt.getDateWithTimezone());
	}

	/**
	 * The year is cast to short, so only years within the short range are represented exactly.
	 */
	private void writeDate() throws IOException {
		_dos.writeShort((short) dt_ints[0]);
		_dos.write(dt_ints[1]);
		_dos.write(dt_ints[2]);
	}
	

	/**
	 * gDay writes only slot 2, the day, before its timezone; the g-types get no timezone
	 * adjustment in setDatetimeArray.
	 */
	public void writeGDay(DayToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 25);
		clearDatetimeInts();
		setDatetimeArray(t.getGDayValue(), t.getKind());
		_dos.write(dt_ints[2]);
		writeTimeZone(t.getGDayValue());

	}

	/**
	 * gMonth writes only slot 1, the month, before its timezone.
	 */
	public void writeGMonth(MonthToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 26);
		clearDatetimeInts();
		setDatetimeArray(t.getGMonthValue(), t.getKind());
		_dos.write((byte) dt_ints[1]);
		writeTimeZone(t.getGMonthValue());

	}
	
	public void writeGMonthDay(MonthDayToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 27);
		clearDatetimeInts();
		setDatetimeArray(t.getGMonthDayValue(), t.getKind());
		_dos.write((byte) dt_ints[1]);
		_dos.write((byte) dt_ints[2]);
		writeTimeZone(t.getGMonthDayValue());
	}
	

	/**
	 * The year uses the same short width as in full dates.
	 */
	public void writeGYear(YearToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 28);
		clearDatetimeInts();
		setDatetimeArray(t.getGYearValue(), t.getKind());
		_dos.writeShort((short) dt_ints[0]);
		writeTimeZone(t.getGYearValue());
	}

	public void writeGYearMonth(YearMonthToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 29);
		clearDatetimeInts();
		setDatetimeArray(t.getGYearMonthValue(), t.getKind());
		_dos.writeShort((short) dt_ints[0]);
		_dos.write((byte) dt_ints[1]);
		writeTimeZone(t.getGYearMonthValue());
	}

	/**
	 * The full form writes all seven slots in order, years through ten-millionths.
	 */
	public void writeDuration(DurationToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 24);
		clearDatetimeInts();
		Duration dt = t.getDurationValue();
		// Fill datetime struct , so we can output duration elements
		// in order of their precedence
		setYearMonthDurationArray(dt.getYearMonth());
		setDayTimeDurationArray(dt.getDayTime());
		// Reset after the slots are filled but before the loop, since the previous duration may
		// have left it set.
		_duration_sign_known = false;
		for (int k = 0; k < dt_ints.length; k++) 
			writeDurationInt(dt_ints[k]);
	}


	/**
	 * Only years and months are written; the day-time slots are filled but not emitted.
	 */
	public void writeYearMonthDuration(DurationToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 33);
		_duration_sign_known = false;
		clearDatetimeInts();
		Duration dt = t.getDurationValue();
		YearMonthDuration ymd = dt.getYearMonth();
		setYearMonthDurationArray(ymd);
		setDayTimeDurationArray(dt.getDayTime());
		for (int k = 0; k < 2; k++) writeDurationInt(dt_ints[k]);
	}

	/**
	 * Writes slots 2 to 6: days, hours, minutes, seconds and ten-millionths.
	 */
	public void writeDayTimeDuration(DurationToken t) throws IOException {
		writeAtomicTokenType(t, (byte) 34);
		_duration_sign_known = false;
		clearDatetimeInts();
		Duration dt = t.getDurationValue();
		YearMonthDuration ymd = dt.getYearMonth();
		setYearMonthDurationArray(ymd);
		setDayTimeDurationArray(dt.getDayTime());
		for (int k = 2; k < 7; k++) writeDurationInt(dt_ints[k]);
	}

	/**
	 * QName values write kind 11 followed by name, URI and prefix ids; an absent URI or prefix
	 * gives id 0.
	 */
	public void writeQNameToken(QNameToken t) throws IOException {
		setCurrQNameIds(t.getName(), t.getURI(), t.getPrefix());
		_dos.write(11);
		writeCurrQNameIDs();
	}

	
	/**
	 * In indexed mode no strings are written inline, so this live dictionary is the only record of
	 * the id-to-string mapping the writer produced.
	 */
	public Dictionary getDictionary() {
		return _dict;
	}

	
	// only the first non-zero value carries the sign
	private void writeDurationInt(int val) throws IOException {
		// Example: components -1 and -2 are written as -1 then 2. Leading zeros are written as 0
		// and leave the sign open, so 0 and -3 are written unchanged.
		if (_duration_sign_known) {
			if (val < 0) val = -val;
			_dos.writeInt(val);
		}
		else {
			if (val != 0) _duration_sign_known = true;
			_dos.writeInt(val);
		}
	}


	/**
	 * Moves one level deeper and reuses an entry left over from an earlier subtree when one
	 * exists. The new level records the begin position as its parent and starts with no pending
	 * placeholder.
	 */
	private void pushIndex(long parentLoc) {
		_depth += 1;
		
		if (_depth == _index.size())
			_index.add(new IndexEntry());
		
		IndexEntry ie = _index.get(_depth);
				
		ie.setParent(parentLoc);
		ie.setThis(NO_POS);
	}
	
	/**
	 * Remembers where the placeholder starts and writes NO_POS there for writeEndPointer to patch
	 * later. It then writes the enclosing parent position; both values are longs.
	 */
	private void writeIndexForBegin(IndexEntry ie)throws IOException{

		ie.setThis(_dos.position());
		writeLong(NO_POS);
		writeLong(ie.getParent());

	}
	
	
	private void writeIndexForSingleToken(IndexEntry ie) throws IOException{
		writeLong(ie.getParent());
	}

	protected void writeLong(long val) throws IOException {
		_dos.writeLong(val);
	}
	

	/**
	 * A null profile or the UNTYPED type name gives the plain kind byte; any other type switches
	 * to the typed form.
	 */
	private void writeElementType(XQueryTypeProfile tp, byte tokenKind) throws IOException {
		if (tp != null
			&& ! XMLSchemaType.UNTYPED.equals(tp.getTypeQName())) 
			writeTypedKind(tp, tokenKind);
		else
			_dos.write(tokenKind);
	}

	/**
	 * Same rule as for elements, except that the untyped case for attributes is UNTYPEDATOMIC.
	 */
	private void writeAttributeType(XQueryTypeProfile tp, byte tokenKind) throws IOException {
		if (tp != null 
		&& ! XMLSchemaType.UNTYPEDATOMIC.equals(tp.getTypeQName())) 
			writeTypedKind(tp, tokenKind);
		else
			_dos.write(tokenKind);
	}


	private void writeAtomicTokenType(AtomicToken t, byte tokenKind) throws IOException {
		XQueryTypeProfile tp = getDerivedTypeOrNull(t);
		if (tp == null)
			_dos.write(tokenKind);
		else
			writeTypedKind(tp, tokenKind);
	}

	// get derived type info from token. return null for a non-derived type
	private XQueryTypeProfile getDerivedTypeOrNull(AtomicToken t) {
		// A token whose type name equals the base atomic type name for its kind is written with
		// the plain kind byte. Any derived type switches to the typed form.
		if (BEA_QNameToken.qualifiedNameEquals(Token.Kind.getBaseAtomicType(t).name(), t.getTypeQName()))
			return null;
		else
			return t.getTypeProfile();
	}



	/**
	 * Typed form: the kind with bit 0x40 set (e.g. 22 for a date becomes 86), then the type name
	 * ids, then the profile's flags byte. The type lookup runs first, so any inline entry precedes
	 * the byte. It also overwrites the shared current ids, which is why callers save their own
	 * beforehand.
	 */
	private void writeTypedKind(XQueryTypeProfile tp, byte tokenKind) throws IOException {
		setCurrQNameIds(tp.getTypeQName());

		_dos.write((byte) (tokenKind | 0x40));
		writeCurrQNameIDs();
		_dos.write(tp.getFlags());
	}


	private void writeBeginElementToken(	byte tokenKind, QualifiedName qName, XQueryTypeProfile tp, NamespaceBindings bindings)
		throws IOException {

		checkFlush();
		setCurrQNameIds(qName);
		// The element's ids are saved here because the namespace lookups and a typed kind
		// overwrite the shared current ids.
		int nameId = _currNameId;
		int uriId = _currUriId;
		int prefixId = _currPrefixId;

		// write namespace changes and setting the ids for namespace with prefix.
		List<NamespaceBinding> nsvec = (bindings!=null) ? bindings.getNamespaceBindings() : null;
		
		// This first pass only runs dictionary lookups, so any inline entries for namespace URIs
		// and prefixes land before the kind byte.
		if (nsvec!=null && !nsvec.isEmpty()){
			int siz = nsvec.size();

			for (int i = 0; i < siz; i++) {
				NamespaceBinding ns = nsvec.get(i);
				setCurNamespaceIds(ns.getURI(), ns.getPrefix());
			}
		}

		// ie is taken before pushIndex, so it is the enclosing level's entry. The begin position
		// is captured before the kind byte and becomes the children's parent, while the
		// placeholder and the enclosing parent pointer follow the kind byte.
		if (_indexed){
			final long pos = _dos.position();
			IndexEntry ie = _index.get(_depth);
			
			writeElementType(tp, tokenKind);
	
			pushIndex(pos);
			
			writeIndexForBegin(ie);
		}else{
			writeElementType(tp, tokenKind);
		}
		
		/* Now that we have the ids of the namespaces, write them */
		writeQNameIDs(nameId, uriId, prefixId);
		// Now write namespse changes
		if (nsvec!=null && !nsvec.isEmpty()) {
			// This second pass writes the binding count, followed by the URI and prefix ids of
			// each binding.
			int siz = nsvec.size();
			_dos.writeInt(siz);
			for (int i = 0; i < siz; i++) {
				NamespaceBinding ns = (NamespaceBinding) nsvec.get(i);
				setCurNamespaceIds(ns.getURI(), ns.getPrefix());
				writeCurrNamespaceIDs();
			}
		}
		else
			// Use '0' to signify no changes
			_dos.writeInt(0);
	}



	/**
	 * Works like the element form but writes no namespaces and does no depth push; the placeholder
	 * goes into the current depth's entry.
	 */
	private void writeBeginAttributeToken(
				byte tokenKind, 
				QualifiedName qName, 
				XQueryTypeProfile tp) throws IOException {
		setCurrQNameIds(qName);
		int nameId = _currNameId;
		int uriId = _currUriId;
		int prefixId = _currPrefixId;
		if (_indexed){
			IndexEntry ie =_index.get(_depth);
			writeAttributeType(tp, tokenKind);
			writeIndexForBegin(ie);
		}else{
			writeAttributeType(tp, tokenKind);
		}
		writeQNameIDs(nameId, uriId, prefixId);
	}
	
	public void writeNotation(NotationToken t) throws IOException {
		setCurrQNameIds(BasicTokenFactory.INSTANCE.createQName(t.asQName()));
		// The notation's ids are saved because writeAtomicTokenType may look up a type name and
		// overwrite them; kind 31 is followed by the saved ids.
		int nameId = _currNameId;
		int uriId = _currUriId;
		int prefixId = _currPrefixId;
		
		writeAtomicTokenType(t, (byte) 31);
		
		writeQNameIDs(nameId, uriId, prefixId);
	}
	
	private void writeBytes(byte[] bytes) throws IOException {
		_dos.writeInt(bytes.length);
		_dos.write(bytes, 0, bytes.length);
	}


	protected void setCurrQNameIds(QualifiedName uri) throws IOException {
		String uriStr = uri.getURI();
		String prefix = uri.getPrefix();
		String name = uri.getName();
		setCurrQNameIds(name, uriStr, prefix);
	}
	
	protected void setCurrQNameIds(String name, String uriStr, String prefix) throws IOException {
		_currNameId = lookupDictionary(name);
		setCurNamespaceIds(uriStr, prefix);
	}


	/**
	 * A null URI or prefix maps to id 0 without any dictionary lookup.
	 */
	private void setCurNamespaceIds(String uriStr, String prefix) throws IOException {
		if (uriStr == null)
			_currUriId = 0;
		else
			_currUriId = lookupDictionary(uriStr);

		if (prefix == null)
			_currPrefixId = 0;
		else
			_currPrefixId = lookupDictionary(prefix);
	}


	protected void writeCurrQNameIDs() throws IOException {
		writeQNameIDs(_currNameId, _currUriId, _currPrefixId);
	}

	/**
	 * A name is laid out as three ints: name id, then URI id, then prefix id.
	 */
	private void writeQNameIDs(int nameId, int uriId, int prefixId) throws IOException {
		_dos.writeInt(nameId);
		writeNamespaceIDs(uriId, prefixId);
	}

	private void writeCurrNamespaceIDs() throws IOException {
		writeNamespaceIDs(_currUriId, _currPrefixId);
	}

	private void writeNamespaceIDs(int uriId, int prefixId) throws IOException {
		_dos.writeInt(uriId);
		_dos.writeInt(prefixId);
	}
	

	// Encode strings using a dictionary; in stream mode new entries are written inline.
	private int lookupDictionary(String s) throws IOException {
		// A negative lookup result is treated as a new entry and negated to give its id. In stream
		// mode the new string is emitted as byte 60 plus the string, ahead of the token being
		// built; in indexed mode nothing is written.
		int indexval;
		if (_indexed) {
			indexval = _dict.lookupEntry(s);
			if (indexval < 0) 
				indexval = - indexval;
		}
		else {
			indexval = _dict.lookupEntry(s);
			if (indexval < 0) {
				indexval = - indexval;
				_dos.write(60);
				writeString(s);
			}
		}
		return indexval;
	}


	private void checkFlush() throws IOException {
		// Runs only at element begins, so within one element the dictionary may grow past the
		// limit. When a flush happens, byte 61 marks the point in the stream.
		if (! _indexed && _dict.getSize() > maxDictSize) {
			_dict.flush();
			_dos.write(61); 
		}
	}

	
	public void setMaxDictSize(int maxDictSize) {
		this.maxDictSize = maxDictSize;
	}
	
	/**
	 * Fills the slots the given kind uses and leaves the rest as cleared; kinds not listed change
	 * nothing. Only DATE and TIME add the timezone to the value. The array passed to Time.add is
	 * not read afterwards.
	 */
	private void setDatetimeArray(TimezonedQuantity dt, short tknKind) {
		
		DayTimeDuration tz = dt.getTimezone();

		
		
		switch (tknKind) {
			case Token.Kind.DATE: {
				Date date = (Date) dt;
				if (tz != null)
					date = date.add(tz);

				dt_ints[0] = date.getYear().intValue() ;
				dt_ints[1] = date.getMonth();
				dt_ints[2] = date.getDay();
			}
				break;
			case Token.Kind.TIME:
				Time time = (Time) dt;
				if (tz != null) {
					time = time.add(tz, new BigInteger[1], null);
				}
				dt_ints[3] = time.getHour();
				dt_ints[4] = time.getMinute();
				setFracSecs(time.getSecond());
				break;
			case Token.Kind.GYEAR: {
				GYear gyear = (GYear) dt;
				dt_ints[0] = gyear.getYear().intValue();
			}
				break;
			case Token.Kind.GYEARMONTH: {
				GYearMonth gyearMonth = (GYearMonth) dt;
				dt_ints[0] = gyearMonth.getYear().intValue();
				dt_ints[1] = gyearMonth.getMonth();
			}
				break;
			case Token.Kind.GMONTH: {
				GMonth gMonth = (GMonth) dt;
				dt_ints[1] = gMonth.getMonth();
			}
				break;
			case Token.Kind.GMONTHDAY:
				GMonthDay gMonthDay = (GMonthDay) dt;
				dt_ints[1] = gMonthDay.getMonth();
				dt_ints[2] = gMonthDay.getDay();
				break;
			case Token.Kind.GDAY:
				GDay gday = (GDay) dt;
				dt_ints[2] = gday.getDay();
				break;
		}

	}


	private void clearDatetimeInts() {
		Arrays.fill(dt_ints, 0);
	}


	/**
	 * Splits seconds into the whole part and the fraction scaled to ten-millionths with half-up
	 * rounding. E.g. 12.34567895 gives 12 and 3456790.
	 */
	private void setFracSecs(BigDecimal fs) {
		final BigInteger bigSecs = fs.toBigInteger();
		dt_ints[5] = bigSecs.intValue(); 	//  secs
		BigDecimal decFracSecs = fs.subtract(new BigDecimal(bigSecs));
		decFracSecs = decFracSecs.movePointRight(7);
		decFracSecs = decFracSecs.setScale(0,  BigDecimal.ROUND_HALF_UP);
		// Ten-millionths of a sec
		dt_ints[6] = decFracSecs.intValue();
	}


	private void setYearMonthDurationArray(YearMonthDuration ymd) {
		dt_ints[0] = ymd.getYears().intValue();
		dt_ints[1] = ymd.getMonths().intValue();

	}


	/**
	 * Days, hours and minutes go to slots 2 to 4, and seconds go through setFracSecs into slots 5
	 * and 6. intValue keeps only the low 32 bits of larger values.
	 */
	private void setDayTimeDurationArray(DayTimeDuration dts) {
		dt_ints[2] = ((DayTimeDuration) dts).getDays().intValue();
		dt_ints[3] = ((DayTimeDuration) dts).getHours().intValue();
		dt_ints[4] = ((DayTimeDuration) dts).getMinutes().intValue();
		setFracSecs(((DayTimeDuration) dts).getSeconds());
	}	
	
	/**
	 * The version must be below 63. The version byte has its high bit set, so version 0 becomes
	 * 0x80.
	 */
	private static byte[] createHeader(int verMin, byte[] cookie) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write((cookie));
	
			if (verMin >= 63) {
				throw new IllegalArgumentException("not implemented");
			}
			
			bytes.write((0x80|verMin));
	
			return bytes.toByteArray();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
