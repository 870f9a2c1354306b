/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.moduleController;

import com.microchip.mcc.core.module.IModule;

public interface IModuleController {
    IModule getModule();
}
