/*
 * Contract for linked tree nodes; TreeUtils.buildTree sets, clears and appends to the children
 * list, so that list must accept changes.
 */
package cn.dordatec.htool.core.datahandle.treenode;

import java.util.List;

public interface TreeNode<ID, T> {
	/**
	 * 获取当前节点的唯一标示
	 */
	ID getId();

	/**
	 * 获取父节点的唯一标示
	 */
	ID getParentId();

	/**
	 * 获取当前节点下的子节点列表
	 */
    List<T> getChildren();

	/**
	 * 设置当前节点下的子节点列表
	 */
    void setChildren(List<T> children);
}
