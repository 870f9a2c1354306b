/*
 * Streams a whole file's bytes into the output stream it is given, turning I/O errors into
 * generation failures.
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.generation.IGenerator;
import com.microchip.mcc.core.generation.MCCGenerationException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CopyGenerator implements IGenerator {
    private final static Logger LOGGER = Logger.getLogger(CopyGenerator.class.getName());

    private final File file;

    public CopyGenerator(File file) {
        this.file = file;
    }

    @Override
    public void render(OutputStream oStream) throws MCCGenerationException {
        try {
            // Copies every byte of the file into the stream without closing the stream.
            Files.copy(file.toPath(), oStream);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Unable to copy source file.", ex);
            // The cause is kept inside the exception so the caller still sees the original I/O
            // error.
            throw new MCCGenerationException(ex);
        }
    }
}
