/*
 * Holds the outcome of a call as a mutable status string, message, detail text and untyped data
 * payload. Status starts as "NotInitialized" rather than null, so a result whose status was never
 * set reads as neither "OK" nor "NOK".
 */
package com.obmevel.ws.client;

public class ServiceResult {

    // static definitions
    public static final String STATUS_NOK           = "NOK";
    public static final String STATUS_OK            = "OK";
    public static final String STATUS_NOT_INITIALIZED = "NotInitialized";

    // fields
    private String status                           = STATUS_NOT_INITIALIZED;
    private String message                          = null;
    private String detail                           = null;
    /**
     * Untyped payload; callers cast it to whatever the producing call stored.
     */
    private Object data                             = null;

    // accessors

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

}
