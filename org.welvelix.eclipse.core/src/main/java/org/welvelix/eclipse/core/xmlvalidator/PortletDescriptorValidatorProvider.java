package org.welvelix.eclipse.core.xmlvalidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.welvelix.eclipse.core.extension.IExtensionProcessor;
import org.welvelix.eclipse.core.extension.ProcessExtension;

/**
 * Detail : eXo Portlet validators extension point processor and provider.
 */
public class PortletDescriptorValidatorProvider implements IExtensionProcessor {
    /**
     * Build identifier only; nothing in this class reads it.
     */
    public static final String CLASS_VERSION = "$Id: PortletDescriptorValidatorProvider.java,v 1.1 2004/04/19 03:45:50 devuser Exp $";
    /**
     * Every contribution to this extension point becomes one validator, keyed by its
     * portlet-version attribute.
     */
    public static final String EXTENSION_POINT_ID = "org.welvelix.eclipse.core.exoPortletDescriptorValidators";
    public static final String EXTENSION_ATTRIBUTE_VERSION = "portlet-version";
    public static final String EXTENSION_ATTRIBUTE_EXOVERSION = "exo-version";
    public static final String EXTENSION_ATTRIBUTE_DEFAULTVALIDATOR = "default-validator";
    public static final String EXTENSION_ATTRIBUTE_ORDER = "order";
    /**
     * Used when a contribution has no order attribute; a lower order wins when two contributions
     * share a spec version.
     */
    public static final String EXTENSION_ATTRIBUTE_ORDER_DEFAULT = "1";
    public static final String EXTENSION_ATTRIBUTE_DEFAULTVALIDATOR_DEFAULT = "false";
    /**
     * Built on the first call to getValidatorsMap and reused for the life of this instance.
     */
    private Map mValidatorsMap = null;
    private IPortletDescriptorValidator[] mValidators = null;

    /**
     * Detail : return a list of all known descriptor validators.
     * validators are sorted by the version number. lower version first.
     *  
     * @return - array of IPortletDescriptorValidator objects.
     */
    public IPortletDescriptorValidator[] getValidators() {        
        if( mValidators != null) {
            return mValidators;
        }
        Map validatorsMap = getValidatorsMap();
        // There is one validator per spec version, because process keeps only one per key.
        Iterator iterator = validatorsMap.values().iterator();
        List validators = new ArrayList();
        while( iterator.hasNext()) {
            validators.add( iterator.next());
        }
        // Sorts by the numeric value of the spec version, so "1.0" comes before "2.0" and "1.10"
        // (1.1) comes before "1.2". A null version sorts first. If the left version does not
        // parse, both sides stay 0.0 and compare equal. If only the right one fails, it counts as
        // 0.0.
        Collections.sort( validators, new Comparator() {
            public int compare( Object pLeft, Object pRight) {
                IPortletDescriptorValidator vLeft = ( IPortletDescriptorValidator)pLeft;
                IPortletDescriptorValidator vRight = ( IPortletDescriptorValidator)pRight;
                String verLeft = vLeft.getSupportedSpecVersion();
                String verRight = vRight.getSupportedSpecVersion();
                if( verLeft == null) return -1;
                if( verRight == null) return 1;
                double versionL = 0.00;
                double versionR = 0.00;                
                try {
                    versionL = Double.parseDouble( verLeft);
                    versionR = Double.parseDouble( verRight);
                } catch( Exception ex) {
                    // do nothing.
                }
                if( versionL == versionR) {
                    return 0;  
                } 
                return ( versionL > versionR) ? 1 : -1;
            }
        });
        IPortletDescriptorValidator[] validtorArray =  new IPortletDescriptorValidator[ validators.size()];
        validtorArray = ( IPortletDescriptorValidator[])validators.toArray( validtorArray);        
        return validtorArray;
    }

    /**
     * Detail : return default validator.
     *   
     * @return - IPortletDescriptorValidator object, or null if no default is specified.
     */
    public IPortletDescriptorValidator getDefaultValidator() {
        // Returns the first default in version order, so when several contributions set
        // default-validator the lowest version wins.
        IPortletDescriptorValidator[] validtors = getValidators();
        int sizei = validtors.length;
        for( int i=0; i<sizei; i++) {
            if( validtors[ i].isDefault()) {
                return validtors[ i];
            }            
        }
        return null;        
    }

