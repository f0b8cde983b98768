/*
 * Defines the fault payload bound to the "FaultInfo" XML type. It holds a message, a stack trace
 * as text, and an optional nested FaultInfo cause, so a chain of causes is written as nested
 * elements. Values are set through the setters or through the chainable with* methods.
 */
package com.selnotec.service.types.v4_0.fault;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the fields directly, not the accessors, and propOrder
 * fixes the element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultInfo", propOrder = {
    "message",
    "stackTrace",
    "cause"
})
@XmlSeeAlso({
    // Listing these subclasses lets one JAXB context bind them wherever a FaultInfo is expected,
    // including the cause field.
    SecurityFaultInfo.class,
    ServiceFaultInfo.class
})
public class FaultInfo
{

    protected String message;
    protected String stackTrace;
    // Each cause can hold its own cause, and null ends the chain.
    protected FaultInfo cause;

    public FaultInfo() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String value) {
        this.stackTrace = value;
    }

    public FaultInfo getCause() {
        return cause;
    }

    public void setCause(FaultInfo value) {
        this.cause = value;
    }

    // Each with* method delegates to its setter and returns this, so calls can be chained.
    public FaultInfo withMessage(String value) {
        setMessage(value);
        return this;
    }

    public FaultInfo withStackTrace(String value) {
        setStackTrace(value);
        return this;
    }

    public FaultInfo withCause(FaultInfo value) {
        setCause(value);
        return this;
    }

}
