/*
 * Exception type for the XML exchanges, passing a message, a cause, or both straight to the
 * framework's named exception base.
 */
package com.talnonor.ssw.kronos.xml;

import com.talnonor.exception.PortalFrameworkNamedException;

public class KronosXMLException extends PortalFrameworkNamedException
{
    public KronosXMLException (String s)
	{
        super(s);
	}

    public KronosXMLException (Exception e)
	{
        super(e);
	}

    public KronosXMLException (String s, Exception e)
	{
        super(s, e);
	}
}
