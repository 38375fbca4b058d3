package oracle.xml.xquery.schema.xmlbeans;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.schema.XMLSchema;
import oracle.xml.xquery.schema.XMLSchemaCompositionGroup;
import oracle.xml.xquery.schema.XMLSchemaDeclaration;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.util.Namespace;

import org.apache.xmlbeans.SchemaAttributeModel;
import org.apache.xmlbeans.SchemaGlobalAttribute;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaLocalAttribute;
import org.apache.xmlbeans.SchemaLocalElement;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.impl.schema.SchemaAttributeModelImpl;
import org.apache.xmlbeans.impl.schema.SchemaParticleImpl;
import org.apache.xmlbeans.impl.schema.SchemaTypeImpl;

public final class XMLBeansToXMLSchemaTypeTranslator {
    private static final Logger logger = Logger.getLogger(XMLBeansToXMLSchemaTypeTranslator.class.getName());
    
    private static final QName ANY_TYPE = Namespace.SCHEMA_NS.createJavaQName("anyType");
    
    private final SchemaTypeSystem m_schemaTypeSystem;
    
    private XMLSchema m_schema;
    
    private Map<QName, List<XMLSchemaDeclaration>> substitutionGroupMembers;
    
    private Map<QName, List<XMLSchemaDeclaration>> declarationTypeRefs;
    private Map<QName, List<XMLSchemaDeclaration>> elementDeclarationRefs;
    private Map<QName, List<XMLSchemaDeclaration>> attributeDeclarationRefs;
    
    private Map<QName, List<XMLSchemaType>> typeTypeRefs;
    
    public XMLBeansToXMLSchemaTypeTranslator(SchemaTypeSystem schemaTypeSystem) {
        m_schemaTypeSystem = schemaTypeSystem;
    }
    
    public XMLSchema translate() throws XQueryException {
        m_schema = new XMLSchema();
        substitutionGroupMembers = new HashMap<>();
        declarationTypeRefs = new HashMap<>();
        elementDeclarationRefs = new HashMap<>();
        attributeDeclarationRefs = new HashMap<>();
        typeTypeRefs = new HashMap<>();
        
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("SCHEMA: " + m_schema);
        }
        
        final boolean debug = logger.isLoggable(Level.FINE);
        
        for (SchemaType schemaType : m_schemaTypeSystem.globalTypes()) {
            if (debug) {
                logger.fine("Translating Type " + schemaType.getName());
            }
            translateType(schemaType, schemaType.getName().getNamespaceURI());
        }
        
        for (SchemaGlobalElement schemaElement : m_schemaTypeSystem.globalElements()) {
            if (debug) {
                logger.fine("Translating Element " + schemaElement.getName());
            }
            translateGlobalElementDeclaration(schemaElement);
        }
        
        for (SchemaGlobalAttribute schemaAttribute : m_schemaTypeSystem.globalAttributes()) {
            if (debug) {
                logger.fine("Translating Attribute " + schemaAttribute.getName());
            }
            translateGlobalAttributeDeclaration(schemaAttribute);
        }
        
