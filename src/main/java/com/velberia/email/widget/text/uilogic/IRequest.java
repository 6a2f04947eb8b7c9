package com.velberia.email.widget.text.uilogic;

/**
 * A request that the editor's user-intent parser takes in place of a touch event (EventSource
 * wraps it in a UIPEvent); the request types carry their own data.
 */
public interface IRequest {
}
