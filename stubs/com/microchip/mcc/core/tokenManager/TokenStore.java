/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.tokenManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/** Token values by key; setValue hands the changed key to the owner, which validates. */
public class TokenStore {
    private final Map<ITokenKey, String> items = new LinkedHashMap<>();
    private final Consumer<Set<ITokenKey>> onChange;

    public TokenStore(Consumer<Set<ITokenKey>> onChange) {
        this.onChange = onChange;
    }

    public Map<ITokenKey, String> getItems() {
        return items;
    }

    public boolean hasKey(ITokenKey key) {
        return items.containsKey(key);
    }

    public boolean hasValue(ITokenKey key) {
        return items.get(key) != null;
    }

    public String getValue(ITokenKey key) {
        return items.get(key);
    }

    public void setValue(ITokenKey key, String value) {
        put(key, value);
        onChange.accept(Collections.singleton(key));
    }

    public CustomKey findKey(String name) {
        for (ITokenKey key : items.keySet()) {
            if (key instanceof CustomKey && key.toString().equals(name)) {
                return (CustomKey) key;
            }
        }
        return null;
    }

    void put(ITokenKey key, String value) {
        items.put(key, value);
    }
}
