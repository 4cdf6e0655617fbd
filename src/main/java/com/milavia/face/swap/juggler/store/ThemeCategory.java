package com.milavia.face.swap.juggler.store;

/**
 * One theme of the catalogue: its app package, name and thumbnail URL.
 */
public class ThemeCategory {

    private final String packageName;
    private final String name;
    private final String source_url;

    public ThemeCategory(String packageName, String name, String source_url) {
        this.packageName = packageName;
        this.name = name;
        this.source_url = source_url;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getSource_url() {
        return source_url;
    }
}
