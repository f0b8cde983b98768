/*
 * Converts JSON text into domain objects whose concrete class or links cannot be bound directly,
 * and registers custom Jackson handlers for a few value types. Most public deserialize methods
 * take two passes. They first parse the JSON into a generic map and pull out or read the keys that
 * pick a class or name related ids. They then re-serialize what is left and bind it through the
 * inherited deserializeObject. The two register methods override hooks of JacksonJsonSerializer
 * that receive a SimpleModule and ObjectMapper, and the anonymous handlers inside them keep using
 * that mapper for nested values.
 */
package com.selnotec.core.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.json.JacksonJsonSerializer;
import com.selnotec.common.json.JsonSerializerException;
import com.selnotec.domain.convert.common.DayTimeConverter;
import com.selnotec.domain.convert.message.channel.MessageChannelConverter;
import com.selnotec.domain.convert.security.PermissionConverter;
import com.selnotec.domain.model.common.DayTime;
import com.selnotec.domain.model.message.channel.MessageChannel;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.collaboration.HipChatConfig;
import com.selnotec.domain.model.message.channel.collaboration.SlackConfig;
import com.selnotec.domain.model.message.channel.email.EmailConfig;
import com.selnotec.domain.model.message.channel.im.AimConfig;
import com.selnotec.domain.model.message.channel.im.GTalkConfig;
import com.selnotec.domain.model.message.channel.im.IcqConfig;
import com.selnotec.domain.model.message.channel.im.XmppConfig;
import com.selnotec.domain.model.message.channel.im.YahooConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.JiraConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.OpsGenieConfig;
import com.selnotec.domain.model.message.channel.sms.ClickatellCentralConfig;
import com.selnotec.domain.model.message.channel.sms.ClickatellPlatformConfig;
import com.selnotec.domain.model.message.channel.sms.ClockworkConfig;
import com.selnotec.domain.model.message.channel.sms.NexmoConfig;
import com.selnotec.domain.model.message.channel.sms.FenleRixConfig;
import com.selnotec.domain.model.message.channel.sms.TwilioConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV1TrapConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV2CTrapConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3Security;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthNoPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityLevel;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityNoAuthNoPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3TrapConfig;
import com.selnotec.domain.model.message.channel.web_service.MessageReceiverWSConfig;
import com.selnotec.domain.model.message.channel.web_service.WSAuthentication;
import com.selnotec.domain.model.message.channel.web_service.WSAuthenticationType;
import com.selnotec.domain.model.message.channel.web_service.WSBasicAuthentication;
import com.selnotec.domain.model.message.channel.web_service.WSUsernameTokenAuthentication;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDateIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzNthIncludedDayTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupPermission;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserPermission;
import com.selnotec.domain.type.FormattedTimestamp;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.domain.type.TimestampWithTZ;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main <code>JsonSerializer</code> implementation class that provides methods
 * for serializing Java objects to their JSON representation and also methods for
 * deserializing the JSON representation back to the corresponding Java objects.
 */
