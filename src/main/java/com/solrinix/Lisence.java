/*
 * A serializable bean with six string fields and a getter and setter for each. No value is checked
 * or derived, so every field stays null until it is set.
 */
package com.solrinix;

import java.io.Serializable;

public class Lisence implements Serializable {
    private String ID;
    private String name;
    private String sysname;
    private String zckey;
    private String lisence;
    private String info;
    
    /**
     * Fixed so that serialized instances can be read back. Changing this value makes stored copies
     * fail to deserialize with InvalidClassException.
     */
    static final long serialVersionUID = 8244777415987847980L;    

    public Lisence() {
        super();
    }

    public void setID(String id) {
        this.ID = id;
    }

    public String getID() {
        return this.ID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public String getSysname() {
        return this.sysname;
    }

    public void setZckey(String zckey) {
        this.zckey = zckey;
    }

    public String getZckey() {
        return this.zckey;
    }

    public void setLisence(String lisence) {
        this.lisence = lisence;
    }

    public String getLisence() {
        return this.lisence;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return this.info;
    }

}
