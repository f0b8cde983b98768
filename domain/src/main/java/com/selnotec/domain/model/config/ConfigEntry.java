package com.selnotec.domain.model.config;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.common.ValueType;

/**
 * A named setting with its value, its default value and the type of both.
 */
public class ConfigEntry
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private String name;
  private String value;
  private String defaultValue;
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

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue( String value )
  {
    this.defaultValue = value;
  }

  public ValueType getValueType()
  {
    return valueType;
  }

  public void setValueType( ValueType value )
  {
    this.valueType = value;
  }

  /**
   * Copies the values of this entry to the target entry.
   *
   * @param target the entry to copy to.
   *
   * @return the target.
   */
  public Object copyTo( Object target )
  {
    ConfigEntry targetEntry = (ConfigEntry) target;
    targetEntry.setName( name );
    targetEntry.setValue( value );
    targetEntry.setDefaultValue( defaultValue );
    targetEntry.setValueType( valueType );
    return target;
  }
}
