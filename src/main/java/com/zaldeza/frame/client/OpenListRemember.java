package com.zaldeza.frame.client;

import javax.swing.tree.TreePath;

/**
 * 当show()列表被打开时，通知注册者
 */
public interface OpenListRemember
{
    /**
     * 当列表元素被打开时自动提示
     * @param objectPath an object array:(human,people,male,John). if not expand, the last one will be the parent according to the structure(human,people,male)
     */
    abstract void notifyNodeOpened(TreePath objectPath);

}
