/*
 * Loads the ANTLR vocabulary file and keeps the entries whose labels are XQueryX token names. It
 * indexes them two ways: by type id in an array, and by kind and qualified name in nested maps.
 * The lexer uses the name index to turn XML names into token types. The tree iterator uses the id
 * lookup and the begin-token map to go back the other way.
 */
package oracle.xml.xquery.compiler.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;

public final class XQueryXTokens
{
  private static final String XQUERYX_TOKENS_FILE = "XQueryVocab.tokens";

  /**
   * Field initializers run in textual order, so the token array exists before the name index is
   * built from it.
   */
  private final XQueryXTokenType[] m_tokens = loadTokens();
  private final Map<XQueryXTokenKind, Map<QNameToken, XQueryXTokenType>> m_tokenNameIndex = createTokenIndex(m_tokens);


  XQueryXTokens()
  {
  }

  private static XQueryXTokenType[] loadTokens()
  {
    // The file is looked up relative to the package of XQueryXParser, and a missing file fails at
    // once.
    InputStream inputStream = XQueryXParser.class.getResourceAsStream(XQUERYX_TOKENS_FILE);
    if (inputStream == null)
      throw new RuntimeException("No " + XQUERYX_TOKENS_FILE);

    Properties props = new Properties();
    try {
      props.load(inputStream);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    finally {
      try {
        inputStream.close();
      }
      catch (IOException ignored) {
      }
    }

    // At least one label must match an XQueryX kind; otherwise maxId stays at its minimum and the
    // array size below is invalid.
    int maxId = Integer.MIN_VALUE;
    List<XQueryXTokenType> list = new ArrayList<XQueryXTokenType>(props.size());
    for (Map.Entry<Object, Object> e : props.entrySet()) {
      String label = e.getKey().toString();
      int id = Integer.parseInt(e.getValue().toString());

      XQueryXTokenType xToken = XQueryXTokenType.create(id, label);
      if (null != xToken) {
        list.add(xToken);
        maxId = Math.max(id, maxId);
      }
    }

    // The array is indexed directly by id, so gaps stay null. For example, ids 4 and 9 give length
    // 10, with nine null slots.
    XQueryXTokenType[] tokens = new XQueryXTokenType[maxId+1];

    for (XQueryXTokenType xToken : list) {
      tokens[xToken.getId()] = xToken;
    }

    return tokens;
  }

  /**
   * Only entries with a name are indexed, so text and end-element types are left out. If a kind
   * has two ids for one name, the later one wins.
   */
  private static Map<XQueryXTokenKind, Map<QNameToken, XQueryXTokenType>> createTokenIndex(final XQueryXTokenType[] tokens)
  {
    final Map<XQueryXTokenKind, Map<QNameToken, XQueryXTokenType>> map =
      new EnumMap<XQueryXTokenKind, Map<QNameToken, XQueryXTokenType>>(XQueryXTokenKind.class);

    for (XQueryXTokenType type : tokens) {
      if (null == type) {
        continue;
      }

      QNameToken name = type.getName();
      if (null == name) {
        continue;
      }

      Map<QNameToken, XQueryXTokenType> tokens2 = map.get(type.getKind());
      if (null == tokens2) {
        tokens2 = new HashMap<QNameToken, XQueryXTokenType>();

        map.put(type.getKind(), tokens2);
      }

      tokens2.put(name, type);
    }

    return map;
  }

  /**
   * Unknown names throw a RuntimeException rather than returning a sentinel.
   */
  int getAntlrTokenType(XQueryXTokenKind kind, QNameToken name)
  {
    Map<QNameToken, XQueryXTokenType> tokens2 = m_tokenNameIndex.get(kind);
    if (null != tokens2) {
      XQueryXTokenType type = tokens2.get(name);
      if (null != type) {
        return type.getId();
      }
    }

    throw new RuntimeException("No token type for: " + name);
  }

  /**
   * Returns null for an unused id within range; an id beyond the largest loaded one throws an
   * index exception.
   */
  public XQueryXTokenType getTokenType(int id)
  {
    return m_tokens[id];
  }

  /**
   * Builds a fresh map on each call that holds only element and attribute types, each with a new
   * begin token.
   */
  Map<XQueryXTokenType, NodeToken> createNodeTokenMap()
  {
    Map<XQueryXTokenType, NodeToken> map = new HashMap<XQueryXTokenType, NodeToken>();

    for (XQueryXTokenType type : m_tokens) {
      if (null == type) {
        continue;
      }

      NodeToken nodeToken = type.createBeginNodeToken();
      if (null == nodeToken) {
        continue;
      }

      map.put(type, nodeToken);
    }

    return map;
  }
}
