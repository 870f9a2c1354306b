/*
 * Configures and drives a code-generation module for an embedded model. It defines option keys for
 * the scope communication method and the place where the model is called. On load or reload it
 * binds a token model and fills a shared settings singleton with the device name, framework
 * directory, project directory and module. It then asks the viewer to parse the model's inputs and
 * outputs. Generation copies the static framework files once per project directory and returns
 * dynamic plus static items, while validation publishes or withdraws main-loop entries and warns
 * when the chosen peripheral is missing or misconfigured.
 */
package com.microchip.mcc.modules.x2c.main;

import com.microchip.mcc.core.alert.ANotification;
import com.microchip.mcc.core.alert.NotificationAlert;
import com.microchip.mcc.core.device.DeviceDescription;
import com.microchip.mcc.core.generation.IGeneratable;
import com.microchip.mcc.core.module.IModule;
import com.microchip.mcc.core.moduleController.BaseSoftwareController;
import com.microchip.mcc.core.moduleController.IModuleController;
import com.microchip.mcc.core.pubSub.BasePublisher;
import com.microchip.mcc.core.pubSub.data.ABasePublisherData;
import com.microchip.mcc.core.service.ServiceFactory;
import com.microchip.mcc.core.tokenManager.CustomKey;
import com.microchip.mcc.core.tokenManager.ITokenKey;
import com.microchip.mcc.core.tokenManager.PropertyTokenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controller whose token keys are created in createCustomKeys and whose tokenStore values are
 * checked in validate; load or reloaded must run before unload, because modelManager is only
 * assigned there.
 */
public class X2CMainController extends BaseSoftwareController {

    /**
     * Key for the communication method; its value decides in validate whether the main-loop and
     * include entries are published or withdrawn.
     */
    protected ITokenKey selCommMethodKey;
    /**
     * Not assigned anywhere in this class, so it stays null unless set elsewhere.
     */
    protected ITokenKey selModelType;
    /**
     * Key for where the model runs: "Manual", or on matching devices a timer, ADC or PWM
     * interrupt; validate emits hints and warnings from its value.
     */
    protected ITokenKey selModelCallPos;
    protected ITokenKey modelGenerationDone;
    /**
     * Created once in the constructor and kept for the controller's lifetime, so every new
     * modelManager binds the same instance.
     */
    private TokenModel model;
    /**
     * Replaced with a new manager on every load and reload; unload calls unloadTokens on whichever
     * instance was created last.
     */
    private PropertyTokenManager modelManager;

    public X2CMainController() {
        model = new TokenModel();
    }

    public TokenModel getModel() {
        return model;
    }

    /**
     * Adds the options "No X2C scope" (the default), "UART1" and "UART2" for the communication
     * method, and "Manual" (the default) for the call position; interrupt call positions are only
     * offered on matching devices.
     */
    protected void createCustomKeys() {
        selCommMethodKey = tokenKeys.addCustomKey("selectCommMethod");
        tokenKeys.addCustomDefaultOptionKey("selectCommMethod", "No X2C scope");
        tokenKeys.addCustomOptionKey("selectCommMethod", "UART1");
        tokenKeys.addCustomOptionKey("selectCommMethod", "UART2");

        selModelCallPos = tokenKeys.addCustomKey("selectModelCallPos", "Manual");            
        DeviceDescription device = ServiceFactory.getProjectService().getProject().getDevice();
        // The match is a case-sensitive substring test, so a device name such as "dsPIC33EP256"
        // gets the six interrupt options, while "dsPIC33FJ128" only gets "Manual".
        if(device.getName().contains("PIC33E")){
            tokenKeys.addCustomOptionKey("selectModelCallPos","TMR1_Int");
            tokenKeys.addCustomOptionKey("selectModelCallPos","TMR2_Int");
            tokenKeys.addCustomOptionKey("selectModelCallPos","TMR3_Int");
            tokenKeys.addCustomOptionKey("selectModelCallPos","TMR4_Int");
            tokenKeys.addCustomOptionKey("selectModelCallPos","ADC1_Int");
            tokenKeys.addCustomOptionKey("selectModelCallPos","PWM1_Int");            
        }                    
    }

