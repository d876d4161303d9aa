package com.mivalio.appdata;

/**
 * Holders of keys shared by screens; the screens implement them to read the keys unqualified.
 */
public interface Keys {

    interface Extras {
    }

    interface MetaDataKeys {
    }
}
