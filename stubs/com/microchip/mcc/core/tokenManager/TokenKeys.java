/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.tokenManager;

/** Creates a controller's own keys, their options and default values in its token store. */
public class TokenKeys {
    private final TokenStore store;

    public TokenKeys(TokenStore store) {
        this.store = store;
    }

    public ITokenKey addCustomKey(String name) {
        CustomKey key = store.findKey(name);
        if (key == null) {
            key = new CustomKey(name);
            store.put(key, null);
        }
        return key;
    }

    /** The default value is the first option. */
    public ITokenKey addCustomKey(String name, String defaultValue) {
        return addCustomDefaultOptionKey(name, defaultValue);
    }

    public ITokenKey addCustomDefaultOptionKey(String name, String option) {
        CustomKey key = (CustomKey) addCustomOptionKey(name, option);
        store.put(key, option);
        return key;
    }

    public ITokenKey addCustomOptionKey(String name, String option) {
        CustomKey key = (CustomKey) addCustomKey(name);
        key.getOptions().add(option);
        return key;
    }
}
