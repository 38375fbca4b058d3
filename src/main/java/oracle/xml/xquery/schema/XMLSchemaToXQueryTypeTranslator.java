package oracle.xml.xquery.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.NodeTestTypeVisitor;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeAltNode;
import oracle.xml.xquery.types.XQueryTypeAttributeNode;
import oracle.xml.xquery.types.XQueryTypeComplexNode;
import oracle.xml.xquery.types.XQueryTypeDerivation;
import oracle.xml.xquery.types.XQueryTypeElementNode;
import oracle.xml.xquery.types.XQueryTypeElementOrAttributeNode;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.types.XQueryTypeReference;
import oracle.xml.xquery.types.XQueryTypeSeqNode;
import oracle.xml.xquery.types.XQueryTypeShuffleNode;
import oracle.xml.xquery.types.XQueryTypeSimpleNode;

/**
 * Translates XML Schema declarations and types into XQuery types.
 */
public abstract class XMLSchemaToXQueryTypeTranslator {

    private static final Logger logger = Logger.getLogger(XMLSchemaToXQueryTypeTranslator.class.getName());

    public static void translate(XMLSchema schema, XQueryTypeManager buildManager, XQueryTypeManager lookupManager) {
        boolean debug = logger.isLoggable(Level.FINE);
        final LocalTranslationContext tctx = new LocalTranslationContext(schema);
        for (XMLSchemaDeclaration decl : schema.getDeclarations()) {
            if (debug) {
                logger.fine("Translating Declaration " + decl.getName());
            }
            translateDeclaration(decl, tctx, lookupManager, buildManager);
        }
        for (XMLSchemaType type : schema.getTypes()) {
            if (debug) {
                logger.fine("Translating Type " + type.getName());
            }
            translateType(type, tctx, lookupManager, buildManager);
        }
    }

