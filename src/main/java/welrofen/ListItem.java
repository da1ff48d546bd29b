/*
 * Links each item to its neighbours through next and prev, so it can be unlinked from a doubly
 * linked list.
 */
package welrofen;

class ListItem {

  ListItem next = null;

  ListItem prev = null;
  protected ListItem() {}

  void remove() {
    if (next == null && prev == null) {
      throw new IllegalArgumentException("remove item not in a list");
    }
    if (next != null) {
      next.prev = prev;
    }
    prev.next = next;
    next = null;
    prev = null;
  }

}
