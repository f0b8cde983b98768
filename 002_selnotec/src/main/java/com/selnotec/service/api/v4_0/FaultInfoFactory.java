package com.selnotec.service.api.v4_0;

import com.selnotec.service.v4_0.fault.FaultInfo;
import com.selnotec.service.v4_0.fault.SecurityFaultInfo;
import com.selnotec.service.v4_0.fault.ServiceFaultInfo;

import java.sql.SQLException;

/**
 * Builds web service fault details from an exception and mirrors its cause chain.
 */
public class FaultInfoFactory
{
  private FaultInfoFactory()
  {
  }

  /**
   * The top-level message is taken from e, so e must not be null.
   */
  public static ServiceFaultInfo createServiceFaultInfo(int errorMajor, int errorMinor, Throwable e)
  {
    return new ServiceFaultInfo ()
        .withMessage ( e.getMessage () )
        .withErrorMajor ( errorMajor )
        .withErrorMinor ( errorMinor )
        .withCause ( createCauseFaultInfo ( e ) );
  }

  public static SecurityFaultInfo createSecurityFaultInfo(int errorMajor, int errorMinor, Throwable e)
  {
    return new SecurityFaultInfo ()
        .withMessage ( e.getMessage () )
        .withErrorMajor ( errorMajor )
        .withErrorMinor ( errorMinor )
        .withCause ( createCauseFaultInfo ( e ) );
  }

  /**
   * Adds one FaultInfo per link in the chain and returns null when the chain ends.
   */
  private static FaultInfo createCauseFaultInfo(Throwable e)
  {
    Throwable cause = getCause ( e );

    if ( cause == null )
    {
      return null;
    }

    return new FaultInfo ()
        .withMessage ( cause.getMessage () )
        .withCause ( createCauseFaultInfo ( cause ) );
  }

  /**
   * Returns the cause of the given exception.
   * For an {@code SQLException}, the next exception is returned instead.
   *
   * @param t source exception to get the cause from.
   *
   * @return the cause or {@code null} if there is none.
   */
  private static Throwable getCause(Throwable t)
  {
    // A SQLException is followed through its next-exception chain instead of getCause.
    if ( t instanceof SQLException )
    {
      return ((SQLException) t).getNextException ();
    }

    return t.getCause ();
  }

}
