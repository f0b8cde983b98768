/*
 * Wraps the text of an expression in a serializable holder; withText sets the text and returns
 * this, so an instance can be built in one chained call.
 */
package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * An expression that a scheduler agent validates.
 */
public class Expression
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String text;

  public String getText()
  {
    return text;
  }


  public void setText( String value )
  {
    this.text = value;
  }


  public Expression withText( String value )
  {
    setText( value );
    return this;
  }
}
