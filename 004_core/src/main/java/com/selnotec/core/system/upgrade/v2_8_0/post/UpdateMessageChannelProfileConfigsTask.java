/*
 * Rewrites the stored channel configuration of every row in qd_msg_channel_profile. Each row's XML
 * is parsed into a generic map, channel-specific keys are removed, and the map is passed through
 * JSON into a typed MessageChannelConfig for that channel, whose converter output replaces the
 * row's value. One statement reads the rows while a second updates them one by one in the same
 * loop.
 */
package com.selnotec.core.system.upgrade.v2_8_0.post;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.selnotec.common.db.DbUtils;
import com.selnotec.core.json.SelnoTecJsonSerializer;
import com.selnotec.core.system.upgrade.AbstractUpgradeTask;
import com.selnotec.core.system.upgrade.UpgradeTaskException;
import com.selnotec.domain.convert.message.channel.MessageChannelConfigConverter;
import com.selnotec.domain.convert.message.channel.MessageChannelConverter;
import com.selnotec.domain.model.message.channel.MessageChannel;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * This task reads the {@code msg_channel_cfg} attribute of existing {@code qd_msg_channel_profile} table
 * records, converts the configuration XML according to the new rules and saves them
 * back into the database.
 */
public class UpdateMessageChannelProfileConfigsTask
    extends AbstractUpgradeTask
{
  @Override
  protected void executeInternal()
      throws UpgradeTaskException
  {
    PreparedStatement pstat1 = null;
    PreparedStatement pstat2 = null;
    ResultSet res = null;

    try
    {
      pstat1 = connection.prepareStatement( "select * from qd_msg_channel_profile" );
      // Prepared once and reused for every row, with fresh parameters set on each pass.
      pstat2 = connection.prepareStatement( "update qd_msg_channel_profile set msg_channel_cfg=? where msg_channel_profile_id=?" );

      res = pstat1.executeQuery();
      while ( res.next() )
      {
        Long profileId = res.getLong( "msg_channel_profile_id" );
        res.getString( "name" );
        // The enum chosen here selects the removal rule in convertXml and the typed config class
        // used when deserializing.
        MessageChannel messageChannel = MessageChannelConverter.INSTANCE.fromInt( res.getInt( "msg_channel_id" ) );
        String messageChannelConfig = res.getString( "msg_channel_cfg" );

        // convertXml declares no throws clause, so the UpgradeTaskException it may throw is
        // unchecked; the SQLException handler does not catch it and it leaves the loop at once.
        String convertedMessageChannelConfig = convertXml( messageChannel, messageChannelConfig );

        pstat2.setString( 1, convertedMessageChannelConfig );
        pstat2.setLong( 2, profileId );
        pstat2.executeUpdate();
      }
    }
    catch ( SQLException e )
    {
      throw new UpgradeTaskException( "Error upgrading message channel profiles.", e );
    }
    finally
    {
      DbUtils.close( connection );
      DbUtils.close( res );
      DbUtils.close( pstat1 );
      DbUtils.close( pstat2 );
    }
  }

  private String convertXml( MessageChannel messageChannel, String oldXml )
  {
    XmlMapper mapper = new XmlMapper();

    try
    {
      // XmlMapper reads nested elements as nested maps: a security element holding a type child
      // becomes a 'security' entry whose value is a map containing 'type'.
      Map<String, Object> oldDataMap = mapper.readValue( oldXml, Map.class );

      // apply the migration rules
      switch ( messageChannel )
      {
        case IM_YAHOO:
        {
          // remove the 'loginPort' field from the configuration map
          oldDataMap.remove( "loginPort" );
          break;
        }

        case SNMPV3_TRAP:
        {
          // remove the 'type' attribute from the security configuration
          Map<String, Object> snmpV3TrapSecurityMap = ( Map<String, Object> ) oldDataMap.get( "security" );
          // A config without a security element yields null here and is left unchanged.
          if ( snmpV3TrapSecurityMap != null )
          {
            snmpV3TrapSecurityMap.remove( "type" );
          }
          break;
        }

        // Other channels keep every key but still go through the round trip below, so their stored
        // text is also rewritten by the converter.
        default:
        {
          break;
        }
      }

      // The JSON step lets the existing channel-specific deserializer build the typed config from
      // the edited map.
      String json = SelnoTecJsonSerializer.INSTANCE.serializeObject( oldDataMap );
      MessageChannelConfig domainObj = SelnoTecJsonSerializer.INSTANCE.deserializeMessageChannelConfig( json, messageChannel );

      return MessageChannelConfigConverter.INSTANCE.toString( domainObj );
    }
    catch ( IOException e )
    {
      // Parse or serialization failures are wrapped so they propagate like the SQL errors in
      // executeInternal.
      throw new UpgradeTaskException( e );
    }
  }
}
