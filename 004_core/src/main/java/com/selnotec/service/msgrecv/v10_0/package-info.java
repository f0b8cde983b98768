/**
 * Client types of the message receiver service, version 10.0, written to
 * {@code wsdl/msgrecv/v10_0/MessageReceiverService.wsdl}.
 */
@XmlSchema( namespace = "http://www.selnotec.com/service/msgrecv/v10_0", elementFormDefault = XmlNsForm.QUALIFIED )
package com.selnotec.service.msgrecv.v10_0;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
