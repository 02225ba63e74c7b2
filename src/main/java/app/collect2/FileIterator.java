/*
 * A lazily computed iterator over the files of a FileTree walk. `hasNext` does the work: it finds
 * the next file, stores it in `current` and moves `state` to ready, or moves `state` to done when
 * the walk runs out. `next` spends the stored file and sets `state` back to not ready, so the
 * following `hasNext` computes again. A step that throws leaves `state` at 4, and every later
 * `hasNext` call then fails.
 */
package app.collect2;

import app.files.FileTree;
import app.rewrite.NodeRewriter;
import app.state.StateUtil;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator base that computes its next element on demand.
 * <p>
 * state: 1 = ready, 2 = not ready, 3 = done, 4 = computing (or failed)
 */
public abstract class FileIterator<T>
     implements Iterator<T> {

    /**
     * Each message is taken as a [start, end) slice of this table by `decodeRange`: `hasNext` uses
     * the first 19 entries and `remove` uses the remaining 51.
     */
    private static short[] ENC = {-22455, -22418, -22426, -22429, -22422, -22421, -22481, -22403, -22422, -22402, -22406,
            -22426, -22403, -22422, -22430, -22422, -22431, -22405, -22495, -7074, -7071, -7052, -7069, -7056, -7067,
            -7048, -7042, -7041, -7119, -7048, -7070, -7119, -7041, -7042, -7067, -7119, -7070, -7068, -7071, -7071,
            -7042, -7069, -7067, -7052, -7051, -7119, -7049, -7042, -7069, -7119, -7069, -7052, -7056, -7051, -7108,
            -7042, -7041, -7043, -7064, -7119, -7054, -7042, -7043, -7043, -7052, -7054, -7067, -7048, -7042, -7041};

    /**
     * Holds the last file that was found. It is only meaningful while `state` is 1, and `next`
     * returns it.
     */
    public T current;    // MUTABLE

    /** 1 = ready; 2 = not ready; 3 = done; 4 = computing */
    public int state = 2;   // MUTABLE

    /*
     * Returns true if the collection has more elements to iterate over.
     */
    @Override
    public boolean hasNext() {
        // The field is copied to a local so that the checks below test the value as it was on
        // entry, even though the walk rewrites `this.state`.
        int state = this.state;
        boolean result = true;

        // State 4 here means an earlier step never finished. It either threw, or `hasNext` was
        // re-entered during a step.
        if (state == 4)
            throw new IllegalArgumentException(decodeRange(0, 19, -22513).toString());

        // Ordinal 0 returns true at once, because an element is already waiting. Ordinal 2 skips
        // the walk and returns false.
        int ordinal = StateUtil.ordinal(state);
        if (ordinal != 0) {
            if (ordinal != 2) {
                // The state is set before the walk, so an exception thrown during the walk leaves
                // the iterator in state 4.
                this.state = 4;

                // Next step of the file tree walk
                FileTree.FileTreeIterator walker = (FileTree.FileTreeIterator) this;
                File file;
                while (true) {
                    // The top node of the stack is the directory being listed; when the stack is
                    // empty, the whole tree has been walked.
                    FileTree.FileNode node = walker.stack.peek();
                    if (node == null) {
                        file = null;
                        break;
                    }
                    file = node.nextFile();
                    // When a node is exhausted it is popped, and listing carries on in its parent
                    // directory.
                    if (file == null) {
                        walker.stack.pop();
                        continue;
                    }
                    // The walk stops on any of three files: a file the node returns as its own
                    // `file`, a file that is not a directory, or any entry reached when the stack
                    // already holds `maxDepth` nodes. Any other directory is pushed and the walk
                    // descends into it. For example, with `maxDepth` 1, subdirectories of the root
                    // are emitted but never entered.
                    if (NodeRewriter.nullSafeEquals(file, node.file) ||
                        !file.isDirectory() || walker.stack.size() >= walker.tree().maxDepth) {
                        break;
                    }
                    // This step assumes `this` is a `FileTree.FileTreeIterator`. For any other
                    // subclass, the cast above throws ClassCastException.
                    walker.stack.push(walker.createNode(file));
                }

                if (file != null) {
                    walker.current = file;
                    walker.state = 1;
                } else {
                    walker.state = 3;
                }
                // `walker` is this same object, so the check here sees the state that was just
                // written: 1 when a file was found.
                if (this.state == 1) {
                    return result;
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * XORs each short in `ENC[start, end)` with `key` to get one char, so the result has `end -
     * start` characters. A range past the table throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeRange(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (ENC[start + i] ^ key);
        return new String(chars);
    }

    @Override
    public T next() {
        // Calling `next` without calling `hasNext` first still works, because the lookahead is
        // triggered here.
        if (!hasNext())
            throw new NoSuchElementException();
        // Resetting the state makes the following `hasNext` advance the walk instead of returning
        // the same file again.
        state = 2;     // not ready
        return current;
    }

    @Override
    public void remove() {
        // Removing files through the iterator is not supported, so this always throws.
        throw new UnsupportedOperationException(decodeRange(19, 70, -7151));
    }
}
