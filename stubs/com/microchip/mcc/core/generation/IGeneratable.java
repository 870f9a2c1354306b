/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.generation;

/** One output file: the host renders its generator into getTargetPath()/getTargetFilename(). */
public interface IGeneratable {
    IGenerator getGenerator();

    String getTargetPath();

    String getTargetFilename();

    boolean isBinaryFile();
}
