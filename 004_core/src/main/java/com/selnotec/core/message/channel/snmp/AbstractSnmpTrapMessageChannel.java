package com.selnotec.core.message.channel.snmp;

import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.smi.OID;
import org.springframework.beans.factory.annotation.Required;

/**
 * Base for the SNMP trap channels. It supplies the OIDs of the five message variables, each formed
 * from a fixed suffix under a configured base OID.
 */
public abstract class AbstractSnmpTrapMessageChannel<T extends MessageChannelConfig>
  extends AbstractMessageChannel<T>
{
  /**
   * Logger instance.
   */
  private static final Logger log = LoggerFactory.getLogger( AbstractSnmpTrapMessageChannel.class );

  private static final String VARIABLE_MESSAGE_TRAP_CUSTOM_TYPE_OID = ".1";
  private static final String VARIABLE_MESSAGE_TRAP_SUBJECT_OID = ".2";
  private static final String VARIABLE_MESSAGE_TRAP_BODY_OID = ".3";
  private static final String VARIABLE_MESSAGE_TRAP_CREATED_AT_OID = ".4";
  private static final String VARIABLE_MESSAGE_TRAP_CREATED_BY_OID = ".5";

  /**
   * Base OID for variables attached to the SNMP Trap PDU.
   */
  private String variablesBaseOid;

  /**
   * Sets the SNMP Trap PDU variables base OID (i.e. the parent OID of all
   * variables attached to the SNMP Trap PDU).
   *
   * @param variablesBaseOid the SNMP Trap PDU variables base OID to be set.
   */
  @Required
  public void setVariablesBaseOid( String variablesBaseOid )
  {
    this.variablesBaseOid = variablesBaseOid;
  }

  /**
   * Each getter parses the base plus suffix anew, so every call returns a new OID instance.
   */
  protected OID getVariableMessageTrapCustomTypeOid()
  {
    return new OID( variablesBaseOid + VARIABLE_MESSAGE_TRAP_CUSTOM_TYPE_OID );
  }

  protected OID getVariableMessageTrapSubjectOid()
  {
    return new OID( variablesBaseOid + VARIABLE_MESSAGE_TRAP_SUBJECT_OID );
  }

  protected OID getVariableMessageTrapBodyOid()
  {
    return new OID( variablesBaseOid + VARIABLE_MESSAGE_TRAP_BODY_OID );
  }

  protected OID getVariableMessageTrapCreatedAtOid()
  {
    return new OID( variablesBaseOid + VARIABLE_MESSAGE_TRAP_CREATED_AT_OID );
  }

  protected OID getVariableMessageTrapCreatedByOid()
  {
    return new OID( variablesBaseOid + VARIABLE_MESSAGE_TRAP_CREATED_BY_OID );
  }
}
