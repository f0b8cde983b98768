/*
 * Checks the random key DAO through its generate, lookup and delete calls. Each DAO call runs in a
 * separate committed transaction through inTx. Each test deletes the keys it created before it
 * ends.
 */
package com.selnotec.dao.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.domain.model.system.RandomKey;
import com.selnotec.domain.model.system.RandomKeyType;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Random keys: generated with a random value and a validTo date, the most recent of a type is the
 * one valid the longest, and keys past their validTo date are deleted and reported.
 */
@SpringJUnitConfig( locations = "classpath:spring/persistence-test-context.xml" )
class RandomKeyDaoTest
{
  @Autowired
  private RandomKeyDao randomKeyDao;

  @Autowired
  private PlatformTransactionManager transactionManager;

  private <T> T inTx( Supplier<T> work )
  {
    // A new template per call; the supplier's result is passed through and the transaction commits
    // when the supplier returns.
    return new TransactionTemplate( transactionManager ).execute( status -> work.get() );
  }

  @Test
  void keysAreGeneratedRandomAndTheMostRecentIsValidTheLongest()
  {
    // Taken before the keys are generated; the validTo checks allow for the time between this
    // point and generation.
    long now = System.currentTimeMillis();
    RandomKey activation = inTx( () -> randomKeyDao.generateLicenseActivationKey( "test" ) );
    RandomKey longer = inTx( () -> randomKeyDao.generateLicenseCheckBroadcastKey( "test", 60000 ) );
    // Created after "longer" but valid for a shorter time, so the assertion at 128 shows that the
    // most recent key is chosen by validTo and not by creation order.
    RandomKey shorter = inTx( () -> randomKeyDao.generateLicenseCheckBroadcastKey( "test", 30000 ) );

    assertNotNull( activation.getId() );
    assertEquals( 64, activation.getValue().length() );
    assertNotEquals( longer.getValue(), shorter.getValue() );
    // Rounding to whole days absorbs the milliseconds between now and generation, as well as a
    // daylight-saving hour; the key must be valid for 365 days.
    assertEquals( 365, Math.round( ( activation.getValidTo().getTimeInMillis() - now ) / (double) TimeUnit.DAYS.toMillis( 1 ) ) );
    // validTo must lie within 5 s of now plus the 60 000 ms that were asked for.
    assertTrue( Math.abs( longer.getValidTo().getTimeInMillis() - now - 60000 ) < 5000 );

    inTx( () -> {
      assertEquals( longer.getId(), randomKeyDao.getMostRecentKeyByType( RandomKeyType.LICENSE_CHECK_BROADCAST ).getId() );
      assertEquals( activation.getValue(), randomKeyDao.getKeyById( activation.getId() ).getValue() );
      List<RandomKey> activationKeys = randomKeyDao.getKeysByType( RandomKeyType.LICENSE_ACTIVATION );
      // Only the type of each returned key is checked, not how many keys there are.
      assertTrue( activationKeys.stream().allMatch( k -> k.getType() == RandomKeyType.LICENSE_ACTIVATION ) );

      randomKeyDao.deleteKeyById( activation.getId() );
      randomKeyDao.deleteKeyById( longer.getId() );
      randomKeyDao.deleteKeyById( shorter.getId() );
      return null;
    } );
    inTx( () -> {
      assertNull( randomKeyDao.getKeyById( activation.getId() ) );
      return null;
    } );
  }

  @Test
  void keysNoLongerValidAreDeletedAndReported()
  {
    // A validity of -1000 ms puts validTo 1 s in the past, so the key is invalid from the start.
    RandomKey expired = inTx( () -> randomKeyDao.generateLicenseCheckBroadcastKey( "expired", -1000 ) );
    RandomKey valid = inTx( () -> randomKeyDao.generateLicenseCheckBroadcastKey( "valid", 60000 ) );

    // Returns a text entry for each deleted key rather than the key, so 153 matches on the "ID: "
    // text.
    List<String> deleted = inTx( () -> randomKeyDao.deleteInvalidKeys() );

    // Passes only if no other key in the test database is past its validTo.
    assertEquals( 1, deleted.size() );
    assertTrue( deleted.get( 0 ).contains( "ID: " + expired.getId() ) );
    inTx( () -> {
      assertNull( randomKeyDao.getKeyById( expired.getId() ) );
      assertNotNull( randomKeyDao.getKeyById( valid.getId() ) );
      randomKeyDao.deleteKeyById( valid.getId() );
      return null;
    } );
  }
}
