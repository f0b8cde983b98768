/*
 * Writes the license details and the licensed product feature summary to the info log when Spring
 * post-processes the bean factory. The license manager must be injected through its setter before
 * that callback, because the log step reads it directly.
 */
package com.selnotec.core.license.v1_0;

import com.selnotec.common.CommonConst;
import com.selnotec.core.AbstractService;
import com.selnotec.license.v1_0.ILicenseManager;
import com.selnotec.license.v1_0.domain.License;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * <p>This class implements the {@link ILicenseInfoService} interface.</p>
 */
public class LicenseInfoService extends AbstractService implements ILicenseInfoService,
                                                                   BeanFactoryPostProcessor
{
  /**
   * A logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( LicenseInfoService.class );

  private ILicenseManager<License> licenseManager;


  /**
   * Spring calls this after the bean definitions are loaded and before ordinary beans are created,
   * so the license info appears early in the startup log.
   */
  public void postProcessBeanFactory( ConfigurableListableBeanFactory beanFactory )
    throws BeansException
  {
    printLicenseInfoToLog();
  }

  @Override
  @Required
  public void setLicenseManager( ILicenseManager<License> licenseManager )
  {
    this.licenseManager = licenseManager;
  }

  private void printLicenseInfoToLog()
  {
    // The newline constant puts each printable block on its own line after its label.
    log.info( "License info:{}{}", CommonConst.NL, licenseManager.getPrintableLicenceInfo() );
    log.info( "Licensed product features:{}{}", CommonConst.NL, getLicensedProductFeatures().getPrintableFeaturesInfo() );
  }
}
