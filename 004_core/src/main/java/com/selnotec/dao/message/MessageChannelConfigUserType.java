/*
 * Hibernate custom type that keeps a MessageChannelConfig in one CLOB column, using
 * MessageChannelConfigConverter for both reading and writing. Reads parse the column string, and
 * writes store the converter string or SQL NULL. Dirty checking, hashing, caching and copying all
 * work on that same string form.
 */
package com.selnotec.dao.message;

import com.selnotec.domain.convert.message.channel.MessageChannelConfigConverter;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Stores a {@link MessageChannelConfig} as its XML form ({@code qd_msg_channel_profile.msg_channel_cfg}).
 * Configurations are mutable beans: two are equal when their XML forms are, and a copy is made
 * through the XML form, so a change made in place is written at commit.
 */
public class MessageChannelConfigUserType
  implements UserType
{
  private static final MessageChannelConfigConverter CONVERTER = MessageChannelConfigConverter.INSTANCE;

  @Override
  public int[] sqlTypes()
  {
    return new int[] { Types.CLOB };
  }

  @Override
  public Class<?> returnedClass()
  {
    return MessageChannelConfig.class;
  }

  @Override
  public boolean equals( Object x, Object y )
  {
    // The identity test skips conversion when both arguments are the same reference. Otherwise
    // equality rests on the converted strings, so two separate objects with the same settings
    // count as unchanged.
    return x == y || Objects.equals( CONVERTER.toString( (MessageChannelConfig) x ), CONVERTER.toString( (MessageChannelConfig) y ) );
  }

  @Override
  public int hashCode( Object x )
  {
    // Hashes the same string that equals compares, so equal values get equal hashes.
    return Objects.hashCode( CONVERTER.toString( (MessageChannelConfig) x ) );
  }

  @Override
  public Object nullSafeGet( ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner )
    throws SQLException
  {
    return CONVERTER.fromString( rs.getString( names[ 0 ] ) );
  }

  @Override
  public void nullSafeSet( PreparedStatement st, Object value, int index, SharedSessionContractImplementor session )
    throws SQLException
  {
    String xml = CONVERTER.toString( (MessageChannelConfig) value );
    // A null string from the converter is written as SQL NULL typed as CLOB.
    if ( xml == null )
    {
      st.setNull( index, Types.CLOB );
    }
    else
    {
      st.setString( index, xml );
    }
  }

  @Override
  public Object deepCopy( Object value )
  {
    // The round trip through the string gives Hibernate a separate snapshot, so later in-place
    // edits of the entity's config differ from it at flush.
    return CONVERTER.fromString( CONVERTER.toString( (MessageChannelConfig) value ) );
  }

  @Override
  public boolean isMutable()
  {
    return true;
  }

  @Override
  public Serializable disassemble( Object value )
  {
    // The second-level cache holds the string, and assemble parses it back into a new config.
    return CONVERTER.toString( (MessageChannelConfig) value );
  }

  @Override
  public Object assemble( Serializable cached, Object owner )
  {
    return CONVERTER.fromString( (String) cached );
  }

  @Override
  public Object replace( Object original, Object target, Object owner )
  {
    return deepCopy( original );
  }
}
