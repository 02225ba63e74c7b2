/*
 * Holds a list of items as LiveData, together with a selected index and a page scroll offset, each
 * starting empty or at 0. removeAllExcept and addOrReplace change the list held by items in place
 * and then pass that same list to items.j. addOrReplace also passes the written position to
 * selectedIndex.j.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.items.FixedListItem;
import app.items.ListItem;

import java.util.ArrayList;
import java.util.List;

import app.collect2.Utils;
import app.rewrite.NodeRewriter;

public final class TagListViewModel extends ViewModel {
  public final MutableLiveData<List<ListItem>> items = new MutableLiveData<>(new ArrayList<>());
  public final MutableLiveData<Integer> selectedIndex;
  public final MutableLiveData<Integer> pageScrollOffset;

  public TagListViewModel() {
    selectedIndex = new MutableLiveData<>(0);
    pageScrollOffset = new MutableLiveData<>(0);
  }

  public final void removeAllExcept(int exceptIndex) {
    var list = items.getValue();
    if(list == null) return;
    int i = 0;
    // i counts positions in the list as it was before any removal. For [A, fixed F, B, C] with
    // exceptIndex 2, only A and C are removed; an out-of-range index removes every non-fixed item.
    for(var it = list.iterator(); it.hasNext(); i++) {
      var v = it.next();
      if(i != exceptIndex && !(v instanceof FixedListItem)) {
        it.remove();
      }
    }
    items.j(list);
  }

  public final void addOrReplace(ListItem item) {
    var list = items.getValue();
    if(list == null) return;
    int idx = -1;
    int i = 0;
    for(var v : list) {
      if(i < 0) {
        Utils.throwArithmetic();
        throw null;
      }
      // The first item whose id matches item.id is the one replaced; later items with the same id
      // stay.
      if(NodeRewriter.nullSafeEquals(v.id, item.id)) {
        idx = i;
        break;
      }
      i++;
    }
    // With no match the item is appended, so on a three-item list it lands at index 3 and 3 is
    // passed to selectedIndex.j.
    if(idx == -1) {
      list.add(item);
      items.j(list);
      selectedIndex.j(list.size() - 1);
    } else {
      list.set(idx, item);
      items.j(list);
      selectedIndex.j(idx);
    }
  }
}
