@echo off
rem Builds ${VAR_PROJECTNAME} for ${VAR_FULL_DEVNAME} and programs it with the ${VAR_TOOL} tool.
cd /d${VAR_PROJECTROOT}
set MPLABX=${VAR_MPLABXROOT}
"%MPLABX%\bin\make" -f nbproject/Makefile-default.mk CONF=default build || exit /b 1
"%MPLABX%\bin\ipecmd" -TP${VAR_TOOL} -P${VAR_DEVICE} -F".${VAR_HEXFILE}" -M -OL
