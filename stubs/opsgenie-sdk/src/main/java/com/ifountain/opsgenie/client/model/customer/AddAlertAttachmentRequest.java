/*
 * Stand-in for the OpsGenie Java SDK (not served by Maven Central): the request to attach a file to an alert.
 */
package com.ifountain.opsgenie.client.model.customer;

import java.io.File;

public class AddAlertAttachmentRequest
{
  /**
   * Only ALIAS exists in this stub; the SDK's enum also identifies an alert by ID or tiny ID.
   */
  public enum AlertIdentifierType
  {
    ALIAS
  }

  private String apiKey;
  private AlertIdentifierType alertIdentifierType;
  private String alertIdentifier;
  private File file;
  private String indexFile;

  public String getApiKey()
  {
    return apiKey;
  }

  public void setApiKey( String apiKey )
  {
    this.apiKey = apiKey;
  }

  public AlertIdentifierType getAlertIdentifierType()
  {
    return alertIdentifierType;
  }

  public void setAlertIdentifierType( AlertIdentifierType alertIdentifierType )
  {
    this.alertIdentifierType = alertIdentifierType;
  }

  public String getAlertIdentifier()
  {
    return alertIdentifier;
  }

  public void setAlertIdentifier( String alertIdentifier )
  {
    this.alertIdentifier = alertIdentifier;
  }

  public File getFile()
  {
    return file;
  }

  public void setFile( File file )
  {
    this.file = file;
  }

  public String getIndexFile()
  {
    return indexFile;
  }

  public void setIndexFile( String indexFile )
  {
    this.indexFile = indexFile;
  }
}
