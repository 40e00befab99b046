#!/bin/sh
# Stand-in for Windows running a batch file: Window.run writes gcvis.bat in its working directory
# and starts it by that bare name, found here on PATH. Runs the command line in ./gcvis.bat, with
# "\" read as "/", and returns its exit status.
exec sh -c "$(tr '\\' '/' < ./gcvis.bat)"
