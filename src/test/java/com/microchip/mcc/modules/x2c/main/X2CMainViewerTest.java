package com.microchip.mcc.modules.x2c.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class X2CMainViewerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Tests run headless, so opening the file with the desktop application is the one step left out. */
    private static void clickModel(X2CMainViewer viewer) {
        try {
            viewer.clickX2CModel();
        } catch (HeadlessException noDesktop) {
            // the model file is in place before the desktop is asked to open it
        }
    }

    @Test
    public void openingTheModelSeedsItFromTheBasicModelAndKeepsAnExistingOne() throws Exception {
        File root = X2CTestHost.project(folder.newFolder(), "PROJECTNAME=Demo.X", "PK4Tool", X2CTestHost.MODEL);
        X2CMainViewer viewer = X2CTestHost.viewer(X2CTestHost.load(root, "dsPIC33EP256MC506"));
        File model = new File(root, "mcc_generated_files/X2CCode/Demo.zcos");

        clickModel(viewer);
        assertArrayEquals(IOUtils.toByteArray(X2CMainViewer.class.getResourceAsStream("resource/basicModel.zcos")),
                FileUtils.readFileToByteArray(model));

        FileUtils.writeStringToFile(model, "edited", StandardCharsets.UTF_8);
        clickModel(viewer);
        assertEquals("edited", FileUtils.readFileToString(model, StandardCharsets.UTF_8));
    }
}
