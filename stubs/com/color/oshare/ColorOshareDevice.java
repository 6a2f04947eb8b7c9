// Stand-in for the ColorOS framework's ColorOshareDevice (device framework, served by no registry): a device
// found by OShare, the nearby file-sharing service; the host finds none.
package com.color.oshare;

public class ColorOshareDevice {
}
