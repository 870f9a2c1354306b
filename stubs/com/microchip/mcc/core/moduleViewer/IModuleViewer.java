/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.moduleViewer;

import com.microchip.mcc.core.module.IModule;

import javafx.scene.Parent;

public interface IModuleViewer {
    void bind(IModule module);

    /** The panel the host shows in its window. */
    Parent getRoot();
}
