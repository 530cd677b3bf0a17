package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The series counts of the structure card's slice gallery are kept in a TreeMap keyed by IndexKey
 * (StructureCardFragment.loadGallery): each key must be found again whatever the order the
 * series come in, and the chips follow the series ids in ascending order.
 */
public class IndexKeyTest {

    @Test
    public void seriesCountsAreFoundAgainAndListedInIdOrder() {
        TreeMap<IndexKey, Integer> indexList = new TreeMap<>();
        int[] seriesOfRows = {7, 3, 9, 3, 1, 7, 3};
        for (int id : seriesOfRows) {
            if (indexList.containsKey(new IndexKey(id))) {
                indexList.put(new IndexKey(id), indexList.get(new IndexKey(id)) + 1);
            } else {
                indexList.put(new IndexKey(id), 1);
            }
        }
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<IndexKey, Integer> entry : indexList.entrySet()) {
            ids.add(entry.getKey().index);
        }
        assertEquals(List.of(1, 3, 7, 9), ids);
        assertEquals(Integer.valueOf(3), indexList.get(new IndexKey(3)));
        assertEquals(Integer.valueOf(2), indexList.get(new IndexKey(7)));
        assertTrue(new IndexKey(2).compareTo(new IndexKey(5)) < 0);
    }

}
