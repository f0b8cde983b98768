package com.selnotec.core;

import com.selnotec.api.web.initializer.IApplicationInitializer;
import com.selnotec.common.io.IOUtils;
import com.selnotec.core.license.v1_0.LicenseRestrictions;
import com.selnotec.domain.jaxb.JaxbHelper;
import com.selnotec.domain.model.common.Version;
import com.selnotec.license.v1_0.ILicenseManager;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.domain.License;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.transaction.annotation.Transactional;

/**
 * Abstract base implementation for all services.
 */
@Transactional
public abstract class AbstractService
    implements IService, ApplicationContextAware
{
  private static final Logger log = LoggerFactory.getLogger( AbstractService.class );

  /**
   * Application context that can be used to access objects.
   */
  private ApplicationContext applicationContext;

  private IApplicationInitializer applicationInitializer;

  /**
   * The license manager used to get the product license.
   */
  private ILicenseManager<License> licenseManager;

  /**
   * Restrictions to apply based on product edition.
   */
  private LicenseRestrictions licenseRestrictions;

  /**
   * Product features enabled for the current product edition.
   */
  private ILicensedProductFeatures licensedProductFeatures;

  /**
   * The version of the application.
   */
  private Version productVersion;

  /**
   * Returns the application context.
   *
   * @return The application context.
   */
  public ApplicationContext getApplicationContext()
  {
    return applicationContext;
  }

  /**
   * Sets the application context that can be used to access objects.
   *
   * @param applicationContext application context that can be used to access objects.
   * @throws org.springframework.beans.BeansException
   *
   */
  @Override
  public void setApplicationContext( ApplicationContext applicationContext )
    throws BeansException
  {
    // Spring calls this through ApplicationContextAware while initialising the bean, before
    // subclasses can use getApplicationContext.
    this.applicationContext = applicationContext;
  }

  /**
   * Returns the application initializer.
   *
   * @return The application initializer.
   */
  public IApplicationInitializer getApplicationInitializer()
  {
    return applicationInitializer;
  }

  /**
   * Sets the application initializer.
   *
   * @param applicationInitializer The application initializer to set.
   */
  @Required
  public void setApplicationInitializer( IApplicationInitializer applicationInitializer )
  {
    this.applicationInitializer = applicationInitializer;
  }

  /**
   * Convenience method to return the license.
   *
   * @return The license.
   */
  public License getLicense()
  {
    // Asks the license manager on every call; nothing is cached here.
    return licenseManager.getLicense();
  }

  /**
   * Returns the restrictions in effect based on the product edition.
   *
   * @return The restrictions in effect based on the product edition.
   */
  public LicenseRestrictions getLicenseRestrictions()
  {
    return licenseRestrictions;
  }

  /**
   * Sets the license restrictions for the current product edition.
   *
   * @param licenseRestrictions The license restrictions for the current product edition.
   */
  @Required
  public void setLicenseRestrictions( LicenseRestrictions licenseRestrictions )
  {
    this.licenseRestrictions = licenseRestrictions;
  }

  /**
   * Returns a reference to the product edition-based product features.
   *
   * @return The product features.
   */
  public ILicensedProductFeatures getLicensedProductFeatures()
  {
    return licensedProductFeatures;
  }

  /**
   * Sets the product edition-based product features.
   *
   * @param licensedProductFeatures The product features.
   */
  @Required
  public void setLicensedProductFeatures( ILicensedProductFeatures licensedProductFeatures )
  {
    this.licensedProductFeatures = licensedProductFeatures;
  }

  /**
   * Returns the application version.
   *
   * @return The application version.
   */
  public Version getProductVersion()
  {
    return this.productVersion;
  }

  /**
   * Sets the application version.
   *
   * @param productVersion The application version to set.
   */
  @Required
  public void setProductVersion( Version productVersion )
  {
    this.productVersion = productVersion;
  }

  /**
   * Sets the license manager.
   *
   * @param licenseManager The license manager to set.
   */
  @Required
  public void setLicenseManager( ILicenseManager<License> licenseManager )
  {
    this.licenseManager = licenseManager;
  }

  /**
   * Unmarshals the specified resource into an object of the specified type.
   *
   * @param resource The resource to unmarshal.
   * @param type     The type of the object.
   * @param <T>      The type of the data object.
   * @return The unmarshalled data object.
   * @throws ServiceException Thrown if the <tt>resource</tt> could not be unmarshalled.
   */
  @SuppressWarnings( "unchecked" )
  protected <T> T unmarshalResource( Resource resource, Class<T> type )
  {
    // Starts as null so the finally block still runs when the failure happens before the reader
    // exists, for example when JaxbHelper creation or getInputStream throws.
    Reader reader = null;

    try
    {
      JaxbHelper jaxb = JaxbHelper.newInstance( type );
      // The bytes are always decoded as UTF-8. JAXB then reads characters, so an encoding named in
      // the XML declaration has no effect, and resources must be stored as UTF-8.
      reader = new InputStreamReader( resource.getInputStream(), StandardCharsets.UTF_8 );

      // The cast cannot be checked at runtime because of erasure. It relies on unmarshal returning
      // an instance of type, which is why unchecked warnings are suppressed.
      return (T) jaxb.unmarshal( reader, type );
    }
    catch ( JAXBException e )
    {
      // Parse and binding errors name both the resource and the target type, while read errors
      // below name only the resource. Both become ServiceExceptions that keep the cause.
      throw new ServiceException( "Error unmarshalling resource: " + resource + " as type: " + type, e );
    }
    catch ( IOException e )
    {
      throw new ServiceException( "Error reading resource: " + resource, e );
    }
    finally
    {
      // Runs on success and on both failure paths. Closing the reader also closes the stream it
      // wraps.
      IOUtils.close( reader );
    }
  }
}
