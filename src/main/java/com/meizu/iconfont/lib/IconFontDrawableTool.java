/*
 * Holds no state or behaviour; it has only a public no-argument constructor.
 */
package com.meizu.iconfont.lib;

public class IconFontDrawableTool {
    public IconFontDrawableTool(){
    }
}