    @Override
    protected void load() {
        // The base class loads first, so tokenKeys and tokenStore are in place before the model
        // manager is bound.
        super.load();

        // A fresh manager ties the TokenModel to this controller; bind runs before loadTokens so
        // the loaded values have a model to land in.
        modelManager = new PropertyTokenManager(this, model);
   		modelManager.bind();
    	modelManager.loadTokens();
 
        DeviceDescription device = ServiceFactory.getProjectService().getProject().getDevice();
        // The device name is stored only here; reloaded does not refresh it.
        X2CSettings.getInstance().setDevName(device.getName());

        // Uses the directory that holds this module's library file; for a library at /a/b/lib.jar
        // the framework directory becomes /a/b/X2CFW.
        String mccDir = ServiceFactory.getLibraryService().getLibraryFile(getModule()).getFile().getParent(); 
        X2CSettings.getInstance().setMccDir(mccDir+"/X2CFW");
        String projDir = ServiceFactory.getPersistenceService().getRoot(); 
        // getCanonicalPath resolves relative parts such as ".." and symlinks; if it throws, the
        // error is logged and the raw root string is kept.
        try { projDir= new File(projDir).getCanonicalPath(); } catch (Exception ex ) { Logger.getLogger(X2CFWManager.class.getName()).log(Level.SEVERE, null, ex); }
        X2CSettings.getInstance().setProjDir(projDir);
        // The cast throws ClassCastException if the module is not an X2CMain.
        X2CSettings.getInstance().setX2cMainModule((X2CMain)getModule());
        
        // The cast fails at run time if the viewer is not an X2CMainViewer.
        X2CMainViewer myViewer = (X2CMainViewer) getModule().getViewer();
        // Runs last, after the settings singleton already holds the directories and module set
        // above.
        myViewer.parseModelIO();

        Logger.getLogger(X2CFWManager.class.getName()).log(Level.INFO, "X2C module is loaded", "X2C module is loaded");
    }

    @Override
    protected void reloaded() {
        super.reloaded();
        // A new manager replaces the previous one, which is not unloaded first.
        modelManager = new PropertyTokenManager(this, model);
   		modelManager.bind();
    	modelManager.loadTokens();
        String mccDir = ServiceFactory.getLibraryService().getLibraryFile(getModule()).getFile().getParent(); 
        X2CSettings.getInstance().setMccDir(mccDir+"/X2CFW");          
        String projDir = ServiceFactory.getPersistenceService().getRoot(); 
        try { projDir= new File(projDir).getCanonicalPath(); } catch (Exception ex ) { Logger.getLogger(X2CFWManager.class.getName()).log(Level.SEVERE, null, ex); }
        X2CSettings.getInstance().setProjDir(projDir);
        X2CSettings.getInstance().setX2cMainModule((X2CMain)getModule());

        X2CMainViewer myViewer = (X2CMainViewer) getModule().getViewer();
        myViewer.parseModelIO();

        Logger.getLogger(X2CFWManager.class.getName()).log(Level.INFO, "X2C module is reloaded", "X2C module is reloaded");
    }

    /**
     * Returns the items to generate; the copy of static framework files and the configuration
     * update happen at most once while the settings flag stays true.
     */
    public Collection<IGeneratable> getGeneratableItems() {
        Collection<IGeneratable> generatables;
        // The flag is set only after both the copy and the configuration update finish, so if
        // the copy fails or either throws, the next call tries again.
        if(!X2CSettings.getInstance().isStaticFilesAlreadyCopied())
        {
            // Copy files
            X2CFWManager x2cManager = new X2CFWManager(getModule());
            int copied = x2cManager.X2CFWCopy();
            ConfigUpdater.updateConfiguration(module);
            X2CSettings.getInstance().setStaticFilesAlreadyCopied(copied == 1);
        }
        X2CMainGenerator generator = new X2CMainGenerator();
        generator.setModule(getModule());
        // The result is the collection from getDynamicItems, which must support addAll for the
        // next line to work.
        generatables = generator.getDynamicItems();
        generatables.addAll(generator.getStaticItems());
        return generatables;        
    }

