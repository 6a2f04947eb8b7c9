/*
 * Callback for channel items: handles a click and reports whether a channel is included.
 */
package com.velberia.info.view;

import com.velberia.info.model.Channel;

public interface ChannelItemSelector {
   void onClick(Channel channel);
   boolean contains(Channel channel);
}
