/*
 * Runs as a Quartz job that refreshes the endpoint registry. executeJob resolves the registry
 * service by the configured bean name and calls updateServices once, with no result to inspect or
 * log. A JobExecutionException from the lookup leaves executeJob as is, and the annotation
 * prevents overlapping executions of the same job detail.
 */
package com.selnotec.core.job.system.ws;

import com.selnotec.core.job.InternalJob;
import com.selnotec.core.system.ws.IEndpointRegistryService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DisallowConcurrentExecution
public class UpdateEndpointRegistryJob
    extends InternalJob
{
  private static final Logger log = LoggerFactory.getLogger( UpdateEndpointRegistryJob.class );

  public static final String JOB_GROUP_NAME = "security";
  public static final String JOB_NAME = UpdateEndpointRegistryJob.class.getSimpleName();

  /**
   * Null until the setter runs; it is the only input getEndpointRegistryService uses to find the
   * service.
   */
  private String endpointRegistryServiceBeanName;

  public void setEndpointRegistryServiceBeanName( String endpointRegistryServiceBeanName )
  {
    this.endpointRegistryServiceBeanName = endpointRegistryServiceBeanName;
  }

  @Override
  protected void executeJob( JobExecutionContext context )
      throws JobExecutionException
  {
    IEndpointRegistryService endpointRegistryService = getEndpointRegistryService();

    // Any unchecked exception from updateServices passes straight out of executeJob.
    endpointRegistryService.updateServices();
  }

  private IEndpointRegistryService getEndpointRegistryService()
      throws JobExecutionException
  {
    return getService( endpointRegistryServiceBeanName, IEndpointRegistryService.class );
  }
}