    /**
     * Each header name maps to the value 500; a new map is built on every call.
     */
    public Map<String, Integer> getIncludeFiles() {
      Map<String, Integer> includeFiles = new HashMap<String, Integer>();
      includeFiles.put("X2CUtils.h", 500);
      includeFiles.put("X2CMain.h", 500);
      return includeFiles;
    }
 
    /**
     * Shared by publish and unpublish, so unpublish withdraws what publish sent through this same
     * publisher.
     */
    BasePublisher publisher = new BasePublisher(this); 
    private static final String MAIN_LOOP_TOPIC = "MAIN_LOOP_METHOD";
    private static final String MAIN_INCLUDE_TOPIC = "MAIN_INCLUDE";

    Map<String, CustomKey> myKeys;

    /**
     * Publishes two entries: the main-loop call with value 8000 under MAIN_LOOP_TOPIC, and the
     * header "X2CUtils.h" with value 8000 under MAIN_INCLUDE_TOPIC.
     */
    private void publish() {
        // getData ignores its topic argument and builds a new one-entry map on each call.
        publisher.publish(new ABasePublisherData<HashMap<String, Integer>>(MAIN_LOOP_TOPIC) {
            @Override
            public HashMap<String, Integer> getData(String topic) {
                HashMap<String, Integer> mainTasks = new HashMap<String, Integer>();
                mainTasks.put("X2C_Communicate(); // X2C scope communication interface task. NON BLOCKING function.", Integer.parseInt("8000"));
                return mainTasks;
            }
        });
        publisher.publish(new ABasePublisherData<HashMap<String, Integer>>(MAIN_INCLUDE_TOPIC) {
            @Override
            public HashMap<String, Integer> getData(String topic) {
                HashMap<String, Integer> mainTasks = new HashMap<String, Integer>();
                mainTasks.put("X2CUtils.h", Integer.parseInt("8000"));
                return mainTasks;
            }
        });
    }

    /**
     * Called from validate when the communication method is neither UART1 nor UART2, for example
     * the default "No X2C scope".
     */
    private void unpublish()
    {
        publisher.unpublish();
    }
    
    /**
     * A new map is built on each call, holding one initializer name with the value 500.
     */
    public Map<String, Integer> getInitializers() {
        Map<String, Integer> initializers = new HashMap<String, Integer>();
        initializers.put("X2C_Initialise", 500);
        return initializers;
    }  
    
    /**
     * Scratch field reused by every key search in validate; each search sets it to null first, so
     * a result from an earlier search cannot be mistaken for a match.
     */
    ITokenKey myKey=null;
    
