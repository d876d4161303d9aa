/*
 * Pairs a name with two int values, one for the selected state and one for the unselected state,
 * plus a selection flag that starts false.
 */
package com.mivalio.models;

public class VehicleData {
    /**
     * Only isSelected changes after construction, so callers pick which int to use by checking
     * isSelected().
     */
    private int selectedVehicle, unSelectedVehicle;
    private boolean isSelected = false;
    private String name;

    public VehicleData(int selectedVehicle, int unSelectedVehicle, String name) {
        this.selectedVehicle = selectedVehicle;
        this.unSelectedVehicle = unSelectedVehicle;
        this.name = name;
    }

    public int getSelectedVehicle() {
        return selectedVehicle;
    }

    public int getUnSelectedVehicle() {
        return unSelectedVehicle;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getName() {
        return name;
    }
}
