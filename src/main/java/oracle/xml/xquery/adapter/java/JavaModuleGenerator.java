/*
 * Builds, by reflection over a Java class, an XQueryX token stream for a library module that
 * declares one external XQuery function per usable method. createModule runs module(), which wraps
 * moduleDecl and prolog in document and element tokens; prolog declares either a single evaluate
 * function for OXQFunctionEvaluator implementations or one function for each public static method
 * whose name, parameter types and return type all map to XQuery types. Each function gets two
 * option declarations followed by its function declaration. Every emitter appends to the one
 * TokenBuffer in call order, so begin and end calls must pair exactly. m_outMethods records the
 * name and arity pairs already declared.
 */
package oracle.xml.xquery.adapter.java;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.OXQFunctionContext;
import oracle.xml.xquery.OXQFunctionEvaluator;
import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.OXQOptions;
import oracle.xml.xquery.compiler.parser.XQueryXLexer;
import oracle.xml.xquery.compiler.parser.XQueryXTokens;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.ClassTools;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.util.Pair;

import org.apache.xmlbeans.impl.common.XMLChar;

final class JavaModuleGenerator
{
    private static final String TNS_PREFIX = "tns";
    private static final String EVALUATE_METHOD = "evaluate";
    

    /**
     * Returns null when no function was declared, for example for a class that does not implement
     * the evaluator interface and has no qualifying static method; otherwise it returns the whole
     * token buffer.
     */
    static TokenBuffer createModule(String moduleNamespace, Class clazz)
    {
        JavaModuleGenerator g = new JavaModuleGenerator(moduleNamespace, clazz);
        g.module();
        
        return g.m_outMethods.isEmpty() ? null : g.m_out;
    }


    private final String m_moduleNamespace;
    private final Class  m_class;
    private final String m_className;
    private final TokenBuffer m_out;
    private final TokenFactory m_tf;
    private final XQueryXTokens m_xqxTokens;
    private final String m_modulePrefix;
    private final Namespace m_oraFnNs;
    private final Namespace m_oraJavaNs;
    /**
     * Name and arity pairs already declared; two Java overloads with the same name and parameter
     * count would give the same XQuery function, so only the first one reached is kept.
     */
    private final Set<Pair<String,Integer>> m_outMethods;

    private JavaModuleGenerator(String moduleNamespace, Class clazz)
    {
        m_moduleNamespace = moduleNamespace;
        m_class = clazz;
        m_className = clazz.getName();
        
        m_tf = BasicTokenFactory.INSTANCE;
        m_xqxTokens = XQueryXLexer.XQUERYX_TOKENS;
        m_modulePrefix = TNS_PREFIX;
        m_oraFnNs = Namespace.ORA_FN;
        m_oraJavaNs = Namespace.ORA_JAVA;
        
        m_out = new TokenBuffer();
        m_outMethods = new HashSet<Pair<String,Integer>>();
    }

    /**
     * The buffer is a flat token stream in which nesting exists only through paired begin and end
     * tokens, so these calls must keep this order.
     */
    private void module()
    {
        beginDocument();
        beginElement(465);
        beginElement(461);
        moduleDecl();
        prolog();
        endElement();
        endElement();
        endDocument();
    }

    private void moduleDecl()
    {
        beginElement(466);
        
        beginElement(582);
        text(m_modulePrefix);
        endElement();
        
        beginElement(592);
        text(m_moduleNamespace);
        endElement();
        
        endElement();
    }

    private void prolog()
    {
        beginElement(503);
        namespaceDecl(m_oraFnNs);
        namespaceDecl(m_oraJavaNs);
        
        // Evaluator classes are declared as exactly one function, and their other methods are not
        // examined.
        if (OXQFunctionEvaluator.class.isAssignableFrom(m_class))
        {
            try {
                // A missing public evaluate(OXQFunctionContext, XQSequence[]) is reported as an
                // IllegalStateException rather than skipped.
                Method m = m_class.getMethod(EVALUATE_METHOD,
                        OXQFunctionContext.class, XQSequence[].class);
                instanceMethod(m);
            }
            catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }
        else
        {
            // getMethods returns public methods, inherited ones included, in no particular order,
            // so when overloads collide on name and arity, the one kept depends on that order.
            java.lang.reflect.Method[] methods = m_class.getMethods();
            for (java.lang.reflect.Method m : methods)
                staticMethod(m);
        }
        
        endElement();
    }

