/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.alert;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class ANotification {
    private final String text;
    private final StringProperty type = new SimpleStringProperty("INFO");

    protected ANotification(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The alert's kind, such as "WARNING" or "HINT". */
    public StringProperty propertyType() {
        return type;
    }

    @Override
    public String toString() {
        return type.get() + ": " + text;
    }
}
