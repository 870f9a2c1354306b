/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.generation;

public class MCCGenerationException extends Exception {
    public MCCGenerationException(Throwable cause) {
        super(cause);
    }
}
