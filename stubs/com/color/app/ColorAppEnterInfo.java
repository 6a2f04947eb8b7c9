// Stand-in for the device framework's ColorAppEnterInfo (OPLUS/OPPO/ColorOS framework, served by no registry): a record the framework hands its observers; the host sends none.
package com.color.app;

public class ColorAppEnterInfo {
}
