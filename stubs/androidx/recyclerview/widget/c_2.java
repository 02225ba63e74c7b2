// Stand-in for androidx.recyclerview.widget.BatchingListUpdateCallback under its shrunk name:
// joins neighbouring updates of one kind before handing them on. a removed, b moved, c inserted,
// d changed, e dispatchLastEvent.
package androidx.recyclerview.widget;

/**
 * Does not implement ListUpdateCallback, unlike the library's BatchingListUpdateCallback.
 */
public class c_2 {
    private static final int NONE = 0, ADD = 1, REMOVE = 2, CHANGE = 3;
    final ListUpdateCallback wrapped;
    int lastType = NONE;
    int lastPosition = -1;
    int lastCount = -1;
    Object lastPayload;

    public c_2(ListUpdateCallback callback) {
        this.wrapped = callback;
    }

    public void e() {
        switch (lastType) {
            case ADD:
                wrapped.onInserted(lastPosition, lastCount);
                break;
            case REMOVE:
                wrapped.onRemoved(lastPosition, lastCount);
                break;
            case CHANGE:
                wrapped.onChanged(lastPosition, lastCount, lastPayload);
                break;
            default:
                return;
        }
        lastPayload = null;
        lastType = NONE;
    }

    public void c(int position, int count) {
        if (lastType == ADD && position >= lastPosition && position <= lastPosition + lastCount) {
            lastCount += count;
            lastPosition = Math.min(position, lastPosition);
            return;
        }
        e();
        lastPosition = position;
        lastCount = count;
        lastType = ADD;
    }

    public void a(int position, int count) {
        if (lastType == REMOVE && lastPosition >= position && lastPosition <= position + count) {
            lastCount += count;
            lastPosition = position;
            return;
        }
        e();
        lastPosition = position;
        lastCount = count;
        lastType = REMOVE;
    }

    public void b(int fromPosition, int toPosition) {
        e();
        wrapped.onMoved(fromPosition, toPosition);
    }

    public void d(int position, int count, Object payload) {
        if (lastType == CHANGE && !(position > lastPosition + lastCount || position + count < lastPosition
                || lastPayload != payload)) {
            int previousEnd = lastPosition + lastCount;
            lastPosition = Math.min(position, lastPosition);
            lastCount = Math.max(previousEnd, position + count) - lastPosition;
            return;
        }
        e();
        lastPosition = position;
        lastCount = count;
        lastPayload = payload;
        lastType = CHANGE;
    }
}
