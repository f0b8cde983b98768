package com.selnotec.core.util.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A binary compatibility checker performs a series of checks for ensuring binary compatibility
 * between a supplied class and an interface it should implement.
 */
public class BinaryCompatibilityChecker
{
    private static final Logger log = LoggerFactory.getLogger( BinaryCompatibilityChecker.class );

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private Class<?> clazz;

    /**
     * With a null class no signatures are collected, so every interface method is reported
     * missing.
     */
    public BinaryCompatibilityChecker( Class<?> clazz )
    {
        this.clazz = clazz;
    }

    /**
     * Checks if {@code clazz} implements all methods required by {@code interfaceClazz}.
     *
     * @param interfaceClazz interface class
     * @return a string array containing a list of method signatures (name + method descriptor) that
     *  are required by the supplied {@code interfaceClazz} but not implemented by the current {@code clazz}
     */
    public String[] checkImplements ( Class<?> interfaceClazz )
    {
        // Both sets include superclass methods. An interface has no superclass, so its
        // superinterfaces are walked instead, and only its abstract methods count.
        Set<String> clazzSignatures = buildMethodSignatures( this.clazz );
        Set<String> interfaceSignatures = buildMethodSignatures( interfaceClazz );

        // find all signatures that interfaceClazz requires but which are not present
        // in the clazzSignatures
        Set<String> missingSignatures = new HashSet<String>( interfaceSignatures );
        // A match needs the same name and descriptor, so a method with a different return type or
        // parameter types counts as missing.
        missingSignatures.removeAll( clazzSignatures );

        if ( missingSignatures.isEmpty() )
        {
            // The shared empty array is returned when nothing is missing, so the result is never
            // null.
            return EMPTY_STRING_ARRAY;
        }

        List<String> result = new ArrayList<String>( missingSignatures );
        // The HashSet order is undefined, so sorting gives a stable and readable result.
        Collections.sort( result );
        return result.toArray( new String[result.size()] );
    }

    /**
     * Builds a set of method signatures of all methods declared in the supplied {@code clazz} and in its super classes.
     * The signature of each method consists of two parts concatenated without a delimiter:
     *
     * <ul>
     *   <li><strong>Method name</strong> - the first part contains the method's name, e.g. {@code setName}.</li>
     *   <li><strong>Method descriptor</strong> - the second part contains a JVM {@link Type#getMethodDescriptor(java.lang.reflect.Method)
     *                                           method descriptor} of the method, e.g. {@code (Ljava/lang/String;)V}</li>
     * </ul>
     *
     * For example, the signature of the following method:
     *
     * <pre>
     *   void setName( String name )
     * </pre>
     *
     * would look like:
     *
     * <pre>
     *   setName(Ljava/lang/String;)V
     * </pre>
     *
     * Only the method signatures are returned and not the actual methods as the compatibility checking is static in nature,
     * i.e. no method from {@code clazz} will ever be executed.
     *
     * @param clazz class object to build method signatures for
     * @return set of method signatures
     */
    private Set<String> buildMethodSignatures( Class<?> clazz )
    {
        Set<String> signatures = new HashSet<String>();

        Class<?> currentClazz = clazz;

        // Methods of every access level and static methods are collected from every class up to
        // Object. A private method with a matching signature counts as present.
        while ( currentClazz != null )
        {
            for ( Method method : currentClazz.getDeclaredMethods() )
            {
                if ( currentClazz.isInterface() && !Modifier.isAbstract( method.getModifiers() ) )
                {
                    continue;
                }
                signatures.add( method.getName() + Type.getMethodDescriptor( method ) );
            }

            if ( currentClazz.isInterface() )
            {
                for ( Class<?> superInterface : currentClazz.getInterfaces() )
                {
                    signatures.addAll( buildMethodSignatures( superInterface ) );
                }
            }

            // getSuperclass returns null for Object and for interfaces, which ends the walk.
            currentClazz = currentClazz.getSuperclass();
        }

        return signatures;
    }
}
