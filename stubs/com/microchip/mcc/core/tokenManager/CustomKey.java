/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.tokenManager;

import java.util.ArrayList;
import java.util.List;

public class CustomKey implements ITokenKey {
    private final String name;
    private final List<String> options = new ArrayList<>();

    public CustomKey(String name) {
        this.name = name;
    }

    public List<String> getOptions() {
        return options;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomKey && name.equals(other.toString());
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
