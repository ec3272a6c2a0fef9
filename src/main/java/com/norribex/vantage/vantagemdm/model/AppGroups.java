/*
 * Holder for three NameValuePair lists, each read and replaced through a plain getter and setter.
 * The lists are stored as given, with no copy or default, so a group that was never set reads as
 * null.
 */
package com.norribex.vantage.vantagemdm.model;

import java.util.List;

public class AppGroups {
    private List<NameValuePair> groupB;
    private List<NameValuePair> groupA;
    private List<NameValuePair> groupC;


    public List<NameValuePair> getGroupB() {
        return this.groupB;
    }

    public List<NameValuePair> getGroupA() {
        return this.groupA;
    }

    public List<NameValuePair> getGroupC() {
        return this.groupC;
    }


    public void setGroupB(List<NameValuePair> groupB) {
        this.groupB = groupB;
    }

    public void setGroupA(List<NameValuePair> groupA) {
        this.groupA = groupA;
    }

    public void setGroupC(List<NameValuePair> groupC) {
        this.groupC = groupC;
    }


    /**
     * Discards its argument and changes no state.
     */
    public void ignoreFlag(boolean flag) {
        //nothing
    }
}
