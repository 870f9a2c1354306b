/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.module;

import com.microchip.mcc.core.moduleController.IModuleController;
import com.microchip.mcc.core.moduleViewer.IModuleViewer;

public interface IModule {
    String getName();

    IModuleController getController();

    IModuleViewer getViewer();
}
