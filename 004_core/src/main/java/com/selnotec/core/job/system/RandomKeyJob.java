package com.selnotec.core.job.system;

import com.selnotec.core.job.InternalJob;
import com.selnotec.core.system.IRandomKeyService;
import com.selnotec.domain.model.system.RandomKey;
import com.selnotec.domain.model.system.RandomKeyType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal job that deletes invalid random keys and maintains a single license activation key.
 */
@DisallowConcurrentExecution
public class RandomKeyJob
    extends InternalJob
{
  private static final Logger log = LoggerFactory.getLogger( RandomKeyJob.class );

  public static final String JOB_GROUP_NAME = "system";
  public static final String JOB_NAME = RandomKeyJob.class.getSimpleName();

  private String randomKeyServiceBeanName;

  public void setRandomKeyServiceBeanName( String randomKeyServiceBeanName )
  {
    this.randomKeyServiceBeanName = randomKeyServiceBeanName;
  }

  /**
   * Step (1) runs before step (2), so keys deleted as invalid are not counted in step (2) and
   * cannot be kept as the surviving activation key. With exactly one activation key, step (2)
   * changes nothing.
   */
  @Override
  protected void executeJob( JobExecutionContext context )
      throws JobExecutionException
  {
    IRandomKeyService randomKeyService = getRandomKeyService();

    // (1) delete invalid keys

    List<String> invalidKeys = randomKeyService.deleteInvalidKeys();

    if ( invalidKeys.isEmpty() )
    {
      log.info( "Found no invalid random keys to delete." );
    }
    else
    {
      log.info( "Successfully deleted {} invalid random key(s). Deleted random key(s): {}",
                invalidKeys.size(), invalidKeys );
    }

    // (2) make sure exactly one license activation key exists

    List<RandomKey> activationKeys = randomKeyService.getKeysByType( RandomKeyType.LICENSE_ACTIVATION );

    if ( activationKeys.isEmpty() )
    {
      // This runs only when no activation key exists. The job's fully qualified class name is
      // passed to the generator.
      randomKeyService.generateLicenseActivationKey( RandomKeyJob.class.getName() );
    }
    else if ( activationKeys.size() > 1 )
    {
      // order by validTo in descending order so that keys with the latest validTo date are first
      Collections.sort( activationKeys, Collections.reverseOrder( new Comparator<RandomKey>()
      {
        @Override
        public int compare( RandomKey o1, RandomKey o2 )
        {
          // Every activation key must have a non-null validTo here, or compareTo throws. For
          // example, keys with validTo t1 < t2 < t3 sort as t3, t2, t1, and only the t3 key is
          // kept. The sort is stable, so among equal validTo values the key that getKeysByType
          // listed first is kept.
          return o1.getValidTo().compareTo( o2.getValidTo() );
        }
      } ) );

      // the first key has the latest validTo date, so keep it and
      // delete the remaining activation keys starting from the second key in the list
      for ( int i = 1; i < activationKeys.size(); i++ )
      {
        randomKeyService.deleteKey( activationKeys.get( i ).getId() );
      }
    }
  }

  private IRandomKeyService getRandomKeyService()
      throws JobExecutionException
  {
    return getService( randomKeyServiceBeanName, IRandomKeyService.class );
  }
}
