/*
 * Carries the action name, the request's sequence number, and the parsed server error for a failed
 * request, and formats them in toString. The message passed to the base class is the error's own
 * message, or a fixed fallback when no error object is given.
 */
package com.talnonor.ssw.kronos.xml;

/**
 * This is thrown when a particular XML request fails.  The error
 * returned from Kronos is available via the kronosXMLError member
 * variable.
 */
public class KronosXMLRequestFailedException extends KronosXMLException {

    public final String failedRequestAction;
    public final KronosXMLError kronosXMLError;
    public final int requestNumberThatFailed;
  
    /**
     * Action names for the logon and logoff requests, for use as failedRequestAction.
     */
    public final static String ACTION_LOGON = "Logon";
    public final static String ACTION_LOGOFF = "Logoff";
    
    public KronosXMLRequestFailedException(String failedRequestActionPar, 
            int requestNumberThatFailedPar,
            KronosXMLError kronosXMLErrorPar) {
        // The errorMessage attribute may itself be null, in which case the base message is null.
        super(kronosXMLErrorPar==null? "No specific error given" : kronosXMLErrorPar.errorMessage);
        this.failedRequestAction = failedRequestActionPar;
        this.kronosXMLError = kronosXMLErrorPar;
        this.requestNumberThatFailed = requestNumberThatFailedPar;
    }
    
    /**
     * Used when there is no server error. toString then prints "Request #0 failed for action N/A"
     * followed by the message.
     */
    public KronosXMLRequestFailedException(String s)
	{
        super(s);
		this.failedRequestAction = "N/A";
		this.kronosXMLError = null;
		this.requestNumberThatFailed = 0;
	}

    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("Request #"+requestNumberThatFailed+" failed for action "+failedRequestAction+"\n");
        // When an error object is present, its full detail tree is printed instead of the plain
        // message.
        if (kronosXMLError==null) {
            if (this.getMessage() != null) {
                sb.append("\n"+getMessage());
            }
        } else {
            sb.append("\n"+kronosXMLError.getDetailedMessage());
        }
        return sb.toString();
    }
}
