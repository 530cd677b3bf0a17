/*
 * Builds the argument Bundles for a slice viewer under fixed string keys. createFilteredArgs
 * carries a filtered set of slice indexes and sets full_search, createRangeArgs carries a start
 * and end index, and createRangeArgsFromDb reads that range from the module's database row before
 * delegating to createRangeArgs. Whoever reads these Bundles must use the same keys.
 */
package app.support;

import android.database.Cursor;
import android.os.Bundle;

import app.content.ContentFetcher;

import fensator.library.application.FensaTorApplication;
import fensator.library.views.SliceImageView;

import java.util.HashSet;

public abstract class BundleFactory {
   public static Bundle createFilteredArgs(
      int module_id, String module_code, Integer series_id, int slice_index, int[] filtered_indexes, int filtered_structure_id, String filtered_taxon_name, String selectedContrast, SliceImageView.ORIENTATION sliceOrientation, HashSet hiddenStructures
   ) {
      Bundle args = new Bundle();
      args.putInt("module_id", module_id);
      args.putString("module_code", module_code);
      // A null series_id or sliceOrientation leaves its key out, so readers see it as absent
      // rather than 0.
      if (series_id != null) {
         args.putInt("series_id", series_id);
      }

      args.putInt("slice_index", slice_index);
      args.putIntArray("filtered_indexes", filtered_indexes);
      args.putInt("filtered_structure_id", filtered_structure_id);
      args.putString("filtered_taxon_name", filtered_taxon_name);
      args.putString("selected_contrast", selectedContrast);
      args.putBoolean("full_search", true);
      if (sliceOrientation != null) {
         // Stored as the enum ordinal, so reordering ORIENTATION changes what saved arguments
         // mean.
         args.putInt("slice_orientation", sliceOrientation.ordinal());
      }

      // A null set is stored as a null value under the key.
      args.putSerializable("hidden_structures", hiddenStructures);
      return args;
   }

   public static Bundle createRangeArgs(
      int module_id, String module_code, Integer series_id, int slice_index, int start_index, int end_index, String selectedContrast, SliceImageView.ORIENTATION sliceOrientation, HashSet hiddenStructures
   ) {
      Bundle args = new Bundle();
      args.putInt("module_id", module_id);
      args.putString("module_code", module_code);
      if (series_id != null) {
         args.putInt("series_id", series_id);
      }

      args.putInt("slice_index", slice_index);
      args.putInt("start_index", start_index);
      args.putInt("end_index", end_index);
      args.putString("selected_contrast", selectedContrast);
      if (sliceOrientation != null) {
         args.putInt("slice_orientation", sliceOrientation.ordinal());
      }

      args.putSerializable("hidden_structures", hiddenStructures);
      return args;
   }

   public static Bundle createRangeArgsFromDb(int moduleId, String moduleCode) {
      Cursor cursor = ContentFetcher.queryModule(FensaTorApplication.getDatabase(), moduleId);
      // Expects a row for moduleId: the result of moveToNext is not checked before the columns are
      // read.
      cursor.moveToNext();
      int startIndex = cursor.getInt(cursor.getColumnIndex("start_index"));
      int endIndex = cursor.getInt(cursor.getColumnIndex("end_index"));
      cursor.close();
      // Opens at slice 1 with no series, contrast, orientation or hidden structures.
      return createRangeArgs(moduleId, moduleCode, null, 1, startIndex, endIndex, null, null, null);
   }
}
