package com.selnotec.core.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.common.json.JsonDataMap;
import com.selnotec.domain.model.message.channel.MessageChannel;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDateIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzNthIncludedDayTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The JSON of each trigger kind and each channel configuration.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class JsonTest
{
  private static final Map<QuartzTriggerType, QuartzTrigger> TRIGGERS = Map.of(
    QuartzTriggerType.SIMPLE, new QuartzSimpleTrigger(),
    QuartzTriggerType.CRON, new QuartzCronTrigger(),
    QuartzTriggerType.CALENDAR_INTERVAL, new QuartzCalendarIntervalTrigger(),
    QuartzTriggerType.DAILY_TIME_INTERVAL, new QuartzDailyTimeIntervalTrigger(),
    QuartzTriggerType.DATE_INTERVAL, new QuartzDateIntervalTrigger(),
    QuartzTriggerType.NTH_INCLUDED_DAY, new QuartzNthIncludedDayTrigger() );

  @Autowired
  private IJsonConverterService jsonConverterService;

  @ParameterizedTest
  @EnumSource( QuartzTriggerType.class )
  void eachTriggerKindHasItsTypeBothWays( QuartzTriggerType type )
  {
    QuartzTrigger trigger = TRIGGERS.get( type );
    trigger.setName( "t" );
    trigger.setGroup( new QuartzTriggerGroup().withName( "g" ) );
    trigger.setJobGroup( new QuartzJobGroup().withName( "g" ) );
    trigger.setJobDataMap( new QuartzJobDataMap() );
    trigger.setMergedJobDataMap( new QuartzJobDataMap() );
    JsonDataMap json = jsonConverterService.quartzTrigger2Json( trigger );
    assertEquals( type, json.get( "type" ) );
    assertEquals( "t", json.get( "name" ) );

    QuartzTrigger read = SelnoTecJsonSerializer.INSTANCE.deserializeTrigger( "{\"type\":\"" + type + "\",\"name\":\"t\"}" );
    assertEquals( trigger.getClass(), read.getClass() );
    assertEquals( "t", read.getName() );
  }

  @Test
  void anUnknownTriggerTypeIsRefused()
  {
    assertThrows( IllegalArgumentException.class, () -> SelnoTecJsonSerializer.INSTANCE.deserializeTrigger( "{\"type\":\"WEEKLY\"}" ) );
  }

  @ParameterizedTest
  @EnumSource( MessageChannel.class )
  void eachChannelHasItsConfiguration( MessageChannel channel )
  {
    Object config = SelnoTecJsonSerializer.INSTANCE.deserializeMessageChannelConfig( "{}", channel );
    assertNotNull( config );
    String json = SelnoTecJsonSerializer.INSTANCE.serializeObject( config );
    assertEquals( config.getClass(), SelnoTecJsonSerializer.INSTANCE.deserializeMessageChannelConfig( json, channel ).getClass() );
    assertTrue( json.startsWith( "{" ) );
  }
}
