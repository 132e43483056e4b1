/*
 * Holds a tree node's serializable argument together with the panel class to show for it. The
 * class is either given up front or given as a name and loaded by Class.forName when first needed.
 * getComponent builds a new Container from that class on each call. toString, equals and hashCode
 * all go by the argument alone, so two nodes with equal arguments count as the same node. Only the
 * argument and the class name survive serialization; the loaded class and the module ID are
 * transient and come back null.
 */
package com.zaldeza.frame.client;

import java.awt.Container;
import java.io.Serializable;

/**
 * 用做Tree节点的对象
 * <br>哪个面版关联类到是立即获得还是到需要连接的时候才获得，通过构造函数决定
 */
public class TreeNodeObject implements Serializable {
    static final long serialVersionUID = 8651288880001081122L;
	private Object argument;
    /**
     * Loaded class cache, null until the class constructor or getComponent fills it, and null
     * again after deserialization.
     */
    private transient Class panelClass;
    private String panelClassName;
    /**
     * Transient, so a deserialized node reports no module ID.
     */
    private transient String moduleID;
    /**
     * 创建基于类的TreeNodeObject对象
     * @param panelClass 关联的面版类
     */
    public TreeNodeObject(Object argument, Class panelClass) {
        // The name is read first for the other constructors, so panelClass must not be null;
        // keeping the Class as well spares a later Class.forName.
        this(argument, panelClass.getName());
        this.panelClass = panelClass;
    }
    /**
     * 创建基于类的TreeNodeObject对象
     * @param panelClassName 关联的面版类名字
     */
    public TreeNodeObject(Object argument, String panelClassName) {
        this(argument, panelClassName, null);
    }
    /**
     * 创建本地模块对象
     * @param argument
     * @param panelClassName 关联的面版类名字null或空表示没有关联
     * @param moduleID 当本地模块有自己的moduleID时，加以设置
     */
    public TreeNodeObject(Object argument, String panelClassName, String moduleID) {
        // The argument is the node's serialized state; a null argument also fails this instanceof
        // check, so argument is never null once built.
        if (!(argument instanceof Serializable)) {
            throw new IllegalArgumentException("argument should be serializable");
        }
        this.argument = argument;
        this.moduleID = moduleID;
        this.panelClassName = panelClassName;
    }
    /**
     * 获得参数
     * @return 参数，永远不为空
     */
    public Object getArgument() {
        return argument;
    }
    /**
     * 获得节点关联的面版
     * @return 当没有关联面版时返回null
     */
    public Container getComponent() {
        // The class is loaded by name once and then kept, so later calls only create an instance.
        if (panelClass == null) {
            if (panelClassName != null) {
                try {
                    panelClass = Class.forName(panelClassName);
                } catch (Throwable ex) {
                    // A missing or unloadable class is printed and treated as no panel.
                    System.err.println(ex);
                    return null;
                }
            } else {
                return null;
            }
        }
        try {
            // Each call makes a fresh instance through the no-argument constructor; a class that
            // is not a Container or fails to construct ends in the catch and yields null.
            return (Container) panelClass.newInstance();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
    /**
     * 获得此对象的文本表示
     * @return 转换显示时始终返回此值
     */
    public String toString() {
        return argument != null ? argument.toString() : "";
    }
    /**
     * 两个对象是否相等
     * @param an 比较
     * @return 相等时返回true
     */
    public boolean equals(Object an) {
        if (!(an instanceof TreeNodeObject)) {
            return false;
        }
        TreeNodeObject tno = (TreeNodeObject) an;
        if (argument == null) {
            return tno.argument == null ? true : false;
        }
        return argument.equals(tno.getArgument());
    }
    /**
     * 获得哈希码
     * @return 与equals一致的哈希码
     */
    public int hashCode() {
        // Hashes the same argument that equals compares, so the two stay consistent.
        return argument != null ? argument.hashCode() : 0;
    }
    /**
     * 获得模块编号
     * @return null当未指定模块ID时
     */
    public String getModuleID() {
        return moduleID;
    }
    /**
     * 当节点对应的面版被移除或关闭时，通知此方法
     */
    public void notifyNodeComponentRemoved() {
    }
}
