/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.generation;

import java.io.OutputStream;

public interface IGenerator {
    void render(OutputStream oStream) throws MCCGenerationException;
}
