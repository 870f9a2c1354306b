/*
 * Drives X2CMainController through its viewer as a user would. Loading reads the MPLAB X project
 * files and the model XML into X2CSettings and the panel, and changing a combo box or a token
 * value must change the alerts and the published tokens. Each test loads a fresh module through
 * X2CTestHost. The alerts helper joins each alert's kind and text with a space, so the expected
 * strings begin with WARNING or HINT.
 */
package com.microchip.mcc.modules.x2c.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.microchip.mcc.core.tokenManager.CustomKey;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class X2CMainControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Project Demo.X with tool PK4Tool and the given model XML; a null model leaves Demo.xml out
     * of the folder.
     */
    private X2CMain loadDemo(String device, String modelXml) throws Exception {
        return X2CTestHost.load(X2CTestHost.project(folder.newFolder(), "PROJECTNAME=Demo.X", "PK4Tool", modelXml), device);
    }

    @Test
    public void loadReadsTheProjectAndTheModelIntoThePanel() throws Exception {
        X2CMain module = loadDemo("dsPIC33EP256MC506", X2CTestHost.MODEL);
        X2CSettings settings = X2CSettings.getInstance();
        // The makefile line PROJECTNAME=Demo.X gives the name Demo and the platform tool PK4Tool
        // gives PK4; the hex path keeps the .X of the same name.
        assertEquals("Demo", settings.getProjectName());
        assertEquals("PK4", settings.getProgramerTool());
        assertEquals("/dist/default/production/Demo.X.production.hex", settings.getHexOutputFile());

        X2CMainViewer viewer = X2CTestHost.viewer(module);
        // The sample time is the model's SampleTime attribute as written. Each IoBlock becomes one
        // row, typed as BlockName and DataType joined by a semicolon and a space, and named by its
        // Mask.
        assertEquals("0.0001", viewer.getSampleTimeText());
        assertEquals(2, viewer.ioTable.getItems().size());
        assertEquals("Inport; int16", viewer.ioTable.getItems().get(0).getType());
        assertEquals("Duty", viewer.ioTable.getItems().get(1).getName());
        // loadFor validates once right after load, so this hint is already present without any
        // user change.
        assertTrue(X2CTestHost.alerts(module).contains(
                "HINT Call X2C_Task() (model calulation) periodically. Model sample time: 0.0001"));
    }

    @Test
    public void optionsPanelOffersCallPositionsOnlyOnPic33EAndKeepsDigitsOfTheScopeSize() throws Exception {
        X2CMainViewer viewer = X2CTestHost.viewer(loadDemo("dsPIC33EP256MC506", X2CTestHost.MODEL));
        // The scope offers no scope or one of two UARTs, with no scope selected. dsPIC33EP256MC506
        // also gets timer, ADC and PWM interrupt call positions.
        assertEquals(Arrays.asList("No X2C scope", "UART1", "UART2"), viewer.selCommMethod.getItems());
        assertEquals("No X2C scope", viewer.selCommMethod.getValue());
        assertEquals(Arrays.asList("Manual", "TMR1_Int", "TMR2_Int", "TMR3_Int", "TMR4_Int", "ADC1_Int", "PWM1_Int"),
                viewer.selectModelCallPos.getItems());

        // dsPIC33FJ128GP802 is not a dsPIC33E part, so only Manual is offered.
        X2CMain other = loadDemo("dsPIC33FJ128GP802", X2CTestHost.MODEL);
        viewer = X2CTestHost.viewer(other);
        assertEquals(Arrays.asList("Manual"), viewer.selectModelCallPos.getItems());
        // The field drops non-digits, so 12a3 becomes 123, and the model's scopeSize follows the
        // field.
        viewer.scopeSizeField.setText("12a3");
        assertEquals("123", viewer.scopeSizeField.getText());
        assertEquals("123", X2CTestHost.controller(other).getModel().scopeSize.get());
    }

    @Test
    public void commMethodWarnsOfADisabledUartAndPublishesTheScopeTask() throws Exception {
        X2CMain module = loadDemo("dsPIC33EP256MC506", X2CTestHost.MODEL);
        X2CMainController controller = X2CTestHost.controller(module);
        X2CMainViewer viewer = X2CTestHost.viewer(module);
        // The store is the one the host and other modules share, so a disabled UART1 enable token
        // here is what the controller sees when UART1 is chosen.
        controller.tokenStore.setValue(new CustomKey("UART1%s%UMODE%UARTEN"), "disabled");

        // Choosing UART1 gives the enable warning and publishes both MAIN_LOOP_METHOD and
        // MAIN_INCLUDE.
        viewer.selCommMethod.setValue("UART1");
        assertTrue(X2CTestHost.alerts(module).contains("WARNING Enable the UART1 module"));
        assertNotNull(controller.publisher.getPublished("MAIN_LOOP_METHOD"));
        assertNotNull(controller.publisher.getPublished("MAIN_INCLUDE"));

        // Switching to UART2 drops the UART1 warning, while the scope tokens stay published.
        viewer.selCommMethod.setValue("UART2");
        assertFalse(X2CTestHost.alerts(module).contains("WARNING Enable the UART1 module"));
        assertNotNull(controller.publisher.getPublished("MAIN_LOOP_METHOD"));

        // No X2C scope withdraws both published tokens, so getPublished gives null for each.
        viewer.selCommMethod.setValue("No X2C scope");
        assertNull(controller.publisher.getPublished("MAIN_LOOP_METHOD"));
        assertNull(controller.publisher.getPublished("MAIN_INCLUDE"));
    }

    @Test
    public void callPositionWarnsOfAMissingTimerAndOfTheAdcMacroIsr() throws Exception {
        X2CMain module = loadDemo("dsPIC33EP256MC506", X2CTestHost.MODEL);
        X2CMainController controller = X2CTestHost.controller(module);
        X2CMainViewer viewer = X2CTestHost.viewer(module);

        // Only the X2C module is in the loaded-module list, so choosing TMR2's interrupt adds both
        // the period hint and the missing-module warning.
        viewer.selectModelCallPos.setValue("TMR2_Int");
        List<String> alerts = X2CTestHost.alerts(module);
        assertTrue(alerts.contains("HINT TMR2_Int peripheral interrupt period must be the same as model sample time:0.0001"));
        assertTrue(alerts.contains("WARNING Add the TMR2 module to the project!"));

        // With the ADC1 interrupt enable token and the macro ISR token set, choosing ADC1_Int must
        // warn to disable that ISR generation, and no missing-module warning for ADC1 may appear.
        controller.tokenStore.setValue(new CustomKey("ADC1%s%ADI%enable"), "enabled");
        controller.tokenStore.setValue(new CustomKey("ADC1%c%macroisr"), "enabled");
        viewer.selectModelCallPos.setValue("ADC1_Int");
        alerts = X2CTestHost.alerts(module);
        assertTrue(alerts.contains("WARNING Disable the ADC1 ISR Generation"));
        assertFalse(alerts.contains("WARNING Add the ADC1 module to the project!"));
    }

    @Test
    public void aMissingOrBrokenModelFileLeavesAPlaceholderRowAndAWarning() throws Exception {
        // A missing model file (null) and XML cut off inside an IoBlock must end the same way: one
        // placeholder row whose name ends with the expected model path Demo.xml, plus the reload
        // warning.
        for (String modelXml : new String[] {null, "<Model SampleTime=\"0.1\"><IoBlock"}) {
            X2CMain module = loadDemo("dsPIC33EP256MC506", modelXml);
            List<IOPort> rows = X2CTestHost.viewer(module).ioTable.getItems();
            assertEquals(1, rows.size());
            assertEquals("No model file", rows.get(0).getType());
            assertTrue(rows.get(0).getName().endsWith("Demo.xml"));
            assertTrue(X2CTestHost.alerts(module).contains("WARNING Generate model, then Reload I/Os! (Point 1-3.)"));
        }
    }

    @Test
    public void projectFilesWithoutANameOrAKnownToolGiveTheirMessages() throws Exception {
        // This test sets the project folder on X2CSettings directly, without loading the module,
        // so it calls reset itself first.
        X2CTestHost.reset();
        X2CSettings settings = X2CSettings.getInstance();
        // A PROJECTNAME line without a value gives the not-found name, and an unknown tool gives
        // the manual-programming message.
        settings.setProjDir(X2CTestHost.project(folder.newFolder(), "PROJECTNAME", "SomeTool", null).getPath());
        assertEquals("ProjectNameNotFound", settings.getProjectName());
        assertEquals("Supported device not found. Please programm it manually!", settings.getProgramerTool());

        // The getters read the folder again after each setProjDir call. An empty folder has no
        // tool config at all, and a makefile holding only SUB=no still yields no name.
        File empty = folder.newFolder();
        settings.setProjDir(empty.getPath());
        assertEquals("ProjectNameNotFound", settings.getProjectName());
        assertTrue(settings.getProgramerTool().startsWith("Tool config not found!"));
        X2CTestHost.write(empty, "nbproject/Makefile-impl.mk", "SUB=no\n");
        assertEquals("ProjectNameNotFound", settings.getProjectName());
    }
}