    /**
     * Returns without emitting anything if the method is not static, if its name is not a valid
     * XML NCName, or if any parameter type or the return type has no XQuery mapping (a null
     * result).
     */
    private void staticMethod(Method m)
    {
        if (!Modifier.isStatic(m.getModifiers()))
            return;
        
        String name = m.getName();
        if (!XMLChar.isValidNCName(name))
            return;
        
        Class<?>[] paramClasses = m.getParameterTypes();
        int paramCount = paramClasses.length;
        XQueryType[] paramTypes = new XQueryType[paramCount];
        for (int i = 0; i < paramCount; i++)
        {
            XQueryType type = JavaEntityResolver.toXQuerySequenceType(paramClasses[i]);
            if (type == null)
                return;
            
            paramTypes[i] = type;
        }
        
        XQueryType returnType = JavaEntityResolver.toXQuerySequenceType(m.getReturnType());
        if (returnType == null)
            return;
        
        // Check method does not map to previously added function,
        // because we cannot have two functions with the same
        // signature withing the same namespace.
        if (!addEmittedMethod(name, paramCount))
            return;
        
        // The name and arity pair is reserved only after every type has mapped, so an overload
        // with unmappable types does not block a later one with the same name and arity.
        optionDecl(name, paramClasses);
        functionDecl(name, paramTypes, returnType);
    }

    /**
     * Declared with one item* parameter and an item* return whatever the Java signature is; the
     * null method name makes the binding spec just the class name.
     */
    private void instanceMethod(Method m)
    {
        String name = m.getName();
        XQueryType[] paramTypes = { XQueryType.ITEM_STAR };
        XQueryType returnType = XQueryType.ITEM_STAR;
        addEmittedMethod(name, m.getParameterTypes().length);
        optionDecl(null, null);
        functionDecl(name, paramTypes, returnType);
    }

    private void optionDecl(String methodName, Class<?>[] paramTypes)
    {
        // Every generated function is declared non-deterministic by setting this option to
        // "false".
        optionDecl(m_oraFnNs, OXQOptions.OPTION_FUNCTION_DETERMINISTIC.getLocalPart(),
                Boolean.FALSE.toString());

        // For a static method the spec is the class name, '#', the method name and the parameter
        // class names joined by ',' inside parentheses; for example a class p.C with method f of
        // two parameters gives p.C#f( followed by the two serialized names and ')'.
        String spec = m_className;
        if (methodName != null)
        {
            StringBuilder sb = new StringBuilder(spec);
            sb.append('#').append(methodName).append('(');
            ClassTools.serializeClassNames(paramTypes, ',', sb);
            sb.append(')');
            spec = sb.toString();
        }
        optionDecl(m_oraJavaNs, OXQJavaResolverFactory.OPTION_BINDING.getLocalPart(), spec);
    }

    private void functionDecl(String methodName, XQueryType[] paramTypes, XQueryType returnType)
    {
        beginElement(442);
        
        functionName(methodName);
        paramList(paramTypes);
        typeDeclaration(returnType);
        
        beginElement(434);
        endElement();
        
        endElement();
    }

    private void functionName(String name)
    {
        beginElement(576);
        attribute(389, m_modulePrefix);
        text(name);
        endElement();
    }

    private void paramList(XQueryType[] paramTypes)
    {
        beginElement(493);
        for (int i = 0, n = paramTypes.length; i < n; i++)
            param(i, paramTypes[i]);
        endElement();
    }

    private void param(int i, XQueryType type)
    {
        beginElement(492);
        
        beginElement(540);
        // Parameters are named by position: p0, p1, and so on.
        text("p" + i);
        endElement();
        
        typeDeclaration(type);
        
        endElement();
    }

    private void typeDeclaration(XQueryType type)
    {
        beginElement(591);
        
        // The prime type and the quantifier are emitted separately. For example, xs:string* gives
        // the atomic type xs:string followed by the indicator "*". A void method gives
        // empty-sequence().
        if (type.equals(XQueryType.EMPTY_SEQ))
        {
            beginElement(545);
            endElement();
        }
        else
        {
            itemType(type.primeType());
            // A type with quantifier exactly-one produces no indicator element.
            occurenceIndicator(type.quantifier());
        }
        
        endElement();
    }

