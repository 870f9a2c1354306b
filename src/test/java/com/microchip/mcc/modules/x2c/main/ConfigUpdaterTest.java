/*
 * Checks how ConfigUpdater.updateConfiguration writes compiler options into the active project:
 * extra include directories and a macro list made of a family macro plus SCOPE_SIZE. The dsPIC33E
 * part is expected under the C30 group and the PIC32MM part under the C32 group. Each test builds
 * a project folder in a new temporary directory with the shared demo model and loads the module
 * through X2CTestHost.
 */
package com.microchip.mcc.modules.x2c.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.microchip.mcc.core.service.ServiceFactory;
import com.microchip.mcc.core.service.environment.development.project.configuration.IDevelopmentProjectConfiguration;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigUpdaterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a project named Demo.X with tool PK4Tool and the demo model, then loads the module on
     * it for the given device after the reset that load performs.
     */
    private X2CMain load(String device) throws Exception {
        File root = X2CTestHost.project(folder.newFolder(), "PROJECTNAME=Demo.X", "PK4Tool", X2CTestHost.MODEL);
        return X2CTestHost.load(root, device);
    }

    /**
     * Options are read back from the active project's configuration, where the updater is expected
     * to have written them.
     */
    private static IDevelopmentProjectConfiguration configuration() {
        return ServiceFactory.getDevelopementEnvironmentService().get().getActiveProject().getConfiguration();
    }

    @Test
    public void includesAndFamilyMacroAreAddedOnceAndScopeSizeIsReplaced() throws Exception {
        X2CMain module = load("dsPIC33EP256MC506");
        ConfigUpdater.updateConfiguration(module);
        String includes = configuration().getOption("C30", "extra-include-directories").get();
        // Only the first include entry is checked here; the whole string is kept to compare after
        // the repeated setup below.
        assertTrue(includes.startsWith("mcc_generated_files\\X2CCode\\Library\\Control\\Controller\\inc;"));
        assertEquals("__GENERIC_MICROCHIP_DSPIC__;SCOPE_SIZE=5000", configuration().getOption("C30", "preprocessor-macros").get());

        // A new scope size must replace the SCOPE_SIZE value in the macro list rather than add a
        // second entry: 5000 becomes 2000.
        X2CTestHost.controller(module).getModel().scopeSize.set("2000");
        ConfigUpdater.updateConfiguration(module);
        assertEquals("__GENERIC_MICROCHIP_DSPIC__;SCOPE_SIZE=2000", configuration().getOption("C30", "preprocessor-macros").get());

        // a new session on the same project runs the full setup again
        X2CTestHost.setStatic(ConfigUpdater.class, "configuredProjDir", null);
        // Equal strings after the full setup show that neither the includes nor the family macro
        // are added twice, and that the scope size keeps its new value of 2000.
        ConfigUpdater.updateConfiguration(module);
        assertEquals(includes, configuration().getOption("C30", "extra-include-directories").get());
        assertEquals("__GENERIC_MICROCHIP_DSPIC__;SCOPE_SIZE=2000", configuration().getOption("C30", "preprocessor-macros").get());
    }

    @Test
    public void aSecondProjectInTheSessionGetsTheFirmwareAndTheFullSetup() throws Exception {
        // ServiceFactory.reset follows, but unlike X2CTestHost.reset it leaves the static fields
        // of X2CSettings and ConfigUpdater as the first project left them.
        X2CTestHost.controller(load("dsPIC33EP256MC506")).getGeneratableItems();
        ServiceFactory.reset();
        File second = X2CTestHost.project(folder.newFolder(), "PROJECTNAME=Demo.X", "PK4Tool", X2CTestHost.MODEL);
        // open, unlike load, skips the reset, so the second project runs in the same session; its
        // X2C.c must still be written and its macros set with the default 5000.
        X2CTestHost.controller(X2CTestHost.open(second, "dsPIC33EP256MC506")).getGeneratableItems();
        assertTrue(new File(second, "mcc_generated_files/X2CCode/X2C.c").exists());
        assertEquals("__GENERIC_MICROCHIP_DSPIC__;SCOPE_SIZE=5000", configuration().getOption("C30", "preprocessor-macros").get());
    }

    @Test
    public void pic32mmOptionsGoToTheC32Group() throws Exception {
        // For a PIC32MM device the options are expected under C32 only, and the C30 macro option
        // must stay absent.
        ConfigUpdater.updateConfiguration(load("PIC32MM0256GPM064"));
        assertEquals("__GENERIC_MICROCHIP_PIC32__;SCOPE_SIZE=5000", configuration().getOption("C32", "preprocessor-macros").get());
        assertTrue(configuration().getOption("C32", "extra-include-directories").isPresent());
        assertFalse(configuration().getOption("C30", "preprocessor-macros").isPresent());
    }
}