    /**
     * Detail : return a validator that can handle a particular version of the 
     * portlet spec version or null none found.
     * If no sepecific validator for pSpecVersion is found, then the default validator
     * will be returned if pReturnDefault = true. if pReturnDefault = false, then null value
     * will be returned. A null or empty pSpecVersion always gives the default validator.
     *  
     * @param pSpecVersion - the portlet spec version. 
     * @param pReturnDefault - if true, then return default validator if specific one is not 
     * found. if false, then null will be returned.     
     * @return - IPortletDescriptorValidator object.  
     */
    public IPortletDescriptorValidator getValidator( String pSpecVersion, boolean pReturnDefault) {
        // A null or empty version returns the default even when pReturnDefault is false.
        if( pSpecVersion == null || pSpecVersion.length() < 1) {
            return getDefaultValidator();
        }
        Map validatorsMap = getValidatorsMap();        
        // The lookup is an exact string match on the portlet-version attribute, so "1.0" does not
        // find a validator registered as "1.00".
        IPortletDescriptorValidator validator = ( IPortletDescriptorValidator)validatorsMap.get( pSpecVersion);
        if( validator == null && pReturnDefault) {
            validator = getDefaultValidator();
        } 
        return validator;
    }

    /**
     * (non-Javadoc)
     * @see org.welvelix.eclipse.core.extension.IExtensionProcessor#process(org.eclipse.core.runtime.IExtension, org.eclipse.core.runtime.IConfigurationElement, java.lang.Object)
     */
    public void process( IExtension pExtension, IConfigurationElement pMember, Object pResultCollector) {
        // A null collector means no result is wanted, so the element is ignored.
        if( pResultCollector == null) {
            return;
        }
        Map resultCollector = ( Map)pResultCollector;            
        IPortletDescriptorValidator currentDelegator = createDelegator( pMember);
        IPortletDescriptorValidator savedDelegator = ( IPortletDescriptorValidator)resultCollector.get( currentDelegator.getSupportedSpecVersion());
        IPortletDescriptorValidator winnerDelegator = currentDelegator;
        // if found old delegator, then let the one that has the lower order
        // number win.
        if( savedDelegator != null && currentDelegator.getOrder() > savedDelegator.getOrder()) {
            winnerDelegator = savedDelegator;
        }        
        // A missing portlet-version gives a null key, which HashMap accepts as a single entry.
        resultCollector.put( winnerDelegator.getSupportedSpecVersion(), winnerDelegator);
    }
    /**
     * Detail : creating a map with key = spec version and 
     * value = validator.  
     *  
     * @return - map of spec version to validator.
     */
    private Map getValidatorsMap() {
        if( mValidatorsMap != null) {
            return mValidatorsMap;
        }
        Map resultCollector = new HashMap();        
        // Fills resultCollector through process, one call per configuration element.
        ProcessExtension.process( EXTENSION_POINT_ID, this, resultCollector);        
        mValidatorsMap = resultCollector;
        return mValidatorsMap;
    }
    
    /**
     * Detail : create a portlet descriptor validator delegator.
     *  
     * @param pElement - the extension configuration element.
     * @return - the delegator.
     */
    private IPortletDescriptorValidator createDelegator( IConfigurationElement pElement) {
        String version = pElement.getAttribute( EXTENSION_ATTRIBUTE_VERSION);
        String exoVersion = pElement.getAttribute( EXTENSION_ATTRIBUTE_EXOVERSION);
        String defaultString = pElement.getAttribute( EXTENSION_ATTRIBUTE_DEFAULTVALIDATOR);
        String orderString = pElement.getAttribute( EXTENSION_ATTRIBUTE_ORDER);
        if( orderString == null) {
            orderString = EXTENSION_ATTRIBUTE_ORDER_DEFAULT;
        }
        // A non-numeric order attribute throws NumberFormatException here and stops this
        // contribution.
        int order = Integer.parseInt( orderString);
        if( defaultString == null) {
            defaultString = EXTENSION_ATTRIBUTE_DEFAULTVALIDATOR_DEFAULT;
        }
        // Only "true", in any case, makes a default; any other text means false.
        boolean defaultValidator = Boolean.valueOf( defaultString).booleanValue();
        PortletDescriptorDelegator delegator = new PortletDescriptorDelegator( pElement);
        delegator.setDefault( defaultValidator);
        delegator.setOrder( order);
        delegator.setSupportedSpecVersion( version);
        delegator.setSupportedExoVersion( exoVersion);        
        return delegator;
    }

}
