/*
 * Reads a boolean switch for one-step mode from the servlet context's init parameters.
 */
package com.selnotec.core.util;

import com.selnotec.common.text.StringUtils;

import javax.servlet.ServletContext;

public final class CoreUtils
{
    private CoreUtils()
    {
        // noop
    }

    public static boolean isOneStepModeActive( ServletContext servletContext )
    {
        boolean inOneStepMode = false;
        String inOneStepModeStr = servletContext.getInitParameter( "selnotec-web.onestep.mode" );
        // A missing or blank parameter leaves the result false; otherwise Boolean.parseBoolean
        // yields true only for "true" in any case, so a value such as "yes" also gives false.
        if ( StringUtils.isNotBlank( inOneStepModeStr ) )
        {
            inOneStepMode = Boolean.parseBoolean( inOneStepModeStr );
        }
        return inOneStepMode;
    }
}
