/*
 * Exposes deployment details and the web application's base URL, which is built from the
 * configured scheme, host and port plus the servlet context path. Spring drives the sequence: the
 * setters inject configuration, setApplicationContext then assembles the URL, and as a
 * BeanFactoryPostProcessor the class logs the deployment info when the container post-processes
 * the bean factory. The deployment info itself comes from the injected Deployment.
 */
package com.selnotec.core.deployment;

import com.selnotec.common.CommonConst;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.domain.Deployment;
import com.selnotec.domain.model.deployment.DeploymentInfo;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.WebApplicationContext;

public class DeploymentInfoService extends AbstractService implements IDeploymentInfoService, BeanFactoryPostProcessor, ApplicationContextAware
{
  private static final Logger log = LoggerFactory.getLogger ( DeploymentInfoService.class );


  /**
   * Stays null when any of the three server properties is missing or the context is not a
   * WebApplicationContext, so getApplicationUrl can return null.
   */
  private URL applicationUrl;

  private Deployment deployment;

  private String serverHttpHost;
  private Integer serverHttpPort;
  private String serverHttpScheme;


  public URL getApplicationUrl ()
  {
    return applicationUrl;
  }


  public DeploymentInfo getDeploymentInfo ()
  {
    return deployment.getDeploymentInfo ();
  }


  /**
   * Spring calls this after bean definitions are loaded and before ordinary beans are created, so
   * the deployment info appears early in the startup log.
   */
  public void postProcessBeanFactory ( ConfigurableListableBeanFactory beanFactory )
  {
    printDeploymentInfoToLog ();
  }


  public void setApplicationContext ( ApplicationContext applicationContext ) throws BeansException
  {
    // All three properties must be present. Otherwise each missing one gets its own warning below
    // and no URL is built.
    if ( !StringUtils.isBlank ( serverHttpScheme ) && !StringUtils.isBlank ( serverHttpHost )
        && serverHttpPort != null )
    {
      if ( applicationContext instanceof WebApplicationContext )
      {
        ServletContext servletCtx = ( ( WebApplicationContext ) applicationContext ).getServletContext ();

        String applicationContextPath = servletCtx.getContextPath ();

        // treat a missing context path as the root (empty) context path
        if ( applicationContextPath == null )
        {
          applicationContextPath = "";
        }

        try
        {
          // The context path becomes the URL's file part. For example, scheme https, port 8443 and
          // context path /app give an https URL on that host at port 8443 with path /app, and the
          // root context yields no path at all.
          applicationUrl = new URL ( serverHttpScheme, serverHttpHost, serverHttpPort, applicationContextPath );
        }
        catch ( MalformedURLException e )
        {
          // A MalformedURLException, such as one for an unknown scheme, is rethrown as a
          // BeanInitializationException so that the context fails to start.
          throw new BeanInitializationException ( "Error creating SelnoTec Web Application URL using " +
              "scheme: " + serverHttpScheme + ", host: " + serverHttpHost + " and port: " + serverHttpPort, e );
        }
      }
      else
      {
        log.warn ( "Cannot determine SelnoTec Web Application URL because the application is not running in a servlet container." );
      }
    }
    else
    {
      if ( StringUtils.isBlank ( serverHttpScheme ) )
      {
        log.warn ( "Missing SelnoTec Web Application configuration property: server.http.scheme." );
      }

      if ( StringUtils.isBlank ( serverHttpHost ) )
      {
        log.warn ( "Missing SelnoTec Web Application configuration property: server.http.host." );
      }

      if ( serverHttpPort == null )
      {
        log.warn ( "Missing SelnoTec Web Application configuration property: server.http.port." );
      }
    }
  }


  @Required
  public void setDeployment ( Deployment deployment )
  {
    this.deployment = deployment;
  }


  @Required
  public void setServerHttpHost ( String serverHttpHost )
  {
    this.serverHttpHost = serverHttpHost;
  }


  @Required
  public void setServerHttpPort ( Integer serverHttpPort )
  {
    this.serverHttpPort = serverHttpPort;
  }


  @Required
  public void setServerHttpScheme ( String serverHttpScheme )
  {
    this.serverHttpScheme = serverHttpScheme;
  }


  private void printDeploymentInfoToLog ()
  {
    // The guard avoids building the deployment info string when INFO logging is off.
    if ( log.isInfoEnabled () )
    {
      log.info ( "Deployment info:{}{}", CommonConst.NL, deployment.getDeploymentInfoAsString () );
    }
  }
}
