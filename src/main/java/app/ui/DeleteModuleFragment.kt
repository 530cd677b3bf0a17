// View.findViewById is @Nullable in Robolectric's android-all but only @RecentlyNullable (a
// warning) in the SDK's android.jar: with these two suppressions `x = view.findViewById(id)` infers
// the view type from x, as it does against the SDK.
@file:Suppress("NEW_INFERENCE_NO_INFORMATION_FOR_PARAMETER", "CANNOT_INFER_PARAMETER_TYPE")

package app.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import app.dialog.DialogAction
import app.viewmodel.DialogViewModel

import fensator.library.application.FensaTorApplication
import fensator.library.views.LoadingView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.ixrivan.vetanatomy.R

import unnamed.DeleteOrDownloadModuleAdapter
import unnamed.SelectionListener

import viewmodel.DeleteModuleViewModel

class DeleteModuleFragment : AppCompatDialogFragment(), SelectionListener {
    /**
     * Set in onCreateView; every other view field is read from it in onViewCreated, so none of
     * them may be used before that.
     */
    lateinit var customView: View
    lateinit var gridView: RecyclerView
    lateinit var toolbarDeleteModule: RelativeLayout
    lateinit var toolbarDeleteModuleSelection: RelativeLayout
    lateinit var titleSelection: TextView
    lateinit var subtitleSelection: TextView
    lateinit var cancelSelection: ImageView
    lateinit var dividerDelete: View
    lateinit var buttonDeleteModule: ImageView
    lateinit var loadingView: LoadingView
    lateinit var emptyDownloadLayout: RelativeLayout
    lateinit var mIcons: HashMap<String, Bitmap?>
    lateinit var regions: HashMap<String, ArrayList<String>>
    /**
     * Sizes by module code; updateToolbar looks up each selected code with !!, so every code in
     * regions needs an entry here.
     */
    lateinit var moduleAndRegionsWithSize: HashMap<String, Long>
    var twoOptionDialog: TwoOptionDialogFragment? = null
    var selectionEnabled = false
    private val viewModel by viewModels<DeleteModuleViewModel>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The activity's inflater is used rather than the one passed in; attachToRoot is false
        // because the returned view is attached by the fragment.
        val layoutInflater = requireActivity().layoutInflater
        customView = layoutInflater.inflate(R.layout.fragment_delete_module, container, false)
        return customView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarDeleteModule = customView.findViewById(R.id.toolbar_delete_module)
        toolbarDeleteModuleSelection = customView.findViewById(R.id.toolbar_delete_module_selection)
        titleSelection = customView.findViewById(R.id.title_element_selection)
        subtitleSelection = customView.findViewById(R.id.subtitle_element_selection)
        cancelSelection = customView.findViewById(R.id.cancel_delete_module)
        dividerDelete = customView.findViewById(R.id.divider_delete)
        buttonDeleteModule = customView.findViewById(R.id.button_delete_module_confirmation)
        loadingView = customView.findViewById(R.id.loading)
        emptyDownloadLayout = customView.findViewById(R.id.download_empty)
        // Action codes shared with ModuleActionClickListener: ZERO for the back arrow, 1 for the
        // delete button, 2 for cancelling the selection.
        customView.findViewById<ImageView>(R.id.arrow_back_icon)!!.setOnClickListener(ModuleActionClickListener(this, ZERO))
        buttonDeleteModule.setOnClickListener(ModuleActionClickListener(this, 1))
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        val density = resources.displayMetrics.density
        // Launched in the view lifecycle scope on the IO dispatcher, so the icon load is cancelled
        // if the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { LoadIconsCoroutine(this@DeleteModuleFragment).run() }
        cancelSelection.setOnClickListener(ModuleActionClickListener(this, 2))
        // The delete confirmation (ModuleActionClickListener 1): "delete" deletes the selected
        // modules (the selection also holds region keys) and shows the list again.
        ViewModelProvider(this).get(DialogViewModel::class.java).result.observe(viewLifecycleOwner) { action ->
            twoOptionDialog?.dismiss()
            if (action == DialogAction.POSITIVE_ACTION) {
                // filterIsInstance drops non-String selections and the regions filter drops keys;
                // a selection {"head", "skull"} where "head" is a regions key yields ["skull"].
                val modules = ArrayList((gridView.adapter as DeleteOrDownloadModuleAdapter).selectedModules.filterIsInstance<String>().filter { it !in regions.keys })
                // Set before the launch so the loading view is showing while the deletion runs.
                viewModel.isLoading.value = true
                // This scope is not tied to the view lifecycle, so the deletion keeps running
                // after the dialog is gone.
                CoroutineScope(Dispatchers.IO).launch { LoadRegionsCoroutine(modules, this@DeleteModuleFragment, this@DeleteModuleFragment).run() }
            }
        }
    }

    /** The back arrow: with no loading and nothing online left to wait for, the screen closes. */
    fun setLoadingState(isLoading: Boolean, isOnline: Boolean) {
        // The LiveData value is assigned directly, so callers must be on the main thread.
        viewModel.isLoading.value = isLoading
        // The dialog closes only when both flags are false.
        if (!isLoading && !isOnline) {
            dismiss()
        }
    }

    /** Called once the list shows the modules left after a deletion. */
    fun setRefreshing(refreshed: Boolean) {
        // Inverted: a refreshed list hides the loading view, an unrefreshed one shows it.
        viewModel.isLoading.value = !refreshed
    }

    override fun getTheme(): Int = R.style.FullScreenDialog

    /**
     * Shows the plain toolbar when nothing is selected; otherwise shows the selection toolbar with
     * the count and total size of the selected modules.
     */
    fun updateToolbar() {
        val adapter = gridView.adapter as DeleteOrDownloadModuleAdapter
        if (adapter.selectedModules.size <= 0) {
            toolbarDeleteModule.visibility = View.VISIBLE
            toolbarDeleteModuleSelection.visibility = View.GONE
            dividerDelete.visibility = View.GONE
        } else {
            // INVISIBLE rather than GONE keeps the plain toolbar's space in the layout while the
            // selection toolbar is shown.
            toolbarDeleteModule.visibility = View.INVISIBLE
            toolbarDeleteModuleSelection.visibility = View.VISIBLE
            dividerDelete.visibility = View.VISIBLE
            var totalSize: Long = 0
            var elements = 0
            // Only selected codes found in regions' lists are counted, so selected keys add
            // nothing; selecting "skull" (10 MB) and "femur" (5 MB) gives 2 elements and 15 MB,
            // and a code listed under two keys counts twice.
            for ((_, list) in regions) {
                for (module in list) {
                    val adapterList = gridView.adapter as DeleteOrDownloadModuleAdapter
                    if (adapterList.selectedModules.contains(module)) {
                        ++elements
                        totalSize += moduleAndRegionsWithSize[module]!!
                    }
                }
            }
            // The plural form is chosen from elements, and String.format then puts the number into
            // it.
            val nbOfText = FensaTorApplication.instance.resources.getQuantityString(R.plurals.nb_of_elements, elements)
            val finalNbOfText = String.format(nbOfText, elements)
            // The trailing separator joins the count to the size in the subtitle.
            titleSelection.text = "$finalNbOfText - "
            // Turns the byte total into a localized size string.
            subtitleSelection.text = Formatter.formatFileSize(FensaTorApplication.instance, totalSize)
        }
    }

    /**
     * Called by the adapter through SelectionListener each time the selection changes, so the
     * toolbar follows every tap.
     */
    override fun onSelectionChanged() {
        updateToolbar()
    }

    companion object { const val ZERO = 0 }
}