    private static XQueryType translateType(XMLSchemaType xmlSchemaType, LocalTranslationContext tctx, XQueryTypeManager lookupTypeManager, XQueryTypeManager buildTypeManager) {
        XMLSchema schema = tctx.getXMLSchema();
        QNameToken typeNameToken = BasicTokenFactory.INSTANCE.createQName(xmlSchemaType.getName());
        if (xmlSchemaType == XMLSchema.TYPE_ANYTYPE) {
            return XQueryType.ANYTYPE;
        }
        if (xmlSchemaType.getName() == null && xmlSchemaType.isComplex()) {
            if (xmlSchemaType.getBaseType() == null &&
                xmlSchemaType.getCompositionGroup() == null &&
                xmlSchemaType.getAttributeDeclarations().isEmpty()) {
                return XQueryType.EMPTY_SEQ;
            }
        }
        XQueryType xqt;
        if ((xqt = lookupTypeManager.findType(typeNameToken)) != null) {
            return xqt;
        }
        if (xmlSchemaType.isComplex()) {
            XQueryTypeNode lhsNode = null;
            List attDeclList = xmlSchemaType.getAttributeDeclarations();
            if (!attDeclList.isEmpty()) {
                XMLSchemaDeclaration attributeDeclaration = (XMLSchemaDeclaration) attDeclList.get(0);
                lhsNode = XQueryTypeNode.of(translateDeclarationAsNode(attributeDeclaration, tctx, lookupTypeManager, buildTypeManager),
                        translateQuantifier(attributeDeclaration.getMinOccurs(), attributeDeclaration.getMaxOccurs()));
                for (int i = 1; i < attDeclList.size(); i++) {
                    attributeDeclaration = (XMLSchemaDeclaration) attDeclList.get(i);
                    lhsNode = XQueryTypeSeqNode.of(lhsNode,
                            XQueryTypeNode.of(translateDeclarationAsNode(attributeDeclaration, tctx, lookupTypeManager, buildTypeManager),
                                    translateQuantifier(attributeDeclaration.getMinOccurs(), attributeDeclaration.getMaxOccurs())));
                }
            }
            XQueryTypeNode rhsNode = null;
            if (xmlSchemaType.getCompositionGroup() != null) {
                XMLSchemaCompositionGroup compositionGroup = xmlSchemaType.getCompositionGroup();
                rhsNode = translateCompositionGroup(compositionGroup, tctx, lookupTypeManager, buildTypeManager);
            }
            XQueryType contents = null;
            if (lhsNode != null && rhsNode != null) {
                contents = XQueryType.of(XQueryTypeSeqNode.of(lhsNode, rhsNode), buildTypeManager);
            } else if (lhsNode != null && rhsNode == null) {
                contents = XQueryType.of(lhsNode, buildTypeManager);
            } else if (lhsNode == null && rhsNode != null) {
                contents = XQueryType.of(rhsNode, buildTypeManager);
            } else {
                contents = XQueryType.EMPTY_SEQ;
            }
            // Predefined content types are used as they are; others become schema types
            if (contents != XQueryType.ANYATTRIBUTE &&
                    contents != XQueryType.ANYELEMENT &&
                    contents != XQueryType.ANYTYPE &&
                    contents != XQueryType.EMPTY_SEQ) {
                contents = schema.schemaTypeOf(contents);
            }
            XMLSchemaType xsdBaseType = xmlSchemaType.getBaseType();

            boolean isExtension = (XMLSchemaType.EXTENSION == xmlSchemaType.getDerivationMethod());
            boolean mixed = xmlSchemaType.isMixed();
            XQueryTypeDerivation xqDerivation = linkTypeDerivation(xsdBaseType, tctx, lookupTypeManager, buildTypeManager, isExtension, contents, mixed);
            XQueryTypeComplexNode complexNode = XQueryTypeComplexNode.of(typeNameToken, xmlSchemaType.isGlobal(), xqDerivation);
            xqt = schema.schemaTypeOf(XQueryType.of(complexNode, buildTypeManager));


        } else {
            if (xmlSchemaType.getCompositionGroup() == null) {
                // Atomic type derived from its base type.
                XQueryType type = translateType(xmlSchemaType.getBaseType(), tctx, lookupTypeManager, buildTypeManager);
                xqt = schema.schemaTypeOf(XQueryType.of(XQueryTypeSimpleNode.of(typeNameToken, xmlSchemaType.isGlobal(), type, XQueryTypeSimpleNode.Variety.ATOMIC), buildTypeManager));
            } else {
                XMLSchemaCompositionGroup compositionGroup = xmlSchemaType.getCompositionGroup();
                if (compositionGroup.getCompositionMethod() == XMLSchemaCompositionGroup.LIST) {
                    // List type: any number of its single item type.
                    List list = compositionGroup.getCompositionItemList();
                    XQueryType xqPmType = translateType((XMLSchemaType) list.get(0), tctx, lookupTypeManager, buildTypeManager);
                    XQueryType xqBaseType = schema.schemaTypeOf(XQueryType.of(xqPmType, XQueryType.QUANT_STAR));
                    xqt = schema.schemaTypeOf(XQueryType.of(XQueryTypeSimpleNode.of(typeNameToken, xmlSchemaType.isGlobal(), xqBaseType, XQueryTypeSimpleNode.Variety.LIST), buildTypeManager));
                } else {
                    List list = compositionGroup.getCompositionItemList();
                    List options = new LinkedList();
                    for (int i = 0; i < list.size(); i++) {
                        XQueryType xqPmType =
                                translateType((XMLSchemaType) list.get(i), tctx, lookupTypeManager, buildTypeManager);
                        options.add(xqPmType);
                    }
                    XQueryType xqBaseType = schema.schemaTypeOf(XQueryType.alternateOf(options));
                    xqt = schema.schemaTypeOf(XQueryType.of(XQueryTypeSimpleNode.of(typeNameToken, xmlSchemaType.isGlobal(), xqBaseType, XQueryTypeSimpleNode.Variety.UNION), buildTypeManager));
                }
            }
        }
        xqt.hack_clearToString();
        lookupTypeManager.addNamedType(xqt);
        Iterator iterator = tctx.removeTypeRefs(typeNameToken).iterator();
        while (iterator.hasNext()) {
            XQueryTypeReference toBeSet = (XQueryTypeReference) iterator.next();
            toBeSet.setToType(xqt);
            iterator.remove();
        }
        iterator = tctx.removeTypeDerivations(typeNameToken).iterator();
        while (iterator.hasNext()) {
            DerivationProxy toBeSet = (DerivationProxy) iterator.next();
            toBeSet.setType(xqt);
            iterator.remove();
        }
        xqt.setRecursive(xmlSchemaType.isRecursive());
        return xqt;
    }

