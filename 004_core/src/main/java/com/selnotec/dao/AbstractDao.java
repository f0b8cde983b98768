package com.selnotec.dao;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Base of the DAOs: works in the Hibernate session bound to the current Spring transaction, so
 * within one transaction a row is one object and changes to loaded objects are written at commit.
 */
public abstract class AbstractDao
{
  private SessionFactory sessionFactory;

  @Required
  public void setSessionFactory( SessionFactory sessionFactory )
  {
    this.sessionFactory = sessionFactory;
  }

  /**
   * Returns the session of the current transaction.
   */
  protected Session getSession()
  {
    return sessionFactory.getCurrentSession();
  }

  /**
   * Loads a lazy collection or proxy, so that it can be used after the transaction ends.
   */
  public void initialize( Object proxyOrCollection )
  {
    Hibernate.initialize( proxyOrCollection );
  }
}
