package com.cytetor.displayfusionremote.common.datamodels;

import java.io.Serializable;

/**
 * One function of a PC. Serializable so it can travel in a TaskerModel and to
 * the wearable.
 */
public class FunctionModel implements Serializable {

    private String id;
    private String group;
    private String name;
    private String keys;

    public FunctionModel(String id, String group, String name, String keys) {
        this.id = id;
        this.group = group;
        this.name = name;
        this.keys = keys;
    }

    public String getId() {
        return id;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getKeys() {
        return keys;
    }
}
