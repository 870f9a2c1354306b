/*
 * Checks getSupportLevel for the device set on the project before the module is built: 10 for the
 * dsPIC33E, PIC32MM, dsPIC33C and PIC24F parts listed here, and 5 for the dsPIC33F part.
 */
package com.microchip.mcc.modules.x2c.main;

import static org.junit.Assert.assertEquals;

import com.microchip.mcc.core.device.DeviceDescription;
import com.microchip.mcc.core.service.ServiceFactory;

import org.junit.Test;

public class X2CMainTest {
    private static int levelFor(String device) {
        ServiceFactory.getProjectService().getProject().setDevice(new DeviceDescription(device));
        return new X2CMain().getSupportLevel();
    }

    @Test
    public void supportLevelIsHigherForTheFourFamilies() {
        assertEquals(10, levelFor("dsPIC33EP256MC506"));
        assertEquals(10, levelFor("PIC32MM0256GPM064"));
        assertEquals(10, levelFor("dsPIC33CK256MP508"));
        assertEquals(10, levelFor("PIC24FJ128GA010"));
        assertEquals(5, levelFor("dsPIC33FJ128GP802"));
    }
}
