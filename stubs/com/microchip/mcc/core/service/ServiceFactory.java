/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.service;

import com.microchip.mcc.core.alert.ANotification;
import com.microchip.mcc.core.device.DeviceDescription;
import com.microchip.mcc.core.module.IModule;
import com.microchip.mcc.core.moduleController.IModuleController;
import com.microchip.mcc.core.service.environment.development.IDevelopmentEnvironmentService;
import com.microchip.mcc.core.service.environment.development.IDevelopmentProject;
import com.microchip.mcc.core.service.environment.development.project.configuration.IDevelopmentProjectConfiguration;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The host's services. The values only the host knows (device, project folder) are set by
 * whoever plays the host; reset() starts again from empty services.
 */
public class ServiceFactory {
    private static ProjectService projectService;
    private static PersistenceService persistenceService;
    private static AlertService alertService;
    private static ProjectConfiguration configuration;

    static {
        reset();
    }

    public static void reset() {
        projectService = new ProjectService();
        persistenceService = new PersistenceService();
        alertService = new AlertService();
        configuration = new ProjectConfiguration();
    }

    public static ProjectService getProjectService() {
        return projectService;
    }

    public static PersistenceService getPersistenceService() {
        return persistenceService;
    }

    public static LibraryService getLibraryService() {
        return new LibraryService();
    }

    public static AlertService getAlertService() {
        return alertService;
    }

    public static Optional<IDevelopmentEnvironmentService> getDevelopementEnvironmentService() {
        IDevelopmentProject project = () -> configuration;
        return Optional.of(() -> project);
    }

    public static class ProjectService {
        private final Project project = new Project();

        public Project getProject() {
            return project;
        }
    }

    public static class Project {
        private DeviceDescription device;
        private final ModuleService moduleService = new ModuleService();

        public DeviceDescription getDevice() {
            return device;
        }

        public void setDevice(DeviceDescription device) {
            this.device = device;
        }

        public ModuleService getModuleService() {
            return moduleService;
        }
    }

    public static class ModuleService {
        private final Set<IModule> loadedModules = new LinkedHashSet<>();

        /** The modules added to the project; the host adds to this set. */
        public Set<IModule> getLoadedModules() {
            return loadedModules;
        }
    }

    public static class PersistenceService {
        private String root;

        /** The IDE project folder. */
        public String getRoot() {
            return root;
        }

        public void setRoot(String root) {
            this.root = root;
        }

        public String getDefaultOutputDirectory() {
            return root + "/mcc_generated_files";
        }
    }

    public static class LibraryService {
        /** The jar or class folder the module's class was loaded from. */
        public LibraryFile getLibraryFile(IModule module) {
            try {
                return new LibraryFile(new File(module.getClass().getProtectionDomain().getCodeSource().getLocation().toURI()));
            } catch (URISyntaxException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    public static class LibraryFile {
        private final File file;

        LibraryFile(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public String getName() {
            return file.getName();
        }
    }

    /** Keeps the latest alerts of each controller and prints them. */
    public static class AlertService {
        private final Map<IModuleController, List<ANotification>> alerts = new HashMap<>();

        public void setAlerts(IModuleController controller, List<ANotification> list) {
            alerts.put(controller, new ArrayList<>(list));
            System.out.println("Alerts: " + list);
        }

        public List<ANotification> getAlerts(IModuleController controller) {
            return alerts.getOrDefault(controller, new ArrayList<>());
        }
    }

    /** The project's compiler options, kept in memory; toString lists them. */
    public static class ProjectConfiguration implements IDevelopmentProjectConfiguration {
        private final Map<String, String> options = new LinkedHashMap<>();

        @Override
        public Optional<String> getOption(String tag, String key) {
            return Optional.ofNullable(options.get(tag + ":" + key));
        }

        @Override
        public void setOption(String tag, String key, String value) {
            options.put(tag + ":" + key, value);
        }

        @Override
        public String toString() {
            return options.toString();
        }
    }
}
