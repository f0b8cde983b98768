package com.selnotec.core.license.v1_0;

import com.selnotec.core.IService;

/**
 * <p>A service representing the SelnoTec license information.</p>
 */
public interface ILicenseInfoService extends IService
{
}
