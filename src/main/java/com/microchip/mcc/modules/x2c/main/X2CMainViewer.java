/*
 * Provides the MCC module view for X2C: a JavaFX panel loaded from X2CMainViewer.fxml. It holds
 * the communication and call-position selectors, a digits-only scope size field, and a table of
 * the model's I/O ports. parseModelIO asks X2CSettings to reparse the model and then shows that
 * same shared list, which X2CMainGenerator later reads through getIOListFromTable. The click
 * handlers copy a bundled PDF or model file into the X2C project directory and open it with the
 * desktop's default application.
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.annotation.MCCCustomToken;
import com.microchip.mcc.core.module.IModule;
import com.microchip.mcc.core.moduleViewer.BaseViewer;
import com.microchip.mcc.core.moduleViewer.IModuleViewer;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class X2CMainViewer extends BaseViewer 
{
    /**
     * The MCCCustomToken names expose the selected combo values under these token names to the MCC
     * framework.
     */
    @MCCCustomToken ("selectCommMethod")
    @FXML public ComboBox<String> selCommMethod;
    @MCCCustomToken ("selectModelCallPos")
    @FXML public ComboBox<String> selectModelCallPos;
    
    @FXML public TextField scopeSizeField;
    @FXML public Button browseX2C;
    @FXML public Button openX2CModel;
    @FXML public Button openX2CDocs;
    @FXML public Button openMCHPX2CDocs;
    @FXML public Button openX2CRoot;
    @FXML public TableView<IOPort> ioTable;
    @FXML public Label sampleTime;

    /**
     * This is resolved once, relative to this class's package, and is null if the FXML resource is
     * absent.
     */
    private static final URL fxmlResourceURL = X2CMainViewer.class.getResource("X2CMainViewer.fxml");

    /**
     * Binding both ways keeps the text field and the controller's TokenModel.scopeSize equal,
     * whichever side changes. The module's controller must be an X2CMainController, or the cast
     * fails.
     */
    @Override
    public void bind(IModule module)
    {
        super.bind(module);

        TokenModel model = ((X2CMainController)module.getController()).getModel();
        scopeSizeField.textProperty().bindBidirectional(model.scopeSize);
        initialiseView();
    }
    
    /**
     * This listener must be attached after the FXML fields are injected, since scopeSizeField is
     * dereferenced immediately.
     */
    public void initialiseView()
    {
        // Allow digits only in the scope size field
        scopeSizeField.textProperty().addListener(new ChangeListener<String>()
        {
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                // An empty string matches "\d*", so clearing the field is allowed.
                if(!newValue.matches("\\d*"))
                {
                    // This strips every non-digit, so "12a3" becomes "123". setText fires the
                    // listener again, but the new value then matches and the recursion ends.
                    scopeSizeField.setText(newValue.replaceAll("[^\\d]", ""));
                }
            }
        });
    }
    
    /**
     * This starts as an empty list owned by the viewer and is replaced by the X2CSettings list on
     * the first parseModelIO call.
     */
    private ObservableList<IOPort> ioListInTable = FXCollections.observableArrayList();

    /**
     * Reparses the model XML through X2CSettings, then binds the table to the resulting list and
     * updates the sample time label.
     */
    @FXML
    public void parseModelIO() 
    {
        //parse model file and fill table
        X2CSettings.getInstance().updateIoList();
        // Taking the settings' own list object means later updateIoList calls clear and refill
        // what the table shows, without calling setItems again.
        ioListInTable = X2CSettings.getInstance().getioList();

        // The FXML table must define at least two columns. PropertyValueFactory reads each
        // IOPort's "type" and "name" properties or getters by reflection.
        ObservableList<TableColumn<IOPort, ?>> columns = ioTable.getColumns() ;

        ((TableColumn<IOPort, String>) columns.get(0)).setCellValueFactory(new PropertyValueFactory<>(
                "type"));
        ((TableColumn<IOPort, String>) columns.get(1)).setCellValueFactory( new PropertyValueFactory<>(
                "name"));

        ioTable.setItems(ioListInTable);

         sampleTime.setText(X2CSettings.getInstance().getSampleTime());

    }

    public String getSampleTimeText() 
    {
        return sampleTime.getText();
    }


    /**
     * This returns the live list shared with X2CSettings after parseModelIO, not a copy.
     */
    public List<IOPort> getIOListFromTable()
    {
        return ioListInTable;
    }



    /**
     * Copies the bundled step-by-step PDF into the X2C project directory, overwriting any existing
     * copy, and then opens it. A failed copy is only logged, and the open is still attempted. An
     * IOException from opening is thrown to the caller.
     */
    public void clickX2CMCHPDocs() throws IOException
    {
        //open doc from resource
        InputStream is = X2CMainViewer.class.getResourceAsStream("resource/X2CMCC_StepByStep.pdf");
        // The X2C project directory is derived in X2CSettings.setProjDir, so the path depends on
        // the project directory being set first.
        File destFile = new File(X2CSettings.getInstance().getX2CProjDir() + "/X2CMCC_StepByStep.pdf");
        try{
            FileUtils.copyInputStreamToFile(is, destFile);
        } catch (IOException ex) {
            Logger.getLogger(X2CMainViewer.class.getName()).log(Level.SEVERE, null, ex);
        }

        //open the doc with the system default viewer
        Desktop.getDesktop().open(destFile);

    }

    /**
     * Opens "<project name>.zcos" in the X2C project directory. If that file does not exist, it is
     * first seeded from the demo model under the MCC directory, or failing that from the bundled
     * basic model. An existing model file is never overwritten, so user edits survive.
     */
    public void clickX2CModel()
    {
        String projName = X2CSettings.getInstance().getProjectName();
        File destFile = new File(X2CSettings.getInstance().getX2CProjDir() + "/" + projName + ".zcos");
        Logger.getLogger(X2CMainViewer.class.getName()).log(Level.INFO, "Opening model file");

        // This existence check decides between reusing the user's model and seeding a new one.
        if(!destFile.exists())
        {
             //Copy model file from the MCC directory to working dir
            File srcFile = X2CSettings.getInstance().getModelFile();
            // getModelFile rebuilds its path from the MCC directory on every call.
            if(srcFile.exists())
            {
                try {
                    FileUtils.copyFile(srcFile, destFile);
                }catch (IOException ex) {
                    Logger.getLogger(X2CMainViewer.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    Logger.getLogger(X2CMainViewer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            else
            {
                //no source model file found -- load basic model from resources
                InputStream is = X2CMainViewer.class.getResourceAsStream("resource/basicModel.zcos");
                // copyInputStreamToFile creates any missing parent directories of the destination
                // and closes the resource stream.
                try {
                    FileUtils.copyInputStreamToFile(is, destFile);
                } catch (IOException ex) {
                    Logger.getLogger(X2CMainViewer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        //open the model with the system default application
        try {
            // IllegalArgumentException is the exception Desktop.open throws when the file does not
            // exist. That happens here if both copies failed.
            Desktop.getDesktop().open(destFile);
            Logger.getLogger(X2CFWManager.class.getName()).log(Level.INFO, "Opened model file {0}", destFile);

            } catch (IOException | IllegalArgumentException e) {
                // The dialog has a null parent, so it is centred on the screen rather than over
                // the MCC window.
                JOptionPane.showMessageDialog(null, "Sorry, model open failed. Check the model file in the project directory", "Open file error", JOptionPane.WARNING_MESSAGE);
                Logger.getLogger(X2CMainViewer.class.getName()).log(Level.SEVERE, "Opening model file failed. Exception: ", e.toString());
            }
    }


    /**
     * Factory the MCC framework calls to build this view. Any failure is logged and yields null
     * instead of an exception.
     */
    public static IModuleViewer createViewer(IModule module, ClassLoader cl)
    {
        FXMLLoader fxmlLoader = null;
        try
        {
            // If this constructor throws, fxmlLoader stays null and that null is still passed to
            // BaseViewer.createViewer below.
            fxmlLoader = new FXMLLoader(fxmlResourceURL);

            Logger.getLogger(X2CMainViewer.class.getName()).log(Level.SEVERE, "fxmlURL: {0}", fxmlLoader.getLocation().toString());
        }
        catch(Exception ex)
        {   
            Logger.getLogger(X2CMainViewer.class.getName()).log(Level.SEVERE, "fxmlResourceURL ERROR: " + ex.toString(), ex);
        }
        IModuleViewer viewer = null;

        try
        {
            // The given class loader is forwarded so that FXML controller and custom classes
            // resolve from the module's loader.
            viewer = BaseViewer.createViewer(fxmlLoader, cl);
        }
        catch (Exception ex)
        {
            Logger.getLogger(X2CMainViewer.class.getName()).log(Level.SEVERE, "createViewer ERROR: " + ex.toString(), ex);
        }

        return viewer;
    }

    public void setController(X2CMainController mainController)
    {
    }

}
