/*
 * Holds one tracked JavaFX string property that ConfigUpdater writes into the SCOPE_SIZE macro; it
 * defaults to "5000".
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.annotation.MCCTrackedProperty;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Tracked X2C settings; holds the scope size.
 *
 */
public class TokenModel {
    @MCCTrackedProperty
    public StringProperty scopeSize = new SimpleStringProperty();

    public TokenModel(){
        scopeSize.set("5000");
    }
}
