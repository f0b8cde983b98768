/*
 * Supplies the navigation panel layout, preferring a navigation-panel.xml file in the
 * application's customization directory over the default resource injected through the setter.
 * Both sources go through the same unmarshalResource call into a NavigationPanel, so a custom file
 * has to be in the same format as the default.
 */
package com.selnotec.core.customization.gui;

import com.selnotec.api.web.initializer.IApplicationInitializer;
import com.selnotec.core.AbstractService;
import com.selnotec.domain.model.customization.navigation.NavigationPanel;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class GuiCustomizationService extends AbstractService implements IGuiCustomizationService
{
  private static final Logger log = LoggerFactory.getLogger ( GuiCustomizationService.class );


  /**
   * Name of the custom SelnoTec GUI customization resource file that defines the layout
   * of the Navigation panel in SelnoTec GUI.
   */
  private static final String CUSTOMIZATION_RESOURCE_NAME_NAVIGATION_PANEL = "navigation-panel.xml";


  /**
   * Platform Default Navigation panel definition.
   */
  private Resource defaultNavigationPanelDefinitionResource;


  public NavigationPanel getNavigationPanelDefinition ()
  {
    // The default is unmarshalled on every call, before the custom file is looked for, even when
    // the custom result is the one returned.
    NavigationPanel defaultNavigationPanel = unmarshalResource ( defaultNavigationPanelDefinitionResource, NavigationPanel.class );

    IApplicationInitializer applicationInitializer = getApplicationInitializer ();

    File customizationDir = applicationInitializer.getCustomizationDir ();
    // A null customization directory skips the custom lookup and falls through to the default.
    if ( customizationDir != null )
    {
      File resourcePath = new File ( customizationDir, CUSTOMIZATION_RESOURCE_NAME_NAVIGATION_PANEL ).getAbsoluteFile ();
      // Requiring isFile rejects a directory of the same name, and a missing path also falls back
      // to the default.
      if ( resourcePath.exists () && resourcePath.isFile () )
      {
        Resource resource = new FileSystemResource ( resourcePath );
        log.info ( "Using custom platform GUI definition resource: {} that defines the layout of the Navigation panel.", resource );
        return unmarshalResource ( resource, NavigationPanel.class );
      }
    }

    log.info ( "Using default platform GUI definition resource: {} that defines the layout of the Navigation panel.", defaultNavigationPanelDefinitionResource );
    return defaultNavigationPanel;
  }


  @Required
  public void setDefaultNavigationPanelDefinitionResource ( Resource defaultNavigationPanelDefinitionResource )
  {
    this.defaultNavigationPanelDefinitionResource = defaultNavigationPanelDefinitionResource;
  }
}
