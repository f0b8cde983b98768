/*
 * Contract for validating an expression of a given type against the scheduler reached through a
 * connection, with the outcome returned as an operation result.
 */
package com.selnotec.core.expression;

import com.selnotec.core.IService;
import com.selnotec.domain.model.common.Expression;
import com.selnotec.domain.model.common.ExpressionType;
import com.selnotec.domain.model.common.ExpressionValidationOperationResult;
import com.selnotec.domain.model.connection.SchedulerConnection;

/**
 * Application service that validates expressions.
 */
public interface IExpressionService extends IService
{
  ExpressionValidationOperationResult validate ( SchedulerConnection connection, ExpressionType type, Expression expression );
}
