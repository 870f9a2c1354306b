/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.generation;

import com.microchip.mcc.core.service.ServiceFactory;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A FreeMarker template, resolved beside the generator's class, rendered from the generator's model. */
public class BaseGenerationFile implements IGeneratable {
    private final BaseGenerator generator;
    private final String templatePath;
    private final String dir;
    private final String fileName;

    public BaseGenerationFile(BaseGenerator generator, String templatePath, String dir, String fileName) {
        this.generator = generator;
        this.templatePath = templatePath;
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public IGenerator getGenerator() {
        return oStream -> {
            Configuration configuration = new Configuration(Configuration.VERSION_2_3_32);
            configuration.setClassForTemplateLoading(generator.getClass(), "");
            Map<String, Object> properties = new HashMap<>();
            generator.addModel(properties);
            try {
                Writer writer = new OutputStreamWriter(oStream, StandardCharsets.UTF_8);
                configuration.getTemplate(templatePath).process(properties, writer);
                writer.flush();
            } catch (IOException | TemplateException ex) {
                throw new MCCGenerationException(ex);
            }
        };
    }

    @Override
    public String getTargetPath() {
        return ServiceFactory.getPersistenceService().getDefaultOutputDirectory() + dir;
    }

    @Override
    public String getTargetFilename() {
        return fileName;
    }

    @Override
    public boolean isBinaryFile() {
        return false;
    }
}
