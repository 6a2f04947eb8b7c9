/*
 * A checked IOException subtype that carries no message or extra state.
 */
package com.velberia.mail.graph.error;

import java.io.IOException;

public class UserLoginOutException extends IOException {

}
