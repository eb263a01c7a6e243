/*
 * Minimal node contract of an id plus its parent's id, used by the TreeUtils flat-list methods.
 */
package cn.dordatec.htool.core.datahandle.treenode;

public interface FlattenTreeNode<ID> {
	/**
	 * 获取当前节点的唯一标示
	 */
	ID getId();

	/**
	 * 获取父节点的唯一标示
	 */
    ID getParentId();
}
