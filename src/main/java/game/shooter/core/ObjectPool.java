/*
 * Fixed-size pool that creates all of its ObjectHolder objects up front, so acquiring and
 * releasing never allocate. pool keeps a fixed slot order with an inUse flag per slot, while
 * items[0..count) lists the acquired holders in the order they were taken. Callers iterate items
 * up to count and return objects either by position (removeAt) or by identity (release).
 */
package game.shooter.core;

public final class ObjectPool {
  public int capacity;
  public int count;
  private boolean[] inUse;
  public ObjectHolder[] items;
  private ObjectHolder[] pool;

  public ObjectPool(int capacity) {
    this.count = 0;
    this.capacity = capacity;
    this.inUse = new boolean[capacity];
    // items starts as a copy of pool, so every slot is non-null. release reads items[j].value
    // across the full capacity and relies on this.
    this.items = new ObjectHolder[capacity];
    this.pool = new ObjectHolder[capacity];
    for (int i = 0; i < this.capacity; i++) {
      this.inUse[i] = false;
    }
    for (int i2 = 0; i2 < capacity; i2++) {
      this.pool[i2] = new ObjectHolder(this);
    }
    for (int i3 = 0; i3 < capacity; i3++) {
      this.items[i3] = this.pool[i3];
    }
  }

  /**
   * Takes the first free slot in pool order and appends its holder to the end of the active list.
   * Returns null when every slot is in use.
   */
  public Object acquire() {
    int i = 0;
    boolean found = false;
    while (true) {
      if (i >= this.capacity) {
        break;
      } else if (!this.inUse[i]) {
        found = true;
        break;
      } else {
        i++;
      }
    }
    if (!found) {
      return null;
    }
    this.inUse[i] = true;
    ObjectHolder holder = this.pool[i];
    this.items[this.count] = holder;
    this.count++;
    return holder.value;
  }

  /**
   * Meant for use inside a forward loop over items. It returns index-1, so the loop's increment
   * revisits the slot that the next element just shifted into. For example, with count 3,
   * removeAt(1) moves item 2 into slot 1, sets count to 2 and returns 0. An out-of-range index or
   * an unknown value returns index unchanged.
   */
  public int removeAt(int index) {
    if (index < 0 || index > this.count - 1) {
      return index;
    }
    ObjectHolder[] poolItems = this.pool;
    Object value = this.items[index].value;
    int poolIndex = -1;
    int i2 = 0;
    while (true) {
      if (i2 >= this.capacity) {
        break;
      } else if (poolItems[i2].value == value) {
        poolIndex = i2;
        break;
      } else {
        i2++;
      }
    }
    if (poolIndex == -1) {
      return index;
    }
    ObjectHolder[] activeItems = this.items;
    for (int i = index; i < this.count - 1; i++) {
      activeItems[i] = activeItems[i + 1];
    }
    this.inUse[poolIndex] = false;
    this.count--;
    index--;
    return index;
  }

  /**
   * Matches the object by reference in both arrays. Nothing changes unless it is found in both.
   */
  public void release(Object item) {
    ObjectHolder[] items = this.items;
    ObjectHolder[] poolItems = this.pool;
    int poolIndex = -1;
    int itemIndex = -1;
    for (int j = 0; j < this.capacity; j++) {
      if (poolItems[j].value == item) {
        poolIndex = j;
      }
      if (items[j].value == item) {
        itemIndex = j;
      }
      if (poolIndex != -1 && itemIndex != -1) {
        break;
      }
    }
    if (poolIndex != -1 && itemIndex != -1) {
      for (; itemIndex < this.count - 1; itemIndex++) {
        items[itemIndex] = items[itemIndex + 1];
      }
      this.inUse[poolIndex] = false;
      this.count--;
    }
  }

  public boolean hasFree(int needed) {
    // For example, with capacity 10 and count 7, hasFree(3) is true and hasFree(4) is false.
    return this.capacity - this.count >= needed;
  }
}
