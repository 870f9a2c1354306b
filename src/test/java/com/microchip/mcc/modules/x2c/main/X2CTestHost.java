/*
 * Plays the host for the tests as the example start does: a fresh stand-in and settings, a
 * project folder on disk, and the module instantiated, loaded and bound.
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.alert.ANotification;
import com.microchip.mcc.core.device.DeviceDescription;
import com.microchip.mcc.core.service.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import org.apache.commons.io.FileUtils;

final class X2CTestHost {
    static final String MODEL = "<Model SampleTime=\"0.0001\"><Blocks>"
            + "<IoBlock BlockName=\"Inport\" DataType=\"int16\"><Mask Name=\"Speed\"/></IoBlock>"
            + "<IoBlock BlockName=\"Outport\" DataType=\"int16\"><Mask Name=\"Duty\"/></IoBlock>"
            + "</Blocks></Model>";

    static {
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
    }

    private X2CTestHost() {
    }

    /** Forgets what an earlier test left in the stand-in and in the module's class-wide state. */
    static void reset() throws ReflectiveOperationException {
        ServiceFactory.reset();
        setStatic(X2CSettings.class, "instance", null);
        setStatic(ConfigUpdater.class, "configuredProjDir", null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** An MPLAB X project folder with the given makefile line, platform tool and model XML (none when null). */
    static File project(File root, String makefileLine, String tool, String modelXml) throws IOException {
        write(root, "nbproject/Makefile-impl.mk", "SUB=no\n" + makefileLine + "\n");
        write(root, "nbproject/configurations.xml", "<configurationDescriptor><confs><conf><toolsSet><platformTool>"
                + tool + "</platformTool></toolsSet></conf></confs></configurationDescriptor>");
        if (modelXml != null) {
            write(root, "mcc_generated_files/X2CCode/Demo.xml", modelXml);
        }
        return root;
    }

    static void write(File root, String path, String text) throws IOException {
        FileUtils.writeStringToFile(new File(root, path), text, StandardCharsets.UTF_8);
    }

    static X2CMain load(File root, String device) throws Exception {
        reset();
        return open(root, device);
    }

    /** Loads the module on a project in the session as it stands, as the host does for a further project. */
    static X2CMain open(File root, String device) throws Exception {
        ServiceFactory.getPersistenceService().setRoot(root.getPath());
        ServiceFactory.getProjectService().getProject().setDevice(new DeviceDescription(device));
        X2CMain module = new X2CMain();
        module.instantiate();
        ServiceFactory.getProjectService().getProject().getModuleService().getLoadedModules().add(module);
        ((X2CMainController) module.getController()).loadFor(module);
        module.getViewer().bind(module);
        return module;
    }

    static X2CMainController controller(X2CMain module) {
        return (X2CMainController) module.getController();
    }

    static X2CMainViewer viewer(X2CMain module) {
        return (X2CMainViewer) module.getViewer();
    }

    /** The texts of the alerts the controller handed to the alert service last. */
    static List<String> alerts(X2CMain module) {
        List<String> texts = new ArrayList<>();
        for (ANotification alert : ServiceFactory.getAlertService().getAlerts(module.getController())) {
            texts.add(alert.propertyType().get() + " " + alert.getText());
        }
        return texts;
    }
}