    private static XQueryType translateDeclaration(XMLSchemaDeclaration xmlSchemaDeclaration, LocalTranslationContext tctx, XQueryTypeManager lookupTypeManager, XQueryTypeManager buildTypeManager) {
        XQueryType xqt = null;
        XQueryType xqPmType = null;
        XMLSchema schema = tctx.getXMLSchema();

        QNameToken declNameTok = BasicTokenFactory.INSTANCE.createQName(xmlSchemaDeclaration.getName());

        if (xmlSchemaDeclaration.isElement() && ((xqt = lookupTypeManager.findElement(declNameTok)) != null)) {
            return xqt;
        } else if (!xmlSchemaDeclaration.isElement() && ((xqt = lookupTypeManager.findAttribute(declNameTok)) != null)) {
            return xqt;
        }
        XMLSchemaType xmlSchemaType = xmlSchemaDeclaration.getType();

        XQueryTypeReference xqptr = linkTypeReference(xmlSchemaType, tctx, lookupTypeManager, buildTypeManager);

        if (xmlSchemaDeclaration.isElement()) {
            List substitutionGroupMembers = getSubstitutionGroup(xmlSchemaDeclaration, tctx, lookupTypeManager, buildTypeManager);

            NameTest nameTest = translateNameTest(xmlSchemaDeclaration.getNameToken());

            XQueryType xqElmItem = schema.schemaTypeOf(
                    XQueryType.of(XQueryTypeElementNode.of(nameTest,
                            xmlSchemaDeclaration.isGlobal(),
                            xmlSchemaDeclaration.isNillable(),
                            xqptr,
                            substitutionGroupMembers), buildTypeManager));


            xqPmType = schema.schemaTypeOf(XQueryType.of(xqElmItem, translateQuantifier(xmlSchemaDeclaration.getMinOccurs(), xmlSchemaDeclaration.getMaxOccurs())));
            // Register global elements with the lookup manager
            if (xmlSchemaDeclaration.isGlobal()) {
                xqPmType.hack_clearToString();
                lookupTypeManager.addElement(declNameTok, xqPmType);
            }
            // Resolve references that were waiting for this global element
            Iterator iterator = tctx.removeGlobalElementTypeRefs(declNameTok).iterator();
            while (iterator.hasNext()) {
                XQueryTypeReference pendingRef = (XQueryTypeReference) iterator.next();
                //case when linkReference is not null

                if (xqptr.toType() != null) {
                    pendingRef.setToType(xqptr.toType());
                } else {
                    tctx.addTypeRef(BasicTokenFactory.INSTANCE.createQName(xmlSchemaType.getName()), pendingRef);

                }

                iterator.remove();
            }
        } else {
            xqPmType = schema.schemaTypeOf(XQueryType.of(XQueryTypeAttributeNode.of(translateNameTest(xmlSchemaDeclaration.getNameToken()),
                    xmlSchemaDeclaration.isGlobal(),
                    xqptr), buildTypeManager));

            if (xmlSchemaDeclaration.isGlobal()) {
                xqPmType.hack_clearToString();
                lookupTypeManager.addAttribute(declNameTok, xqPmType);
            }
            Iterator iterator = tctx.removeGlobalAttributeTypeRefs(declNameTok).iterator();
            while (iterator.hasNext()) {
                XQueryTypeReference pendingRef = (XQueryTypeReference) iterator.next();
                //case when linkReference is not null
                if (xqptr.toType() != null) {
                    pendingRef.setToType(xqptr.toType());
                } else {
                    tctx.addTypeRef(BasicTokenFactory.INSTANCE.createQName(xmlSchemaType.getName()), pendingRef);

                }

                iterator.remove();
            }

        }
        xqPmType.setRecursive(xmlSchemaDeclaration.isRecursive());
        return xqPmType;

    }

    private static List getSubstitutionGroup(XMLSchemaDeclaration xmlSchemaDeclaration, LocalTranslationContext tctx, XQueryTypeManager lookupTypeManager, XQueryTypeManager buildTypeManager) {
        final List substitutables = xmlSchemaDeclaration.getSubstitutionGroupMembers();
        final List ret;

        if (substitutables.isEmpty()) {
            ret = null;

        } else {
            ret = new ArrayList();

            for (Object declObject : substitutables) {
                XMLSchemaDeclaration decl = (XMLSchemaDeclaration) declObject;
                ret.add(translateDeclaration(decl, tctx, lookupTypeManager, buildTypeManager));
            }
        }
        return ret;
    }

