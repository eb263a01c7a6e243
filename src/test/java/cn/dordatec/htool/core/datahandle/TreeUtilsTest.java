/*
 * Tests the tree utilities on a six-node fixture. buildTree nests nodes by parentId, and an
 * optional comparator orders siblings. flatSort and findRoots work on the flat list, and the walk
 * helpers run over a built tree. Node 99 names a parent (50) that is not in the list, so buildTree
 * leaves it out, while flatSort and findRoots keep it as a root.
 */
package cn.dordatec.htool.core.datahandle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dordatec.htool.core.datahandle.treenode.FlattenTreeNode;
import cn.dordatec.htool.core.datahandle.treenode.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class TreeUtilsTest {

	/**
	 * Orders siblings by ascending sort, so node 2 (sort 1) comes before node 1 (sort 2).
	 */
	private static final Comparator<Node> BY_SORT = Comparator.comparingInt(n -> n.sort);

	/** 1、2 为顶层节点，11、12 挂在 1 下，21 挂在 2 下，99 的父节点 50 不在列表中 */
	private static List<Node> nodes() {
		return Arrays.asList(new Node(1, 0, 2), new Node(11, 1, 2), new Node(2, 0, 1), new Node(12, 1, 1), new Node(21, 2, 1), new Node(99, 50, 3));
	}

	@Test
	void buildTreeHangsChildrenUnderParentsSortedAndDropsOrphans() {
		List<Node> nodes = nodes();
		// This first result is thrown away so that the second build runs on nodes whose children
		// lists are already set.
		TreeUtils.buildTree(nodes, 0, BY_SORT);
		List<Node> tree = TreeUtils.buildTree(nodes, 0, BY_SORT);

		assertEquals(Arrays.asList(2, 1), ids(tree));
		assertEquals(Arrays.asList(21), ids(tree.get(0).getChildren()));
		// 重复构建会先清空旧 children，不会重复挂载
		assertEquals(Arrays.asList(12, 11), ids(tree.get(1).getChildren()));
		// With no comparator, siblings keep list order (1 before 2, 11 before 12), and flattening
		// is pre-order: each parent, then its subtree.
		assertEquals(Arrays.asList(1, 11, 12, 2, 21), ids(TreeUtils.flattenTree(TreeUtils.buildTree(nodes, 0))));
	}

	@Test
	void flatListOrdersParentsBeforeChildrenAndKeepsOrphansAsRoots() {
		List<Node> nodes = nodes();

		// With BY_SORT, 2 leads and 12 (sort 1) precedes 11 (sort 2), each parent followed by its
		// subtree; orphan 99 stays as a root and sorts last by its sort 3.
		assertEquals(Arrays.asList(2, 21, 1, 12, 11, 99), ids(TreeUtils.flatSort(nodes, 0, BY_SORT)));
		assertEquals(Arrays.asList(1, 11, 12, 2, 21, 99), ids(TreeUtils.flatSort(nodes, 0)));
		// Roots are nodes with parentId 0 plus orphans whose parent is absent, in input order.
		assertEquals(Arrays.asList(1, 2, 99), ids(TreeUtils.findRoots(nodes, 0)));
		assertEquals(Arrays.asList(12, 11), ids(TreeUtils.findChildren(nodes, 1, BY_SORT)));
		// A null list yields an empty list rather than an exception.
		assertTrue(TreeUtils.flatSort(null, 0).isEmpty());
	}

	@Test
	void walkFindsPathsDescendantsAndCounts() {
		List<Node> tree = TreeUtils.buildTree(nodes(), 0, BY_SORT);

		assertEquals(Arrays.asList(2, 21, 1, 12, 11), ids(TreeUtils.flattenTree(tree)));
		assertEquals(5, TreeUtils.countNodes(tree));
		// The path runs from the root down to the target, inclusive; 99 was never placed in the
		// tree, so its path is empty.
		assertEquals(Arrays.asList(1, 11), ids(TreeUtils.findPath(tree, 11)));
		assertTrue(TreeUtils.findPath(tree, 99).isEmpty());
		// Descendants exclude the node itself, and a leaf such as 21 has none.
		assertEquals(Arrays.asList(12, 11), ids(TreeUtils.findDescendants(tree, 1)));
		assertTrue(TreeUtils.findDescendants(tree, 21).isEmpty());
		assertEquals(21, TreeUtils.findNode(tree, 21).getId());
		assertFalse(TreeUtils.containsNode(tree, 99));
		assertTrue(TreeUtils.hasChildren(TreeUtils.findNode(tree, 2)));
		assertFalse(TreeUtils.hasChildren(TreeUtils.findNode(tree, 21)));
	}

	/**
	 * Maps nodes to ids so that order and content can be checked with list equality.
	 */
	private static List<Integer> ids(List<Node> list) {
		List<Integer> ids = new ArrayList<>();
		for (Node node : list) {
			ids.add(node.getId());
		}
		return ids;
	}

	/**
	 * One fixture type implements both interfaces, so the same instances serve the tree methods
	 * and the flat-list methods; children stays null until set through setChildren.
	 */
	static class Node implements TreeNode<Integer, Node>, FlattenTreeNode<Integer> {
		private final Integer id;
		private final Integer parentId;
		private final int sort;
		private List<Node> children;

		Node(Integer id, Integer parentId, int sort) {
			this.id = id;
			this.parentId = parentId;
			this.sort = sort;
		}

		public Integer getId() {
			return id;
		}

		public Integer getParentId() {
			return parentId;
		}

		public List<Node> getChildren() {
			return children;
		}

		public void setChildren(List<Node> children) {
			this.children = children;
		}
	}
}
