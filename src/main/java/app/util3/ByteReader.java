package app.util3;

import android.widget.Toast;

import app.text3.Function1;
import app.text3.Function2;
import app.tree2.TreeNode;

import ma.dexter.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Top-level helpers of the app: tree walks over TreeNode, stream reading and copying, and a short
 * message on screen.
 */
public final class ByteReader {

  private ByteReader() {
  }

  /**
   * The rows shown under node when it is expanded: each child in order, followed by its own
   * visible rows when that child is expanded too.
   */
  public static <D> List<TreeNode<D>> visibleDescendants(TreeNode<D> node, boolean includeSelf) {
    return descendants(node, includeSelf, true);
  }

  /** Every node below node, depth first, in order. */
  public static <D> List<TreeNode<D>> allDescendants(TreeNode<D> node, boolean includeSelf) {
    return descendants(node, includeSelf, false);
  }

  /** The nodes below node, depth first; with expandedOnly, only below children that are expanded. */
  private static <D> List<TreeNode<D>> descendants(TreeNode<D> node, boolean includeSelf, boolean expandedOnly) {
    List<TreeNode<D>> out = new ArrayList<>();
    if (includeSelf) {
      out.add(node);
    }
    if (!node.isLeaf()) {
      for (TreeNode<D> child : node.getChildren()) {
        out.add(child);
        if (!expandedOnly || child.expanded) {
          out.addAll(descendants(child, false, expandedOnly));
        }
      }
    }
    return out;
  }

  /**
   * After node's check box changed: each ancestor is checked exactly when all its children are.
   * Returns the ancestors whose state changed, nearest first.
   */
  public static <D> List<TreeNode<D>> propagateUp(TreeNode<D> node, boolean checked) {
    List<TreeNode<D>> changed = new ArrayList<>();
    for (TreeNode<D> parent = node.parent; parent != null; parent = parent.parent) {
      boolean all = true;
      for (TreeNode<D> child : parent.getChildren()) {
        if (!child.checked) {
          all = false;
          break;
        }
      }
      if (parent.checked == all) {
        break;
      }
      parent.checked = all;
      changed.add(parent);
    }
    return changed;
  }

  /** Gives every node below node the state checked; returns those whose state changed. */
  public static <D> List<TreeNode<D>> propagateDown(TreeNode<D> node, boolean checked) {
    List<TreeNode<D>> changed = new ArrayList<>();
    for (TreeNode<D> child : allDescendants(node, false)) {
      if (child.checked != checked) {
        child.checked = checked;
        changed.add(child);
      }
    }
    return changed;
  }

  /** Sorts the children of every node below root by their data. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static <D> void applyOrder(TreeNode<D> root, Comparator comparator) {
    if (root.isLeaf()) {
      return;
    }
    root.getChildren().sort((a, b) -> comparator.compare(a.data, b.data));
    for (TreeNode<D> child : root.getChildren()) {
      applyOrder(child, comparator);
    }
  }

  /**
   * Folds each chain of single inner children into one node: a node whose only child has
   * children of its own takes that child's name (read with name, written with setName, joined by
   * '.') and its children.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static <D> void apply(TreeNode<D> root, Function1 name, Function2 setName) {
    if (root.isLeaf()) {
      return;
    }
    for (TreeNode<D> child : root.getChildren()) {
      while (child.getChildren() != null && child.getChildren().size() == 1) {
        TreeNode<D> only = child.getChildren().get(0);
        if (only.isLeaf()) {
          break;
        }
        setName.c(child.data, name.invoke(child.data) + "." + name.invoke(only.data));
        child.setChildren(new ArrayList<>(only.getChildren()));
      }
      apply(child, name, setName);
    }
  }

  /** root gets depth, each node below it one more than its parent. */
  public static <D> void setDepth(TreeNode<D> root, int depth) {
    root.depth = depth;
    if (!root.isLeaf()) {
      for (TreeNode<D> child : root.getChildren()) {
        setDepth(child, depth + 1);
      }
    }
  }

  /** Reads the stream to its end. */
  public static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(8192, in.available()));
    copyStream(in, out, 0, 2);
    return out.toByteArray();
  }

  /**
   * Copies in to out until the end and gives the number of bytes copied; bit 2 of mask takes the
   * default buffer size of 8192.
   */
  public static long copyStream(InputStream in, OutputStream out, int bufferSize, int mask) throws IOException {
    if ((mask & 2) != 0) {
      bufferSize = 8192;
    }
    byte[] buffer = new byte[bufferSize];
    long total = 0;
    int n;
    while ((n = in.read(buffer)) >= 0) {
      out.write(buffer, 0, n);
      total += n;
    }
    return total;
  }

  /**
   * Shows text in a toast of the application; bit 2 of mask takes the default duration (short).
   */
  public static void showMessage(String text, int duration, int mask) {
    if ((mask & 2) != 0) {
      duration = Toast.LENGTH_SHORT;
    }
    Toast.makeText(App.getInstance(), text, duration).show();
  }
}
