package com.mivalio.models.NLevelWorkFlowModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A form's catalogue, one list of categories and products per level.
 */
public class NLevelWorkFlowData implements Serializable {

    private ArrayList<ArrayList<Datum>> data = new ArrayList<>();

    public ArrayList<ArrayList<Datum>> getData() {
        return data;
    }

    public void setData(ArrayList<ArrayList<Datum>> data) {
        this.data = data;
    }
}
