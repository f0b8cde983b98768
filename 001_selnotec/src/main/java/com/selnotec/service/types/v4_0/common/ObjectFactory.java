package com.selnotec.service.types.v4_0.common;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry for the common types; a context built from the package name binds the classes
 * these methods return.
 */
@XmlRegistry
public class ObjectFactory
{


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selnotec.service.types.v4_0.common
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DayTime }
     * 
     */
    public DayTime createDayTime() {
        return new DayTime();
    }

    /**
     * Create an instance of {@link TimeZone }
     * 
     */
    public TimeZone createTimeZone() {
        // TimeZone and Locale here are this package's own classes. A single-type import of the
        // java.util ones would shadow them and change what these methods return.
        return new TimeZone();
    }

    /**
     * Create an instance of {@link Locale }
     * 
     */
    public Locale createLocale() {
        return new Locale();
    }

    /**
     * Create an instance of {@link Version }
     * 
     */
    public Version createVersion() {
        return new Version();
    }

}
