/*
 * Contract for reading the web application's base URL and its deployment details.
 */
package com.selnotec.core.deployment;

import com.selnotec.core.IService;
import com.selnotec.domain.model.deployment.DeploymentInfo;

import java.net.URL;

public interface IDeploymentInfoService extends IService
{
  URL getApplicationUrl ();

  DeploymentInfo getDeploymentInfo ();
}
