/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.module;

import com.microchip.mcc.core.device.DeviceDescription;
import com.microchip.mcc.core.moduleController.IModuleController;
import com.microchip.mcc.core.moduleViewer.IModuleViewer;

public abstract class AModule implements IModule {
    protected String group;
    protected Class<?> controllerClass;
    protected Class<?> viewerClass;
    private IModuleController controller;
    private IModuleViewer viewer;

    public abstract String getDefaultCategory();

    public abstract boolean supports(DeviceDescription device);

    public abstract int getSupportLevel();

    /**
     * Host side: builds the controller from controllerClass and the viewer through the viewer
     * class's static createViewer(IModule, ClassLoader), as the host does when it adds a module.
     */
    public void instantiate() throws ReflectiveOperationException {
        controller = (IModuleController) controllerClass.getDeclaredConstructor().newInstance();
        viewer = (IModuleViewer) viewerClass.getMethod("createViewer", IModule.class, ClassLoader.class)
                .invoke(null, this, getClass().getClassLoader());
    }

    @Override
    public IModuleController getController() {
        return controller;
    }

    @Override
    public IModuleViewer getViewer() {
        return viewer;
    }
}
