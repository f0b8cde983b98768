package com.selnotec.dao.system;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.system.RandomKey;
import com.selnotec.domain.model.system.RandomKeyType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.List;

/**
 * Random keys ({@code qd_random_key}): a key is valid until its validTo date.
 */
public class RandomKeyDao
  extends AbstractDao
{
  /**
   * How long a licence activation key is valid.
   */
  private static final int LICENSE_ACTIVATION_KEY_VALID_FOR_DAYS = 365;

  private static final int KEY_LENGTH_BYTES = 32;

  private final SecureRandom random = new SecureRandom();

  /**
   * Deletes the keys whose validTo date has passed.
   *
   * @return a description of each deleted key.
   */
  public List<String> deleteInvalidKeys()
  {
    List<RandomKey> invalidKeys = getSession().createQuery( "from RandomKey k where k.validTo < :now order by k.id", RandomKey.class )
      .setParameter( "now", Calendar.getInstance() )
      .list();

    List<String> deletedKeys = new ArrayList<String>();
    for ( RandomKey key : invalidKeys )
    {
      getSession().delete( key );
      deletedKeys.add( "[ID: " + key.getId() + ", type: " + key.getType() + ", requested by: " + key.getRequestedBy() +
                       ", valid to: " + key.getValidTo().getTime() + "]" );
    }
    return deletedKeys;
  }

  /**
   * Returns the key with the given ID, or null.
   */
  public RandomKey getKeyById( Long keyId )
  {
    return getSession().get( RandomKey.class, keyId );
  }

  public void deleteKeyById( Long keyId )
  {
    getSession().delete( getSession().load( RandomKey.class, keyId ) );
  }

  /**
   * Stores a new licence activation key, valid for {@value #LICENSE_ACTIVATION_KEY_VALID_FOR_DAYS} days.
   */
  public RandomKey generateLicenseActivationKey( String requestedBy )
  {
    Calendar validTo = Calendar.getInstance();
    validTo.add( Calendar.DATE, LICENSE_ACTIVATION_KEY_VALID_FOR_DAYS );

    return generateKey( RandomKeyType.LICENSE_ACTIVATION, requestedBy, validTo );
  }

  /**
   * Stores a new licence check broadcast key, valid for the given number of milliseconds.
   */
  public RandomKey generateLicenseCheckBroadcastKey( String requestedBy, int validForMillis )
  {
    Calendar validTo = Calendar.getInstance();
    validTo.add( Calendar.MILLISECOND, validForMillis );

    return generateKey( RandomKeyType.LICENSE_CHECK_BROADCAST, requestedBy, validTo );
  }

  /**
   * Returns the keys of the given type in a list that the caller may change.
   */
  public List<RandomKey> getKeysByType( RandomKeyType type )
  {
    return getSession().createQuery( "from RandomKey k where k.type = :type order by k.id", RandomKey.class )
      .setParameter( "type", type )
      .list();
  }

  /**
   * Returns the key of the given type that is valid the longest (the last generated among equals),
   * or null if there is none.
   */
  public RandomKey getMostRecentKeyByType( RandomKeyType type )
  {
    return getSession().createQuery( "from RandomKey k where k.type = :type order by k.validTo desc, k.id desc", RandomKey.class )
      .setParameter( "type", type )
      .setMaxResults( 1 )
      .uniqueResult();
  }

  private RandomKey generateKey( RandomKeyType type, String requestedBy, Calendar validTo )
  {
    byte[] bytes = new byte[ KEY_LENGTH_BYTES ];
    random.nextBytes( bytes );

    RandomKey key = new RandomKey()
      .withType( type )
      .withValue( HexFormat.of().formatHex( bytes ) )
      .withRequestedBy( requestedBy )
      .withValidTo( validTo );

    getSession().save( key );
    return key;
  }
}
