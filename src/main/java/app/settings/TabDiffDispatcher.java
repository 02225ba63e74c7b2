/*
 * With mode 0, a(Object) takes a List and compares it with the adapter's current items through an
 * inline Myers search over index ranges, collecting matching diagonals. It then replaces the
 * adapter's items and replays the differences as position-based calls on a callback wrapping the
 * adapter. With any other mode, a(Object) takes an Integer and makes it the current item of the
 * ViewPager2 held in the activity's binding. The two-argument a reads the same adapter items.
 */
package app.settings;

import androidx.fragment.app.j0_2;
import androidx.lifecycle.o_2;
import androidx.recyclerview.widget.l_2;
import androidx.viewpager2.widget.ViewPager2;

import app.pager2.DiffCallback;
import app.pager2.ItemAdapter;
import app.rewrite.NodeRewriter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ma.dexter.ui.activity.MainActivity;

/**
 * Observer used by {@link MainActivity}: in mode 0 it applies a new item list to the
 * activity's adapter through a diff, otherwise it selects the observed page index.
 */
public final class TabDiffDispatcher implements o_2, com.google.android.material.tabs.c_2.b_2 {
    private static short[] encodedChars = {5701, 5720, 3732, 3720, 3721, 3731, 3780, 3792, 4650, 4667, 4669, 4671, 4648,
            4635, 4670, 4667, 4650, 4654, 4671, 4648, 7086, 7077, 7074, 7080, 7077, 7074, 7083};
    /**
     * Fixes the branch of a(Object), and so the type the observed value must have: 0 expects a
     * List, any other value an Integer.
     */
    public final int mode;
    public final MainActivity activity;

