/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.generation;

import com.microchip.mcc.core.module.IModule;

import java.util.Map;

public class BaseGenerator {
    protected IModule module;

    public void setModule(IModule module) {
        this.module = module;
    }

    /** Fills the template model; a module adds its own entries. */
    protected void addModel(Map<String, Object> properties) {
    }
}
