/*
 * Wraps an under-licensed installation so that copies reported more than once can be collapsed in
 * a HashSet. Every getter and setter delegates to the wrapped object, so reads and writes through
 * the wrapper act on that instance.
 */
package com.selnotec.core.license.check;

import com.selnotec.common.CommonUtils;
import com.selnotec.domain.model.net.licensecheck.UnderLicensedInstallation;

/**
 * Under-licensed installation wrapper that supports removing of duplicates.
 *
 */

public class UnderLicensedInstallationWrapper
    extends UnderLicensedInstallation
{
    /**
     * The wrapper's own inherited fields stay unused, because every accessor goes to this object.
     */
    private UnderLicensedInstallation installation;

    protected UnderLicensedInstallationWrapper( UnderLicensedInstallation installation )
    {
        this.installation = installation;
    }

    @Override
    public String getHostIpAddress()
    {
        return installation.getHostIpAddress();
    }

    @Override
    public void setHostIpAddress( String value )
    {
        installation.setHostIpAddress( value );
    }

    @Override
    public String getHostName()
    {
        return installation.getHostName();
    }

    @Override
    public void setHostName( String value )
    {
        installation.setHostName( value );
    }

    @Override
    public Integer getJvmPid()
    {
        return installation.getJvmPid();
    }

    @Override
    public void setJvmPid( Integer value )
    {
        installation.setJvmPid( value );
    }

    @Override
    public String getSerialNumber()
    {
        return installation.getSerialNumber();
    }

    @Override
    public void setSerialNumber( String value )
    {
        installation.setSerialNumber( value );
    }

    /**
     * Multiplies the null-safe hashes of the serial number, IP address, host name and PID, so the
     * hash depends only on those four fields of the wrapped object.
     */
    public int hashCode()
    {
        return CommonUtils.safeHashCode( getSerialNumber() ) *
            CommonUtils.safeHashCode( getHostIpAddress() ) *
            CommonUtils.safeHashCode( getHostName() ) *
            CommonUtils.safeHashCode( getJvmPid() );
    }
}
