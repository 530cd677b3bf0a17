package app.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

/**
 * Orders the modules of the card's gallery by module id (the other modules come after the current
 * one, in id order).
 */
public final class EntryKeyComparator implements Comparator<Map.Entry<Integer, ArrayList<Integer>>> {

    @Override
    public int compare(Map.Entry<Integer, ArrayList<Integer>> a, Map.Entry<Integer, ArrayList<Integer>> b) {
        return Integer.compare(a.getKey(), b.getKey());
    }
}
