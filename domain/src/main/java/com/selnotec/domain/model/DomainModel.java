package com.selnotec.domain.model;

import java.io.Serializable;

/**
 * Marker of the domain model types, among them those that the audit trail serializes.
 */
public interface DomainModel
  extends Serializable
{
}
