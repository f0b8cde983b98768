package com.selnotec.core.message.channel.sms.clickatell;

/**
 * Signals an error condition returned by the Clickatell REST service or communication
 * error between the SelnoTec Scheduler and Clickatell REST service.
 */
public class ClickatellRestException extends Exception {
    /**
     * Carries error text from the service; the cause constructor wraps I/O and JSON parsing
     * failures.
     */
    public ClickatellRestException(String message) {
        super(message);
    }

    public ClickatellRestException(Throwable cause) {
        super(cause);
    }

    public ClickatellRestException(String message, Throwable cause) {
        super(message, cause);
    }
}