    private void itemType(XQueryType type)
    {
        // The checks run from most specific to least: atomic types are written by QName, node
        // kinds by the element chosen in getNodeTypeToken, and plain item() by its own element;
        // any other prime type is rejected.
        if (type.isSubtypeOf(XQueryType.ANYATOMICTYPE))
        {
            beginElement(395);
            
            qname(type.name());
            
            endElement();
        }
        else if (type.isSubtypeOf(XQueryType.NODE))
        {
            beginElement(getNodeTypeToken(type));
            
            endElement();
        }
        else if (type.equals(XQueryType.ITEM))
        {
            beginElement(393);
            endElement();
        }
        else
            throw new IllegalArgumentException(type.toString());
    }

    /**
     * Only these exact node types are accepted; any other subtype of node, such as a named element
     * type, throws IllegalArgumentException.
     */
    private int getNodeTypeToken(XQueryType type)
    {
        if (type.equals(XQueryType.NODE))
            return 569;
        else if (type.equals(XQueryType.DOCUMENT))
            return 419;
        else if (type.equals(XQueryType.ANYELEMENT))
            return 424;
        else if (type.equals(XQueryType.ANYATTRIBUTE))
            return 398;
        else if (type.equals(XQueryType.TEXT))
            return 523;
        else if (type.equals(XQueryType.ANYPI))
            return 495;
        else if (type.equals(XQueryType.COMMENT))
            return 405;
        else
            throw new IllegalArgumentException(type.toString());
    }

    private void qname(QNameToken qname)
    {
        attribute(389, qname.getPrefix());
        text(qname.getName());
    }

    private void occurenceIndicator(int quantifier)
    {
        // Quantifiers other than ?, + and * leave indicator null, so no element is written.
        String indicator = null;
        switch (quantifier)
        {
        case XQueryType.QUANT_QUES:
            indicator = "?";
            break;
        case XQueryType.QUANT_PLUS:
            indicator = "+";
            break;
        case XQueryType.QUANT_STAR:
            indicator = "*";
            break;
        }

        if (indicator != null)
        {
            beginElement(478);
            text(indicator);
            endElement();
        }
    }

    private void optionDecl(Namespace namespace, String localName, Object value)
    {
        beginElement(482);
        
        beginElement(483);
        // The option name is a QName whose prefix comes from the namespace; the matching prefix
        // declarations are emitted at the start of the prolog.
        attribute(389, namespace.getPrefix());
        text(localName);
        endElement();
        
        beginElement(481);
        text(value.toString());
        endElement();
        
        endElement();
    }

    private void namespaceDecl(Namespace namespace)
    {
        beginElement(470);
        
        beginElement(582);
        text(namespace.getPrefix());
        endElement();
        
        beginElement(592);
        text(namespace.getURI());
        endElement();
        
        endElement();
    }

    /**
     * Token emitters.
     */

    private void beginDocument()
    {
        emit(m_tf.createBeginDocument(null));
    }

    /**
     * Opens a node token of the XQueryX token type found at the given index; the caller must close
     * it with endElement.
     */
    private void beginElement(int xqxTokenIndex)
    {
        emit(m_xqxTokens.getTokenType(xqxTokenIndex).createBeginNodeToken());
    }

    /**
     * An attribute is three tokens: its begin token, an untypedAtomic value and an end-attribute
     * token, so it needs no endElement.
     */
    private void attribute(int xqxTokenIndex, Object value)
    {
        emit(m_xqxTokens.getTokenType(xqxTokenIndex).createBeginNodeToken());
        emit(m_tf.createUntypedAtomic(value.toString()));
        emit(m_tf.createEndAttribute());
    }

    private void text(Object value)
    {
        emit(m_tf.createText(value.toString()));
    }

    private void endElement()
    {
        emit(m_tf.createEndElement());
    }

    private void endDocument()
    {
        emit(m_tf.createEndDocument());
    }

    private void emit(Token token)
    {
        m_out.add(token);
    }

    /**
     * Returns false when the pair is already present, which staticMethod uses to skip a duplicate.
     */
    private boolean addEmittedMethod(String name, int arity)
    {
        return m_outMethods.add(Pair.of(name, arity));
    }

}
