package com.selnotec.domain.model.gui;

import com.selnotec.domain.model.common.NameStringValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A command that the server sends to the GUI, with its parameters.
 */
public class ControlCommand
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private ControlCommandType type;
  private List<NameStringValuePair> param;

  public ControlCommandType getType()
  {
    return type;
  }


  public void setType( ControlCommandType value )
  {
    this.type = value;
  }


  public ControlCommand withType( ControlCommandType value )
  {
    setType( value );
    return this;
  }


  /**
   * Returns the live list; it is created on first access.
   */
  public List<NameStringValuePair> getParam()
  {
    if ( param == null )
    {
      param = new ArrayList<NameStringValuePair>();
    }
    return param;
  }


  public ControlCommand withParam( NameStringValuePair... values )
  {
    getParam().addAll( Arrays.asList( values ) );
    return this;
  }
}
