/*
 * Immutable wrapper whose toString returns the stored vCard text exactly as it was given, null
 * included.
 */
package com.huawei.rcs.message;

/**
 * A vCard read from a file (MessageUtil.readVCard); its text is what a vCard message carries.
 */
public class VCardEntry {
    private final String text;

    public VCardEntry(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
