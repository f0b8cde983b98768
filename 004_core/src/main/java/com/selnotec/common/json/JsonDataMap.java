package com.selnotec.common.json;

import java.util.LinkedHashMap;

/**
 * The JSON object form of data: a map of property names to values (strings, numbers, booleans,
 * lists, nested maps or objects that the serializer knows), kept in insertion order.
 */
public class JsonDataMap extends LinkedHashMap<String, Object>
{
  private static final long serialVersionUID = 1L;
}