    public TabDiffDispatcher(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * XORs encodedChars[start + i] with key; entries 0-1 and 2-7 are null-check messages used by
     * both modes, 8-19 the missing-adapter message and 20-26 the missing-binding message.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            char original = (char) (encodedChars[start + i] ^ key);
            result[i] = original;
        }
        return new String(result);
    }

    /**
     * The mediator's tab strategy: a tab is titled after the item of its page.
     */
    @Override
    public void a(com.google.android.material.tabs.TabLayout.f_2 tab, int position) {
        // position indexes itemAdapter.items directly, so it must be below that list's size.
        tab.setText(activity.itemAdapter.items.get(position).title(activity));
    }

    @Override
    public void a(Object input) {
        String keyToDecode;
        String str = decodeString(0, 2, 5676);
        String substring = decodeString(2, 8, 3808);
        switch (this.mode) {
            case 0: {
                keyToDecode = substring;
                MainActivity mainActivity = this.activity;
                List titleList = (List) input;
                int state = MainActivity.state;
                NodeRewriter.checkNotNullMessage(mainActivity, keyToDecode);
                ItemAdapter itemAdapter = mainActivity.itemAdapter;
                // With a missing adapter, NodeRewriter.fail runs and throw null ends the method if
                // fail returns, so nothing below sees a null adapter.
                if (itemAdapter == null) {
                    NodeRewriter.fail(decodeString(8, 20, 4698));
                    throw null;
                }
                NodeRewriter.checkNotNullParam(titleList, str);
                // d() and c() of the DiffCallback give the first range's extents in x and y, and
                // b(x, y) is the test the search follows along diagonals.
                DiffCallback diffCallback = new DiffCallback(itemAdapter, titleList);
                int oldListSize = diffCallback.d();
                int newListSize = diffCallback.c();
                ArrayList diagonals = new ArrayList<>();
                ArrayList ranges = new ArrayList<>();
                ranges.add(new l_2.f_2(0, oldListSize, 0, newListSize));
                // Sizes the k-indexed arrays so every diagonal from -(max / 2) to max / 2 fits
                // after adding offset; with extents 3 and 4, max = (3 + 4 + 1) / 2 * 2 + 1 = 9 and
                // offset = 4, so k = -4 maps to index 0 and k = 4 to index 8.
                int max = (oldListSize + newListSize + 1) / 2 * 2 + 1;
                int[] forward = new int[max];
                int offset = max / 2;
                int[] backward = new int[max];
                // Ranges that yield no snake are parked here and reused as the left half of a
                // later split.
                ArrayList recycledRanges = new ArrayList<>();
                // Myers diff: split ranges at their middle snake until no range is left
                while (!ranges.isEmpty()) {
                    // Taking from the end makes ranges a stack; diagonals come out in any order
                    // and are sorted after the loop.
                    l_2.f_2 range = (l_2.f_2) ranges.remove(ranges.size() - 1);
                    l_2.g_2 snake;
                    midPoint: {
                        if (range.b() >= 1 && range.a() >= 1) {
                            int oldSize = range.b();
                            int maxStep = (range.a() + oldSize + 1) / 2;
                            int oldStart = range.a;
                            // Seeding index offset + 1 lets step 0, where k equals lowK, start
                            // from forward[k + 1 + offset], the range's x start; backward gets the
                            // range's x end the same way.
                            int center = 1 + offset;
                            forward[center] = oldStart;
                            backward[center] = range.b;
                            for (int step = 0; step < maxStep; step++) {
                                int checkInBackward;
                                // With an odd difference between the extents, the paths can meet
                                // only on a forward pass, and with an even difference only on a
                                // backward pass, so each overlap check runs on one side alone.
                                if (Math.abs(range.b() - range.a()) % 2 == 1) {
                                    checkInBackward = 1;
                                } else {
                                    checkInBackward = 0;
                                }
                                int delta = range.b() - range.a();
                                int lowK = -step;
                                int k = lowK;
                                while (true) {
                                    if (k > step) {
                                        snake = null;
                                        break;
                                    }
                                    int startX;
                                    int x;
                                    // On the lowest diagonal the path must come from k + 1 without
                                    // moving x; on the highest, or when k - 1 reached further, it
                                    // comes from k - 1 and advances x by one.
                                    if (k != lowK && (k == step || forward[k + 1 + offset] <= forward[k - 1 + offset])) {
                                        startX = forward[k - 1 + offset];
                                        x = startX + 1;
                                    } else {
                                        startX = forward[k + 1 + offset];
                                        x = startX;
                                    }
                                    int newStart = range.c;
                                    // y follows from x and k: for a range starting at x 2 and y 0,
                                    // x = 5 on k = 1 gives y = 5 - 2 + 0 - 1 = 2.
                                    int y = x - range.a + newStart - k;
                                    // When x did not advance, this step moved y, so the snake's
                                    // start is one y earlier to include that move; step 0 has no
                                    // such move.
                                    int startY = step != 0 && x == startX ? y - 1 : y;
                                    for (; x < range.b && y < range.d && diffCallback.b(x, y); x++, y++) {}
                                    forward[k + offset] = x;
                                    if (checkInBackward != 0) {
                                        int backwardK = delta - k;
                                        // The forward end on k can meet only a backward path on
                                        // diagonal delta - k reached in the previous backward
                                        // pass, hence the bounds lowK + 1 to step - 1, and only if
                                        // that backward x is not beyond x.
                                        if (backwardK >= lowK + 1 && backwardK <= step - 1
                                                && backward[backwardK + offset] <= x) {
                                            snake = new l_2.g_2();
                                            snake.a = startX;
                                            snake.b = startY;
                                            snake.c = x;
                                            snake.d = y;
                                            snake.e = false;
                                            break;
                                        }
                                    }
                                    k += 2;
                                }
                                if (snake != null) {
                                    break midPoint;
                                }
                                int checkInForward = (range.b() - range.a()) % 2 == 0 ? 1 : 0;
                                int backwardDelta = range.b() - range.a();
                                int backK = lowK;
                                while (true) {
                                    if (backK > step) {
                                        snake = null;
                                        break;
                                    }
                                    int startX;
                                    int x;
                                    if (backK != lowK && (backK == step
                                            || backward[backK + 1 + offset] >= backward[backK - 1 + offset])) {
                                        startX = backward[backK - 1 + offset];
                                        x = startX - 1;
                                    } else {
                                        startX = backward[backK + 1 + offset];
                                        x = startX;
                                    }
                                    int y = range.d - (range.b - x - backK);
                                    int startY;
                                    if (step != 0 && x == startX) {
                                        startY = y + 1;
                                    } else {
                                        startY = y;
                                    }
                                    int prevX;
                                    int prevY;
                                    for (; x > range.a && y > range.c; x = prevX, y = prevY) {
                                        prevX = x - 1;
                                        prevY = y - 1;
                                        if (!diffCallback.b(prevX, prevY)) {
                                            break;
                                        }
                                    }
                                    backward[backK + offset] = x;
                                    int forwardK;
                                    // On even differences the overlap is tested here: the backward
                                    // point on backK meets a forward path on diagonal delta -
                                    // backK reached this step whose x is at least x.
                                    if (checkInForward == 0 || (forwardK = backwardDelta - backK) < lowK || forwardK > step
                                            || forward[forwardK + offset] < x) {
                                        backK += 2;
                                        continue;
                                    }
                                    // Storing the smaller corner in a and b keeps a <= c and b <=
                                    // d for snakes from either direction; e records that this one
                                    // was found backwards.
                                    snake = new l_2.g_2();
                                    snake.a = x;
                                    snake.b = y;
                                    snake.c = startX;
                                    snake.d = startY;
                                    snake.e = true;
                                    break;
                                }
                                if (snake != null) {
                                    break midPoint;
                                }
                            }
                        }
                        // Reached when the range is empty in a dimension or no overlap was found;
                        // the range then goes to recycledRanges.
                        snake = null;
                    }
                    if (snake != null) {
                        // snake.a() is the value passed as the diagonal size; when it is 0 no
                        // diagonal is added, but the range is still split.
                        if (snake.a() > 0) {
                            int endY = snake.d;
                            int startY = snake.b;
                            int yDiff = endY - startY;
                            int endX = snake.c;
                            int startX = snake.a;
                            int xDiff = endX - startX;
                            l_2.c_2 diagonal;
                            // Unequal extents mean one extra step off the diagonal: a backward
                            // snake has it after the diagonal, so the start stays, while a forward
                            // snake has it first, so the start moves one along the longer axis;
                            // start (1, 1) and end (4, 5) from a forward search give a diagonal
                            // starting at (1, 2).
                            if (yDiff != xDiff) {
                                if (snake.e) {
                                    diagonal = new l_2.c_2(startX, startY, snake.a());
                                } else {
                                    if (yDiff > xDiff) {
                                        startY++;
                                    } else {
                                        startX++;
                                    }
                                    diagonal = new l_2.c_2(startX, startY, snake.a());
                                }
                            } else {
                                diagonal = new l_2.c_2(startX, startY, xDiff);
                            }
                            diagonals.add(diagonal);
                        }
                        l_2.f_2 left;
                        if (recycledRanges.isEmpty()) {
                            left = new l_2.f_2();
                        } else {
                            left = (l_2.f_2) recycledRanges.remove(recycledRanges.size() - 1);
                        }
                        // The left half runs from the range start to the snake's first corner, and
                        // the same range object becomes the right half from the snake's second
                        // corner, so pairs inside the snake are never searched again.
                        left.a = range.a;
                        left.c = range.c;
                        left.b = snake.a;
                        left.d = snake.b;
                        ranges.add(left);
                        range.b = range.b;
                        range.d = range.d;
                        range.a = snake.c;
                        range.c = snake.d;
                        ranges.add(range);
                    } else {
                        recycledRanges.add(range);
                    }
                }
                Collections.sort(diagonals, l_2.a);
                l_2.d_2 diffResult = new l_2.d_2(diffCallback, diagonals, forward, backward, true);
                // The adapter already holds titleList before any notification below is sent.
                itemAdapter.items.clear();
                itemAdapter.items.addAll(titleList);
                androidx.recyclerview.widget.b_2 adapterCallback = new androidx.recyclerview.widget.b_2(itemAdapter);
                androidx.recyclerview.widget.c_2 batchingCallback;
                if ((Object) adapterCallback instanceof androidx.recyclerview.widget.c_2) {
                    batchingCallback = (androidx.recyclerview.widget.c_2) (Object) adapterCallback;
                } else {
                    batchingCallback = new androidx.recyclerview.widget.c_2(adapterCallback);
                }
                // Dispatch removals, insertions, moves and changes, walking the diagonals backwards
                int currentListSize = diffResult.e;
                // currentListSize follows the length as calls shift it: each a call lowers it and
                // each c call raises it. Queued entries store positions as distance from the end,
                // which stays valid while later calls touch only lower positions.
                ArrayDeque<l_2.e_2> postponedUpdates = new ArrayDeque<>();
                int posX = diffResult.e;
                int posY = diffResult.f;
                // Walking diagonals from last to first keeps each call at or below posX, so
                // positions already handled above it never shift.
                for (int diagonalIndex = diagonals.size() - 1; diagonalIndex >= 0; diagonalIndex--) {
                    l_2.c_2 diagonal = diffResult.a.get(diagonalIndex);
                    int diagonalX = diagonal.a;
                    int size = diagonal.c;
                    int endX = diagonalX + size;
                    int endY = diagonal.b + size;
                    while (posX > endX) {
                        posX--;
                        int status = diffResult.b[posX];
                        // An x entry with a bit of mask 12 set is paired through postponedUpdates
                        // by status >> 4. If its partner is queued, b runs from posX to the
                        // partner's recomputed position, plus d when bit 4 is set; otherwise the
                        // entry is queued. Other entries go to a.
                        if ((status & 12) != 0) {
                            l_2.e_2 postponedUpdate = l_2.d_2.a(postponedUpdates, status >> 4, false);
                            if (postponedUpdate != null) {
                                int updatedNewPos = currentListSize - postponedUpdate.b - 1;
                                batchingCallback.b(posX, updatedNewPos);
                                if ((status & 4) != 0) {
                                    Objects.requireNonNull(diffResult.d);
                                    batchingCallback.d(updatedNewPos, 1, null);
                                }
                                continue;
                            }
                            postponedUpdates.add(new l_2.e_2(posX, currentListSize - posX - 1, true));
                            continue;
                        }
                        batchingCallback.a(posX, 1);
                        currentListSize--;
                    }
                    while (posY > endY) {
                        posY--;
                        int status = diffResult.c[posY];
                        // Mirrors the x side: a paired entry with a queued partner gets b from
                        // that partner's recomputed position to posX, an unpaired one is queued,
                        // and plain entries go to c at posX.
                        if ((status & 12) != 0) {
                            l_2.e_2 postponedUpdate = l_2.d_2.a(postponedUpdates, status >> 4, true);
                            if (postponedUpdate == null) {
                                postponedUpdates.add(new l_2.e_2(posY, currentListSize - posX, false));
                                continue;
                            }
                            batchingCallback.b(currentListSize - postponedUpdate.b - 1, posX);
                            if ((status & 4) != 0) {
                                Objects.requireNonNull(diffResult.d);
                                batchingCallback.d(posX, 1, null);
                            }
                            continue;
                        }
                        batchingCallback.c(posX, 1);
                        currentListSize++;
                    }
                    int pos = diagonal.a;
                    for (int i = 0; i < diagonal.c; i++) {
                        // Inside a diagonal only entries whose low four status bits equal 2
                        // trigger a d call.
                        if ((diffResult.b[pos] & 15) == 2) {
                            Objects.requireNonNull(diffResult.d);
                            batchingCallback.d(pos, 1, null);
                        }
                        pos++;
                    }
                    posX = diagonal.a;
                    posY = diagonal.b;
                }
                batchingCallback.e();
                return;
            }
            default: {
                keyToDecode = substring;
                MainActivity mainActivity2 = this.activity;
                Integer index = (Integer) input;
                int state = MainActivity.state;
                NodeRewriter.checkNotNullMessage(mainActivity2, keyToDecode);
                j0_2 expandBinding = mainActivity2.binding;
                // A null binding leads to NodeRewriter.fail with the decoded binding message, and
                // then to throw null.
                if (expandBinding != null) {
                    ViewPager2 viewPager2 = (ViewPager2) expandBinding.j;
                    NodeRewriter.checkNotNullParam(index, str);
                    viewPager2.setCurrentItem(index.intValue());
                    return;
                }
                NodeRewriter.fail(decodeString(20, 27, 7116));
                throw null;
            }
        }
    }
}
