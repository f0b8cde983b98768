/*
 * Checks the JSON conversions of the server's context. A cron trigger turns into a map carrying
 * its type and name, and JSON with that type and name reads back as the same trigger class. An
 * unknown type string is refused. The application settings turn into JSON in which the time zone
 * is a domain time zone object whose id matches the stored setting.
 */
package com.selnotec.core.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.common.json.JsonDataMap;
import com.selnotec.core.config.IApplicationConfigService;
import com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The JSON of a trigger kind.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class JsonTest
{
  @Autowired
  private IJsonConverterService jsonConverterService;

  @Autowired
  private IApplicationConfigService applicationConfigService;

  @Test
  void aTriggerKindHasItsTypeBothWays()
  {
    // Name, groups and both job data maps are filled before conversion, but only type and name are
    // checked.
    QuartzTriggerType type = QuartzTriggerType.CRON;
    QuartzTrigger trigger = new QuartzCronTrigger();
    trigger.setName( "t" );
    trigger.setGroup( new QuartzTriggerGroup().withName( "g" ) );
    trigger.setJobGroup( new QuartzJobGroup().withName( "g" ) );
    trigger.setJobDataMap( new QuartzJobDataMap() );
    trigger.setMergedJobDataMap( new QuartzJobDataMap() );
    JsonDataMap json = jsonConverterService.quartzTrigger2Json( trigger );
    // The map holds the enum constant itself under type, not its text.
    assertEquals( type, json.get( "type" ) );
    assertEquals( "t", json.get( "name" ) );

    // Only type and name are given, and the type decides which trigger class is read.
    QuartzTrigger read = SelnoTecJsonSerializer.INSTANCE.deserializeTrigger( "{\"type\":\"" + type + "\",\"name\":\"t\"}" );
    assertEquals( trigger.getClass(), read.getClass() );
    assertEquals( "t", read.getName() );
  }

  @Test
  void anUnknownTriggerTypeIsRefused()
  {
    // The test expects an IllegalArgumentException for a type string the serializer does not
    // recognize.
    assertThrows( IllegalArgumentException.class, () -> SelnoTecJsonSerializer.INSTANCE.deserializeTrigger( "{\"type\":\"WEEKLY\"}" ) );
  }

  @Test
  void settingsWithTheirTimeZoneTurnIntoJson()
  {
    JsonDataMap json = jsonConverterService.configEntries2Json( applicationConfigService.getEntries() );
    // The JSON value is the domain TimeZone, not java.util.TimeZone, so it is cast by its full
    // name and compared by id.
    assertEquals( applicationConfigService.getEntry( "timeZone" ).getValue(), ( (com.selnotec.domain.model.common.TimeZone) json.get( "timeZone" ) ).getId() );
  }
}
