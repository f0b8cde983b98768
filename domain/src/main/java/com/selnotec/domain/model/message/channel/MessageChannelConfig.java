package com.selnotec.domain.model.message.channel;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base type of the configurations of the message channels; a {@link MessageChannelProfile} keeps one.
 * Each subclass is an XML root element, the form in which
 * {@link com.selnotec.domain.convert.message.channel.MessageChannelConfigConverter} stores it.
 */
@XmlTransient
public abstract class MessageChannelConfig
  implements Serializable
{
}
