/*
 * Immutable value that holds a group chat participant's URI and name exactly as given to the
 * constructor. Neither value is checked, so either may be null.
 */
package com.huawei.rcs.message;

/**
 * A participant of a group chat as a caller names it: its URI and display name.
 */
public class Participant {
    private final String uri;

    private final String name;

    public Participant(String uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }
}
