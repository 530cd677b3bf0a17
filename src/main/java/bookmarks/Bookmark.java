package bookmarks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bookmark before it is saved into the user database's bookmarks table (BookmarkSaveClickListener):
 * the columns, plus the JSON kept in its data column. The structure bookmarks of the card and the
 * viewer are "NO_MODULE" bookmarks that carry the structure, taxon and TA ids as decimal strings.
 * Written for the structure card; the five int values and the two objects between the contrast and
 * the ids are passed as 0 and null by every caller, so they are only kept in the JSON.
 */
public final class Bookmark {
    public String title;
    public final String uid;
    public final String moduleCode;
    public final int sliceSortOrder;
    public final Integer structureId;
    public final Integer taxonId;
    public final Integer taId;
    public final JSONObject data = new JSONObject();

    public Bookmark(String title, String uid, String moduleCode, int sliceSortOrder, String contrast,
                    int value1, int value2, int value3, int value4, int value5, Object extra1, Object extra2,
                    String structureId, String taxonId, String taId) {
        this.title = title;
        this.uid = uid;
        this.moduleCode = moduleCode;
        this.sliceSortOrder = sliceSortOrder;
        this.structureId = structureId == null ? null : Integer.valueOf(structureId);
        this.taxonId = taxonId == null ? null : Integer.valueOf(taxonId);
        this.taId = taId == null ? null : Integer.valueOf(taId);
        try {
            data.put("name", title);
            data.put("uid", uid);
            data.put("module_code", moduleCode);
            data.put("slice_sort_order", sliceSortOrder);
            data.put("contrast", contrast);
            data.put("values", new org.json.JSONArray(new int[]{value1, value2, value3, value4, value5}));
            data.put("structure_id", structureId);
            data.put("taxon_id", taxonId);
            data.put("ta_id", taId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
