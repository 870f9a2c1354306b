/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.service.environment.development.project.configuration;

import java.util.Optional;

/** The IDE project's compiler options, by option group (such as "C30") and key. */
public interface IDevelopmentProjectConfiguration {
    Optional<String> getOption(String tag, String key);

    void setOption(String tag, String key, String value);
}