        return m_schema;
    }
    
    
    private XMLSchemaType translateType(SchemaType schemaType, String targetNamespace) throws XQueryException {
        QName typeQName = XMLBeansUtil.getTypeNameOf(schemaType, targetNamespace);
        
        XMLSchemaType result = m_schema.findType(typeQName);
        if (result != null) {
            return result;
        }
        
        checkIfRedefined(schemaType);
        
        if (!schemaType.isSimpleType()) {
            int contentType = schemaType.getContentType();
            result = m_schema.createType(typeQName, !schemaType.isAnonymousType(),
                    contentType == SchemaType.MIXED_CONTENT, true);
            
            m_schema.putType(typeQName, result);
            
            char derivationMethod = XMLSchemaType.RESTRICTION;
            if (schemaType.getDerivationType() == SchemaType.DT_EXTENSION) {
                derivationMethod = XMLSchemaType.EXTENSION;
            }
            
            List<XMLSchemaDeclaration> attributeDeclarations = new ArrayList<XMLSchemaDeclaration>();
            
            SchemaType xbBaseType = schemaType.getBaseType();
            linkTypeToType(result, xbBaseType);
            XMLSchemaType baseType = result.getBaseType();
            if (baseType != null && ANY_TYPE.equals(baseType.getName())) {
                derivationMethod = XMLSchemaType.RESTRICTION;
            }
            result.setDerivationMethod(derivationMethod);
            
            SchemaAttributeModel attributeModel = schemaType.getAttributeModel();
            if (attributeModel != null) {
                if (derivationMethod == XMLSchemaType.EXTENSION) {
                    // XmlBeans
                    // returns for a redefined type the attribute model of the *entire* redefined type
                    // not just the diff; we have to extract that now
                    attributeModel = extractEffectiveAttributeModel(xbBaseType, attributeModel);
                }
                for (SchemaLocalAttribute attr : attributeModel.getAttributes()) {
                    if (attr instanceof SchemaGlobalAttribute) {
                        SchemaGlobalAttribute globalAttr = ((SchemaGlobalAttribute)attr).getRef().get();
                        attributeDeclarations.add(translateGlobalAttributeDeclaration(globalAttr));
                    } else {
                        XMLSchemaDeclaration attributeDeclaration = translateLocalAttributeDeclaration(attr, targetNamespace);
                        attributeDeclarations.add(attributeDeclaration);
                    }
                }

                if (attributeModel.getWildcardProcess() != SchemaAttributeModel.NONE) {
                    XMLSchemaDeclaration attributeDeclaration = m_schema.createDeclaration(
                            XMLSchemaDeclaration.ANYATTRIBUTE, true, false, false, 
                            XMLSchemaCompositionGroup.ONE, XMLSchemaCompositionGroup.ONE);
                    attributeDeclarations.add(attributeDeclaration);
                }
            }
            
            if (schemaType.getContentModel() != null && 
                    contentType != SchemaType.SIMPLE_CONTENT &&
                    contentType != SchemaType.EMPTY_CONTENT) {
                SchemaParticle xbCompositionGroup = schemaType.getContentModel();
                
                if (derivationMethod == XMLSchemaType.EXTENSION) {
                    xbCompositionGroup = extractEffectiveContentModel(xbBaseType, xbCompositionGroup);
                }
                
                XMLSchemaCompositionGroup compositionGroup;
                if (xbCompositionGroup == null) {
                    compositionGroup = null;
                } else {
                    compositionGroup = translateContentModel(xbCompositionGroup, targetNamespace);
                }
                result.link(compositionGroup, attributeDeclarations);
            } else {
                result.link(null, attributeDeclarations);
            }
        } else {
            result = m_schema.createType(typeQName, !schemaType.isAnonymousType(), false, false);
            m_schema.putType(typeQName, result);
            
            if (schemaType.getSimpleVariety() == SchemaType.ATOMIC) {
                XMLSchemaType baseType = translateType(schemaType.getBaseType(), targetNamespace);
                result.link(null, null);
                result.link(baseType);
                result.setDerivationMethod(XMLSchemaType.RESTRICTION);
            } else if (schemaType.getSimpleVariety() == SchemaType.LIST) {
                XMLSchemaType itemType = translateType(schemaType.getListItemType(), targetNamespace);
                result.link(new XMLSchemaCompositionGroup(
                        XMLSchemaCompositionGroup.ONE,
                        XMLSchemaCompositionGroup.ONE,
                        XMLSchemaCompositionGroup.LIST,
                        Collections.singletonList(itemType)), null);
                
                result.link(XMLSchema.TYPE_ANYTYPE);
                result.setDerivationMethod(XMLSchemaType.RESTRICTION);
            } else {
                SchemaType[] memberTypes = schemaType.getUnionMemberTypes();
                List<XMLSchemaType> groupMembers = new ArrayList<XMLSchemaType>();
                for (SchemaType memberYcType : memberTypes) {
                    groupMembers.add(translateType(memberYcType, targetNamespace)); 
                }
                result.link(new XMLSchemaCompositionGroup(
                        XMLSchemaCompositionGroup.ONE,
                        XMLSchemaCompositionGroup.ONE,
                        XMLSchemaCompositionGroup.UNION,
                        groupMembers),
                        null);
                result.link(XMLSchema.TYPE_ANYTYPE);
                result.setDerivationMethod(XMLSchemaType.RESTRICTION);
            }
        }
        
        
        for (XMLSchemaDeclaration d : removeDeclarationTypeRefs(typeQName)) {
            d.link(result);
        }
        for (XMLSchemaType typeRef : removeTypeTypeRefs(typeQName)) {
            typeRef.link(result);
        }
        
        return result;
    }
    
    private XMLSchemaDeclaration translateGlobalElementDeclaration(SchemaGlobalElement schemaElement) throws XQueryException {
        QName declQName = schemaElement.getName();
        XMLSchemaDeclaration result = m_schema.findDeclaration(declQName, XMLSchemaDeclaration.ELEMENT);
        if (result != null) {
            return result;
        }
        
        result = m_schema.createDeclaration(declQName, true,
                schemaElement.isNillable(), true,
                XMLSchemaCompositionGroup.ONE, XMLSchemaCompositionGroup.ONE);
                        
        SchemaGlobalElement schemaSubstHead = schemaElement.substitutionGroup();
        if (schemaSubstHead != null) {
            QName substHeadQName = schemaSubstHead.getName();
            XMLSchemaDeclaration substHead = m_schema.findDeclaration(substHeadQName, XMLSchemaDeclaration.ELEMENT);
            
            if (substHead != null) {
                result.linkSubstitution(substHead);
            } else {
                addSubstitutionGroupMember(substHeadQName, result);
            }
        }
        
        SchemaType xbElementType = schemaElement.getType();
        linkDeclarationToType(result, xbElementType, declQName.getNamespaceURI());
        XMLSchemaType elementType = result.getType();
        
        m_schema.putDeclaration(result.getName(), result);
        
        for (XMLSchemaDeclaration other : removeSubstitutionGroupMembers(declQName)) {
            if (other.isGlobal()) {
                other.linkSubstitution(result);
            } else {
                other.linkRefSubstitution(result);
            }
        }
        
        for (XMLSchemaDeclaration other : removeElementDeclarationRefs(declQName)) {
            if (elementType != null) {
                other.link(elementType);
            } else {
                addDeclarationTypeRef(xbElementType.getName(), other);
            }
            if (schemaSubstHead != null) {
                if (result.getSubstitutionGroupElement() == null) {
                    addSubstitutionGroupMember(schemaSubstHead.getName(), other);
                } else {
                    other.linkRefSubstitution(result);
                }
            }
        }
        
        return result;
    }
    
    private XMLSchemaDeclaration translateGlobalAttributeDeclaration(SchemaGlobalAttribute schemaAttribute) throws XQueryException {
        QName declQName = schemaAttribute.getName();
        XMLSchemaDeclaration result = m_schema.findDeclaration(declQName, XMLSchemaDeclaration.ATTRIBUTE);
        if (result != null) {
            return result;
        }
        
        result = m_schema.createDeclaration(declQName, true, 
                false, false,
                XMLSchemaCompositionGroup.ONE, XMLSchemaCompositionGroup.ONE);
        
        SchemaType xbAttributeType = schemaAttribute.getType();
        linkDeclarationToType(result, xbAttributeType, declQName.getNamespaceURI());
        XMLSchemaType attributeType = result.getType();
        
        m_schema.putDeclaration(result.getName(), result);
        
        for (XMLSchemaDeclaration other : removeAttributeDeclarationRefs(declQName)) {
            if (attributeType != null) {
                other.link(attributeType);
            } else {
                addDeclarationTypeRef(xbAttributeType.getName(), other);
            }
        }
        
        return result;
    }

    private XMLSchemaCompositionGroup translateContentModel(SchemaParticle schemaParticle, String targetNamespace) throws XQueryException {
        int compositor;
        switch (schemaParticle.getParticleType()) {
        case SchemaParticle.ALL:
            compositor = XMLSchemaCompositionGroup.ALL;
            break;
        case SchemaParticle.CHOICE:
            compositor = XMLSchemaCompositionGroup.CHOICE;
            break;
        case SchemaParticle.SEQUENCE:
            compositor = XMLSchemaCompositionGroup.SEQUENCE;
            break;
        case SchemaParticle.ELEMENT:
            XMLSchemaDeclaration singleton;
            if (schemaParticle instanceof SchemaGlobalElement) {
                SchemaGlobalElement globalElement = ((SchemaGlobalElement)schemaParticle).getRef().get();
                singleton = translateGlobalElementDeclaration(globalElement);
            } else {
                singleton = translateLocalElementDeclaration((SchemaLocalElement)schemaParticle, targetNamespace);
            }
            return new XMLSchemaCompositionGroup(
                    XMLSchemaCompositionGroup.ONE, XMLSchemaCompositionGroup.ONE,
                    XMLSchemaCompositionGroup.SEQUENCE, Collections.singletonList(singleton));

        case SchemaParticle.WILDCARD:
            singleton = m_schema.createDeclaration(XMLSchemaDeclaration.ANYELEMENT, true,
                    schemaParticle.isNillable(), true,
                    occurrence(schemaParticle.getMinOccurs()),
                    occurrence(schemaParticle.getMaxOccurs()));
            return new XMLSchemaCompositionGroup(
                    XMLSchemaCompositionGroup.ONE, XMLSchemaCompositionGroup.ONE,
                    XMLSchemaCompositionGroup.SEQUENCE, Collections.singletonList(singleton));
        default:
            throw new IllegalStateException("Unexpected compositor " + schemaParticle.getParticleType());
        }
        
        List<Object> groupMembers = new ArrayList<Object>();
        for (SchemaParticle xbMember : schemaParticle.getParticleChildren()) {
            Object member;
            switch (xbMember.getParticleType()) {
            case SchemaParticle.ELEMENT:
                if (xbMember instanceof SchemaGlobalElement) {
                    SchemaGlobalElement globalElement = ((SchemaGlobalElement)xbMember).getRef().get();
                    member = translateGlobalElementDeclaration(globalElement);
                } else {
                    member = translateLocalElementDeclaration((SchemaLocalElement)xbMember, targetNamespace);
                }
                break;
            case SchemaParticle.WILDCARD:
                member = m_schema.createDeclaration(XMLSchemaDeclaration.ANYELEMENT, true,
                        xbMember.isNillable(), true,
                        occurrence(xbMember.getMinOccurs()),
                        occurrence(xbMember.getMaxOccurs()));
                break;
            default:
                member = translateContentModel(xbMember, targetNamespace);
            }
            groupMembers.add(member);
           
        }
        return new XMLSchemaCompositionGroup(
                occurrence(schemaParticle.getMinOccurs()),
                occurrence(schemaParticle.getMaxOccurs()),
                (char)compositor,
                groupMembers);
    }
    
    private XMLSchemaDeclaration translateLocalElementDeclaration(SchemaLocalElement schemaElement, String targetNamespace) throws XQueryException {
        QName declQName = schemaElement.getName();
        XMLSchemaDeclaration result = m_schema.createDeclaration(declQName, false,
                schemaElement.isNillable(), true,
                occurrence(schemaElement.getMinOccurs()), occurrence(schemaElement.getMaxOccurs()));

        SchemaGlobalElement globalElement = m_schemaTypeSystem.findElement(declQName);
        if (globalElement != null && globalElement.getType() == schemaElement.getType()) {
            XMLSchemaDeclaration globalElementDecl = m_schema.findDeclaration(declQName, XMLSchemaDeclaration.ELEMENT);
            if (globalElementDecl != null) {
                result.linkRef(globalElementDecl);
            } else {
                // will be resolved upon creation of the global element
                addElementDeclarationRef(declQName, result);
            }
        } else {
            linkDeclarationToType(result, schemaElement.getType(), targetNamespace);
        }
        
        return result;
    }

    private XMLSchemaDeclaration translateLocalAttributeDeclaration(SchemaLocalAttribute schemaAttribute, String targetNamespace) throws XQueryException {
        QName declQName = schemaAttribute.getName();
        XMLSchemaDeclaration result = m_schema.createDeclaration(declQName, false,
                false, false,
                occurrence(schemaAttribute.getMinOccurs()), occurrence(schemaAttribute.getMaxOccurs()));

        SchemaGlobalAttribute globalAttribute = m_schemaTypeSystem.findAttribute(declQName);
        
        // if globalAttribute exists and types are match (note attribute can be in different ns)
        if (globalAttribute != null && XMLBeansUtil.getTypeNameOf(globalAttribute.getType(), declQName.getNamespaceURI()).
                equals(XMLBeansUtil.getTypeNameOf(schemaAttribute.getType(), targetNamespace))) {
            XMLSchemaDeclaration globalElementDecl = m_schema.findDeclaration(declQName, XMLSchemaDeclaration.ATTRIBUTE);
            if (globalElementDecl != null) {
                result.linkRef(globalElementDecl);
            } else {
                // will be resolved upon creation of the global attribute
                addAttributeDeclarationRef(declQName, result);
            }
        } else {
            linkDeclarationToType(result, schemaAttribute.getType(), targetNamespace);
        }
        
        return result;
    }

    
    private char occurrence(BigInteger occurrence) {
        if (BigInteger.ZERO.equals(occurrence)) {
            return XMLSchemaCompositionGroup.ZERO;
        }
        if (BigInteger.ONE.equals(occurrence)) {
            return XMLSchemaCompositionGroup.ONE;
        }
        return XMLSchemaCompositionGroup.UNBOUNDED;
    }
    
    private SchemaAttributeModel extractEffectiveAttributeModel(SchemaType redefinedType, SchemaAttributeModel redefinedAttributeModel) {
        SchemaAttributeModelImpl result = new SchemaAttributeModelImpl();
        
        SchemaAttributeModel baseAttributeModel = redefinedType.getAttributeModel();

        if (baseAttributeModel == null) {
            return redefinedAttributeModel;
        }

        int attrCountOfBase = baseAttributeModel.getAttributes().length;

        SchemaLocalAttribute[] attributes = redefinedAttributeModel.getAttributes();
        for (int i = attrCountOfBase; i < attributes.length; i++) {
            result.addAttribute(attributes[i]);
        }

        if (baseAttributeModel.getWildcardProcess() == SchemaAttributeModel.NONE &&
                redefinedAttributeModel.getWildcardProcess() != SchemaAttributeModel.NONE) {
            result.setWildcardSet(redefinedAttributeModel.getWildcardSet());
            result.setWildcardProcess(redefinedAttributeModel.getWildcardProcess());
        }

        return result;
    }
    
    private SchemaParticle extractEffectiveContentModel(SchemaType redefinedType, SchemaParticle redefinedModel) {
        SchemaParticle baseModel = redefinedType.getContentModel();

        if (redefinedModel == baseModel) {
            // new compositor = NONE: empty derived content model
            return null;
        }

        int baseType = redefinedType.getContentType();

        if (baseModel == null || 
                baseType == SchemaType.NOT_COMPLEX_TYPE ||
                baseType == SchemaType.EMPTY_CONTENT ||
                baseType == SchemaType.SIMPLE_CONTENT) {
            // base compositor in {NONE, SIMPLE, EMPTY}: no extraction
            return redefinedModel;
        }

        assert redefinedModel.getParticleType() == SchemaParticle.SEQUENCE: 
            redefinedModel.getParticleType();

        // number of leading children that belong to the base content model
        int metChildCountOfBase = 1;

        if (baseModel.getParticleType() == SchemaParticle.SEQUENCE &&
                baseModel.isSingleton()) {

            metChildCountOfBase = baseModel.countOfParticleChild();
        }

        SchemaParticleImpl result = constructEmptySequenceParticle();
        List<SchemaParticle> childern = new ArrayList<SchemaParticle>();

        for (int i = metChildCountOfBase; i < redefinedModel.countOfParticleChild(); i++) {
            childern.add(redefinedModel.getParticleChild(i));
        }
        result.setParticleChildren((SchemaParticle[]) childern.toArray(new SchemaParticle[childern.size()]));
        result.setImmutable();

        return result;
    }
    

    private void linkDeclarationToType(XMLSchemaDeclaration declaration,
            SchemaType type,
            String targetNamespace) throws XQueryException {
        if (type.isAnonymousType()) {
            XMLSchemaType anonymousType = translateType(type, targetNamespace);
            declaration.link(anonymousType);
        } else {
            QName typeQName = type.getName();
            XMLSchemaType schemaType = m_schema.findType(typeQName);
            if (schemaType != null) {
                declaration.link(schemaType);
            } else {
                addDeclarationTypeRef(typeQName, declaration);
            }
        }
    }
    
    private void linkTypeToType(XMLSchemaType type, SchemaType baseType) {
        if (baseType == null) {
            type.link(XMLSchema.TYPE_ANYTYPE);
        } else {
            QName baseTypeQName = baseType.getName();
            XMLSchemaType schemaBaseType = m_schema.findType(baseTypeQName);
            if (schemaBaseType != null) {
                type.link(schemaBaseType);
            } else {
                addTypeTypeRef(baseTypeQName, type);
            }
        }
    }
    
    private SchemaParticleImpl constructEmptySequenceParticle() {
        SchemaParticleImpl result = new SchemaParticleImpl();
        result.setParticleType(SchemaParticle.SEQUENCE);
        result.setMaxOccurs(BigInteger.ONE);
        result.setMinOccurs(BigInteger.ONE);
        return result;
    }
    
    // redefined types are not supported
    private void checkIfRedefined(SchemaType schemaType) throws XQueryException {
        if (schemaType instanceof SchemaTypeImpl &&
                ((SchemaTypeImpl)schemaType).isRedefinition()) {
            throw XQuerySystemException.NOT_IMPL.create("Type " + schemaType.getName() + " is redefined.");
        }
    }
    
    
    private void addSubstitutionGroupMember(QName substitutionHeadName, XMLSchemaDeclaration declaration) {
        List<XMLSchemaDeclaration> members = substitutionGroupMembers.get(substitutionHeadName);
        if (members == null) {
            members = new ArrayList<XMLSchemaDeclaration>();
            substitutionGroupMembers.put(substitutionHeadName, members);
        }
        members.add(declaration);
    }
    
    private List<XMLSchemaDeclaration> removeSubstitutionGroupMembers(QName substitutionHeadName) {
        List<XMLSchemaDeclaration> declarations = substitutionGroupMembers.remove(substitutionHeadName);
        return declarations != null ? declarations : Collections.<XMLSchemaDeclaration>emptyList();
    }
    
    private void addDeclarationTypeRef(QName typeName, XMLSchemaDeclaration typeRef) {
        List<XMLSchemaDeclaration> typeRefs = declarationTypeRefs.get(typeName);
        if (typeRefs == null) {
            typeRefs = new ArrayList<XMLSchemaDeclaration>();
            declarationTypeRefs.put(typeName, typeRefs);
        }
        typeRefs.add(typeRef);
    }
    
    private List<XMLSchemaDeclaration> removeDeclarationTypeRefs(QName typeName) {
        List<XMLSchemaDeclaration> typeRefs = declarationTypeRefs.remove(typeName);
        return typeRefs != null ? typeRefs : Collections.<XMLSchemaDeclaration>emptyList(); 
    }
    
    private void addElementDeclarationRef(QName declName, XMLSchemaDeclaration typeRef) {
        List<XMLSchemaDeclaration> refs = elementDeclarationRefs.get(declName);
        if (refs == null) {
            refs = new ArrayList<XMLSchemaDeclaration>();
            elementDeclarationRefs.put(declName, refs);
        }
        refs.add(typeRef);
    }
    
    private List<XMLSchemaDeclaration> removeElementDeclarationRefs(QName declName) {
        List<XMLSchemaDeclaration> refs = elementDeclarationRefs.remove(declName);
        return refs != null ? refs : Collections.<XMLSchemaDeclaration>emptyList(); 
    }
    
    private void addTypeTypeRef(QName typeName, XMLSchemaType typeRef) {
        List<XMLSchemaType> typeRefs = typeTypeRefs.get(typeName);
        if (typeRefs == null) {
            typeRefs = new ArrayList<XMLSchemaType>();
            typeTypeRefs.put(typeName, typeRefs);
        }
        typeRefs.add(typeRef);
    }
    
    private List<XMLSchemaType> removeTypeTypeRefs(QName typeName) {
        List<XMLSchemaType> typeRefs = typeTypeRefs.remove(typeName);
        return typeRefs != null ? typeRefs : Collections.<XMLSchemaType>emptyList(); 
    }
    
    private void addAttributeDeclarationRef(QName declName, XMLSchemaDeclaration typeRef) {
        List<XMLSchemaDeclaration> refs = attributeDeclarationRefs.get(declName);
        if (refs == null) {
            refs = new ArrayList<XMLSchemaDeclaration>();
            attributeDeclarationRefs.put(declName, refs);
        }
        refs.add(typeRef);
    }
    
    private List<XMLSchemaDeclaration> removeAttributeDeclarationRefs(QName declName) {
        List<XMLSchemaDeclaration> refs = attributeDeclarationRefs.remove(declName);
        return refs != null ? refs : Collections.<XMLSchemaDeclaration>emptyList(); 
    }
    
}
