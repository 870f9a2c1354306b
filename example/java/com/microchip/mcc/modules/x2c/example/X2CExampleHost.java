/*
 * Plays the host's part, through the host stand-in in stubs/: loads the X2C module on an MPLAB X
 * project folder for a device, shows its panel in a window and, on the Generate button or the
 * --generate flag, writes the module's generatable items into the project.
 * Usage: X2CExampleHost <project folder> <device name> [--generate]
 */
package com.microchip.mcc.modules.x2c.example;

import com.microchip.mcc.core.device.DeviceDescription;
import com.microchip.mcc.core.generation.IGeneratable;
import com.microchip.mcc.core.service.ServiceFactory;
import com.microchip.mcc.modules.x2c.main.X2CMain;
import com.microchip.mcc.modules.x2c.main.X2CMainController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class X2CExampleHost {
    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: X2CExampleHost <project folder> <device name> [--generate]");
            return;
        }
        ServiceFactory.getPersistenceService().setRoot(args[0]);
        ServiceFactory.getProjectService().getProject().setDevice(new DeviceDescription(args[1]));
        boolean generateNow = args.length > 2 && "--generate".equals(args[2]);
        Platform.startup(() -> {
        });
        Platform.runLater(() -> {
            try {
                start(generateNow);
            } catch (Exception ex) {
                ex.printStackTrace();
                Platform.exit();
            }
        });
    }

    private static void start(boolean generateNow) throws ReflectiveOperationException {
        X2CMain module = new X2CMain();
        System.out.println("Module " + module.getName() + ", category " + module.getDefaultCategory()
                + ", support level " + module.getSupportLevel());
        module.instantiate();
        ServiceFactory.getProjectService().getProject().getModuleService().getLoadedModules().add(module);
        X2CMainController controller = (X2CMainController) module.getController();
        controller.loadFor(module);
        module.getViewer().bind(module);

        Button generateButton = new Button("Generate");
        generateButton.setOnAction(event -> generate(controller));
        Stage stage = new Stage();
        stage.setTitle("X2C");
        stage.setScene(new Scene(new VBox(8, module.getViewer().getRoot(), generateButton)));
        stage.show();
        if (generateNow) {
            generate(controller);
            Platform.exit();
        }
    }

    /** The host's Generate action: renders each item to its target path and file name. */
    private static void generate(X2CMainController controller) {
        for (IGeneratable item : controller.getGeneratableItems()) {
            File target = new File(item.getTargetPath(), item.getTargetFilename());
            try {
                // Rendered in full before the target is opened, since a copy's source may be its target.
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                item.getGenerator().render(content);
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), content.toByteArray());
                System.out.println("Wrote " + target.getCanonicalPath());
            } catch (Exception ex) {
                System.out.println("Failed " + target + ": " + ex);
            }
        }
        System.out.println("Include files: " + controller.getIncludeFiles());
        System.out.println("Initializers: " + controller.getInitializers());
        System.out.println("Project options: " + ServiceFactory.getDevelopementEnvironmentService().get()
                .getActiveProject().getConfiguration());
    }
}
