package com.velberia.pushserver.serverimpl;

/**
 * The type the push messages' main engine (engine.MainEngine) is known by: it parses a message and hands each
 * command to its engine. It declares no members; nothing calls the engine through it.
 */
public interface MainEngineCallback {
}
