/*
 * Implements the random key operations by passing each call straight to the injected RandomKeyDao,
 * so that DAO must be set before any method is used. Only deleteKey adds logic of its own: it
 * checks that the key exists before deleting it.
 */
package com.selnotec.core.system;

import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.dao.system.RandomKeyDao;
import com.selnotec.domain.model.system.RandomKey;
import com.selnotec.domain.model.system.RandomKeyType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class RandomKeyService extends AbstractService implements IRandomKeyService
{
  private static final Logger log = LoggerFactory.getLogger( RandomKeyService.class );

  /**
   * Injected by Spring through setRandomKeyDao; every service method dereferences it.
   */
  private RandomKeyDao randomKeyDao;

  //
  // Service implementation.
  //

  public List<String> deleteInvalidKeys()
  {
    return randomKeyDao.deleteInvalidKeys();
  }

  public void deleteKey( Long keyId )
  {
    // Looks the key up first so a missing ID fails with a ServiceException that names it, e.g. ID
    // 42 gives "Random key with ID: 42 not found.", and deleteKeyById is only called for a key the
    // DAO returned.
    RandomKey randomKey = randomKeyDao.getKeyById( keyId );
    if ( randomKey != null )
    {
      randomKeyDao.deleteKeyById( keyId );
    }
    else
    {
      throw new ServiceException( "Random key with ID: " + keyId + " not found." );
    }
  }

  public RandomKey generateLicenseActivationKey( String requestedBy )
  {
    return randomKeyDao.generateLicenseActivationKey( requestedBy );
  }

  public RandomKey generateLicenseCheckBroadcastKey( String requestedBy,
                                                     int validForMillis )
  {
    return randomKeyDao.generateLicenseCheckBroadcastKey( requestedBy, validForMillis );
  }

  public RandomKey getKeyById( Long keyId )
  {
    return randomKeyDao.getKeyById( keyId );
  }

  public List<RandomKey> getKeysByType( RandomKeyType randomKeyType )
  {
    return randomKeyDao.getKeysByType( randomKeyType );
  }

  public RandomKey getMostRecentKeyByType( RandomKeyType keyType )
  {
    return randomKeyDao.getMostRecentKeyByType( keyType );
  }

  //
  // Setter methods used by Spring to inject dependencies.
  //

  @Required
  public void setRandomKeyDao( RandomKeyDao randomKeyDao )
  {
    this.randomKeyDao = randomKeyDao;
  }
}
