/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.tokenManager;

/** A token's key; toString gives its name, such as "UART1%s%UMODE%UARTEN". */
public interface ITokenKey {
}
