/*
 * Holds state shared by the X2C module classes through one lazily created instance: the module,
 * the project and MCC directories, the model call position, the parsed I/O port list and the
 * sample time. Directory setters must run before the file-based getters. setProjDir also derives
 * the X2C code directory that updateIoList, the viewer and the generator build paths from.
 * updateIoList parses the model-exported XML into the shared observable list and refreshes the
 * module alerts. getProgramerTool and getProjectName read MPLAB X project files from disk on every
 * call.
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.alert.ANotification;
import com.microchip.mcc.core.alert.NotificationAlert;
import com.microchip.mcc.core.service.ServiceFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
The X2CSettings is a singleton object storing all settings available to the other classes.
Call X2CSettings.getInstance().getX2cMainModule() to reach other module related objects...
Parser shall write those settings and Generator shall read those settings.
*/

public class X2CSettings 
{
    private static final Logger LOGGER = Logger.getLogger(X2CSettings.class.getName());
    /**
     * This is created on the first getInstance call and then kept for the life of the class
     * loader.
     */
    private static X2CSettings instance = null;
    
    private X2CMain x2cMainModule;
    private String devName;
    /**
     * This starts as false and is cleared when the project directory changes.
     */
    private boolean staticFilesAlreadyCopied;
    private File modelFile;

    public static X2CSettings getInstance()
    {
        if(instance == null)
        {
            instance = new X2CSettings();
        }
        return instance;
    }
    
    private X2CSettings()
    {
        staticFilesAlreadyCopied = false;
    }
    
    public X2CMain getX2cMainModule() 
    {
        return x2cMainModule;
    }

    public void setX2cMainModule(X2CMain x2cMainModule) 
    {
        this.x2cMainModule = x2cMainModule;
    }
    
    public String getDevName() 
    {
        return devName;
    }

    public void setDevName(String devName) 
    {
        this.devName = devName;
    }

    public boolean isStaticFilesAlreadyCopied() 
    {
        return staticFilesAlreadyCopied;
    }

    public void setStaticFilesAlreadyCopied(boolean staticFilesAlreadyCopied) 
    {
        this.staticFilesAlreadyCopied = staticFilesAlreadyCopied;
    }
    

    /**
     * Returns a new File on each call, built from the MCC directory, and stores it in modelFile.
     * The file may not exist, so callers check exists().
     */
    public File getModelFile() 
    {
        modelFile = new File(X2CSettings.getInstance().getMccDir() + "/DemoApplication/rootModels/basicModel.zcos");
        return modelFile;
    }


    /**
     * The same list object is handed to the viewer's table. Replacing it through setioList would
     * detach the table from later updateIoList calls.
     */
    private ObservableList<IOPort> ioList = FXCollections.observableArrayList();
 
    public ObservableList<IOPort> getioList() {
        return ioList;
    }
    public void setioList(ObservableList<IOPort> ioList) {
        this.ioList = ioList;
    }

    /**
     * This is set only by updateIoList, so it stays null until a model file has been parsed.
     */
    private String sampleTime;
    public String getSampleTime() 
    {
        return sampleTime;
    }



