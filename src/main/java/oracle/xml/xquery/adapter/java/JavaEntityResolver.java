/*
 * Resolves two kinds of entity for Java-backed XQuery and returns null for any other kind. For a
 * module import whose namespace uses the "java" scheme, it loads the named class and has
 * JavaModuleGenerator describe it as an XQueryX module item. For an external function, it parses
 * the binding option from the function's metadata with JavaBindingParser and loads the class. It
 * returns that class if it implements OXQFunctionEvaluator. Otherwise it returns a reflected
 * Method whose Java parameter and return types match the declared XQuery types, using the static
 * Java-to-XQuery type map.
 */
package oracle.xml.xquery.adapter.java;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;
import oracle.xml.xquery.OXQFunctionEvaluator;
import oracle.xml.xquery.OXQFunctionMetaData;
import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.OXQOptions;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.ClassTools;
import oracle.xml.xquery.util.MediaType;
import oracle.xml.xquery.xqjimpl.OXQCDataFactory;
import oracle.xml.xquery.xqjimpl.OXQCXQuerySequenceType;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public final class JavaEntityResolver
extends OXQEntityResolver
{
  /**
   * The same scheme recognises module namespaces in resolveModule and builds them in
   * createModuleNamespace, so class pkg.Util pairs with "java:pkg.Util".
   */
  private static final String URI_SCHEME = "java";


  /**
   * Keys are exact classes, so a lookup does not consider supertypes; a HashMap parameter finds no
   * entry and the method cannot match.
   */
  private static final Map<Class<?>,XQueryType> JAVA_XQUERY_TYPE_MAP =
      createJavaXQueryTypeMap();


  private final ClassLoader m_classLoader;
  private final OXQCDataFactory m_dataFactory;


  /**
   * Constructor.
   */
  public JavaEntityResolver(ClassLoader classLoader, OXQCDataFactory dataFactory)
  {
    m_classLoader = classLoader;
    m_dataFactory = dataFactory;
  }


  /**
   * Implements {@link OXQEntityResolver#resolveEntity}.
   */
  @Override
  public OXQEntity resolveEntity(
      OXQEntityKind kind, OXQEntityLocator locator,
      OXQEntityResolverRequestOptions options)
  throws IOException, XQException
  {
    switch (kind)
    {
      case MODULE:
        return resolveModule(locator);
      case EXTERNAL_FUNCTION:
        return resolveExternalFunctionBinding(locator);
      default:
        return null;
    }
  }


  /**
   * Creates XQueryX module descriptions.
   */
  private OXQEntity resolveModule(OXQEntityLocator locator)
  throws XQException
  {
    // Only imports given by namespace alone are handled; a location hint makes this resolver
    // decline.
    if (locator.getSystemId() != null) {
      return null;
    }

    URI namespace = locator.getNamespaceAsURI();
    if (namespace == null || !URI_SCHEME.equals(namespace.getScheme())) {
      return null;
    }
    // For "java:pkg.Util" the scheme-specific part is "pkg.Util".
    String className = namespace.getSchemeSpecificPart();
    if (className == null) {
      return null;
    }

    try {
      // ClassLoader.loadClass does not initialise the class, unlike the Class.forName call used
      // for function bindings.
      Class<?> klass = m_classLoader.loadClass(className);
      TokenBuffer tokenBuffer = JavaModuleGenerator.createModule(
          createModuleNamespace(klass), klass);
      // A null buffer means no module was generated, so the import is left unresolved.
      if (tokenBuffer == null) {
        return null;
      } else {
        XQItem item = m_dataFactory.createItemFromTokenIterator(
            tokenBuffer.iterator());
        return new OXQEntity(item, MediaType.Base.APPLICATION_XQUERYX.toString());
      }
    }
    catch (ClassNotFoundException e)
    {
      throw XQuerySystemException.CLASS_NOT_FOUND.create(e, className);
    }
  }


  private OXQEntity resolveExternalFunctionBinding(OXQEntityLocator locator)
  throws XQueryException
  {
    // Only locators that carry function metadata describe an external function; others are
    // declined.
    Object ext = locator.getExtension();
    if (!(ext instanceof OXQFunctionMetaData)) {
      return null;
    }

    OXQFunctionMetaData funcMeta = (OXQFunctionMetaData) ext;
    OXQOptions options = funcMeta.getOptions();
    if (options == null) {
      return null;
    }
    String bindingString = options.getOptionValue(OXQJavaResolverFactory.OPTION_BINDING);
    // If the binding option is absent the string is null, and parse() rejects it as a malformed
    // binding.
    JavaBindingParser bindingParser = new JavaBindingParser(bindingString);
    bindingParser.parse();

    String className = bindingParser.m_className;
    Class<?> klass;
    try {
      // Passing true runs the class's static initialiser while it loads.
      klass = Class.forName(className, true, m_classLoader);
    }
    catch (ClassNotFoundException e) {
      throw XQuerySystemException.CLASS_NOT_FOUND.create(e, className);
    }

    // Static dispatch to OXQFunctionEvaluator implementation
    if (OXQFunctionEvaluator.class.isAssignableFrom(klass)) {
      // The grammar requires '#' before any parameter list, so an evaluator binding may only be a
      // bare class name.
      if (bindingParser.m_methodName != null) {
        // No method name should be specified
        throw bindingParser.badBinding();
      }
      return new OXQEntity(klass);
    }

    // Other dispatch: Java method
    String methodName = bindingParser.m_methodName;
    if (methodName == null) {
      // With no "#method", the function's local name is used, so a function named ns:max binds to
      // a Java method "max".
      methodName = funcMeta.getName().getLocalPart();
    }
    List<Class<?>> formalParamTypes;
    List<String> formalParamNames = bindingParser.m_methodParams;
    // Both the missing clause (null) and "()" give no formal types, which lets getMethods search
    // by name and arity.
    if (formalParamNames == null || formalParamNames.isEmpty()) {
      formalParamTypes = Collections.emptyList();
    } else {
      formalParamTypes = new ArrayList<Class<?>>(formalParamNames.size());
      for (String formalParamName : formalParamNames) {
        Class<?> formalParamTypeKlass = ClassTools.deserializeClassName(
            formalParamName, m_classLoader);
        formalParamTypes.add(formalParamTypeKlass);
      }
    }
    XQSequenceType[] actualParamTypes = funcMeta.getParameterTypes();
    XQSequenceType actualReturnType = funcMeta.getReturnType();

    // The first candidate whose parameter and return types all match wins; reflection does not fix
    // the order of declared methods.
    for (Method method :
      getMethods(klass, methodName, formalParamTypes, actualParamTypes))
    {
      if (matchTypes(method.getParameterTypes(), actualParamTypes) &&
          matchType(method.getReturnType(), actualReturnType))
      {
        return new OXQEntity(method);
      }
    }

    // Reached when no candidate matches, including when getMethods found none.
    throw XQuerySystemException.UDF_SIGNATURE_MISMATCH.create();
  }


  private boolean matchTypes(Class<?>[] formalTypes, XQSequenceType[] actualTypes)
  {
    int n = actualTypes.length;
    // Arity must be equal before types are compared one by one.
    if (formalTypes.length != n) {
      return false;
    }
    for (int i = 0; i < n; i++) {
      if (!matchType(formalTypes[i], actualTypes[i])) {
        return false;
      }
    }
    return true;
  }


  private boolean matchType(Class<?> javaType, XQSequenceType sequenceType)
  {
    XQueryType juxt = toXQueryType(javaType);
    // A Java type with no mapping never matches.
    if (juxt == null) {
      return false;
    }
    XQueryType xquxt = OXQCXQuerySequenceType.getXQueryType(sequenceType);
    // A declared empty-sequence type matches only a Java type mapped to EMPTY_SEQ, which in this
    // map is only void. Other types match when their prime types intersect.
    if (xquxt.equals(XQueryType.EMPTY_SEQ)) {
      return juxt.equals((xquxt));
    } else {
      return juxt.primeType().intersects(xquxt.primeType());
    }
  }


  private List<Method> getMethods(Class<?> klass, String methodName, List<Class<?>> formalParamTypes, XQSequenceType[] actualParamTypes)
  throws XQueryException
  {
    int actualParamCount = actualParamTypes.length;
    // When the binding lists exactly as many types as the function has parameters, getMethod finds
    // a public method, inherited ones included. An absent method is an error here rather than a
    // signature mismatch.
    if (formalParamTypes.size() == actualParamCount ) {
      // Use static method lookup
      try {
        Method method = klass.getMethod(methodName,
            formalParamTypes.toArray(new Class<?>[formalParamTypes.size()]));
        return Collections.singletonList(method);
      }
      catch (NoSuchMethodException e) {
        throw XQuerySystemException.METHOD_NOT_FOUND.create(e, methodName, klass.getName());
      }
      catch (SecurityException e) {
        throw XQuerySystemException.METHOD_NOT_FOUND.create(e, methodName, klass.getName());
      }
    }
    // With no listed types and a nonzero arity, only methods declared by the class itself are
    // scanned. For arity 2 and "pkg.Util#max", every two-argument "max" is a candidate.
    if (formalParamTypes.isEmpty()) {
      // Dynamic method lookup
      List<Method> methodsByName = new ArrayList<Method>(5);
      for (Method method : klass.getDeclaredMethods()) {
        if (method.getName().equals(methodName) &&
            method.getParameterTypes().length == actualParamCount)
        {
          methodsByName.add(method);
        }
      }
      return methodsByName;
    }
    // A listed type count that differs from the arity yields no candidates, so the caller reports
    // a signature mismatch.
    return Collections.emptyList();
  }


  public static XQueryType toXQuerySequenceType(Class<?> klass)
  {
    XQueryType xquxt = toXQueryType(klass);
    if (xquxt == null) {
      return null;
    }

    // Constrain sequence type if necessary

    XQueryType prime = xquxt.primeType();
    // Alternates come from entries such as byte[] and XMLGregorianCalendar. They are widened to
    // the nearest of anyAtomicType, node or item, and keep their quantifier.
    if (!prime.isAlternate()) {
      return xquxt;
    } else {
      return XQueryType.of(
          prime.isSubtypeOf(XQueryType.ANYATOMICTYPE) ? XQueryType.ANYATOMICTYPE :
          prime.isSubtypeOf(XQueryType.NODE) ? XQueryType.NODE :
          XQueryType.ITEM,
          xquxt.quantifier());
    }
  }


  /**
   * Maps a Java type to XQueryType.  Returns null for unrecognized Java type.
   */
  public static XQueryType toXQueryType(Class<?> klass)
  {
    // XQSequence is checked first and maps straight to item()*.
    if (klass == XQSequence.class) {
      return XQueryType.ITEM_STAR;
    }

    XQueryType xquxt = getXQueryTypeFromPrime(klass);
    // The map is tried first, so byte[] stays binary. Other arrays fall back to their component
    // type, rebuilt with quantifier code 4; int[] becomes INT with that quantifier.
    if (xquxt == null && klass.isArray()) {
      xquxt = getXQueryTypeFromPrime(klass.getComponentType());
      if (xquxt != null) {
        xquxt = XQueryType.of(xquxt, 4);
      }
    }

    return xquxt;
  }


  private static XQueryType getXQueryTypeFromPrime(Class<?> key)
  {
    return JAVA_XQUERY_TYPE_MAP.get(key);
  }


  public static String createModuleNamespace(Class<?> klass)
  {
    return URI_SCHEME + ':' + klass.getName();
  }


  private static Map<Class<?>,XQueryType> createJavaXQueryTypeMap()
  {
    // Boxed classes map to the "_QUES" variants and primitives to the plain ones, so Integer gives
    // INT_QUES and int gives INT.
    Map<Class<?>,XQueryType> xqmap = new HashMap<Class<?>,XQueryType>();

    xqmap.put(String.class, XQueryType.STRING_QUES);
    // A byte[] may stand for either binary type, which toXQuerySequenceType widens to
    // anyAtomicType.
    xqmap.put(byte[].class, XQueryType.of(
        XQueryType.alternateOf(
            XQueryType.BASE64BINARY, XQueryType.HEXBINARY),
        2));
    xqmap.put(Boolean.class, XQueryType.BOOLEAN_QUES);
    xqmap.put(Boolean.TYPE, XQueryType.BOOLEAN);
    xqmap.put(Byte.class, XQueryType.BYTE_QUES);
    xqmap.put(Byte.TYPE, XQueryType.BYTE);
    xqmap.put(XMLGregorianCalendar.class, XQueryType.of(
        XQueryType.alternateOf(Arrays.asList(
            XQueryType.DATE, XQueryType.DATETIME, XQueryType.TIME,
            XQueryType.GDAY, XQueryType.GMONTH, XQueryType.GMONTHDAY,
            XQueryType.GYEAR, XQueryType.GYEARMONTH)),
        2));
    xqmap.put(BigDecimal.class, XQueryType.DECIMAL_QUES);
    xqmap.put(Double.class, XQueryType.DOUBLE_QUES);
    xqmap.put(Double.TYPE, XQueryType.DOUBLE);
    xqmap.put(Duration.class, XQueryType.DURATION_QUES);
    xqmap.put(Float.class, XQueryType.FLOAT_QUES);
    xqmap.put(Float.TYPE, XQueryType.FLOAT);
    xqmap.put(Integer.class, XQueryType.INT_QUES);
    xqmap.put(Integer.TYPE, XQueryType.INT);
    xqmap.put(BigInteger.class, XQueryType.INTEGER_QUES);
    xqmap.put(Long.class, XQueryType.LONG_QUES);
    xqmap.put(Long.TYPE, XQueryType.LONG);
    xqmap.put(QName.class, XQueryType.QNAME_QUES);
    xqmap.put(Short.class, XQueryType.SHORT_QUES);
    xqmap.put(Short.TYPE, XQueryType.SHORT);
    // W3C DOM
    xqmap.put(Attr.class, XQueryType.ANYATTRIBUTE_QUES);
    xqmap.put(Comment.class, XQueryType.COMMENT_QUES);
    xqmap.put(Document.class, XQueryType.DOCUMENT_QUES);
    xqmap.put(DocumentFragment.class, XQueryType.DOCUMENT_QUES);
    xqmap.put(Element.class, XQueryType.ANYELEMENT_QUES);
    xqmap.put(ProcessingInstruction.class, XQueryType.ANYPI_QUES);
    xqmap.put(Text.class, XQueryType.TEXT_QUES);
    xqmap.put(Node.class, XQueryType.NODE_QUES);
    // XMLBeans
    xqmap.put(XmlObject.class, XQueryType.NODE_QUES);
    // javax.xml.xquery
    xqmap.put(XQItem.class, XQueryType.ITEM_QUES);
    // This entry applies only when the Java type is exactly Object, because lookups do not walk
    // the class hierarchy.
    xqmap.put(Object.class, XQueryType.ITEM_QUES);
    // Void.TYPE is the only key mapped to EMPTY_SEQ, pairing with the empty-sequence branch in
    // matchType.
    xqmap.put((Void.TYPE), XQueryType.EMPTY_SEQ);

    return xqmap;
  }
}
