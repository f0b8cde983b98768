package com.selnotec.domain.model.config;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.common.ValueType;

/**
 * A master setting: the value and type that new settings of its name start from.
 */
public class MasterConfigEntry
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private String name;
  private String value;
  private ValueType valueType;

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue( String value )
  {
    this.value = value;
  }

  public ValueType getValueType()
  {
    return valueType;
  }

  public void setValueType( ValueType value )
  {
    this.valueType = value;
  }
}