    /**
     * Builds the alert list in order: alerts from the settings singleton, then
     * communication-method warnings, then call-position hints and warnings. Each interrupt branch
     * returns at once.
     */
    protected List<ANotification> validate(Set<ITokenKey> transaction) {
        List <ANotification > statusList = new ArrayList<ANotification>();

        // Alerts gathered elsewhere in the settings singleton come first on every validation.
        statusList.addAll(X2CSettings.getInstance().getMyAlertList());
        
        System.out.println("TokenStore Change detected");
        // Token keys are matched below by exact toString text, so this map of all current items is
        // searched linearly for each check.
        Map<ITokenKey, String> tokenItems = tokenStore.getItems();
        // Both checks are needed before the value is cast; if either fails, neither publish nor
        // unpublish runs, and the previous publication stays as it was.
        if(tokenStore.hasKey(selCommMethodKey) && tokenStore.hasValue(selCommMethodKey))
        {
            // The comparison ignores case, so "uart1" also matches.
            if(((String)tokenStore.getValue(selCommMethodKey)).equalsIgnoreCase("UART1")) 
            {  
                // Validate UART module state
                myKey=null;
                // The first key whose text is exactly "UART1%s%UMODE%UARTEN" wins.
                for(ITokenKey key : tokenItems.keySet()) {
                    if("UART1%s%UMODE%UARTEN".equals(key.toString())) {
                        System.out.println("Found!");
                        myKey=key;
                        break;
                    }
                }
                // When the UART key is absent, no alert is raised, unlike the interrupt checks
                // below, which ask for the module to be added.
                if(myKey!=null)
                {
                    // Only the exact value "disabled" warns; any other value, including null,
                    // passes without an alert.
                    if("disabled".equals(tokenStore.getValue(myKey)))
                    {
                        // Alert to enable UART1 as there is X2C scope
                        ANotification moduleAlert = new NotificationAlert(this,"Enable the UART1 module");
                        moduleAlert.propertyType().setValue("WARNING");
                        statusList.add(moduleAlert);
                    }
                }   
                // Add Main Loop
                publish();
            } else
            {   
                // Mirrors the UART1 branch with the UART2 key and message.
                if(((String)tokenStore.getValue(selCommMethodKey)).equalsIgnoreCase("UART2")) 
                {  
                    // Validate UART module state
                    myKey=null;
                    for(ITokenKey key : tokenItems.keySet()) {
                        if("UART2%s%UMODE%UARTEN".equals(key.toString())) {
                            System.out.println("Found!");
                            myKey=key;
                            break;
                        }
                    }
                    if(myKey!=null)
                    {
                        if("disabled".equals(tokenStore.getValue(myKey)))
                        {
                            // Alert to enable UART2 as there is X2C scope
                            ANotification moduleAlert = new NotificationAlert(this,"Enable the UART2 module");
                            moduleAlert.propertyType().setValue("WARNING");
                            statusList.add(moduleAlert);
                        }
                    }   
                    // Add Main Loop
                    publish();
                } else 
                {
                   // Any other value withdraws the main-loop and include entries.
                   unpublish();
                }
            }
        }
        
        // Runs whatever happened with the communication method, so both kinds of alert can appear
        // in one list.
        if(tokenStore.hasKey(selModelCallPos) && tokenStore.hasValue(selModelCallPos)) {
            // "Manual" adds a hint to call X2C_Task periodically, with the viewer's sample-time
            // text appended.
            if(((String)tokenStore.getValue(selModelCallPos)).equalsIgnoreCase("Manual")){
                X2CMainViewer viewer = (X2CMainViewer) module.getViewer();
                ANotification moduleAlertUpdateAlert = new NotificationAlert(this,"Call X2C_Task() (model calulation) periodically. Model sample time: "+viewer.getSampleTimeText());
                moduleAlertUpdateAlert.propertyType().setValue("HINT");
                statusList.add(moduleAlertUpdateAlert);
            } else
            {                
                X2CMainViewer viewer = (X2CMainViewer) module.getViewer();
                // Example: the value "TMR2_Int" yields "TMR2_Int peripheral interrupt period must
                // be the same as model sample time:" followed by the sample-time text.
                ANotification moduleAlertUpdateAlert = new NotificationAlert(this,(String) tokenStore.getValue(selModelCallPos)+" peripheral interrupt period must be the same as model sample time:"+viewer.getSampleTimeText());
                moduleAlertUpdateAlert.propertyType().setValue("HINT");
                statusList.add(moduleAlertUpdateAlert);               
            }
            
            // For TMR1 a missing "TMR1%s%TI%enable" key asks for the module to be added, and a
            // "disabled" value asks for the interrupt to be enabled.
            if(((String)tokenStore.getValue(selModelCallPos)).equalsIgnoreCase("TMR1_Int"))
            {
               myKey=null;
               for(ITokenKey key : tokenItems.keySet()) {
                   if("TMR1%s%TI%enable".equals(key.toString())) {
                       System.out.println("Found!");
                       myKey=key;
                       break;
                   }
                }
                if(myKey!=null)
                {
                    if("disabled".equals(tokenStore.getValue(myKey)))
                    {
                        // Alert to enable TMR1 interrupt
                        ANotification moduleAlert = new NotificationAlert(this,"Enable the TMR1 Interrupt");
                        moduleAlert.propertyType().setValue("WARNING");
                        statusList.add(moduleAlert);
                    }
                } else {
                    // Alert to add TMR1
                    ANotification moduleAlert = new NotificationAlert(this,"Add the TMR1 module to the project!");
                    moduleAlert.propertyType().setValue("WARNING");
                    statusList.add(moduleAlert);
                }
                // Returns at once; the call-position values are distinct, so none of the later
                // comparisons could match anyway.
                return statusList;
            } 
            
            // Same check as TMR1, using the key "TMR2%s%TI%enable".
            if(((String)tokenStore.getValue(selModelCallPos)).equalsIgnoreCase("TMR2_Int"))
            {
               myKey=null;
               for(ITokenKey key : tokenItems.keySet()) {
                   if("TMR2%s%TI%enable".equals(key.toString())) {
                       System.out.println("Found!");
                       myKey=key;
                       break;
                   }
                }
                if(myKey!=null)
                {
                    if("disabled".equals(tokenStore.getValue(myKey)))
                    {
                        // Alert to enable TMR2 interrupt
                        ANotification moduleAlert = new NotificationAlert(this,"Enable the TMR2 Interrupt");
                        moduleAlert.propertyType().setValue("WARNING");
                        statusList.add(moduleAlert);
                    }
                } else {
                    // Alert to add TMR2
                    ANotification moduleAlert = new NotificationAlert(this,"Add the TMR2 module to the project!");
                    moduleAlert.propertyType().setValue("WARNING");
                    statusList.add(moduleAlert);
                }
                return statusList;
            }   
            
            // Same check as TMR1, using the key "TMR3%s%TI%enable".
            if(((String)tokenStore.getValue(selModelCallPos)).equalsIgnoreCase("TMR3_Int"))
            {
               myKey=null;
               for(ITokenKey key : tokenItems.keySet()) {
                   if("TMR3%s%TI%enable".equals(key.toString())) {
                       System.out.println("Found!");
                       myKey=key;
                       break;
                   }
                }
                if(myKey!=null)
                {
                    if("disabled".equals(tokenStore.getValue(myKey)))
                    {
                        // Alert to enable TMR3 interrupt
                        ANotification moduleAlert = new NotificationAlert(this,"Enable the TMR3 Interrupt");
                        moduleAlert.propertyType().setValue("WARNING");
                        statusList.add(moduleAlert);
                    }
                } else {
                    // Alert to add TMR3
                    ANotification moduleAlert = new NotificationAlert(this,"Add the TMR3 module to the project!");
                    moduleAlert.propertyType().setValue("WARNING");
                    statusList.add(moduleAlert);
                }
                return statusList;
            }   
            
            // Same check as TMR1, using the key "TMR4%s%TI%enable".
            if(((String)tokenStore.getValue(selModelCallPos)).equalsIgnoreCase("TMR4_Int"))
            {
               myKey=null;
               for(ITokenKey key : tokenItems.keySet()) {
                   if("TMR4%s%TI%enable".equals(key.toString())) {
                       System.out.println("Found!");
                       myKey=key;
                       break;
                   }
                }
                if(myKey!=null)
                {
                    if("disabled".equals(tokenStore.getValue(myKey)))
                    {
                        // Alert to enable TMR4 interrupt
                        ANotification moduleAlert = new NotificationAlert(this,"Enable the TMR4 Interrupt");
                        moduleAlert.propertyType().setValue("WARNING");
                        statusList.add(moduleAlert);
                    }
                } else {
                    // Alert to add TMR4
                    ANotification moduleAlert = new NotificationAlert(this,"Add the TMR4 module to the project!");
                    moduleAlert.propertyType().setValue("WARNING");
                    statusList.add(moduleAlert);
                }
                return statusList;
            }     
            
            // ADC1 gets two checks: the interrupt key "ADC1%s%ADI%enable" must exist and not be
            // "disabled", and the macro ISR key must not be "enabled".
            if(((String)tokenStore.getValue(selModelCallPos)).equalsIgnoreCase("ADC1_Int"))
            {
               myKey=null;
               for(ITokenKey key : tokenItems.keySet()) {
                   if("ADC1%s%ADI%enable".equals(key.toString())) {
                       System.out.println("Found!");
                       myKey=key;
                       break;
                   }
                }
                if(myKey!=null)
                {
                    if("disabled".equals(tokenStore.getValue(myKey)))
                    {
                        // Alert to enable ADC1 interrupt
                        ANotification moduleAlert = new NotificationAlert(this,"Enable the ADC1 Interrupt");
                        moduleAlert.propertyType().setValue("WARNING");
                        statusList.add(moduleAlert);
                    }
                } else {
                    // Alert to add ADC1
                    ANotification moduleAlert = new NotificationAlert(this,"Add the ADC1 module to the project!");
                    moduleAlert.propertyType().setValue("WARNING");
                    statusList.add(moduleAlert);
                }
                
                // The ADC1 macro ISR generation must be off when the model runs in the ADC1 interrupt
                myKey=null;
                for(ITokenKey key : tokenItems.keySet()) {
                    // This key sits under "%c%" rather than "%s%", unlike the interrupt-enable
                    // keys.
                    if("ADC1%c%macroisr".equals(key.toString())) {
                        System.out.println("Found!");
                        myKey=key;
                        break;
                    }
                }
                // A missing macro ISR key raises no alert; only the exact value "enabled" warns.
                if(myKey!=null)
                {
                    if("enabled".equals(tokenStore.getValue(myKey)))
                    {
                        // Alert to disable macro interrupt
                        ANotification moduleAlert = new NotificationAlert(this,"Disable the ADC1 ISR Generation");
                        moduleAlert.propertyType().setValue("WARNING");
                        statusList.add(moduleAlert);
                    }
                }
                
                
                return statusList;
            }     

            // PWM1 uses the key "PWM%s%PWM1I%enable"; when that key is missing, the warning names
            // the PWM module rather than PWM1.
            if(((String)tokenStore.getValue(selModelCallPos)).equalsIgnoreCase("PWM1_Int"))
            {
               myKey=null;
               for(ITokenKey key : tokenItems.keySet()) {
                   if("PWM%s%PWM1I%enable".equals(key.toString())) {
                       System.out.println("Found!");
                       myKey=key;
                       break;
                   }
                }
                if(myKey!=null)
                {
                    if("disabled".equals(tokenStore.getValue(myKey)))
                    {
                        // Alert to enable PWM1 interrupt
                        ANotification moduleAlert = new NotificationAlert(this,"Enable the PWM1 Interrupt");
                        moduleAlert.propertyType().setValue("WARNING");
                        statusList.add(moduleAlert);
                    }
                } else {
                    // Alert to add PWM
                    ANotification moduleAlert = new NotificationAlert(this,"Add the PWM module to the project!");
                    moduleAlert.propertyType().setValue("WARNING");
                    statusList.add(moduleAlert);
                }
                return statusList;
            }     
        }

        // Reached when the call position has no key or value, or when it is "Manual" or matches
        // none of the interrupt options.
        return statusList;
    }

    /**
     * Returns the library file name of the last loaded module, in the set's iteration order, whose
     * name contains moduleName; it returns "" when no module matches.
     */
    private String getLibraryFromUsedModule(String moduleName){
        String libraryName=""; 
        Set<IModule> set = ServiceFactory.getProjectService().getProject().getModuleService().getLoadedModules();
        for (IModule m : set){
            // A substring test, so "TMR1" also matches a module named "TMR10".
            if(m.getName().contains(moduleName)){
                libraryName= ServiceFactory.getLibraryService().getLibraryFile(m).getName();
            }
        }
        return libraryName;
    }

    @Override
    protected void unload() {
        // Tokens are unloaded after the base class, using the manager from the latest load or
        // reload.
        super.unload();
        modelManager.unloadTokens();
    }

    /**
     * Only delegates to the base class, as does moduleUnloaded below.
     */
    @Override
    protected void moduleLoaded(IModuleController controller) {
        super.moduleLoaded(controller);
    }

    @Override
    protected void moduleUnloaded(IModuleController controller) {
        super.moduleUnloaded(controller);
    }

}
