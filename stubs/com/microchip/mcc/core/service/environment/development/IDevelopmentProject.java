/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.service.environment.development;

import com.microchip.mcc.core.service.environment.development.project.configuration.IDevelopmentProjectConfiguration;

public interface IDevelopmentProject {
    IDevelopmentProjectConfiguration getConfiguration();
}
