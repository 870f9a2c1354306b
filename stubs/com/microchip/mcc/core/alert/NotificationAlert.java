/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.alert;

import com.microchip.mcc.core.moduleController.IModuleController;

public class NotificationAlert extends ANotification {
    public NotificationAlert(IModuleController controller, String text) {
        super(text);
    }
}
