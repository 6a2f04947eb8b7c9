// Stand-in for the OPLUS framework's OplusOshareDevice (device framework, served by no registry): a device
// found by OShare, the nearby file-sharing service; the host finds none.
package com.oplus.oshare;

public class OplusOshareDevice {
}
