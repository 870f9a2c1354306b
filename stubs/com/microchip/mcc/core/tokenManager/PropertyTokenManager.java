/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.tokenManager;

import com.microchip.mcc.core.annotation.MCCTrackedProperty;
import com.microchip.mcc.core.moduleController.BaseSoftwareController;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

/** Keeps each @MCCTrackedProperty StringProperty of a model in the controller's token store, under the field name. */
public class PropertyTokenManager {
    private final TokenStore store;
    private final Map<StringProperty, CustomKey> properties = new LinkedHashMap<>();
    private final ChangeListener<String> writeBack;

    public PropertyTokenManager(BaseSoftwareController controller, Object model) {
        store = controller.tokenStore;
        for (Field field : model.getClass().getFields()) {
            if (field.isAnnotationPresent(MCCTrackedProperty.class)) {
                try {
                    properties.put((StringProperty) field.get(model), new CustomKey(field.getName()));
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        writeBack = (observable, oldValue, newValue) -> store.setValue(properties.get(observable), newValue);
    }

    /** Registers the keys with the properties' current values and follows later changes. */
    public void bind() {
        properties.forEach((property, key) -> {
            if (!store.hasValue(key)) {
                store.put(key, property.get());
            }
            property.addListener(writeBack);
        });
    }

    /** Sets each property from the value kept in the store. */
    public void loadTokens() {
        properties.forEach((property, key) -> property.set(store.getValue(key)));
    }

    public void unloadTokens() {
        properties.keySet().forEach(property -> property.removeListener(writeBack));
    }
}
