/*
 * Validates an expression by asking the remote agent over JMX. Each call opens a connection to the
 * scheduler connection's remote JMX service and hands it to an agent connector along with the
 * scheduler type and object name. The connection is closed afterwards, so nothing is kept between
 * calls. The connect timeout is injected by Spring.
 */
package com.selnotec.core.expression;

import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.domain.model.common.Expression;
import com.selnotec.domain.model.common.ExpressionType;
import com.selnotec.domain.model.common.ExpressionValidationOperationResult;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.jmx_connector.AgentJmxConnector;
import com.selnotec.jmx_connector.IAgentJmxConnector;
import com.selnotec.jmx_connector.JmxConnection;

import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class ExpressionService extends AbstractService implements IExpressionService
{
  private static final Logger log = LoggerFactory.getLogger ( ExpressionService.class );


  private ObjectName agentMBeanName;


  /**
   * Passed unchanged to JmxConnection.forRemoteService on every validation call.
   */
  private long jmxConnectTimeout;


  public ObjectName getAgentMBeanName ()
  {
    return agentMBeanName;
  }


  @Required
  public void setAgentMBeanName ( ObjectName agentMBeanName )
  {
    this.agentMBeanName = agentMBeanName;
  }


  public long getJmxConnectTimeout ()
  {
    return jmxConnectTimeout;
  }


  @Required
  public void setJmxConnectTimeout ( long jmxConnectTimeout )
  {
    this.jmxConnectTimeout = jmxConnectTimeout;
  }


  public ExpressionValidationOperationResult validate ( SchedulerConnection connection, ExpressionType type, Expression expression )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService ( connection.getRemoteJmxService (), jmxConnectTimeout );
    // The finally block closes the connection whether validation returns or throws, including when
    // object name creation fails.
    try
    {
      IAgentJmxConnector agentConnector = new AgentJmxConnector ( jmxConnection );
      // The scheduler's object name is held as a string on the connection and is converted to an
      // ObjectName here on each call.
      return agentConnector.validateExpression ( connection.getSchedulerType (), JmxUtils.createObjectName ( connection.getSchedulerObjectName () ), type, expression );
    }
    finally
    {
      jmxConnection.close ();
    }
  }
}
