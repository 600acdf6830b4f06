package com.ixroren.wallcooler.message;

import com.ixroren.transport.data.AccountProfile;

/**
 * Message fields are kept as entries of the inherited profile under the short keys below. Each
 * getter reads the same key its setter writes, so a renamed key must change on both sides
 * together.
 */
public class Message2 extends AccountProfile {

    // Message mode
    public static final int MODE_NORMAL = 0;
    // Message mode
    public static final int MODE_URGENT = 1;
    // Message direction
    public static final int DIRECTION_IN = 0;
    // Message direction
    public static final int DIRECTION_OUT = 1;
    // ID of the message
    public static final String ID_KEY = "ID";
    // Type of the message
    public static final String TYPE_KEY = "TYP";
    // Destination of the message 
    public static final String DESTINATION_KEY = "DST";
    // The message is a request
    public static final String REQUEST_KEY = "REQ";
    // Assigns unique number for each message
    private static int lastId = 0;
    /**
     * A private lock object, so no code outside this class can hold the monitor that guards
     * lastId.
     */
    private static final Object idLock = new Object();

    /**************************************************************************
     * Creates a unique ID for a message. An application specific lock is used
     * to synchronize the generation of sequential numbers
     *
     * @return
     *************************************************************************/
    public static int nextId() {
        // The increment and the read happen under one lock, so concurrent callers always get
        // distinct values. The first ID handed out is 1. After 2147483647 calls the int wraps to
        // Integer.MIN_VALUE.
        synchronized (idLock) {
            return ++lastId;
        }
    }

    /**************************************************************************
     * Returns the message ID
     *
     * @return
     *************************************************************************/
    public int getId() {
        // 0 is the fallback passed here, and nextId never returns 0 until the counter wraps.
        return getInt(ID_KEY, 0);
    }

    /**************************************************************************
     * Sets the message ID
     *
     * @param value
     *************************************************************************/
    public void setId(int value) {
        putInt(ID_KEY, value);
    }

    /**************************************************************************
     * Returns the message type
     *
     * @return
     *************************************************************************/
    public int getType() {
        return getInt(TYPE_KEY, 0);
    }

    /**************************************************************************
     * Sets the message type
     *
     * @param value
     *************************************************************************/
    public void setType(int value) {
        putInt(TYPE_KEY, value);
    }

    /**************************************************************************
     * Sets the destination for the message.
     *
     * @param value
     *************************************************************************/
    public void setDestination(String value) {
        putString(DESTINATION_KEY, value);
    }

    /**************************************************************************
     * Returns the destination of the message
     *
     * @return
     *************************************************************************/
    public String getDestination() {
        return getString(DESTINATION_KEY);
    }

    /**************************************************************************
     * Sets whether the message is a request
     *
     * @param value
     *************************************************************************/
    public void setRequest(boolean value) {
        putBoolean(REQUEST_KEY, value);
    }

    /**************************************************************************
     * Returns the request status
     *
     * @return
     *************************************************************************/
    public boolean isRequest() {
        // False is the fallback, so a message with no request flag set reads as a response.
        return getBoolean(REQUEST_KEY, false);
    }
}
