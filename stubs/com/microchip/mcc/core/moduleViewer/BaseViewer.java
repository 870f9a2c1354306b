/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.moduleViewer;

import com.microchip.mcc.core.annotation.MCCCustomToken;
import com.microchip.mcc.core.module.IModule;
import com.microchip.mcc.core.moduleController.BaseSoftwareController;
import com.microchip.mcc.core.tokenManager.CustomKey;
import com.microchip.mcc.core.tokenManager.TokenStore;

import java.io.IOException;
import java.lang.reflect.Field;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;

public class BaseViewer implements IModuleViewer {
    private Parent root;

    /** Loads the FXML, whose fx:controller is the viewer, and returns that viewer. */
    public static IModuleViewer createViewer(FXMLLoader loader, ClassLoader cl) throws IOException {
        loader.setClassLoader(cl);
        Parent root = loader.load();
        BaseViewer viewer = loader.getController();
        viewer.root = root;
        return viewer;
    }

    @Override
    public Parent getRoot() {
        return root;
    }

    /**
     * Fills each @MCCCustomToken combo box with the options of the token key of that name,
     * selects the key's value and writes a new selection back to the token store.
     */
    @Override
    public void bind(IModule module) {
        TokenStore store = ((BaseSoftwareController) module.getController()).tokenStore;
        for (Field field : getClass().getFields()) {
            MCCCustomToken token = field.getAnnotation(MCCCustomToken.class);
            CustomKey key = token == null ? null : store.findKey(token.value());
            if (key == null) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                ComboBox<String> combo = (ComboBox<String>) field.get(this);
                combo.getItems().setAll(key.getOptions());
                combo.setValue(store.getValue(key));
                combo.valueProperty().addListener((observable, oldValue, newValue) -> store.setValue(key, newValue));
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
