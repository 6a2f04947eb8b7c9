// Stand-in for the MIUIX UI library's Application (Xiaomi's UI library, served by no registry): the base of the WPS
// build's application. The library's own start-up work (its theme and density set-up) has no place on this host, so
// it is an Application as it is; one that MIUI's external application (miui.external) can hand its start to.
package miuix.app;

public class Application extends miui.external.ApplicationDelegate {
}
