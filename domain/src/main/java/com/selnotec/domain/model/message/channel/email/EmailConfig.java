/*
 * Holds what the e-mail channel needs to send mail: the sender address and the SMTP host, port,
 * TLS switch and login. It carries no proxy setting. It is bound by field as its own XML root
 * element, so renaming a field changes the XML it reads and writes.
 */
package com.selnotec.domain.model.message.channel.email;

import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the e-mail channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "EmailConfig" )
@XmlRootElement( name = "emailConfig" )
public class EmailConfig
  extends MessageChannelConfig
{
  private String sender;
  private String smtpHost;
  /**
   * Integer, so null means no port was set; unboxing it to int then throws NullPointerException.
   */
  private Integer smtpPort;
  private Boolean smtpTlsEnabled;
  private String smtpUsername;
  /**
   * Held as a plain String field, so it is written into the XML form like every other field.
   */
  private String smtpPassword;

  public String getSender()
  {
    return sender;
  }

  public void setSender( String sender )
  {
    this.sender = sender;
  }

  public String getSmtpHost()
  {
    return smtpHost;
  }

  public void setSmtpHost( String smtpHost )
  {
    this.smtpHost = smtpHost;
  }

  public Integer getSmtpPort()
  {
    return smtpPort;
  }

  public void setSmtpPort( Integer smtpPort )
  {
    this.smtpPort = smtpPort;
  }

  public Boolean isSmtpTlsEnabled()
  {
    return smtpTlsEnabled;
  }

  public Boolean getSmtpTlsEnabled()
  {
    return smtpTlsEnabled;
  }

  public void setSmtpTlsEnabled( Boolean smtpTlsEnabled )
  {
    this.smtpTlsEnabled = smtpTlsEnabled;
  }

  public String getSmtpUsername()
  {
    return smtpUsername;
  }

  public void setSmtpUsername( String smtpUsername )
  {
    this.smtpUsername = smtpUsername;
  }

  public String getSmtpPassword()
  {
    return smtpPassword;
  }

  public void setSmtpPassword( String smtpPassword )
  {
    this.smtpPassword = smtpPassword;
  }
}
