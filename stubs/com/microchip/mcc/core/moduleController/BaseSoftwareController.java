/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.moduleController;

import com.microchip.mcc.core.alert.ANotification;
import com.microchip.mcc.core.module.IModule;
import com.microchip.mcc.core.service.ServiceFactory;
import com.microchip.mcc.core.tokenManager.ITokenKey;
import com.microchip.mcc.core.tokenManager.TokenKeys;
import com.microchip.mcc.core.tokenManager.TokenStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BaseSoftwareController implements IModuleController {
    /** Public because the host (and other modules) put their tokens into the same store. */
    public final TokenStore tokenStore = new TokenStore(this::tokensChanged);
    protected final TokenKeys tokenKeys = new TokenKeys(tokenStore);
    protected IModule module;

    @Override
    public IModule getModule() {
        return module;
    }

    /** Host side: ties the controller to its module, loads it and validates its tokens. */
    public void loadFor(IModule module) {
        this.module = module;
        load();
        tokensChanged(null);
    }

    protected void load() {
        createCustomKeys();
    }

    protected void createCustomKeys() {
    }

    protected void reloaded() {
    }

    protected void unload() {
    }

    protected void moduleLoaded(IModuleController controller) {
    }

    protected void moduleUnloaded(IModuleController controller) {
    }

    protected List<ANotification> validate(Set<ITokenKey> transaction) {
        return new ArrayList<>();
    }

    /** As the host does on a token change: validate and hand the result to the alert service. */
    private void tokensChanged(Set<ITokenKey> transaction) {
        ServiceFactory.getAlertService().setAlerts(this, validate(transaction));
    }
}
