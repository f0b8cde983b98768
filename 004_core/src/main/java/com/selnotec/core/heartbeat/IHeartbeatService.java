/*
 * Contract that supplies control commands and notification messages for a given user id and
 * locale.
 */
package com.selnotec.core.heartbeat;

import com.selnotec.core.IService;
import com.selnotec.domain.model.gui.ControlCommand;
import com.selnotec.domain.model.gui.NotificationMessage;

import java.util.List;
import java.util.Locale;

public interface IHeartbeatService extends IService
{
  List<ControlCommand> getControlCommands ( Long userId, Locale locale );

  List<NotificationMessage> getNotificationMessages ( Long userId, Locale locale );
}
