/*
 * Unpacks the bundled X2CFW.zip resource into the X2C project directory from X2CSettings.
 * Directory entries are created, and file entries are written with their parent folders created
 * first. The stored module reference is not used by the copy.
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.module.IModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class X2CFWManager {
    public final IModule iModuleRef;
    
    public X2CFWManager (IModule iModule) 
    {
        this.iModuleRef = iModule;
    }
    
    /*Copy final FW*/
    public int X2CFWCopy () 
    {
        
        // =====================================================================
        // Get input zip file as stream (from resources) & extract directories 
        // and files into the X2C project directory.
        // =====================================================================
        InputStream is = X2CMainViewer.class.getResourceAsStream("resource/X2CFW.zip");
        // The resource path is resolved relative to X2CMainViewer's package.
        ZipInputStream zipIS = new ZipInputStream(is);
        ZipEntry entry;
        /*Get Output Path*/
        String outputDir = X2CSettings.getInstance().getX2CProjDir();
        try {
            while ((entry = zipIS.getNextEntry()) != null) {
                // Each entry name is resolved under the output directory, so the archive's folder
                // layout is recreated there.
                File entryDestination = new File(outputDir, entry.getName());
                
                if (entry.isDirectory()){
                  entryDestination.mkdirs();
                }
                else {
                  // Parent folders are created even when the archive lists no directory entry
                  // before a file.
                  entryDestination.getParentFile().mkdirs();
                  // ZipInputStream signals end of stream at the end of the current entry, so only
                  // that entry's bytes are copied.
                  try (OutputStream out = new FileOutputStream(entryDestination)) {
                    IOUtils.copy(zipIS, out); 
                  }
                }
                
            }
        } catch (IOException ex) {
            // An I/O error is logged and stops extraction; later entries are skipped.
            Logger.getLogger(X2CFWManager.class.getName()).log(Level.SEVERE, null, ex);
            return 0;
        } finally {
            IOUtils.closeQuietly(zipIS);
        }
                    
        // Returns 1 when extraction succeeded, 0 when it failed.
        return 1;
    }
}
