/*
 * A mutable Serializable holder of three values set together in its constructor. Each can be
 * replaced through its setter, and none is validated, so any of them may be null.
 */
package com.cytetor.displayfusionremote.common.datamodels;

import java.io.Serializable;

/**
 *  Holds a display fusion, group and function for wearable communication
 */
public class WearableComDataModel implements Serializable {

    private DisplayFusionModel displayFusion;
    /**
     * Kept as a plain String, unlike the other two fields, which hold model objects.
     */
    private String group;
    private FunctionModel function;

    public WearableComDataModel(DisplayFusionModel displayFusion, String group, FunctionModel function){
        this.displayFusion = displayFusion;
        this.group = group;
        this.function = function;
    }

    public DisplayFusionModel getDisplayFusion() {
        return displayFusion;
    }

    public void setDisplayFusion(DisplayFusionModel displayFusion) {
        this.displayFusion = displayFusion;
    }

    public FunctionModel getFunction() {
        return function;
    }

    public void setFunction(FunctionModel function) {
        this.function = function;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
