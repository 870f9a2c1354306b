/*
 * Writes X2C compiler settings into the active development project's configuration: one
 * include-directory list, a device-family macro, and a SCOPE_SIZE macro taken from the module's
 * TokenModel. updateConfiguration is the entry point. Both private helpers use the C32 option
 * group when the device name contains PIC32MM and C30 otherwise, then read, merge and write back
 * one semicolon-separated option string. The full setup runs once for each project directory;
 * after that, calls on the same project only refresh SCOPE_SIZE.
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.device.DeviceDescription;
import com.microchip.mcc.core.module.IModule;
import com.microchip.mcc.core.service.ServiceFactory;
import com.microchip.mcc.core.service.environment.development.IDevelopmentEnvironmentService;
import com.microchip.mcc.core.service.environment.development.project.configuration.IDevelopmentProjectConfiguration;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigUpdater {
    /**
     * The project directory of the last complete run. It is static, so every module instance in
     * the class loader shares it.
     */
    private static String configuredProjDir = null;

    /**
     * Appends the argument to the include-directory option unless it is already there. The checks
     * compare the whole argument, so a semicolon-joined list counts as one entry.
     */
    private static void addIncludeDirectory(IDevelopmentProjectConfiguration config,
            String directory
    ) {
        String TAG = "C30";
        String KEY = "extra-include-directories";

        DeviceDescription device = ServiceFactory.getProjectService().getProject().getDevice();
        if (device.getName().contains("PIC32MM")) {
            TAG = "C32";
        }
        Optional<String> option = config.getOption(TAG, KEY);
        String includeDirectories = "";
        if (option.isPresent()) {
            includeDirectories = option.get();
            // Already present with a separator after it, e.g. existing "a;X;b" with argument "X",
            // so nothing is written.
            if (includeDirectories.contains(directory + ";")) {
                return;
            }
            // Also skips when the argument is the last entry and has no trailing separator, e.g.
            // "a;X".
            if (includeDirectories.endsWith(directory)) {
                return;
            }
            // Otherwise the strings are joined with a semicolon, so "a" plus "X" becomes "a;X".
            config.setOption(TAG, KEY, includeDirectories + ";" + directory);
        } else {
            config.setOption(TAG, KEY, directory);
        }
    }

    /**
     * Adds a macro or updates its numeric value; a null value writes the macro name alone.
     */
    private static void addGlobalMacro(IDevelopmentProjectConfiguration config,
            String newMacro,
            String macroValue
    ) {
        String TAG = "C30";
        String KEY = "preprocessor-macros";

        DeviceDescription device = ServiceFactory.getProjectService().getProject().getDevice();
        if (device.getName().contains("PIC32MM")) {
            TAG = "C32";
        }

        Optional<String> option = config.getOption(TAG, KEY);
        String macros = "";
        if (option.isPresent()) {
            macros = option.get();
            // An existing macro with a null value is left unchanged; with a value, the stored
            // value is replaced.
            if (macros.contains(newMacro)) {
                if (macroValue != null) {
                    // The macro name is the regex prefix and only the digits after it are matched.
                    // So "A;SCOPE_SIZE=5000" with value "2000" becomes "A;SCOPE_SIZE=2000", and
                    // only the first occurrence changes.
                    Pattern p = Pattern.compile(newMacro + "\\d*");
                    Matcher m = p.matcher(macros);
                    macros = m.replaceFirst(newMacro + macroValue);
                    config.setOption(TAG, KEY, macros);
                }
                return;
            }
            // A new macro is appended after a semicolon, e.g. "A" becomes "A;SCOPE_SIZE=5000".
            config.setOption(TAG, KEY, macros + ";" + newMacro + ((macroValue == null) ? "" : macroValue));
        } else {
            config.setOption(TAG, KEY, newMacro + ((macroValue == null) ? "" : macroValue));
        }
    }

    /**
     * 
     * @param module
     *            module whose settings are written to the active project configuration
     */
    public static void updateConfiguration(IModule module) {
        final Optional<IDevelopmentEnvironmentService> optional = ServiceFactory.getDevelopementEnvironmentService();

        // Without an environment service nothing is written and the project is not recorded, so a
        // later call still runs the full setup.
        if (!optional.isPresent()) {
            Logger.getLogger(ConfigUpdater.class.getName())
                    .log(Level.SEVERE, "No Development environment, global macro definitions failed.");
            return;
        }

        final IDevelopmentEnvironmentService service = optional.get();
        final IDevelopmentProjectConfiguration configuration = service.getActiveProject().getConfiguration();

        // After the first full run on this project only the scope size is rewritten, so an edited
        // TokenModel value reaches the macro.
        if (configuredProjDir != null && configuredProjDir.equals(X2CSettings.getInstance().getProjDir())) {
            // The controller must be an X2CMainController; any other type makes the cast throw
            // ClassCastException.
            TokenModel model = ((X2CMainController) module.getController()).getModel();

            addGlobalMacro(configuration, "SCOPE_SIZE=", model.scopeSize.get());
            return;
        }
        String libIncString
                = "mcc_generated_files\\X2CCode\\Library\\Control\\Controller\\inc;"
                + "mcc_generated_files\\X2CCode\\Library\\General\\Controller\\inc;"
                + "mcc_generated_files\\X2CCode\\Library\\Math\\Controller\\inc;"
                + "mcc_generated_files\\X2CCode\\Library\\MCHP\\Controller\\inc;"
                + "mcc_generated_files\\X2CCode\\Controller\\Common;"
                + "mcc_generated_files\\X2CCode\\Controller\\CRC;"
                + "mcc_generated_files\\X2CCode\\Controller\\Driver\\Serial;"
                + "mcc_generated_files\\X2CCode\\Controller\\Protocol\\LNet;"
                + "mcc_generated_files\\X2CCode\\Controller\\Services;"
                + "mcc_generated_files\\X2CCode;"
                + "mcc_generated_files"
                ;
        // The list is passed as one string, so the duplicate checks apply to the whole list, not
        // to each path.
        addIncludeDirectory(configuration, libIncString);

        final DeviceDescription device = ServiceFactory.getProjectService().getProject().getDevice();
        /*Macro definition for the device family*/
        if (device.getName().contains("PIC32MM")) {
            // The family macro uses the same PIC32MM test the helpers use to pick the option
            // group.
            addGlobalMacro(configuration, "__GENERIC_MICROCHIP_PIC32__", null);
        } else {
            addGlobalMacro(configuration, "__GENERIC_MICROCHIP_DSPIC__", null);
        }

        TokenModel model = ((X2CMainController) module.getController()).getModel();
        addGlobalMacro(configuration, "SCOPE_SIZE=", model.scopeSize.get());

        // The project is recorded last, so an exception in an earlier step leaves the full setup to
        // be retried on the next call.
        configuredProjDir = X2CSettings.getInstance().getProjDir();
    }
}
