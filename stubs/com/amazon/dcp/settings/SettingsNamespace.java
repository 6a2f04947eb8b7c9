// Stand-in for the Amazon device's DCP settings namespaces (device settings service, served by no registry).
package com.amazon.dcp.settings;

public enum SettingsNamespace {
    DeviceGlobal
}
