/*
 * Supplies the MCC generator with the X2C output files and the data its templates read.
 * getDynamicItems lists .ftl templates, each paired with an output directory and file name.
 * getStaticItems lists fixed source files, with the device-specific libraries from getLibItems
 * inserted among them. addModel fills the template property map from the X2CMainViewer I/O table,
 * the X2CSettings singleton and the project device. addModel therefore only sees I/O ports after
 * the viewer has run parseModelIO; before that, the viewer hands back an empty list.
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.device.DeviceDescription;
import com.microchip.mcc.core.generation.BaseGenerationFile;
import com.microchip.mcc.core.generation.BaseGenerator;
import com.microchip.mcc.core.generation.IGeneratable;
import com.microchip.mcc.core.service.ServiceFactory;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class X2CMainGenerator extends BaseGenerator
{
    public X2CMainGenerator()
    {
    }

    /**
     * Each entry is built from this generator, a template resource path, an output directory and
     * an output file name, and a fresh list is returned on every call.
     */
    public Collection<IGeneratable> getDynamicItems()
    {
        List<IGeneratable> listOfFilesToGenerate = new ArrayList<>();

        listOfFilesToGenerate.add(new BaseGenerationFile(this, "resource/X2CMain.h.ftl", "/X2CCode", "X2CMain.h"));
        listOfFilesToGenerate.add(new BaseGenerationFile(this, "resource/X2CMain.c.ftl", "/X2CCode", "X2CMain.c"));
        listOfFilesToGenerate.add(new BaseGenerationFile(this, "resource/X2CComm.h.ftl", "/X2CCode", "X2CComm.h"));
        listOfFilesToGenerate.add(new BaseGenerationFile(this, "resource/X2CComm.c.ftl", "/X2CCode", "X2CComm.c"));
        listOfFilesToGenerate.add(new BaseGenerationFile(this, "resource/X2CUtils.h.ftl", "/X2CCode", "X2CUtils.h"));
        listOfFilesToGenerate.add(new BaseGenerationFile(this, "resource/X2CUtils.c.ftl", "/X2CCode", "X2CUtils.c"));
        // These last two outputs use the relative directory "/../" instead of "/X2CCode", so they
        // land outside the X2CCode folder.
        listOfFilesToGenerate.add(new BaseGenerationFile(this, "resource/BatchFlash.bat.ftl", "/../", "CompileAndFlash.bat"));
        listOfFilesToGenerate.add(new BaseGenerationFile(this, "resource/readme.md.ftl", "/../", "readme.md"));

        return listOfFilesToGenerate;
    }

    /**
     * Builds a fresh list on every call, pairing a target directory with a file name and the
     * inherited module. The device libraries from getLibItems are inserted between the Scope
     * source and the top-level X2C files.
     */
    public Collection<IGeneratable> getStaticItems()
    {
        List<IGeneratable> listOfFilesToGenerate = new ArrayList<>();

        // Common
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Atan_Data.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Atan_Data.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "CommonFcts.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "CommonFcts.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Exp_Data.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Exp_Data.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Sin_Data.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Sin_Data.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Sin2_Data.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Sin2_Data.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Sqrt_Data.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Sqrt_Data.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "TableStruct.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "TableStruct.h", module));
        // CRC
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/CRC", "CRC8CCITT.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/CRC", "CRC8CCITT.h", module));
        // Serial
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Driver/Serial", "SerialGeneric.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Driver/Serial", "SerialGeneric.h", module));
        // LNet
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Protocol/LNet", "LNet.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Protocol/LNet", "LNet.h", module));
        // Services
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Services", "BlockServices.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Services", "BlockServices.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Services", "Services.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Services", "Services.h", module));
        // Config files
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Target.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Controller/Common", "Typecast.h", module));
        // Scope
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode/Library/General/Controller/src", "Scope_Main.c", module));
        // Libs
        listOfFilesToGenerate.addAll(getLibItems());
        // X2Ccode
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode", "X2C.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode", "X2C.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode", "RamTable.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode", "RamTable.c", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode", "FlashTable.h", module));
        listOfFilesToGenerate.add(new CopyGeneratable("/X2CCode", "FlashTable.c", module));

        return listOfFilesToGenerate;
    }

    /**
     * Picks the four prebuilt libraries for the current project device. It loads a
     * key-to-libraries mapping from a bundled properties file and returns the entries of the first
     * key that occurs anywhere in the device name. It returns an empty list when the file cannot be
     * read or no key matches.
     */
    public Collection<IGeneratable> getLibItems()
    {
        // The device is read from the open MCC project at call time, so the result follows
        // whichever device is selected then.
        DeviceDescription device = ServiceFactory.getProjectService().getProject().getDevice();

        /* Load the device to library mapping from libListToMCU.properties file */
        Properties libMCUProp = new Properties();
        try {
            // The resource is resolved relative to X2CMainViewer's package, which is the same
            // package as this class.
            libMCUProp.load(X2CMainViewer.class.getResourceAsStream("resource/libListToMCU.properties"));
        } catch (IOException ex) {
            Logger.getLogger(X2CMainGenerator.class.getName()).log(Level.SEVERE, "Unable to Load lib properties", ex);
            return new ArrayList<IGeneratable>();
        }

        // Get all the keys
        Enumeration<?> propertyNames = libMCUProp.propertyNames();
        // Properties gives no fixed enumeration order, so when several keys are substrings of the
        // device name, which one wins is not defined.
        while (propertyNames.hasMoreElements()) {
            String key = (String) propertyNames.nextElement();

            // When the device name contains the key, take the libs listed for it
            if (device.getName().contains(key)) {
                // Parse the libs
                String[] libs = libMCUProp.getProperty(key).split(",");
                // Take the libs
                List<IGeneratable> libList = new ArrayList<IGeneratable>();
                // The value must hold at least four comma-separated names, in the order Control,
                // General, Math, MCHP. For example, "a,b,c,d" puts "a" in the Control lib folder
                // and "d" in the MCHP one. Fewer entries throw ArrayIndexOutOfBoundsException, and
                // any extra entries are ignored.
                libList.add(new CopyGeneratable("/X2CCode/Library/Control/Controller/lib", libs[0], module));
                libList.add(new CopyGeneratable("/X2CCode/Library/General/Controller/lib", libs[1], module));
                libList.add(new CopyGeneratable("/X2CCode/Library/Math/Controller/lib", libs[2], module));
                libList.add(new CopyGeneratable("/X2CCode/Library/MCHP/Controller/lib", libs[3], module));
                return libList;
            }
        }
        return new ArrayList<IGeneratable>();
    }

    /**
     * Extends the inherited template model with the I/O assignment lines and with project, device
     * and tool values. The viewer's table list must already be filled, and X2CSettings must know
     * the project directory for the name, tool and hex entries to resolve.
     */
    @Override
    protected void addModel(Map<String, Object> properties)
    {
        super.addModel(properties);
        X2CMainViewer viewer = (X2CMainViewer)module.getViewer();
        //put inport/outport list to template
        List<IOPort> myList = viewer.getIOListFromTable();
        List<String>  mapInport   = new ArrayList<>();
        List<String>  mapOutport  = new ArrayList<>();

        // Port types come from X2CSettings.updateIoList as "BlockName; DataType", so the checks
        // below match on the block name part. A type containing neither "Inport" nor "Outport",
        // such as the "No model file" placeholder, produces no line.
        for (IOPort port : myList)
        {
            if(port.getType().contains("Inport"))
            {
                // For a port named "Speed", this yields "x2cModel.inports.bSpeed =
                // Scaling*A_PeripheralVariable". It is an assignment the template emits for the
                // user to adapt.
                mapInport.add("x2cModel.inports.b"+port.getName() + " = Scaling*" + "A_PeripheralVariable");
            }
            else if(port.getType().contains("Outport"))
            {
                // For a port named "Speed", this yields "A_PeripheralVariable =
                // *x2cModel.outports.bSpeed*Scaling". Outports are written through a dereference,
                // unlike the inport lines.
                mapOutport.add("A_PeripheralVariable = " + "*x2cModel.outports.b"+port.getName() + "*Scaling");
            }
        }
        properties.put("inputList",  mapInport);
        properties.put("outputList", mapOutport);
        // getProjectName rereads the project makefile on each call, and this method triggers that
        // read again for VAR_HEXFILE.
        properties.put("VAR_PROJECTNAME",X2CSettings.getInstance().getProjectName());
        properties.put("VAR_FULL_DEVNAME",ServiceFactory.getProjectService().getProject().getDevice());
        properties.put("VAR_MODEL_SAMPLE_RATE",X2CSettings.getInstance().getSampleTime());
        // replaceFirst with an empty pattern matches at index 0, so this inserts one space before
        // the directory. For example, "C:\p" becomes " C:\p".
        properties.put("VAR_PROJECTROOT",X2CSettings.getInstance().getProjDir().replaceFirst("", " "));

        DeviceDescription device = ServiceFactory.getProjectService().getProject().getDevice();
        String devName = device.getName();
        // Every occurrence of "ds" is removed and then every "PIC", not only a prefix. For
        // example, "dsPICxyz" becomes "xyz".
        devName = devName.replace("ds","");
        devName = devName.replace("PIC","");
        properties.put("VAR_DEVICE",devName);

        // The absolute form of "." is "<cwd>/.", so two getParent calls give the parent of the
        // working directory. For example, a working directory of "/a/b" gives "/a".
        properties.put("VAR_MPLABXROOT",Paths.get( "." ).toAbsolutePath().getParent().getParent().toString());
        // This holds either a short tool code or an error text from getProgramerTool, and the
        // template receives it unchanged.
        properties.put("VAR_TOOL",X2CSettings.getInstance().getProgramerTool());
        properties.put("VAR_HEXFILE",X2CSettings.getInstance().getHexOutputFile());
    }

}