    private static XQueryTypeNode translateDeclarationAsNode(XMLSchemaDeclaration xmlSchemaDeclaration, LocalTranslationContext tctx, XQueryTypeManager lookupTypeManager, XQueryTypeManager buildTypeManager) {
        XQueryType xqPmType = null;
        QNameToken refToken = BasicTokenFactory.INSTANCE.createQName(xmlSchemaDeclaration.getName());
        if (XMLSchemaDeclaration.ANYELEMENT.equals(xmlSchemaDeclaration.getName())) {
            return XQueryTypeNode.of(XQueryTypeNode.ANYELEMENT,
                    translateQuantifier(xmlSchemaDeclaration.getMinOccurs(), xmlSchemaDeclaration.getMaxOccurs()));
        } else if (XMLSchemaDeclaration.ANYATTRIBUTE.equals(xmlSchemaDeclaration.getName())) {
            return XQueryTypeNode.of(XQueryTypeNode.ANYATTRIBUTE,
                    translateQuantifier(xmlSchemaDeclaration.getMinOccurs(), xmlSchemaDeclaration.getMaxOccurs()));

        } else {
            //case where the declaration is a reference declaration and the reference declaration is also global.
            boolean inSameNamespace = false;
            XMLSchemaDeclaration localRefSchemaDecl = null;
            if (xmlSchemaDeclaration.isElement()) {
                localRefSchemaDecl = tctx.getXMLSchema().findDeclaration(xmlSchemaDeclaration.getName(), XMLSchemaDeclaration.ELEMENT);
                if (localRefSchemaDecl != null && localRefSchemaDecl.getType() == xmlSchemaDeclaration.getType()) {
                    inSameNamespace = true;
                }
            }
            if (inSameNamespace) {
                List substitutionGroup = getSubstitutionGroup(localRefSchemaDecl, tctx, lookupTypeManager, buildTypeManager);
                xqPmType = lookupTypeManager.findElement(refToken);

                // Create a link reference
                XQueryTypeReference xqptr;

                if (xqPmType != null) {
                    NodeTest nodetest = new NodeTest(NodeTypeTest.ELEMENT_TEST, new NameTest(refToken));
                    XQueryTypeElementOrAttributeNode nTypeNode = (XQueryTypeElementOrAttributeNode) xqPmType.visit(new NodeTestTypeVisitor(nodetest));
                    xqptr = (XQueryTypeReference) nTypeNode.specifier();
                } else {
                    xqptr = XQueryTypeReference.of(null);
                    tctx.addGlobalElementTypeRef(refToken, xqptr);
                }
                return XQueryTypeNode.of(XQueryTypeElementNode.of(translateNameTest(xmlSchemaDeclaration.getNameToken()),
                        xmlSchemaDeclaration.isGlobal(),
                        xmlSchemaDeclaration.isNillable(),
                        xqptr,
                        substitutionGroup),

                        translateQuantifier(xmlSchemaDeclaration.getMinOccurs(), xmlSchemaDeclaration.getMaxOccurs()));
            } else {
                if (!xmlSchemaDeclaration.isElement()) {
                    localRefSchemaDecl = tctx.getXMLSchema().findDeclaration(xmlSchemaDeclaration.getName(), XMLSchemaDeclaration.ATTRIBUTE);
                    if (localRefSchemaDecl != null && localRefSchemaDecl.getType() == xmlSchemaDeclaration.getType()) {
                        inSameNamespace = true;
                    }
                }
                if (inSameNamespace) {
                    xqPmType = lookupTypeManager.findAttribute(refToken);
                    XQueryTypeReference xqptr;

                    if (xqPmType != null) {
                        NodeTest nodetest = new NodeTest(NodeTypeTest.ATTRIBUTE_TEST, new NameTest(refToken));
                        XQueryTypeElementOrAttributeNode nTypeNode = (XQueryTypeElementOrAttributeNode) xqPmType.visit(new NodeTestTypeVisitor(nodetest));
                        xqptr = (XQueryTypeReference) nTypeNode.specifier();
                    } else {
                        xqptr = XQueryTypeReference.of(null);
                        tctx.addGlobalAttributeTypeRef(refToken, xqptr);
                    }
                    return XQueryTypeNode.of(XQueryTypeAttributeNode.of(translateNameTest(xmlSchemaDeclaration.getNameToken()),
                            xmlSchemaDeclaration.isGlobal(),
                            xqptr),
                            translateQuantifier(xmlSchemaDeclaration.getMinOccurs(), xmlSchemaDeclaration.getMaxOccurs()));
                }
            }

            XQueryTypeReference xqPmTypeRef = linkTypeReference(xmlSchemaDeclaration.getType(), tctx, lookupTypeManager, buildTypeManager);
            XQueryTypeNode xqTypeNode;
            if (xmlSchemaDeclaration.isElement()) {
                List substitutionGroup = getSubstitutionGroup(xmlSchemaDeclaration, tctx, lookupTypeManager, buildTypeManager);
                NameTest nameTest = translateNameTest(xmlSchemaDeclaration.getNameToken());
                xqTypeNode = XQueryTypeNode.of(XQueryTypeElementNode.of(nameTest,
                        xmlSchemaDeclaration.isGlobal(),
                        xmlSchemaDeclaration.isNillable(),
                        xqPmTypeRef,
                        substitutionGroup), translateQuantifier(xmlSchemaDeclaration.getMinOccurs(), xmlSchemaDeclaration.getMaxOccurs()));
            } else {
                xqTypeNode = XQueryTypeAttributeNode.of(translateNameTest(xmlSchemaDeclaration.getNameToken()),
                        xmlSchemaDeclaration.isGlobal(),
                        xqPmTypeRef);
            }
            return xqTypeNode;
        }
    }

