/*
 * Acts as the JAXB registry for the fault package. Its no-argument methods return empty instances
 * of the three fault types. Its two one-argument overloads wrap a value in a JAXBElement under the
 * fault namespace, so a fault can be marshalled as a standalone SecurityFaultInfo or
 * ServiceFaultInfo element.
 */
package com.selnotec.service.types.v4_0.fault;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{

    private static final QName _SecurityFaultInfo_QNAME = new QName("http://service.selnotec.com/types/v4_0/fault", "SecurityFaultInfo");
    private static final QName _ServiceFaultInfo_QNAME = new QName("http://service.selnotec.com/types/v4_0/fault", "ServiceFaultInfo");

    public ObjectFactory() {
    }

    public SecurityFaultInfo createSecurityFaultInfo() {
        return new SecurityFaultInfo();
    }

    public ServiceFaultInfo createServiceFaultInfo() {
        return new ServiceFaultInfo();
    }

    public FaultInfo createFaultInfo() {
        return new FaultInfo();
    }

    @XmlElementDecl(namespace = "http://service.selnotec.com/types/v4_0/fault", name = "SecurityFaultInfo")
    public JAXBElement<SecurityFaultInfo> createSecurityFaultInfo(SecurityFaultInfo value) {
        // A null scope makes JAXBElement use its global scope, so this is a top-level element, not
        // one local to an enclosing type.
        return new JAXBElement<SecurityFaultInfo>(_SecurityFaultInfo_QNAME, SecurityFaultInfo.class, null, value);
    }

    @XmlElementDecl(namespace = "http://service.selnotec.com/types/v4_0/fault", name = "ServiceFaultInfo")
    public JAXBElement<ServiceFaultInfo> createServiceFaultInfo(ServiceFaultInfo value) {
        return new JAXBElement<ServiceFaultInfo>(_ServiceFaultInfo_QNAME, ServiceFaultInfo.class, null, value);
    }

}
