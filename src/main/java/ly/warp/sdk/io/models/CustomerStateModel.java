/*
 * Mutable holder for two flags, a string list and a guid, starting as false, an empty list and an
 * empty string.
 */
package ly.warp.sdk.io.models;

import java.util.ArrayList;

public class CustomerStateModel {
    private boolean nonTelco = false;
    private boolean acceptedConsent = false;
    private ArrayList<String> msisdnList = new ArrayList<>();
    private String guid = "";

    /**
     * Sets each field to the same value as its declaration.
     */
    public CustomerStateModel() {
        this.nonTelco = false;
        this.acceptedConsent = false;
        this.msisdnList = new ArrayList<>();
        this.guid = "";
    }

    public boolean isNonTelco() {
        return nonTelco;
    }

    public void setNonTelco(boolean nonTelco) {
        this.nonTelco = nonTelco;
    }

    public boolean isAcceptedConsent() {
        return acceptedConsent;
    }

    public void setAcceptedConsent(boolean hasAcceptedConsent) {
        this.acceptedConsent = hasAcceptedConsent;
    }

    /**
     * Returns the stored list itself, so a caller's additions or removals change this model's
     * list.
     */
    public ArrayList<String> getMsisdnList() {
        return msisdnList;
    }

    /**
     * Stores the given reference as is, so a null argument leaves the list null.
     */
    public void setMsisdnList(ArrayList<String> msisdnList) {
        this.msisdnList = msisdnList;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
