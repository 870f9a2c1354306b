# Sample MPLAB X project for the X2C module's example start: only the lines the module reads.
SUB=no
PROJECTNAME=SampleProject.X
ACTIVECONF=default
