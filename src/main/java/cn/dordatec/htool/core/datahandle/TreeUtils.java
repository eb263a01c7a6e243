/*
 * Builds, flattens and searches trees of nodes that expose an id and a parent id. buildTree links
 * the given nodes in place: it maps each id to its node, then rewrites each node's children list.
 * flatSort groups nodes by parent id and walks depth-first from the roots that findRoots picks.
 * flattenTree, findNode, findPath and findDescendants walk children lists that already exist,
 * recursively. Where a comparator is given it orders the roots and each sibling list, and a set of
 * visited ids stops flatSort and flattenTree from emitting an id twice.
 */
package cn.dordatec.htool.core.datahandle;

import cn.dordatec.htool.core.datahandle.treenode.FlattenTreeNode;
import cn.dordatec.htool.core.datahandle.treenode.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class TreeUtils {

	/**
	 * 将平铺节点构建为树，rootParentId 表示顶层节点的 parentId
	 */
	public static <ID, T extends TreeNode<ID, T>> List<T> buildTree(List<T> nodes, ID rootParentId) {
		// A null comparator leaves roots and siblings in the order they appear in nodes.
		return buildTree(nodes, rootParentId, null);
	}


	/**
	 * 将平铺节点构建为树，并可选按指定比较器排序。排序会作用到根节点列表和每层子节点列表
	 */
	public static <ID, T extends TreeNode<ID, T>> List<T> buildTree(List<T> nodes, ID rootParentId, Comparator<T> comparator) {
		List<T> rootList = new ArrayList<>();
		if (nodes == null || nodes.isEmpty()) {
			return rootList;
		}

		// With duplicate ids the later node replaces the earlier one in this map, so children are
		// attached only to the later node.
		Map<ID, T> nodeMap = new HashMap<>(nodes.size());

		// 初始化：保存所有节点，并清空旧 children
		for (T node : nodes) {
			if (node == null || node.getId() == null) {
				continue;
			}

			nodeMap.put(node.getId(), node);

			// Children are reset on the caller's own nodes, so calling this again on the same
			// nodes does not leave stale or doubled children.
			List<T> children = node.getChildren();
			if (children == null) {
				node.setChildren(new ArrayList<>());
			} else {
				children.clear();
			}
		}

		// 挂载父子关系
		for (T node : nodes) {
			if (node == null || node.getId() == null) {
				continue;
			}

			ID parentId = node.getParentId();
			// Objects.equals lets a null rootParentId select nodes whose parentId is null; e.g.
			// nodes 1(parent 0), 2(parent 1), 3(parent 9) with rootParentId 0 give [1] with
			// children [2].
			if (Objects.equals(rootParentId, parentId)) {
				rootList.add(node);
				continue;
			}

			// A node whose parent id is neither the root id nor in the list, like node 3 above, is
			// left out of the result entirely.
			T parent = nodeMap.get(parentId);
			if (parent != null) {
				parent.getChildren().add(node);
			}
		}

		// 按指定比较器排序
		if (comparator != null) {
			rootList.sort(comparator);
			// Sorting every mapped node's children covers all levels without recursing.
			for (T node : nodeMap.values()) {
				List<T> children = node.getChildren();
				if (children != null && !children.isEmpty()) {
					children.sort(comparator);
				}
			}
		}

		return rootList;
	}


	/**
	 * 将平铺节点按父子关系和兄弟节点原有顺序重新排列
	 */
	public static <ID, T extends FlattenTreeNode<ID>> List<T> flatSort(List<T> nodes, ID rootParentId) {
		return flatSort(nodes, rootParentId, null);
	}

	/**
	 * 将平铺节点按父子关系和指定顺序重新排列
	 */
	public static <ID, T extends FlattenTreeNode<ID>> List<T> flatSort(List<T> nodes, ID rootParentId, Comparator<T> comparator) {
		if (nodes == null || nodes.isEmpty()) {
			return Collections.emptyList();
		}

		// 按父节点 id 分组
		Map<ID, List<T>> childrenMap = new HashMap<>(nodes.size());
		Map<ID, T> nodeMap = new HashMap<>(nodes.size());
		for (T node : nodes) {
			if (node == null || node.getId() == null) {
				continue;
			}
			nodeMap.put(node.getId(), node);
			// HashMap accepts a null key, so nodes with a null parentId are grouped together too.
			childrenMap.computeIfAbsent(node.getParentId(), k -> new ArrayList<>()).add(node);
		}

		if (comparator != null) {
			for (List<T> children : childrenMap.values()) {
				children.sort(comparator);
			}
		}

		// Unlike buildTree, findRoots also treats nodes whose parent is missing from the list as
		// roots, so those nodes are kept.
		List<T> roots = findRoots(nodes, rootParentId, comparator);

		// 深度优先展开
		List<T> result = new ArrayList<>(nodes.size());
		// Nodes reached only through a cycle are never emitted; e.g. 1(parent 2) and 2(parent 1)
		// each have a listed parent, so neither is a root. With duplicate ids only the first one
		// reached is kept.
		Set<ID> visited = new HashSet<>(nodes.size());
		for (T root : roots) {
			appendFlatNode(root, childrenMap, result, visited);
		}
		return result;
	}


	/**
	 * 查找平铺列表中的顶层节点
	 */
	public static <ID, T extends FlattenTreeNode<ID>> List<T> findRoots(List<T> nodes, ID rootParentId) {
		return findRoots(nodes, rootParentId, null);
	}

	/**
	 * 查找平铺列表中的顶层节点，并按指定比较器排序
	 */
	public static <ID, T extends FlattenTreeNode<ID>> List<T> findRoots(List<T> nodes, ID rootParentId, Comparator<T> comparator) {
		List<T> roots = new ArrayList<>();
		if (nodes == null || nodes.isEmpty()) {
			return roots;
		}

		Map<ID, T> nodeMap = new HashMap<>(nodes.size());
		for (T node : nodes) {
			if (node != null && node.getId() != null) {
				nodeMap.put(node.getId(), node);
			}
		}

		for (T node : nodes) {
			if (node == null || node.getId() == null) {
				continue;
			}
			ID parentId = node.getParentId();
			// parentId 等于 rootParentId，或父节点不在列表中，均视为顶层节点
			if (Objects.equals(rootParentId, parentId) || (parentId != null && !nodeMap.containsKey(parentId))) {
				roots.add(node);
			}
		}

		if (comparator != null) {
			roots.sort(comparator);
		}
		return roots;
	}


	/**
	 * 查找平铺列表中指定父节点的直接子节点
	 */
	public static <ID, T extends FlattenTreeNode<ID>> List<T> findChildren(List<T> nodes, ID parentId) {
		return findChildren(nodes, parentId, null);
	}

	/**
	 * 查找平铺列表中指定父节点的直接子节点，并按指定比较器排序
	 */
	public static <ID, T extends FlattenTreeNode<ID>> List<T> findChildren(List<T> nodes, ID parentId, Comparator<T> comparator) {
		List<T> result = new ArrayList<>();
		if (nodes == null || nodes.isEmpty()) {
			return result;
		}

		for (T node : nodes) {
			if (node == null) {
				continue;
			}
			// Unlike the other flat methods, nodes with a null id are not skipped here.
			if (Objects.equals(parentId, node.getParentId())) {
				result.add(node);
			}
		}

		if (comparator != null) {
			result.sort(comparator);
		}
		return result;
	}


	/**
	 * 将树形结构按深度优先顺序展开为平铺列表
	 */
	public static <ID, T extends TreeNode<ID, T>> List<T> flattenTree(List<T> tree) {
		return flattenTree(tree, null);
	}

	/**
	 * 将树形结构按深度优先顺序展开为平铺列表，并按指定比较器排序
	 */
	public static <ID, T extends TreeNode<ID, T>> List<T> flattenTree(List<T> tree, Comparator<T> comparator) {
		List<T> result = new ArrayList<>();
		if (tree == null || tree.isEmpty()) {
			return result;
		}

		// Sorting a copy keeps the caller's root list in its original order.
		List<T> rootList = new ArrayList<>(tree);
		if (comparator != null) {
			rootList.sort(comparator);
		}

		// Only non-null ids are recorded, so nodes with a null id are always emitted.
		Set<ID> visited = new HashSet<>();
		for (T node : rootList) {
			appendStructuredNode(node, result, comparator, visited);
		}
		return result;
	}


	/**
	 * 在树中递归查找指定 id 的节点
	 */
	public static <ID, T extends TreeNode<ID, T>> T findNode(List<T> tree, ID id) {
		if (tree == null || tree.isEmpty()) {
			return null;
		}

		// Roots are searched in order, each one depth-first, and the first match is returned; a
		// null id matches a node whose id is null.
		for (T node : tree) {
			T target = findNodeRecursive(node, id);
			if (target != null) {
				return target;
			}
		}
		return null;
	}


	/**
	 * 判断树中是否包含指定 id 的节点
	 */
	public static <ID, T extends TreeNode<ID, T>> boolean containsNode(List<T> tree, ID id) {
		return findNode(tree, id) != null;
	}


	/**
	 * 查找节点的全部后代节点，按深度优先顺序返回
	 */
	public static <ID, T extends TreeNode<ID, T>> List<T> findDescendants(List<T> tree, ID id) {
		T current = findNode(tree, id);
		if (current == null || current.getChildren() == null || current.getChildren().isEmpty()) {
			return Collections.emptyList();
		}
		// The found node itself is excluded, and descendants keep their children-list order
		// because no comparator is passed.
		return flattenTree(current.getChildren());
	}


	/**
	 * 查找从顶层节点到目标节点的路径，找不到时返回空列表
	 */
	public static <ID, T extends TreeNode<ID, T>> List<T> findPath(List<T> tree, ID id) {
		List<T> path = new ArrayList<>();
		if (tree == null || tree.isEmpty()) {
			return path;
		}

		// The path list is shared across roots; findPathRecursive removes what it added when it
		// fails, so for 1→2→3 a search for 3 yields [1, 2, 3].
		for (T node : tree) {
			if (findPathRecursive(node, id, path)) {
				return path;
			}
		}
		return new ArrayList<>();
	}


	/**
	 * 统计树中节点总数
	 */
	public static <ID, T extends TreeNode<ID, T>> int countNodes(List<T> tree) {
		// Nodes sharing a non-null id are counted once, because flattenTree skips repeated ids.
		return flattenTree(tree).size();
	}


	/**
	 * 判断节点是否存在子节点
	 */
	public static <ID, T extends TreeNode<ID, T>> boolean hasChildren(T node) {
		return node != null && node.getChildren() != null && !node.getChildren().isEmpty();
	}


	private static <ID, T extends FlattenTreeNode<ID>> void appendFlatNode(T current, Map<ID, List<T>> childrenMap, List<T> result, Set<ID> visited) {
		if (current == null || current.getId() == null) {
			return;
		}

		// Set.add returns false for an id already emitted, which also ends recursion around a
		// cycle.
		if (!visited.add(current.getId())) {
			return;
		}

		// 深度优先遍历
		result.add(current);

		List<T> children = childrenMap.get(current.getId());
		if (children == null || children.isEmpty()) {
			return;
		}

		for (T child : children) {
			appendFlatNode(child, childrenMap, result, visited);
		}
	}

	private static <ID, T extends TreeNode<ID, T>> void appendStructuredNode(T current, List<T> result, Comparator<T> comparator, Set<ID> visited) {
		if (current == null) {
			return;
		}

		ID id = current.getId();
		if (id != null && !visited.add(id)) {
			return;
		}

		result.add(current);

		List<T> children = current.getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}

		// The copy is sorted so the node's own children list is not reordered.
		List<T> tempChildren = new ArrayList<>(children);
		if (comparator != null) {
			tempChildren.sort(comparator);
		}

		for (T child : tempChildren) {
			appendStructuredNode(child, result, comparator, visited);
		}
	}

	private static <ID, T extends TreeNode<ID, T>> T findNodeRecursive(T current, ID id) {
		if (current == null) {
			return null;
		}

		if (Objects.equals(current.getId(), id)) {
			return current;
		}

		List<T> children = current.getChildren();
		if (children == null || children.isEmpty()) {
			return null;
		}

		for (T child : children) {
			T target = findNodeRecursive(child, id);
			if (target != null) {
				return target;
			}
		}
		return null;
	}

	private static <ID, T extends TreeNode<ID, T>> boolean findPathRecursive(T current, ID id, List<T> path) {
		if (current == null) {
			return false;
		}

		// The node is added before the check so that a match returns the full chain, root first.
		path.add(current);
		if (Objects.equals(current.getId(), id)) {
			return true;
		}

		List<T> children = current.getChildren();
		if (children != null && !children.isEmpty()) {
			for (T child : children) {
				if (findPathRecursive(child, id, path)) {
					return true;
				}
			}
		}

		// Backtracking removes this node, so after a failed branch the path holds only its
		// ancestors.
		path.remove(path.size() - 1);
		return false;
	}
}
