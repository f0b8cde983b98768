/*
 * Hibernate custom type that stores a MessageChannel in a nullable INTEGER column, using
 * MessageChannelConverter on read and write. Values are treated as immutable, so Hibernate
 * compares them by reference and never copies them.
 */
package com.selnotec.dao.message;

import com.selnotec.domain.convert.message.channel.MessageChannelConverter;
import com.selnotec.domain.model.message.channel.MessageChannel;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Stores a {@link MessageChannel} as its int code ({@code qd_msg_channel_profile.msg_channel_id}).
 */
public class MessageChannelUserType
  implements UserType
{
  @Override
  public int[] sqlTypes()
  {
    return new int[] { Types.INTEGER };
  }

  @Override
  public Class<?> returnedClass()
  {
    return MessageChannel.class;
  }

  @Override
  public boolean equals( Object x, Object y )
  {
    // Uses reference identity only, so two distinct objects are unequal even if they map to the
    // same code.
    return x == y;
  }

  @Override
  public int hashCode( Object x )
  {
    return Objects.hashCode( x );
  }

  @Override
  public Object nullSafeGet( ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner )
    throws SQLException
  {
    // getInt yields 0 for SQL NULL, so wasNull must be checked right after it to tell a NULL
    // column from a stored code of 0.
    int code = rs.getInt( names[ 0 ] );
    return rs.wasNull() ? null : MessageChannelConverter.INSTANCE.fromInt( code );
  }

  @Override
  public void nullSafeSet( PreparedStatement st, Object value, int index, SharedSessionContractImplementor session )
    throws SQLException
  {
    // A null channel is written as SQL NULL instead of being passed to the converter.
    if ( value == null )
    {
      st.setNull( index, Types.INTEGER );
    }
    else
    {
      st.setInt( index, MessageChannelConverter.INSTANCE.toInt( (MessageChannel) value ) );
    }
  }

  @Override
  public Object deepCopy( Object value )
  {
    // No copy is needed for an immutable value, so the snapshot is the same object.
    return value;
  }

  @Override
  public boolean isMutable()
  {
    return false;
  }

  @Override
  public Serializable disassemble( Object value )
  {
    return (Serializable) value;
  }

  @Override
  public Object assemble( Serializable cached, Object owner )
  {
    return cached;
  }

  @Override
  public Object replace( Object original, Object target, Object owner )
  {
    return original;
  }
}
