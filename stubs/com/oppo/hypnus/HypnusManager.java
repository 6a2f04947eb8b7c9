// Stand-in for the device framework's HypnusManager (OPLUS/OPPO/ColorOS framework, served by no registry): the host has no such service; the add-on wrappers only create it.
package com.oppo.hypnus;

public class HypnusManager {
}