    private static XQueryTypeNode translateCompositionGroup(XMLSchemaCompositionGroup compositionGroup, LocalTranslationContext tctx, XQueryTypeManager lookupTypeManager, XQueryTypeManager buildTypeManager) {
        XQueryTypeNode xqTypeNode = null;
        List list = compositionGroup.getCompositionItemList();
        if (list.isEmpty()) {
            return XQueryTypeNode.EMPTY_SEQ;
        }
        Iterator iterator = null;
        Object item;
        XQueryTypeNode itemNode = null;
        for (item = null, iterator = list.iterator(); iterator.hasNext();) {
            item = iterator.next();
            if (item instanceof XMLSchemaDeclaration) {
                itemNode = translateDeclarationAsNode((XMLSchemaDeclaration) item, tctx, lookupTypeManager, buildTypeManager);
            } else {
                itemNode = translateCompositionGroup((XMLSchemaCompositionGroup) item, tctx, lookupTypeManager, buildTypeManager);
            }
            switch (compositionGroup.getCompositionMethod()) {
                case XMLSchemaCompositionGroup.CHOICE:
                    if (xqTypeNode == null) {
                        xqTypeNode = itemNode;
                    } else {
                        xqTypeNode = XQueryTypeAltNode.of(xqTypeNode, itemNode);
                    }
                    break;
                case XMLSchemaCompositionGroup.SEQUENCE:
                    if (xqTypeNode == null) {
                        xqTypeNode = itemNode;
                    } else {
                        xqTypeNode = XQueryTypeSeqNode.of(xqTypeNode, itemNode);

                    }
                    break;
                case XMLSchemaCompositionGroup.ALL:
                    if (xqTypeNode == null) {
                        xqTypeNode = itemNode;
                    } else {
                        xqTypeNode = XQueryTypeShuffleNode.of(xqTypeNode, itemNode);

                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected compositor " + compositionGroup.getCompositionMethod());
            }
        }
        return XQueryTypeNode.of(xqTypeNode, translateQuantifier(compositionGroup.getMinOccurs(), compositionGroup.getMaxOccurs()));
    }

    private static NameTest translateNameTest(QNameToken qName) {
        NameTest nameTest = null;
        if (qName == null) {
            throw new IllegalArgumentException("Cannot build NameTest on null!");
        }
        nameTest = new NameTest(qName);
        return nameTest;
    }

    // Maps schema min/max occurrence codes to XQuery quantifier codes.
    private static int translateQuantifier(char minOccurs, char maxOccurs) {
        if (XMLSchemaCompositionGroup.UNBOUNDED == maxOccurs) {
            if (XMLSchemaCompositionGroup.ZERO == minOccurs) {
                return XQueryType.QUANT_STAR;
            } else {
                return XQueryType.QUANT_PLUS;
            }
        } else if (XMLSchemaCompositionGroup.ONE == maxOccurs) {
            if (XMLSchemaCompositionGroup.ZERO == minOccurs) {
                return XQueryType.QUANT_QUES;
            }
            if (XMLSchemaCompositionGroup.ONE == minOccurs) {
                return XQueryType.QUANT_ONE;
            }
        }
        throw new IllegalStateException(String.valueOf(maxOccurs));
    }


    private static XQueryTypeReference linkTypeReference(XMLSchemaType type, LocalTranslationContext tctx, XQueryTypeManager lookupTypeManager, XQueryTypeManager buildTypeManager) {
        QNameToken qName = BasicTokenFactory.INSTANCE.createQName(type.getName());
        XQueryType xqType = lookupTypeManager.findType(qName);
        if (xqType != null) {
            return XQueryTypeReference.of(xqType);
        } else if (!type.isGlobal() && tctx.localTypeNames.add(qName)) {
            return XQueryTypeReference.of(translateType(type, tctx, lookupTypeManager, buildTypeManager));
        } else {
            XQueryTypeReference xqPmTypeReference = XQueryTypeReference.of(xqType);
            tctx.addTypeRef(qName, xqPmTypeReference);
            return xqPmTypeReference;
        }
    }

    private static XQueryTypeDerivation linkTypeDerivation(XMLSchemaType xmlSchemaType, LocalTranslationContext tctx, XQueryTypeManager lookupTypeManager, XQueryTypeManager buildTypeManager, boolean isBaseExtensionType, XQueryType contents, boolean mixed) {
        XQueryType xqPmType = null;
        QNameToken typeName = BasicTokenFactory.INSTANCE.createQName(xmlSchemaType.getName());
        xqPmType = lookupTypeManager.findType(typeName);
        if (xqPmType != null) {
            return XQueryTypeDerivation.of(xqPmType, isBaseExtensionType, contents, mixed);
        } else {
            XQueryTypeDerivation xqPmTypeDerivation = XQueryTypeDerivation.of(null, isBaseExtensionType, contents, mixed);
            tctx.addTypeDerivation(typeName, xqPmTypeDerivation, isBaseExtensionType);
            return xqPmTypeDerivation;
        }
    }

    private static XQueryTypeNode translateBuiltinDeclarationReference(QNameToken typeName, XMLSchemaDeclaration xsdDecl, XQueryTypeManager builtinTypeManager) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Translating built-in declaration reference "+typeName);
        }
        XQueryType xqPmType = null;
        XQueryTypeReference xqPmTypeReference = null;
        if (xsdDecl.isElement()) {
            xqPmType = builtinTypeManager.findElement(typeName);
            if (xqPmType != null) {
                NodeTest nodetest = new NodeTest(NodeTypeTest.ELEMENT_TEST, new NameTest(typeName));
                XQueryTypeElementOrAttributeNode nTypeNode = (XQueryTypeElementOrAttributeNode) xqPmType.visit(new NodeTestTypeVisitor(nodetest));
                xqPmTypeReference = (XQueryTypeReference) nTypeNode.specifier();
                return XQueryTypeNode.of(XQueryTypeElementNode.of(translateNameTest(xsdDecl.getNameToken()),
                        xsdDecl.isGlobal(),
                        xsdDecl.isNillable(),
                        xqPmTypeReference,
                        null), // substitution group is not known here
                        translateQuantifier(xsdDecl.getMinOccurs(), xsdDecl.getMaxOccurs()));
            } else {
                throw new IllegalStateException("Built-in element " + xsdDecl.getName() + " not found!");
            }
        } else {
            xqPmType = builtinTypeManager.findAttribute(typeName);
            if (xqPmType != null) {
                NodeTest nodetest = new NodeTest(NodeTypeTest.ATTRIBUTE_TEST, new NameTest(typeName));
                XQueryTypeElementOrAttributeNode attrNode = (XQueryTypeElementOrAttributeNode) xqPmType.visit(new NodeTestTypeVisitor(nodetest));
                xqPmTypeReference = (XQueryTypeReference) attrNode.specifier();
                return XQueryTypeNode.of(XQueryTypeAttributeNode.of(translateNameTest(xsdDecl.getNameToken()),
                        xsdDecl.isGlobal(), xqPmTypeReference),
                        translateQuantifier(xsdDecl.getMinOccurs(), xsdDecl.getMaxOccurs()));

            } else {
                throw new IllegalStateException("Built-in attribute " + xsdDecl.getName() + " not found!");
            }

        }

    }

    private static class LocalTranslationContext {
        private XMLSchema xmlSchema;
        private Map<QNameToken, List<XQueryTypeReference>> typeRefs;
        private Map<QNameToken, List<XQueryTypeReference>> globalElementTypeRefs;
        private Map<QNameToken, List<DerivationProxy>> typeDerivations;
        private Map<QNameToken, List<XQueryTypeReference>> globalAttributeTypeRefs;
        private Set<QNameToken> localTypeNames;

        private LocalTranslationContext(XMLSchema xmlSchema) {
            this.xmlSchema = xmlSchema;
            typeRefs = new HashMap<QNameToken, List<XQueryTypeReference>>();
            globalElementTypeRefs = new HashMap<QNameToken, List<XQueryTypeReference>>();
            typeDerivations = new HashMap<QNameToken, List<DerivationProxy>>();
            globalAttributeTypeRefs = new HashMap<QNameToken, List<XQueryTypeReference>>();
            localTypeNames = new HashSet<QNameToken>();
        }

        private XMLSchema getXMLSchema() {
            return xmlSchema;
        }


        private void addTypeRef(QNameToken typeName, XQueryTypeReference xqPmTypeReference) {
            List typeRefsList = (List) typeRefs.get(typeName);
            if (typeRefsList == null) {
                typeRefsList = new LinkedList();
                typeRefs.put(typeName, typeRefsList);
            }
            typeRefsList.add(xqPmTypeReference);
        }

        private List removeTypeRefs(QNameToken typeName) {
            List typeRefList = (List) typeRefs.remove(typeName);
            return typeRefList == null ? Collections.EMPTY_LIST : typeRefList;
        }

        private void addGlobalElementTypeRef(QNameToken typeName, XQueryTypeReference xqPmTypeReference) {
            List typeRefsList = (List) globalElementTypeRefs.get(typeName);
            if (typeRefsList == null) {
                typeRefsList = new LinkedList();
                globalElementTypeRefs.put(typeName, typeRefsList);
            }
            typeRefsList.add(xqPmTypeReference);
        }

        private List removeGlobalElementTypeRefs(QNameToken typeName) {
            List typeRefList = (List) globalElementTypeRefs.remove(typeName);
            return typeRefList == null ? Collections.EMPTY_LIST : typeRefList;
        }

        private void addTypeDerivation(QNameToken typeName, XQueryTypeDerivation xqPmTypeDerivation, boolean isExtension) {
            List derivations = (List) typeDerivations.get(typeName);
            if (derivations == null) {
                derivations = new LinkedList();
                typeDerivations.put(typeName, derivations);
            }
            DerivationProxy derivationProxy = new DerivationProxy(isExtension);
            derivationProxy.setDerivation(xqPmTypeDerivation);
            derivations.add(derivationProxy);
        }

        private List removeTypeDerivations(QNameToken typeName) {
            List derivations = (List) typeDerivations.remove(typeName);
            return (derivations == null) ? Collections.EMPTY_LIST : derivations;
        }

        private void addGlobalAttributeTypeRef(QNameToken typeName, XQueryTypeReference xqPmTypeReference) {
            List typeRefsList = (List) globalAttributeTypeRefs.get(typeName);
            if (typeRefsList == null) {
                typeRefsList = new LinkedList();
                globalAttributeTypeRefs.put(typeName, typeRefsList);
            }
            typeRefsList.add(xqPmTypeReference);
        }

        private List removeGlobalAttributeTypeRefs(QNameToken typeName) {
            List typeRefList = (List) globalAttributeTypeRefs.remove(typeName);
            return typeRefList == null ? Collections.EMPTY_LIST : typeRefList;
        }
    }

    private static class DerivationProxy {
        private boolean isExtension;
        private XQueryTypeDerivation xqDerivation;

        private DerivationProxy(boolean isExtension) {
            this.isExtension = isExtension;
        }

        private void setDerivation(XQueryTypeDerivation derivation) {
            xqDerivation = derivation;
        }

        private void setType(XQueryType xqType) {
            xqDerivation.setBaseType(xqType, isExtension);
        }
    }

}
