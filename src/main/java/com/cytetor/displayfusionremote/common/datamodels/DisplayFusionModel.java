package com.cytetor.displayfusionremote.common.datamodels;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Serializable so it can travel in Bundles and to the wearable. Serves as both Comparable and
 * Comparator with the same ordering.
 */
public class DisplayFusionModel implements Serializable, Comparable<DisplayFusionModel>, Comparator<DisplayFusionModel> {

    /**
     * The value the class had before hashCode was added, so that saved and sent models still read.
     */
    private static final long serialVersionUID = 5639525340842471134L;

    /**
     * By default the model points at the local machine on port 21452. An empty code means no code
     * has been saved.
     */
    private String address = "127.0.0.1";
    private String code = "";
    private String version = "";
    private String name = "";
    private String port = "21452";

    /**
     * Initialize the DisplayFusionModel using default values
     */
    public DisplayFusionModel() {}

    /**
     *
     * @param address The address of the DisplayFusion instance
     * @param port The port of the DisplayFusion instance
     */
    public DisplayFusionModel(String address, String port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public boolean equals(Object obj){
        // Two models are equal when their address and port match. Name, code and version are
        // ignored. Slashes are stripped from the other model's address, e.g. "/host" matches
        // "host".
        return (obj instanceof DisplayFusionModel)
            && address.equals(((DisplayFusionModel) obj).getAddress().replace("/", ""))
            && getPort().equals(((DisplayFusionModel) obj).getPort());
    }

    @Override
    public int hashCode() {
        // As equals: the address without slashes, and the port
        return (address.replace("/", "") + ":" + port).hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Use this function if you need to distinguish between the default port and a custom port
     * @return true if the port is a custom port, false otherwise
     */
    public boolean isCustomPort() {
        // This is a plain string comparison, so "021452" counts as a custom port.
        return !port.equals("21452");
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Models with a code come before those without, and among themselves they are sorted by name.
     * Models without a code compare as equal, so Collections.sort keeps their existing order. A
     * null other gives 1.
     */
    @Override
    public int compareTo(DisplayFusionModel other){
        /*
            0 =  display fusions are the same
            1 =  display fusion is greater than other
           -1 =  display fusion is less than other
         */
        int result = 1;

        if (other != null) {
            //Both models have a connection code.  Sort alphabetically
            if (this.getCode().length() != 0 && other.getCode().length() != 0) {
                result = this.getName().compareTo(other.getName());
            }
            //This model has a code, other doesn't
            else if (this.getCode().length() != 0 && other.getCode().length() == 0){
                result = -1;
            }
            //This model has no code, but other does
            else if (this.getCode().length() == 0 && other.getCode().length() != 0) {
                result = 1;
            }
            else result = 0;
        }

        return result;
    }

    @Override
    public int compare(DisplayFusionModel lhs, DisplayFusionModel rhs) {
        // Ignores this instance and uses lhs's natural ordering.
        return lhs.compareTo(rhs);
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