public class SelnoTecJsonSerializer
    extends JacksonJsonSerializer
{
    private static final Logger log = LoggerFactory.getLogger( SelnoTecJsonSerializer.class );

    /**
     * A ready-made instance that callers can share instead of constructing their own.
     */
    public static final SelnoTecJsonSerializer INSTANCE = new SelnoTecJsonSerializer();

    @SuppressWarnings( "unchecked" )
    public Group deserializeGroup( final String json )
    {
        // Jackson binds JSON integers within int range to Integer in an untyped map, and the
        // List<Integer> casts below rely on that.
        final Map<String, Object> jsonMap = (Map<String, Object>) deserializeObject( json, HashMap.class );

        // The id lists are removed before re-serializing so the Group binding never sees them;
        // after the group exists they are turned into link objects.
        final List<Integer> permissionIds = (List<Integer>) jsonMap.remove( "permissionIds" );
        final List<Integer> userIds = (List<Integer>) jsonMap.remove( "userIds" );

        // Writing the trimmed map back to JSON and binding that string lets Jackson fill the
        // Group's ordinary properties.
        final String newJson = serializeObject( jsonMap );
        final Group group = deserializeObject( newJson, Group.class );

        // A missing key yields null and adds no permission links; an empty list adds none either.
        if ( permissionIds != null )
        {
            for ( Integer permissionId : permissionIds )
            {
                final Permission permission = PermissionConverter.INSTANCE.fromInt( permissionId );
                // Each link points back to the new group, so both sides of the association are set
                // in memory.
                final GroupPermission groupPermission = new GroupPermission().withGroup( group ).withPermission( permission );

                group.getGroupPermission().add( groupPermission );
            }
        }

        if ( userIds != null )
        {
            for ( Integer userId : userIds )
            {
                // The User is a stub carrying only its id; for example, userIds [3, 7] adds two
                // UserGroup links to users with ids 3 and 7 and no other user fields.
                final UserGroup userGroup = new UserGroup()
                    .withGroup( group )
                    .withUser( new User().withId( userId.longValue() ) );

                group.getUserGroup().add( userGroup );
            }
        }

        return group;
    }

    /**
     * Picks the concrete config class from the channel and binds the JSON to it; T is an unchecked
     * cast, so a caller expecting a type that does not match the channel gets a ClassCastException
     * where the result is assigned. For example, SMS_TWILIO yields a TwilioConfig.
     */
    @SuppressWarnings( "unchecked" )
    public <T extends MessageChannelConfig> T deserializeMessageChannelConfig( final String json,
                                                                               final MessageChannel channel )
    {
        // Switching on a null channel throws NullPointerException before any case is tried.
        switch ( channel )
        {
            case COLLABORATION_HIPCHAT:
            {
                return (T) deserializeObject( json, HipChatConfig.class );
            }

            case COLLABORATION_SLACK:
            {
                return (T) deserializeObject( json, SlackConfig.class );
            }

            case EMAIL:
            {
                return (T) deserializeObject( json, EmailConfig.class );
            }

            case IM_AIM:
            {
                return (T) deserializeObject( json, AimConfig.class );
            }

            case IM_GTALK:
            {
                return (T) deserializeObject( json, GTalkConfig.class );
            }

            case IM_ICQ:
            {
                return (T) deserializeObject( json, IcqConfig.class );
            }

            case IM_XMPP:
            {
                return (T) deserializeObject( json, XmppConfig.class );
            }

            case IM_YAHOO:
            {
                return (T) deserializeObject( json, YahooConfig.class );
            }

            case INCIDENT_MGMT_JIRA:
            {
                return (T) deserializeObject( json, JiraConfig.class );
            }

            case INCIDENT_MGMT_OPSGENIE:
            {
                return (T) deserializeObject( json, OpsGenieConfig.class );
            }

            case SMS_CLICKATELL_CENTRAL:
            {
                return (T) deserializeObject( json, ClickatellCentralConfig.class );
            }

            case SMS_CLICKATELL_PLATFORM:
            {
                return (T) deserializeObject( json, ClickatellPlatformConfig.class );
            }

            case SMS_CLOCKWORK:
            {
                return (T) deserializeObject( json, ClockworkConfig.class );
            }

            case SMS_NEXMO:
            {
                return (T) deserializeObject( json, NexmoConfig.class );
            }

            case SMS_FENLERIX:
            {
                return (T) deserializeObject( json, FenleRixConfig.class );
            }

            case SMS_TWILIO:
            {
                return (T) deserializeObject( json, TwilioConfig.class );
            }

            case SNMPV1_TRAP:
            {
                return (T) deserializeObject( json, SnmpV1TrapConfig.class );
            }

            case SNMPV2C_TRAP:
            {
                return (T) deserializeObject( json, SnmpV2CTrapConfig.class );
            }

            case SNMPV3_TRAP:
            {
                return (T) deserializeObject( json, SnmpV3TrapConfig.class );
            }

            case WEB_SERVICE:
            {
                return (T) deserializeObject( json, MessageReceiverWSConfig.class );
            }

            // Reached by any MessageChannel constant that has no case above.
            default:
                throw new JsonSerializerException( "Unsupported message channel: " + channel );
        }
    }

    /**
     * Builds the profile field by field rather than binding it whole, because the class of the
     * nested config depends on the channel value in the same object.
     */
    @SuppressWarnings( "unchecked" )
    public MessageChannelProfile deserializeMessageChannelProfile( final String json )
    {
        final Map<String, Object> jsonMap = (Map<String, Object>) deserializeObject( json, HashMap.class );

        final MessageChannelProfile profile = new MessageChannelProfile();

        // The id is read as the Integer Jackson gives for int-range numbers, then widened to long;
        // when the key is absent setId is not called.
        final Integer id = ( Integer ) jsonMap.get( "id" );
        if ( id != null )
        {
            profile.setId( id.longValue() );
        }

        profile.setName( (String) jsonMap.get( "name" ) );

        // The channel has to be set here, before the config is parsed, because the config step
        // reads it back through getChannel.
        profile.setChannel( MessageChannelConverter.INSTANCE.fromString( (String) jsonMap.get( "channel" ) ) );

        // The nested config arrives as a plain map, so it is turned back into a JSON string for
        // deserializeMessageChannelConfig to bind against the chosen class.
        final Map<String, Object> jsonConfigMap = (Map<String, Object>) jsonMap.get( "channelConfig" );
        final String configJson = serializeObject( jsonConfigMap );
        profile.setChannelConfig( deserializeMessageChannelConfig( configJson, profile.getChannel() ) );

        return profile;
    }

    /**
     * Expects "from" and "to" as ISO 8601 strings, parses both and wraps their epoch milliseconds
     * in TimestampWithTZ values.
     */
    @SuppressWarnings( "unchecked" )
    public TimePeriod deserializeTimePeriod( final String json )
    {
        final Map<String, Object> jsonMap = (Map<String, Object>) deserializeObject( json, HashMap.class );

        try
        {
            final Date from = DateTimeUtils.parseTimestampIso8601( (String) jsonMap.get( "from" ) );
            final Date to = DateTimeUtils.parseTimestampIso8601( (String) jsonMap.get( "to" ) );

            // This code does not check that from comes before to.
            return new TimePeriod( new TimestampWithTZ( from.getTime() ), new TimestampWithTZ( to.getTime() ) );
        }
        catch ( ParseException e )
        {
            // A ParseException from either date is rethrown unchecked, with the original as cause.
            throw new JsonSerializerException( "Error parsing time period dates.", e );
        }
    }

    /**
     * The "type" key picks the Quartz trigger class; for example, {"type":"CRON", ...} is bound to
     * QuartzCronTrigger using the remaining keys.
     */
    @SuppressWarnings( "unchecked" )
    public <T extends QuartzTrigger> T deserializeTrigger( final String json )
    {
        final Map<String, Object> jsonMap = (Map<String, Object>) deserializeObject( json, HashMap.class );

        // Enum.valueOf throws IllegalArgumentException for a name that matches no constant and
        // NullPointerException when "type" is missing.
        final QuartzTriggerType triggerType = QuartzTriggerType.valueOf( (String) jsonMap.get( "type" ) );
        // The discriminator is dropped so that only the trigger's own properties reach the
        // concrete binding.
        jsonMap.remove( "type" );

        final String jsonWithoutType = serializeObject( jsonMap );

        final T trigger;

        switch ( triggerType )
        {
            case SIMPLE:
                trigger = (T) deserializeObject( jsonWithoutType, QuartzSimpleTrigger.class );
                break;

            case CRON:
                trigger = (T) deserializeObject( jsonWithoutType, QuartzCronTrigger.class );
                break;

            case CALENDAR_INTERVAL:
                trigger = (T) deserializeObject( jsonWithoutType, QuartzCalendarIntervalTrigger.class );
                break;

            case DAILY_TIME_INTERVAL:
                trigger = (T) deserializeObject( jsonWithoutType, QuartzDailyTimeIntervalTrigger.class );
                break;

            case DATE_INTERVAL:
                trigger = (T) deserializeObject( jsonWithoutType, QuartzDateIntervalTrigger.class );
                break;

            case NTH_INCLUDED_DAY:
                trigger = (T) deserializeObject( jsonWithoutType, QuartzNthIncludedDayTrigger.class );
                break;

            // Reached by any QuartzTriggerType constant that has no case above.
            default:
                throw new JsonSerializerException( "Unexpected trigger type: " + triggerType );
        }

        return trigger;
    }

    /**
     * Mirrors deserializeGroup: the id lists are stripped, the rest is bound to User, and the ids
     * become link objects afterwards.
     */
    @SuppressWarnings( "unchecked" )
    public User deserializeUser( final String json )
    {
        final Map<String, Object> jsonMap = (Map<String, Object>) deserializeObject( json, HashMap.class );

        final List<Integer> permissionIds = (List<Integer>) jsonMap.remove( "permissionIds" );
        final List<Integer> groupIds = (List<Integer>) jsonMap.remove( "groupIds" );

        final String newJson = serializeObject( jsonMap );
        final User user = deserializeObject( newJson, User.class );

        if ( permissionIds != null )
        {
            // Each permission id is converted through PermissionConverter and linked back to the
            // new user.
            for ( Integer permissionId : permissionIds )
            {
                final Permission permission = PermissionConverter.INSTANCE.fromInt( permissionId );
                final UserPermission userPermission = new UserPermission().withUser( user ).withPermission( permission );

                user.getUserPermission().add( userPermission );
            }
        }

        if ( groupIds != null )
        {
            for ( Integer groupId : groupIds )
            {
                // The Group is a stub carrying only its id; for example, groupIds [2] adds one
                // UserGroup link to the group with id 2.
                final UserGroup userGroup = new UserGroup()
                    .withUser( user )
                    .withGroup( new Group().withId( groupId.longValue() ) );

                user.getUserGroup().add( userGroup );
            }
        }

        return user;
    }

    /**
     * Adds deserializers for types whose JSON shape differs from their Java structure or whose
     * concrete subclass is chosen by a field in the JSON.
     */
    @Override
    protected void registerCustomDeserializers( final SimpleModule module, final ObjectMapper objectMapper )
    {
        // The anonymous deserializers below use this mapper to read the current token tree into a
        // String, Map or List.
        final ObjectMapper objectMapperRef = objectMapper;

        // A DayTime is read as a JSON string and parsed by DayTimeConverter, the reverse of the
        // DayTime serializer registered below.
        module.addDeserializer( DayTime.class, new JsonDeserializer<DayTime>()
        {
            @Override
            public DayTime deserialize( final JsonParser jp, final DeserializationContext ctxt )
                throws IOException
            {
                final String valueStr = objectMapperRef.readValue( jp, String.class );
                return DayTimeConverter.INSTANCE.fromString( valueStr );
            }
        } );

        module.addDeserializer( SnmpV3Security.class, new JsonDeserializer<SnmpV3Security>()
        {
            @Override
            @SuppressWarnings( "unchecked" )
            public SnmpV3Security deserialize( final JsonParser jp, final DeserializationContext ctxt )
                throws IOException
            {
                // The whole object is read into a map first, so the "level" field can choose the
                // subclass before any typed binding happens.
                final Map<String, Object> valueMap = objectMapperRef.readValue( jp, Map.class );
                final SnmpV3SecurityLevel securityLevel = SnmpV3SecurityLevel.fromValue( (String) valueMap.get( "level" ) );

                // For example, a level that fromValue maps to AUTH_PRIV converts the same map into
                // SnmpV3SecurityAuthPriv.
                switch ( securityLevel )
                {
                    case NO_AUTH_NO_PRIV:
                    {
                        // The map still holds the "level" key, so convertValue passes it to the
                        // subclass binding along with the other fields.
                        return objectMapperRef.convertValue( valueMap, SnmpV3SecurityNoAuthNoPriv.class );
                    }

                    case AUTH_NO_PRIV:
                    {
                        return objectMapperRef.convertValue( valueMap, SnmpV3SecurityAuthNoPriv.class );
                    }

                    case AUTH_PRIV:
                    {
                        return objectMapperRef.convertValue( valueMap, SnmpV3SecurityAuthPriv.class );
                    }

                    default:
                        // Reached by any SnmpV3SecurityLevel constant that has no case above.
                        throw new JsonSerializerException( "Unexpected security level value: " + securityLevel );
                }
            }
        } );

        module.addDeserializer( WSAuthentication.class, new JsonDeserializer<WSAuthentication>()
        {
            @Override
            @SuppressWarnings( "unchecked" )
            public WSAuthentication deserialize( final JsonParser jp, final DeserializationContext ctxt )
                throws IOException
            {
                // Same pattern as the SNMPv3 handler: the "type" field picks which
                // WSAuthentication subclass the map is converted into.
                final Map<String, Object> valueMap = objectMapperRef.readValue( jp, Map.class );
                final WSAuthenticationType authType = WSAuthenticationType.fromValue( (String) valueMap.get( "type" ) );

                // A type that fromValue maps to HTTP_BASIC gives WSBasicAuthentication, and
                // WSS_USERNAME_TOKEN gives WSUsernameTokenAuthentication.
                switch ( authType )
                {
                    case HTTP_BASIC:
                    {
                        return objectMapperRef.convertValue( valueMap, WSBasicAuthentication.class );
                    }

                    case WSS_USERNAME_TOKEN:
                    {
                        return objectMapperRef.convertValue( valueMap, WSUsernameTokenAuthentication.class );
                    }

                    default:
                        // Reached by any WSAuthenticationType constant that has no case above.
                        throw new JsonSerializerException( "Unexpected authentication type value: " + authType );
                }
            }
        } );

        module.addDeserializer( QuartzJobDataMap.class, new JsonDeserializer<QuartzJobDataMap>()
        {
            @Override
            public QuartzJobDataMap deserialize( final JsonParser jp, final DeserializationContext ctxt )
                throws IOException
            {
                // The JSON form is a bare array of entries, and the TypeReference keeps the
                // element type so each element binds as QuartzJobDataMapEntry rather than as a
                // map.
                final List<QuartzJobDataMapEntry> entries = objectMapperRef.readValue( jp, new TypeReference<List<QuartzJobDataMapEntry>>() {} );
                // The array is wrapped back into the container object, matching the serializer
                // below, which writes only the entry list.
                return new QuartzJobDataMap().withEntry( entries );
            }
        } );
    }

    /**
     * Adds serializers that write the compact forms the deserializers above expect, plus a display
     * form for FormattedTimestamp.
     */
    @Override
    protected void registerCustomSerializers( final SimpleModule module, final ObjectMapper objectMapper )
    {
        // The QuartzJobDataMap serializer below writes its entry list through this mapper.
        final ObjectMapper objectMapperRef = objectMapper;

        module.addSerializer( DayTime.class, new JsonSerializer<DayTime>()
        {
            @Override
            public void serialize( final DayTime value, final JsonGenerator jgen, final SerializerProvider provider )
                throws IOException
            {
                // Writes the DayTime as the string that DayTimeConverter.fromString reads back on
                // deserialization.
                jgen.writeString( DayTimeConverter.INSTANCE.toString( value ) );
            }
        } );

        // FormattedTimestamp is written as an object with three string fields; no matching
        // deserializer is registered in this class.
        module.addSerializer( FormattedTimestamp.class, new JsonSerializer<FormattedTimestamp>()
        {
            @Override
            public void serialize( final FormattedTimestamp value, final JsonGenerator jgen, final SerializerProvider provider )
                throws IOException
            {
                // A LinkedHashMap keeps the output keys in insertion order: rawValue, then
                // targetValue, then targetFmtValue.
                final Map<String, String> map = new LinkedHashMap<String, String>();
                // Each timestamp is formatted with its own Calendar's time zone; the rawValue and
                // targetValue calls differ only in the last flag passed to formatTimestampIso8601.
                map.put( "rawValue", DateTimeUtils.formatTimestampIso8601( value.getRawValue().getTimeInMillis(), value.getRawValue().getTimeZone(), true, true ) );
                map.put( "targetValue", DateTimeUtils.formatTimestampIso8601( value.getTargetValue().getTimeInMillis(), value.getTargetValue().getTimeZone(), true, false ) );
                map.put( "targetFmtValue", value.getTargetFmtValue() );

                // writeObject hands the map to the generator's codec, which writes it as a JSON
                // object.
                jgen.writeObject( map );
            }
        } );

        module.addSerializer( QuartzJobDataMap.class, new JsonSerializer<QuartzJobDataMap>()
        {
            @Override
            public void serialize( final QuartzJobDataMap value, final JsonGenerator jgen, final SerializerProvider provider )
                throws IOException
            {
                // Writes only the entry list, so the JSON is a bare array rather than an object
                // holding an "entry" field.
                objectMapperRef.writeValue( jgen, value.getEntry() );
            }
        } );
    }
}
