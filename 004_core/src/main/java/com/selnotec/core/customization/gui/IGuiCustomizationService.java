/*
 * Contract for obtaining the navigation panel layout used by the GUI.
 */
package com.selnotec.core.customization.gui;

import com.selnotec.core.IService;
import com.selnotec.domain.model.customization.navigation.NavigationPanel;

public interface IGuiCustomizationService extends IService
{
  NavigationPanel getNavigationPanelDefinition ();
}
