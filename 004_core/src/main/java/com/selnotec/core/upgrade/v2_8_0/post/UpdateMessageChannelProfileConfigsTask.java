/*
 * Rewrites the stored configuration of every message channel profile into a new serialized form.
 * executeInternal reads each row of qd_msg_channel_profile, passes its old XML configuration and
 * channel type to convertXml, and writes the result back to the same row. convertXml parses the
 * XML into a generic map, removes fields per channel type, then rebuilds the typed config through
 * JSON.
 */
package com.selnotec.core.upgrade.v2_8_0.post;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.selnotec.common.db.DbUtils;
import com.selnotec.core.json.SelnoTecJsonSerializer;
import com.selnotec.core.upgrade.AbstractUpgradeTask;
import com.selnotec.core.upgrade.UpgradeTaskException;
import com.selnotec.domain.convert.message.channel.MessageChannelConfigConverter;
import com.selnotec.domain.convert.message.channel.MessageChannelConverter;
import com.selnotec.domain.model.message.channel.MessageChannel;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class UpdateMessageChannelProfileConfigsTask extends AbstractUpgradeTask
{
  @Override
  protected void executeInternal() throws UpgradeTaskException
  {
    PreparedStatement pstat1 = null;
    PreparedStatement pstat2 = null;
    ResultSet res = null;

    try
    {
      pstat1 = connection.prepareStatement( "select * from qd_msg_channel_profile" );
      // The update statement is prepared once and reused for each row, with only its two
      // parameters reset.
      pstat2 = connection.prepareStatement( "update qd_msg_channel_profile set msg_channel_cfg=? where msg_channel_profile_id=?" );

      res = pstat1.executeQuery();

      while ( res.next() )
      {
        Long profileId = res.getLong( "msg_channel_profile_id" );
        res.getString( "name" );
        // The channel type, decoded from its integer column, decides which fields convertXml
        // removes.
        MessageChannel messageChannel = MessageChannelConverter.INSTANCE.fromInt( res.getInt( "msg_channel_id" ) );
        String messageChannelConfig = res.getString( "msg_channel_cfg" );

        String convertedMessageChannelConfig = convertXml( messageChannel, messageChannelConfig );

        pstat2.setString( 1, convertedMessageChannelConfig );
        pstat2.setLong( 2, profileId );

        // Each row is updated on its own as it is read, with no batching.
        pstat2.executeUpdate();
      }
    }
    catch ( SQLException e )
    {
      throw new UpgradeTaskException( "Error upgrading message channel profiles.", e );
    }
    finally
    {
      // Runs whether or not the loop fails, and closes the task's connection as well as the result
      // set and both statements.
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
      // Parsing into an untyped map keeps elements that the typed config may not know about.
      Map<String, Object> oldDataMap = ( Map ) mapper.readValue( oldXml, Map.class );

      switch ( messageChannel )
      {
        case IM_YAHOO:
          oldDataMap.remove( "loginPort" );
          break;

        case SNMPV3_TRAP:
          // The security element is nested, so its type field is removed from the inner map, and
          // only when the element exists.
          Map<String, Object> snmpV3TrapSecurityMap = ( Map<String, Object> ) oldDataMap.get( "security" );

          if ( snmpV3TrapSecurityMap != null )
          {
            snmpV3TrapSecurityMap.remove( "type" );
          }

          break;

        default:
          break;
      }

      // The cleaned map is serialized to JSON, read back as the channel's typed config, and turned
      // into its stored string by the converter.
      String json = SelnoTecJsonSerializer.INSTANCE.serializeObject( oldDataMap );
      MessageChannelConfig domainObj = SelnoTecJsonSerializer.INSTANCE.deserializeMessageChannelConfig( json, messageChannel );
      return MessageChannelConfigConverter.INSTANCE.toString( domainObj );
    }
    catch ( IOException e )
    {
      // Parse and serialization errors are wrapped in UpgradeTaskException.
      throw new UpgradeTaskException( e );
    }
  }
}