    /**
     * Rebuilds ioList from "<X2C dir>/<project name>.xml". Each IoBlock element gives a type of
     * "BlockName; DataType" and a name taken from its direct Mask child's Name attribute. Any
     * exception is caught and turned into a warning alert plus a single placeholder port. The
     * x2cMainModule must be set beforehand, since both paths use its controller.
     */
    public void updateIoList()
    {
        try
        {
            // Clearing first means a failed parse leaves only the placeholder entry, never stale
            // ports from a previous model.
            ioList.clear();
            File fXmlFile = new File(getInstance().getX2CProjDir() + "/" + getInstance().getProjectName()+".xml");
            // Both external entity kinds are disabled and entity references are left unexpanded,
            // so parsing never fetches outside content referenced by the XML.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // A missing or malformed file throws here and goes straight to the catch branch.
            Document doc = dBuilder.parse(fXmlFile);

            doc.getDocumentElement().normalize();

            //get sample time from model
            sampleTime = doc.getDocumentElement().getAttribute("SampleTime");


            // getElementsByTagName searches the whole document, so IoBlock elements at any depth
            // are collected in document order.
            NodeList nList = doc.getElementsByTagName("IoBlock");

            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);

                    // The cast holds because getElementsByTagName returns only Element nodes.
                    Element eElement = (Element) nNode;
                    String lType = eElement.getAttribute("BlockName");
                    // For example, BlockName "Inport" and DataType "int16" give the type "Inport;
                    // int16", which the generator matches on "Inport".
                    lType = lType + "; " + eElement.getAttribute("DataType");

                    // Only an immediate Mask child is used. getDirectChild returns null when there
                    // is none.
                    eElement = getDirectChild(eElement, "Mask");

                    String lName = eElement.getAttribute("Name");
                    ioList.add(new IOPort(lType, lName));

            }
            myAlertList.clear(); // Clears the Alert field in case of successful reload
            final X2CMainController cnt = (X2CMainController)x2cMainModule.getController();
            ServiceFactory.getAlertService().setAlerts(cnt, cnt.validate(null));
            } catch (Exception e) {

            // The warning is placed in myAlertList, which getMyAlertList exposes, before setAlerts
            // is called with the controller's validation result.
            final X2CMainController cnt = (X2CMainController)x2cMainModule.getController();
            ANotification moduleAlert = new NotificationAlert(cnt,"Generate model, then Reload I/Os! (Point 1-3.)");
            moduleAlert.propertyType().setValue("WARNING");
            myAlertList.clear();
            myAlertList.add(moduleAlert);
            ServiceFactory.getAlertService().setAlerts(cnt,cnt.validate(null));

            File fXmlFile = new File(getInstance().getX2CProjDir() + "/" + getInstance().getProjectName()+".xml");
            // The placeholder shows the expected XML path in the name column, so the user can see
            // which file was looked for.
            ioList.add(new IOPort("No model file","Please open the model and generate first. " + fXmlFile.toString()));

        }

    }

    /**
     * This list is cleared on a successful parse and holds one warning after a failed one.
     */
    private List<ANotification> myAlertList = new ArrayList<ANotification>();
    private String projX2CDir;
    private String projDir, mccDir;
    private String modelCallPos = "Manual";
 
    public List<ANotification> getMyAlertList() {
        return myAlertList;
    }

    /**
     * Unlike getElementsByTagName, this looks only at immediate children: it skips text and
     * comment nodes and returns the first element with that exact tag name.
     */
    private static Element getDirectChild(Element parent, String name)
    {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (!(child instanceof Element)) continue;
            if (name.equals(child.getNodeName()))
            return (Element) child;
        }
        return null;
    }
    


    public String getX2CProjDir()
    {
        return projX2CDir;
    }

    private void setX2CProjDir(String projectDirectory)
    {
        this.projX2CDir = projectDirectory;
    }

    //target project dir
    public String getProjDir() 
    {
        return projDir;
    }

    /**
     * The X2C directory is derived here, so it changes only when the project directory is set.
     */
    public void setProjDir(String projDir) 
    {
        // Another project has none of the static files yet.
        if (this.projDir == null || !this.projDir.equals(projDir)) {
            staticFilesAlreadyCopied = false;
        }
        this.projDir = projDir;
        // This uses "/" separators, which Java takes on every system. For example, "/p" gives
        // "/p/mcc_generated_files/X2CCode", and later paths append "/name" to that.
        setX2CProjDir(projDir + "/mcc_generated_files/X2CCode");
    }

    public String getMccDir() 
    {
        return mccDir;
    }

    public void setMccDir(String mccDir) 
    {
        this.mccDir = mccDir;
    }


    public String getModelCallPos() 
    {
        return modelCallPos;
    }

    public void setModelCallPos(String modelCallPos) 
    {
        this.modelCallPos = modelCallPos;
    }

    /**
     * Maps the platform tool selected in the MPLAB X project's configurations.xml to a short code
     * for the generated batch file. It falls back to message text when the file cannot be read or
     * the tool is not in the list.
     */
    public String getProgramerTool()
    {
        String tool = "Tool config not found! Please select a programmer tool in the project properties!";
        try
        {
            File fXmlFile = new File(getInstance().getProjDir() + "/nbproject/configurations.xml");
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                XPathFactory xpathFactory = XPathFactory.newInstance();
                XPath xpath = xpathFactory.newXPath();
                XPathExpression expr =
                    xpath.compile("/configurationDescriptor/confs/conf/toolsSet/platformTool");
                // Evaluated as a string, the expression yields the text of the first matching
                // platformTool in document order. If there is none, the string is empty and the
                // default case applies.
                String selectedTool = (String) expr.evaluate(doc, XPathConstants.STRING);

                // The match ignores case because the value is lowercased. For example, "PK4Tool"
                // gives "PK4".
                switch (selectedTool.toLowerCase())
                {
                    case "pickit3platformtool": tool = "PK3";
                                                break;

                    case "pk4tool"            : tool = "PK4";
                                                break;

                    case "icd3platformtool"   : tool = "ICD3";
                                                break;
                    case "icd4tool"           : tool = "ICD4";
                                                break;

                    case "pm3platformtool"    : tool = "PM3";
                                                break;

                    case "realiceplatformtool": tool = "RICE";
                                                break;

                    // This text is returned like a tool code, so it also ends up in VAR_TOOL for
                    // the template.
                    default                   : tool = "Supported device not found. Please programm it manually!";
                                                break;
                }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Programmer tool not found.");
        }

        return tool;
    }

    /**
     * Reads the project name from the first line of nbproject/Makefile-impl.mk that starts with
     * "PROJECTNAME". It returns "ProjectNameNotFound" when the file is unreadable, no such line
     * exists, or the line has no "=".
     */
    public String getProjectName()
    {
        String projName = "ProjectNameNotFound";
        try
        {
            File file = new File(projDir+"/nbproject/Makefile-impl.mk");

            // This reads the whole makefile on every call. A projDir of null makes the path start
            // with "null" and the read fail into the catch branch.
            List<String> makeVariables = Files.readAllLines(file.toPath());
            for (String element : makeVariables)
            {
                if (element.startsWith("PROJECTNAME"))
                {
                    // The text after the first "=" is kept. A line without "=" makes parts[1]
                    // throw, which the catch turns into the default name.
                    String[] parts = element.split("=");
                    // The part before the first "." is kept. For example, "PROJECTNAME=Motor.X"
                    // gives "Motor".
                    parts = parts[1].split("\\.");
                    projName = parts[0];
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(X2CMainViewer.class.getName()).log(Level.SEVERE, "Project name not found, Makefile-impl.mk not found." + e.toString());
        }

        return projName;
    }

    /**
     * Builds the production hex path relative to the project directory from the current project
     * name. For example, project "Motor" gives "/dist/default/production/Motor.X.production.hex".
     */
    public String getHexOutputFile()
    {
        String hexFilePath = "/dist/default/production/" + getProjectName() +".X.production.hex";
        return hexFilePath;
    }

}
