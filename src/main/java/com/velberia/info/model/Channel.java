package com.velberia.info.model;

/**
 * A news channel that the user can subscribe to: its id and its shown name. Channel sets are ordered, and tell
 * channels apart, by their id.
 */
public class Channel implements Comparable<Channel> {
    private final String id;
    private final String name;

    public Channel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Channel other) {
        return id.compareTo(other.id);
    }

}
