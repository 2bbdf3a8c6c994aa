package com.obvizo.v2.data;

public class SettingsConstants {

    /**
     * The names must match a section's "type" text exactly, because Settings reads them with
     * valueOf.
     */
    public enum ModuleType { CUSTOM, LIVE, PODCAST }

    /** CLASSIC is the template whose layout is custom_classic_fragment. */
    public enum TemplateType { CLASSIC }
}
