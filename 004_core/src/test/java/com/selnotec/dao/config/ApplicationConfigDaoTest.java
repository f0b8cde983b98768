/*
 * Runs three transactions against the settings of the persistence test context. The first changes
 * loaded entries, and the second merges an entry built outside any transaction. The third reads
 * all the changes back and then sets the shipped values again.
 */
package com.selnotec.dao.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.selnotec.domain.model.common.ValueType;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.config.ApplicationMasterConfigEntry;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Settings: changes to loaded entries are written at commit, entries of another transaction are
 * merged by name, and a name is one object per transaction.
 */
@SpringJUnitConfig( locations = "classpath:spring/persistence-test-context.xml" )
class ApplicationConfigDaoTest
{
  @Autowired
  private ApplicationConfigDao applicationConfigDao;

  @Autowired
  private ConfigDao configDao;

  @Autowired
  private PlatformTransactionManager transactionManager;

  @Test
  void changesToLoadedEntriesAreWrittenAtCommitAndDetachedOnesAreMerged()
  {
    TransactionTemplate tx = new TransactionTemplate( transactionManager );

    tx.executeWithoutResult( status -> {
      List<ApplicationConfigEntry> entries = applicationConfigDao.getEntries();
      ApplicationConfigEntry entry = entries.stream().filter( e -> e.getName().equals( "timestampFormat" ) ).findFirst().get();
      // The list, getEntry and ConfigDao all hand out the one object for the name within this
      // transaction.
      assertSame( entry, applicationConfigDao.getEntry( "timestampFormat" ) );
      assertSame( entry, configDao.getEntry( "timestampFormat" ) );
      entry.setValue( "dd.MM.yyyy HH:mm" );
      applicationConfigDao.updateEntries( entries );

      // Changed with no update call, so the value can reach the database only through the commit.
      applicationConfigDao.getMasterEntries().stream().filter( e -> e.getName().equals( "timeZone" ) ).findFirst().get()
        .setValue( "Europe/Prague" );
    } );

    // Built outside any transaction, this entry is matched to the stored row by its name when
    // updated.
    ApplicationConfigEntry detached = new ApplicationConfigEntry();
    detached.setName( "quartz.statistics.maxJobNameLength" );
    detached.setValue( "55" );
    detached.setDefaultValue( "40" );
    detached.setValueType( ValueType.INTEGER );
    tx.executeWithoutResult( status -> applicationConfigDao.updateEntries( Collections.singletonList( detached ) ) );

    tx.executeWithoutResult( status -> {
      assertEquals( "dd.MM.yyyy HH:mm", applicationConfigDao.getEntry( "timestampFormat" ).getValue() );
      assertEquals( "55", applicationConfigDao.getEntry( "quartz.statistics.maxJobNameLength" ).getValue() );
      // Each read here sees a value committed by an earlier transaction.
      ApplicationMasterConfigEntry master = applicationConfigDao.getMasterEntry( "timeZone" );
      assertEquals( "Europe/Prague", master.getValue() );

      // restore the shipped values for the other tests of this context
      applicationConfigDao.getEntry( "timestampFormat" ).setValue( "yyyy-MM-dd HH:mm:ss" );
      applicationConfigDao.getEntry( "quartz.statistics.maxJobNameLength" ).setValue( "40" );
      // As in the first transaction, these changes are written at commit with no update call.
      master.setValue( "UTC" );
    } );
  }
}
