package com.selnotec.core.initializer;

/**
 * Thrown when SelnoTec {@link IApplicationInitializer application initializer}
 * is not able to satisfy a call to one or more of its methods.
 *
 * @see IApplicationInitializer
 */
public class ApplicationInitializerException extends RuntimeException {

  /**
   * Constructs this exception with a description of the error.
   *
   * @param message error description.
   */
  public ApplicationInitializerException( String message ) {
    // Unchecked, so initializer methods can throw it without declaring it in their signatures.
    super( message );
  }

  /**
   * Constructs this exception with a description of the error and an exception that caused this exception.
   *
   * @param message error description.
   * @param cause   exception that caused this exception.
   */
  public ApplicationInitializerException( String message, Throwable cause ) {
    super( message, cause );
  }

  /**
   * Constructs this exception with an exception that caused this exception.
   *
   * @param cause exception that caused this exception.
   */
  public ApplicationInitializerException( Throwable cause ) {
    // The message defaults to the cause's toString(), as with RuntimeException(Throwable).
    super( cause );
  }
}
