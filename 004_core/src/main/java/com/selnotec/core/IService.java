package com.selnotec.core;

/**
 * Marker interface for all services.
 */
public interface IService
{
}
