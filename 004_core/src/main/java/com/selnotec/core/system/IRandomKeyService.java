/*
 * Declares the operations on stored random keys: generating license activation keys and license
 * check broadcast keys valid for a number of milliseconds, looking keys up by ID or type, and
 * deleting single or invalid keys.
 */
package com.selnotec.core.system;

import com.selnotec.core.IService;
import com.selnotec.domain.model.system.RandomKey;
import com.selnotec.domain.model.system.RandomKeyType;

import java.util.List;

public interface IRandomKeyService extends IService
{
  //
  // Service API.
  //

  List<String> deleteInvalidKeys();

  void deleteKey( Long keyId );

  RandomKey generateLicenseActivationKey( String requestedBy );

  RandomKey generateLicenseCheckBroadcastKey( String requestedBy,
                                              int validForMillis );

  RandomKey getKeyById( Long keyId );

  List<RandomKey> getKeysByType( RandomKeyType randomKeyType );

  RandomKey getMostRecentKeyByType( RandomKeyType randomKeyType );
}
