/*
 * Describes one file to copy byte for byte from the project's mcc_generated_files tree into the
 * generation output directory. CopyGenerator does the copy.
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.generation.IGeneratable;
import com.microchip.mcc.core.generation.IGenerator;
import com.microchip.mcc.core.module.IModule;
import com.microchip.mcc.core.service.ServiceFactory;

import java.io.File;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CopyGeneratable implements IGeneratable {
    private final static Logger LOGGER = Logger.getLogger(CopyGeneratable.class.getName());

    private final File fileInternalSource;
    private final String destPath;
    private final String fileName;

    public CopyGeneratable(String destPath, String fileName, IModule module) {
        // destPath must start with a separator. E.g. project dir "/p", destPath "/X2CCode" and
        // fileName "a.c" give "/p/mcc_generated_files/X2CCode/a.c".
        fileInternalSource = Paths.get(X2CSettings.getInstance().getProjDir() + "/mcc_generated_files" + destPath + "/" + fileName).toFile();
        this.destPath = destPath;
        this.fileName = fileName;
    }

    @Override
    public IGenerator getGenerator() {
        LOGGER.log(Level.INFO, "Copy from internal source: {0}", fileInternalSource.toString());
        // The source file is read only when the returned generator renders, not here.
        return new CopyGenerator(fileInternalSource);
    }

    @Override
    public String getTargetPath() {
        // The target uses the same relative destPath under the output directory, so the copied
        // file keeps its layout.
        return ServiceFactory.getPersistenceService().getDefaultOutputDirectory() + destPath;
    }

    @Override
    public String getTargetFilename() {
        return fileName;
    }

    @Override
    public boolean isBinaryFile() {
        return true;
    }
}
