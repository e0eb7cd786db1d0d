/*
 * Pairs one DisplayFusion model with one function model in a Serializable holder. Both are set by
 * the constructor, can be replaced through setters, and are never checked for null.
 */
package com.cytetor.displayfusionremote.common.datamodels;

import java.io.Serializable;

public class TaskerModel implements Serializable {

    private DisplayFusionModel displayFusion;
    private FunctionModel function;

    public TaskerModel(DisplayFusionModel displayFusion, FunctionModel function){
        this.displayFusion = displayFusion;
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
}
