package com.selnotec.domain.model.log;

/**
 * The stored log of a job execution as XML (see
 * {@link com.selnotec.domain.convert.log.LoggingEventsConverter}), with the number of logging events
 * stored and the number of events that the job produced.
 */
public class LogXmlData
{
  private String logXml;

  private int storedCount;

  private int totalCount;

  public String getLogXml()
  {
    return logXml;
  }

  public void setLogXml( String logXml )
  {
    this.logXml = logXml;
  }

  public int getStoredCount()
  {
    return storedCount;
  }

  public void setStoredCount( int storedCount )
  {
    this.storedCount = storedCount;
  }

  public int getTotalCount()
  {
    return totalCount;
  }

  public void setTotalCount( int totalCount )
  {
    this.totalCount = totalCount;
  }

  public LogXmlData withLogXml( String logXml )
  {
    setLogXml( logXml );
    return this;
  }

  public LogXmlData withStoredCount( int storedCount )
  {
    setStoredCount( storedCount );
    return this;
  }

  public LogXmlData withTotalCount( int totalCount )
  {
    setTotalCount( totalCount );
    return this;
  }
}
