package com.selnotec.domain.convert.scheduler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.domain.convert.scheduler.quartz.QuartzExecHistoryExportColumnConverter;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistoryExportColumn;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SchedulerEnumConvertersTest
{
  @Test
  void schedulerType()
  {
    SchedulerTypeConverter converter = SchedulerTypeConverter.INSTANCE;

    assertEquals( "QUARTZ", converter.toString( SchedulerType.QUARTZ ) );
    assertEquals( SchedulerType.QUARTZ, converter.fromString( "QUARTZ" ) );
    assertNull( converter.toString( null ) );
    assertNull( converter.fromString( null ) );
    assertThrows( IllegalArgumentException.class, () -> converter.fromString( "quartz" ) );
    assertThrows( IllegalArgumentException.class, () -> converter.fromString( "" ) );
  }

  @Test
  void execStatus()
  {
    ExecStatusConverter converter = ExecStatusConverter.INSTANCE;

    for ( ExecStatus execStatus : ExecStatus.values() )
    {
      assertEquals( execStatus, converter.fromString( converter.toString( execStatus ) ) );
    }
    assertEquals( "VETO", converter.toString( ExecStatus.VETO ) );
    assertNull( converter.fromString( null ) );
    assertThrows( IllegalArgumentException.class, () -> converter.fromString( "FAILED" ) );
  }

  @Test
  void execHistoryExportColumns()
  {
    QuartzExecHistoryExportColumnConverter converter = QuartzExecHistoryExportColumnConverter.INSTANCE;
    List<QuartzExecHistoryExportColumn> columns = Arrays.asList( QuartzExecHistoryExportColumn.JOB_DATA_MAP,
                                                                 QuartzExecHistoryExportColumn.ID,
                                                                 QuartzExecHistoryExportColumn.OS_ARCH );

    String[] values = converter.toStringArray( columns );

    assertArrayEquals( new String[] { "JOB_DATA_MAP", "ID", "OS_ARCH" }, values );
    assertEquals( columns, converter.fromStringArray( values ) );
    assertNull( converter.toStringArray( null ) );
    assertNull( converter.fromStringArray( null ) );
    assertThrows( IllegalArgumentException.class, () -> converter.fromStringArray( new String[] { "ID", "COLOR" } ) );
  }
}
