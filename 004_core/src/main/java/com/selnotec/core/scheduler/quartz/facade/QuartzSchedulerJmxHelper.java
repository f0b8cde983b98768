package com.selnotec.core.scheduler.quartz.facade;

import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.JmxException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides convenience methods which use scheduler JMX connection.
 */
public final class QuartzSchedulerJmxHelper
{
  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerJmxHelper.class );

  private JmxConnection jmxConnection;

  /**
   * Creates an instance of QuartzSchedulerJmxHelper class.
   *
   * @param jmxConnection JMX connection to be used by the helper methods.
   */
  public QuartzSchedulerJmxHelper( JmxConnection jmxConnection )
  {
    this.jmxConnection = jmxConnection;
  }

  public JmxConnection getJmxConnection()
  {
    return jmxConnection;
  }

  /**
   * Retrieves the Quartz scheduler MBean version.
   *
   * @param objectName scheduler MBean name to retrieve version from.
   * @return Quartz scheduler MBean version, or <code>null</code> if it cannot be retrieved.
   */
  public String getSchedulerVersion( ObjectName objectName )
  {
    try
    {
      MBeanServerConnection con = jmxConnection.getConnection();
      // The cast assumes a String Version attribute. Any other type throws ClassCastException,
      // which neither catch handles.
      return ( String )con.getAttribute( objectName, "Version" );
    }
    catch ( JMException e )
    {
      // perhaps an unexpected MBean ?
      return null;
    }
    catch ( IOException e )
    {
      // An I/O failure also becomes null, so the factory treats a broken connection like an
      // unusable MBean, not as an error.
      return null;
    }
  }

  /**
   * Retrieves names of all Quartz scheduler MBeans.
   *
   * @return set of all Quartz scheduler MBeans names.
   */
  public Set<ObjectName> getSchedulerMBeanNames()
  {
    Set<ObjectName> schedulerMBeanNames = new HashSet<ObjectName>();

    try
    {
      MBeanServerConnection con = jmxConnection.getConnection();

      // A null name and query match every registered MBean. Only those whose implementation class
      // name equals this exact string are kept.
      for ( ObjectInstance objInstance : con.queryMBeans( null, null ) )
      {
        if ( "org.quartz.core.QuartzSchedulerMBeanImpl".equals( objInstance.getClassName() ) )
        {
          schedulerMBeanNames.add( objInstance.getObjectName() );
        }
      }

      return schedulerMBeanNames;
    }
    catch ( IOException e )
    {
      // Unlike getSchedulerVersion, an I/O failure here propagates, as JmxException.
      throw new JmxException( "Error querying for MBeans.", e );
    }
  }
}
