/*
 * Holds one attachment of a message as plain fields with getters and setters and no logic of its
 * own; every value starts null until its setter is called.
 */
package com.selnotec.domain.model.message;

/**
 * An attachment of a {@link Message}.
 */
public class MessageAttachment
{
  private Long id;
  private String name;
  private String mimeType;
  private String encoding;
  /**
   * Contents are held as a String, so binary data has to be turned into text before it is set
   * here.
   */
  private String contents;

  public Long getId()
  {
    return id;
  }

  public void setId( Long id )
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public String getMimeType()
  {
    return mimeType;
  }

  public void setMimeType( String mimeType )
  {
    this.mimeType = mimeType;
  }

  public String getEncoding()
  {
    return encoding;
  }

  public void setEncoding( String encoding )
  {
    this.encoding = encoding;
  }

  public String getContents()
  {
    return contents;
  }

  public void setContents( String contents )
  {
    this.contents = contents;
  }
}
