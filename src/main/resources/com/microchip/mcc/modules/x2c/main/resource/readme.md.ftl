# X2C in ${VAR_PROJECTNAME}

Device: ${VAR_FULL_DEVNAME}. Model sample time: ${VAR_MODEL_SAMPLE_RATE!"not read yet"} s.

1. Open the model (`mcc_generated_files/X2CCode/${VAR_PROJECTNAME}.zcos`) and generate its code.
2. Reload the I/Os in the X2C module and generate again.
3. In `main`, include `X2CUtils.h`, call `X2C_Initialise()` once, `X2C_Communicate()` in the main
   loop and `X2C_Task()` every sample time.
4. Adapt the inport and outport lines in `mcc_generated_files/X2CCode/X2CMain.c`.

`CompileAndFlash.bat` builds the project and programs `${VAR_HEXFILE}` with the ${VAR_TOOL} tool.
