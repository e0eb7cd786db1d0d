/*
 * Out-parameter that carries one failure message; any setError call, even with null, sets isError.
 */
package com.cytetor.displayfusionremote.networking;

public class CommError {
    public boolean isError = false;

    public String getError() {
        return error;
    }

    private String error;
    public void setError(String error) {
        isError = true;
        this.error = error;
    }


}
