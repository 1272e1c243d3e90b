/* Stand-in for the rule checker installation's native Tcl libraries (libtcl8.4.so, libtclblend.so):
 * the plug-in loads them at start, and with Jacl nothing calls into them, so they are empty. */
int logiscope_stub_library;
