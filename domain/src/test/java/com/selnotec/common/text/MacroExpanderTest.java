package com.selnotec.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MacroExpanderTest
{
  private final MacroExpander expander = new MacroExpander( '%' );

  @Test
  void expandsKnownMacrosAndKeepsOtherText()
  {
    Map<String, Object> macros = new HashMap<>();
    macros.put( "connectionId", 42L );
    macros.put( "jobName", "a%2Fb" );

    assertEquals( "/mon?c=42&j=a%2Fb&c2=42",
                  expander.expandMacros( "/mon?c=%connectionId%&j=%jobName%&c2=%connectionId%", macros ) );
    // unknown names, percent-encoded text and a lone delimiter stay as they are
    assertEquals( "%20x%unknown%/42/100%", expander.expandMacros( "%20x%unknown%/%connectionId%/100%", macros ) );
    assertNull( expander.expandMacros( null, macros ) );
  }

  @Test
  void nullValueBecomesEmptyAndValuesAreNotExpandedAgain()
  {
    Map<String, String> macros = new HashMap<>();
    macros.put( "ROOM", null );
    macros.put( "AUTH_TOKEN", "%ROOM%" );

    assertEquals( "r=&t=%ROOM%", expander.expandMacros( "r=%ROOM%&t=%AUTH_TOKEN%", macros ) );
    assertEquals( "[%ROOM%|%ROOM%]", new MacroExpander( '$' ).expandMacros( "[$AUTH_TOKEN$|%ROOM%]", macros ) );
  }
}
