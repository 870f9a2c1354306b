/*
 * Declares a method that ignores its file argument and returns zero.
 */
package com.microchip.mcc.modules.x2c.main;

import java.io.File;

public class ConfigLoader {
    /*Empty config Loader*/
    int ConfigLoader(File configFile) {
        return 0;
    }
}
