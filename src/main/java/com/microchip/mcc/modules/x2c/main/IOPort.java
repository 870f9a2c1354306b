/*
 * One input or output port of the model, shown as a row of the viewer's I/O table: its type
 * ("BlockName; DataType") and its name.
 */
package com.microchip.mcc.modules.x2c.main;

public class IOPort {
    private final String type;
    private final String name;

    public IOPort(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
