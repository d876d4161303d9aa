/*
 * Describes one configurable field read from JSON through Gson: its label, data type, app side,
 * required flag, data, input, dropdown options and template id. The copy constructor copies every
 * field through getters and setters, so the copy shares the listener, data, input and dropdown
 * references with the source. isReadOnly, isShow and getDisplayName derive read-only state,
 * visibility and a fallback name from appSide and label.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.utility.Utils;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable, Cloneable {

    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("data_type")
    @Expose
    private String dataType;
    @SerializedName("app_side")
    @Expose
    private String appSide;
    @SerializedName("required")
    @Expose
    private int required;
    /**
     * Declared as Object so a JSON value of any shape can be read; getFleetData returns its
     * toString(), while setFleetData only stores Strings.
     */
    @SerializedName("fleet_data")
    @Expose
    private Object fleetData;
    @SerializedName("attribute")
    @Expose
    private Integer attribute;
    @SerializedName("data")
    @Expose
    private Object data;
    @SerializedName("value")
    @Expose
    private Integer value;
    @SerializedName("input")
    @Expose
    private Object input;

    /**
     * Carries no Gson annotations, unlike the JSON fields; when true it makes isReadOnly() return
     * true whatever appSide says.
     */
    private boolean isReadableFromProfile;

    /**
     * Copies go through the getters, so the copy differs where a getter substitutes: null data
     * becomes "", a null displayName becomes the capitalised label, and fleetData becomes its
     * string form.
     */
    public Item(Item item) {
        setDisplayName(item.getDisplayName());
        setLabel(item.getLabel());
        setDataType(item.getDataType());
        setAppSide(item.getAppSide());
        setRequired(item.getRequired());
        setFleetData(item.getFleetData());
        setAttribute(item.getAttribute());
        setData(item.getData());
        setValue(item.getValue());
        setInput(item.getInput());
        setTemplateId(item.getTemplateId());
        setListener(item.getListener());
        setDropdown(item.getDropdown());
        setReadableFromProfile(item.isReadableFromProfile);
    }

    public Integer getAttribute() {
        return attribute;
    }

    public interface Listener {
        Object getView();
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * transient keeps the listener out of Java serialization, and Gson skips transient fields by
     * default.
     */
    private transient Listener listener;

    public void setInput(Object input) {
        this.input = input;
    }

    public void setAttribute(Integer attribute) {
        this.attribute = attribute;
    }

    @SerializedName("template_id")
    @Expose
    private String templateId;
    @SerializedName("dropdown")
    @Expose
    private List<Dropdown> dropdown = null;

    public Object getView() {
        // Returns null when no listener is attached.
        return listener != null ? listener.getView() : null;
    }

    public boolean isReadOnly() {
        // The item is read-only when the Utils.assign value of appSide is "Read Only" or "0", or
        // when the profile flag is set; for example, appSide "1" with the flag false gives false.
        String readOnlySide = Utils.assign(appSide);
        return readOnlySide.equals("Read Only") || readOnlySide.equals("0") || isReadableFromProfile;
    }

    public Item() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getAppSide() {
        return appSide;
    }

    public void setAppSide(String appSide) {
        this.appSide = appSide;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Object getData() {
        return data == null ? "" : data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getTemplateId() {
        return templateId;
    }

    /**
     * This setter, setDropdown and setDisplayName are private and are called only by the copy
     * constructor.
     */
    private void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public List<Dropdown> getDropdown() {
        return dropdown;
    }

    private void setDropdown(List<Dropdown> dropdown) {
        this.dropdown = dropdown;
    }

    public boolean isShow() {
        // Hidden only when Utils.toInt(appSide) yields 2; any other result shows the item,
        // including the read-only values.
        return Utils.toInt(appSide) != 2;
    }

    public String getDisplayName() {
        // Without a displayName, the label's underscores become spaces before
        // Utils.capitaliseWords, so "plate_number" is passed as "plate number"; label must then be
        // non-null.
        return displayName == null ? Utils.capitaliseWords(label.replace("_", " ")) : displayName;
    }

    private void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Object getInput() {
        return input;
    }

    public void setReadableFromProfile(boolean readableFromProfile) {
        isReadableFromProfile = readableFromProfile;
    }

    public String getFleetData() {
        return fleetData != null ? fleetData.toString() : null;
    }

    public void setFleetData(String fleetData) {
        this.fleetData = fleetData;
    }

}
