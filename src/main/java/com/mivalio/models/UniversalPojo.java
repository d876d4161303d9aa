/*
 * Holds an item list, a reference string and two separately named registration status ints,
 * exposed only through getters.
 */
package com.mivalio.models;

import com.mivalio.models.userdata.Item;

import java.util.ArrayList;

public class UniversalPojo {

    public ArrayList<Item> getItems() {
        return items;
    }

    private ArrayList<Item> items;

    public int getRegistration_status() {
        return registration_status;
    }

    private int registration_status;

    public int getRegistrationStatus() {
        return registrationStatus;
    }

    /**
     * Independent of registration_status; neither getter falls back to the other.
     */
    private int registrationStatus;

    public String getRef_doc() {
        return ref_doc;
    }

    private String ref_doc;
}
