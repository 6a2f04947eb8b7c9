/*
 * An interface with no members, usable only as a type marker.
 */
package com.velberia.smime.cert;

public interface AttributeType {

}
