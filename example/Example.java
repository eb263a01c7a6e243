/*
 * Runs several library utilities in turn. It builds a menu tree from a flat list and prints it
 * recursively, looks up an enum constant ignoring case, and prints an MD5 digest. It then makes a
 * captcha code and image, and writes a QR code file and reads it back. Menu implements TreeNode so
 * the tree builder can read each id and parent id and attach children through setChildren.
 */
import cn.dordatec.htool.core.datahandle.TreeUtils;
import cn.dordatec.htool.core.datahandle.treenode.TreeNode;
import cn.dordatec.htool.core.enums.Enums;
import cn.dordatec.htool.crypto.digest.DigestUtils;
import cn.dordatec.htool.picture.CaptchaUtils;
import cn.dordatec.htool.picture.QrCodeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * htool 示例：mvn -B -q compile exec:exec
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Entries are listed out of id order; ids 3 and 2 name 1 as parent, while 1 and 4 name 0.
		List<Menu> menus = Arrays.asList(new Menu(3, 1, "用户"), new Menu(1, 0, "系统"), new Menu(2, 1, "角色"), new Menu(4, 0, "日志"));
		List<Menu> tree = TreeUtils.buildTree(menus, 0, Comparator.comparing(Menu::getId));
		print(tree, "");

		System.out.println("enum: " + Enums.getEnumIgnoreCase(Status.class, "enabled"));
		System.out.println("md5(htool): " + DigestUtils.md5("htool"));

		String code = CaptchaUtils.generateCode();
		String image = CaptchaUtils.toBase64(code);
		// Only the first 60 characters of the image text are printed; Math.min keeps substring in
		// range when the text is shorter.
		System.out.println("captcha: " + code + " " + image.substring(0, Math.min(60, image.length())) + "...");

		String file = "target/example-qrcode.png";
		QrCodeUtils.writeToFile("https://example.com/htool", 200, 200, file);
		// Decode reads the file just written at the same path, so the printed text comes from the
		// round trip.
		System.out.println("qrcode " + file + ": " + QrCodeUtils.decode(file));
	}

	/**
	 * Depth-first printing: each level adds two spaces of indent, and the recursion stops at nodes
	 * whose children list is empty.
	 */
	private static void print(List<Menu> nodes, String indent) {
		for (Menu node : nodes) {
			System.out.println(indent + node.getId() + " " + node.name);
			print(node.getChildren(), indent + "  ");
		}
	}

	enum Status {
		ENABLED, DISABLED
	}

	static class Menu implements TreeNode<Integer, Menu> {
		private final Integer id;
		private final Integer parentId;
		private final String name;
		/**
		 * Starts as an empty list, so print can recurse on leaf menus without a null check.
		 */
		private List<Menu> children = new ArrayList<>();

		Menu(Integer id, Integer parentId, String name) {
			this.id = id;
			this.parentId = parentId;
			this.name = name;
		}

		public Integer getId() {
			return id;
		}

		public Integer getParentId() {
			return parentId;
		}

		public List<Menu> getChildren() {
			return children;
		}

		public void setChildren(List<Menu> children) {
			this.children = children;
		}
	}
}
