/*
 * A minimal ResourceSpec.Item fixed at construction. Tests subclass it anonymously when they need
 * a charset other than UTF-8.
 */
package com.pelrivo.android.library.data;

import unnamed.ResourceSpec;

/** A resource item for the tests: a name and a URL, read as UTF-8. */
public class TestItem implements ResourceSpec.Item {
    final String name;
    final String url;

    public TestItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override public String getName() { return name; }
    @Override public String getUrl() { return url; }
    @Override public String getCharset() { return "UTF-8"; }
}
