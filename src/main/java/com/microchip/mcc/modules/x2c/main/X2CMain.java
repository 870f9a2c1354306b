/*
 * Registers the X2C module in the X2C group under Libraries/X2C, with its controller and viewer
 * classes. It accepts every device but reports a higher support level for some device families.
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.device.DeviceDescription;
import com.microchip.mcc.core.library.MCCIconPath;
import com.microchip.mcc.core.module.AModule;
import com.microchip.mcc.core.service.ServiceFactory;

@MCCIconPath(resourcePath = "resource/X2C_Icon.png")
public class X2CMain extends AModule {
    public X2CMain() {
        /*Set as grouped module*/
        group = "X2C";     
     
        // The framework builds the module's controller and viewer from these classes;
        // ConfigUpdater casts the controller to X2CMainController.
        controllerClass = X2CMainController.class;
        viewerClass = X2CMainViewer.class;
    }

    @Override
    public String getDefaultCategory() {
        return "Libraries/X2C";
    }

    @Override
    public boolean supports(DeviceDescription device) {
        // No device is rejected; support level is the only thing that differs between devices.
        return true;
    }

    @Override
    public String getName() {
        return "X2C";
    }    
    
    @Override
    public int getSupportLevel(){
        final DeviceDescription device 
                = ServiceFactory.getProjectService().getProject().getDevice();
        // Matches by substring, so a name such as "dsPIC33EP256MC506" contains "PIC33E" and gets
        // 10.
        if( device.getName().contains("PIC33E") ) {
            return 10;
        }
        if( device.getName().contains("PIC32MM") ) {
            return 10;
        }
        if( device.getName().contains("PIC33C") ) {
            return 10;
        }
        if( device.getName().contains("PIC24F") ) {
            return 10;
        }
        // Any device that matches none of the four substrings gets 5.
        return 5;
    }
}
