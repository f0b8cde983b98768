package com.selnotec.common.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * I/O helpers.
 */
public final class IOUtils
{
  private IOUtils()
  {
  }

  /**
   * Closes the closeable, ignoring {@code null} and any {@link IOException}.
   */
  public static void close( Closeable closeable )
  {
    if ( closeable != null )
    {
      try
      {
        closeable.close();
      }
      catch ( IOException e )
      {
        // ignored
      }
    }
  }

  /**
   * Reads the stream to its end and decodes it with the charset. The stream is not closed.
   */
  public static String readFully( InputStream ins, String charsetName )
    throws IOException
  {
    ByteArrayOutputStream outs = new ByteArrayOutputStream();
    ins.transferTo( outs );
    return outs.toString( charsetName );
  }

  /**
   * Writes the text to the file in UTF-8, replacing its contents.
   */
  public static void writeFully( File file, String text )
    throws IOException
  {
    Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
  }

  /**
   * Deletes the file, or the directory with everything in it. Returns {@code true} if nothing is
   * left of it.
   */
  public static boolean delete( File file )
  {
    if ( file == null )
    {
      return true;
    }
    File[] children = file.isDirectory() && !Files.isSymbolicLink( file.toPath() ) ? file.listFiles() : null;
    if ( children != null )
    {
      for ( File child : children )
      {
        delete( child );
      }
    }
    return file.delete() || !file.exists();
  }

  /**
   * Returns the temporary directory of the JVM ({@code java.io.tmpdir}).
   */
  public static File getTempDir()
  {
    return new File( System.getProperty( "java.io.tmpdir" ) );
  }
}
