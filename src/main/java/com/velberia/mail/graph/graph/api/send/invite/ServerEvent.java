/*
 * An Event subtype with no added members, used as the event that InviteMailApi fills and creates.
 */
package com.velberia.mail.graph.graph.api.send.invite;

import com.microsoft.graph.models.extensions.Event;

public class ServerEvent extends Event {

}
