package app.ui;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Value key whose equality and hash cover all five fields. In the structure card's slice gallery
 * typeCode is the slice's sort order and sortOrder the id of its series (the names are older than
 * that use); label is the series background colour and count the taxon icon id.
 */
public final class ListItemKey {
  public final int typeCode;
  public final int sortOrder;
  /**
   * Mutable and part of hashCode: changing it while the key is in a hash set or map makes the
   * entry unreachable.
   */
  public ArrayList items;
  public final String label;
  public final int count;

  public ListItemKey(int typeCode, int sortOrder, ArrayList items, String label, int count) {
    this.typeCode = typeCode;
    this.sortOrder = sortOrder;
    this.items = items;
    this.label = label;
    this.count = count;
  }

  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other != null && ListItemKey.class == other.getClass()) {
      ListItemKey that = (ListItemKey)other;
      return this.typeCode == that.typeCode && this.sortOrder == that.sortOrder && this.count == that.count && Objects.equals(this.items, that.items) && Objects.equals(this.label, that.label);
    } else {
      return false;
    }
  }

  public final int hashCode() {
    return Objects.hash(this.typeCode, this.sortOrder, this.items, this.label, this.count);
  }
}
