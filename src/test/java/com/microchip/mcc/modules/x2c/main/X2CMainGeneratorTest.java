/*
 * Renders every item the controller returns for generation into memory, as the host's Generate
 * action would. It then checks the number of files, the device libraries picked and lines built
 * from the model's ports and the device name. Libraries are told apart by a target path ending in
 * /Controller/lib.
 */
package com.microchip.mcc.modules.x2c.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.microchip.mcc.core.generation.IGeneratable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class X2CMainGeneratorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void generationRendersEveryItemWithTheDeviceLibrariesAndThePortLines() throws Exception {
        File root = X2CTestHost.project(folder.newFolder(), "PROJECTNAME=Demo.X", "PK4Tool", X2CTestHost.MODEL);
        X2CMain module = X2CTestHost.load(root, "dsPIC33EP256MC506");
        Map<String, String> rendered = new HashMap<>();
        List<String> libraries = new ArrayList<>();
        // Every item must render at least one byte, and a failure names the empty file. Results
        // are keyed by file name, so two items with one name would count once.
        for (IGeneratable item : X2CTestHost.controller(module).getGeneratableItems()) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            item.getGenerator().render(content);
            assertTrue(item.getTargetFilename(), content.size() > 0);
            rendered.put(item.getTargetFilename(), content.toString(StandardCharsets.UTF_8.name()));
            if (item.getTargetPath().endsWith("/Controller/lib")) {
                libraries.add(item.getTargetFilename());
            }
        }
        // 45 distinct file names; for dsPIC33EP256MC506 the four _33E libraries are picked, in the
        // order the controller lists them.
        assertEquals(45, rendered.size());
        assertEquals(List.of("libX2C_Control_33E.a", "libX2C_General_33E.a", "libX2C_Math_33E.a", "libX2C_MCHP_33E.a"), libraries);
        String main = rendered.get("X2CMain.c");
        // Port lines come from the model's Mask names: inport Speed and outport Duty give the
        // bSpeed and bDuty fields.
        assertTrue(main.contains("x2cModel.inports.bSpeed = Scaling*A_PeripheralVariable;"));
        assertTrue(main.contains("A_PeripheralVariable = *x2cModel.outports.bDuty*Scaling;"));
        // The flash script takes PK4 from the PK4Tool setting, and the device name with its
        // leading dsPIC dropped: dsPIC33EP256MC506 gives -P33EP256MC506.
        assertTrue(rendered.get("CompileAndFlash.bat").contains("-TPPK4 -P33EP256MC506"));
    }

    @Test
    public void noLibraryKeyMatchingTheDeviceGivesTheOtherItems() throws Exception {
        File root = X2CTestHost.project(folder.newFolder(), "PROJECTNAME=Demo.X", "PK4Tool", X2CTestHost.MODEL);
        // the 45 items less the four device libraries
        assertEquals(41, X2CTestHost.controller(X2CTestHost.load(root, "PIC18F45K22")).getGeneratableItems().size());
    }
}
