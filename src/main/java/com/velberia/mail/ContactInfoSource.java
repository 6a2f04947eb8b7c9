/*
 * An empty interface that declares no methods for implementers.
 */
package com.velberia.mail;

public interface ContactInfoSource {

}
