/*
 * Empty interface that declares no members.
 */
package com.velberia.email.widget.text;

public interface IImageSource {
}
