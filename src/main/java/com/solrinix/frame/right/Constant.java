/*
 * Rights are distinct bit flags, combined with bitwise OR and tested with AND.
 */
package com.solrinix.frame.right;

public interface Constant {
    public final static int USE = 0x01;
    public final static int ADD = 0x02;
    public final static int MODIFY = 0x04;
    public final static int DEL = 0x08;
    public final static int CHECK = 0x40;
    public static final int QUERY=0x10;
    public final static int PRINT = 0x20;
}
