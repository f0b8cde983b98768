package com.selnotec.domain.model.message.channel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A {@link Proxy} of the channels that speak HTTP; its type is the scheme of the proxy.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "HttpProxy" )
public class HttpProxy
  extends Proxy
{
}
