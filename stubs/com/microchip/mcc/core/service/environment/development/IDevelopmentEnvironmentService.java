/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.service.environment.development;

public interface IDevelopmentEnvironmentService {
    IDevelopmentProject getActiveProject();
}
