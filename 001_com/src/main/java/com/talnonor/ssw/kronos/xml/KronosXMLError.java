/*
 * Turns a kXML `<Error>` element into final fields and renders it as indented text. The
 * constructor copies each known attribute, leaving a field null when the attribute is absent. It
 * then recurses into the Error children of an optional DetailErrors element, so nested errors form
 * a tree. getDetailedMessage walks that tree depth first, indenting each level by one more tab
 * than its parent.
 */
package com.talnonor.ssw.kronos.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kxml.Attribute;
import org.kxml.kdom.Element;

public class KronosXMLError {

    public final String errorCode;
    public final String errorMessage;
    public final String actionName;
    public final String propertyName;
    public final String propertyType;
    public final String propertyValue;
    public final String parameterName;
    public final String parameterType;
    public final String parameterValue;
    /**
     * Nested errors found under DetailErrors, in document order. This is an empty unmodifiable
     * list, not null, when that element is missing or holds no Error children.
     */
    public final List detailErrors;
    
    public KronosXMLError(Element errorElement) {
        // Nested errors are built only from children already checked to be named Error, so the
        // recursive calls below never hit this exception.
        if (!errorElement.getName().equals("Error")) {
            throw new IllegalArgumentException("Element passed to constructor must be for an <Error> tag");
        }
        
        // Each lookup may return null. In that case the field stays null rather than becoming an
        // empty string, and getDetailedMessage prints it as the text null, for example "Error
        // #null".
        Attribute errorCodeA = errorElement.getAttribute("ErrorCode");
        errorCode = (errorCodeA==null) ? null : errorCodeA.getValue();
        
        Attribute errorMessageA = errorElement.getAttribute("Message");
        errorMessage = (errorMessageA==null) ? null : errorMessageA.getValue();

        Attribute actionNameA = errorElement.getAttribute("ActionName");
        actionName = (actionNameA==null) ? null : actionNameA.getValue();

        Attribute propertyNameA = errorElement.getAttribute("PropertyName");
        propertyName = (propertyNameA==null) ? null : propertyNameA.getValue();

        Attribute propertyTypeA = errorElement.getAttribute("PropertyType");
        propertyType = (propertyTypeA==null) ? null : propertyTypeA.getValue();

        Attribute propertyValueA = errorElement.getAttribute("PropertyValue");
        propertyValue = (propertyValueA==null) ? null : propertyValueA.getValue();
        
        Attribute parameterNameA = errorElement.getAttribute("ParameterName");
        parameterName = (parameterNameA==null) ? null : parameterNameA.getValue();

        Attribute parameterTypeA = errorElement.getAttribute("ParameterType");
        parameterType = (parameterTypeA==null) ? null : parameterTypeA.getValue();

        Attribute parameterValueA = errorElement.getAttribute("ParameterValue");
        parameterValue = (parameterValueA==null) ? null : parameterValueA.getValue();
        
        Element detailErrorsE = null;
        
        // Any exception from the lookup is swallowed and handled the same as a missing
        // DetailErrors element, which leaves detailErrors empty.
        try {
            detailErrorsE = errorElement.getElement("DetailErrors");
        } catch (Exception e){}
        if (detailErrorsE != null) { 
            List detailErrorsL = new ArrayList(detailErrorsE.getChildCount());
            for (int i=0;i<detailErrorsE.getChildCount();i++) {
                Object possibleError = detailErrorsE.getChild(i);
                // Only Element children named Error become entries. Text nodes and other elements
                // are skipped, so the list can end up shorter than the child count used to size
                // it.
                if (possibleError instanceof Element 
                        && ((Element)possibleError).getName().equals("Error")) { 
                    detailErrorsL.add(new KronosXMLError((Element)possibleError));
                }
            }
            detailErrors = Collections.unmodifiableList(detailErrorsL);
        } else {
            detailErrors = Collections.unmodifiableList(new ArrayList(0));
        }
        
        
    }
    
    public String getDetailedMessage() {
        return getDetailedMessage(0);
    }
    
    /**
     * Writes this error and then each detail at depth plus one. Example: code 5, parameter X=1,
     * message M, and one detail with code 7 and message N give "Error #5 (X=1):\nM\n\tError
     * #7:\n\tN\n".
     */
    private String getDetailedMessage(int treeDepth) {
        String spaces = "";
        for (int i=0;i<treeDepth;i++) {
            spaces = spaces+"\t";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(spaces+"Error #"+errorCode);
        // Each name=value pair is printed only when its name is present. The value is printed as
        // it is, even when it is null.
        if (parameterName != null) {
            sb.append(" ("+parameterName+"="+parameterValue+")");
        }
        if (propertyName != null) { 
            sb.append(" ("+propertyName+"="+propertyValue+")");
        }
        sb.append(":\n"+spaces+errorMessage+"\n");
        for (int i=0;i<detailErrors.size();i++) {
            sb.append(((KronosXMLError)detailErrors.get(i)).getDetailedMessage(treeDepth+1));
        }
        return sb.toString();
    }
    
    public String toString() {
        return getDetailedMessage();
    }
}
