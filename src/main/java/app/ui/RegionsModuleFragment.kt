// View.findViewById is @Nullable in Robolectric's android-all but only @RecentlyNullable (a
// warning) in the SDK's android.jar: with these two suppressions `x = view.findViewById(id)` infers
// the view type from x, as it does against the SDK.
@file:Suppress("NEW_INFERENCE_NO_INFORMATION_FOR_PARAMETER", "CANNOT_INFER_PARAMETER_TYPE")

package app.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.RecyclerView
import fensator.library.application.FensaTorApplication
import fensator.library.views.LoadingView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.ixrivan.vetanatomy.R
import unnamed.DeleteOrDownloadModuleAdapter
import unnamed.SelectionListener

/**
 * A full-screen dialog that lists modules for download and switches its toolbars between a plain
 * state and a selection state. onViewCreated binds the views and wires their clicks, then starts
 * viewModel.loadModules on an IO coroutine, handing it this fragment. The list adapter reports
 * changes through onSelectionChanged, which calls updateToolbarState. That method counts the
 * selected ids by walking regions, so gridView, its DeleteOrDownloadModuleAdapter, regions and
 * moduleAndRegionsWithSize must all be set before the first selection change.
 */
@Suppress("DEPRECATION")
class DownloadModuleFragment(val viewModel: ActionListener) : AppCompatDialogFragment(), SelectionListener {
    /**
     * actual view
     */
    lateinit var customView: View

    /**
     * views
     */
    lateinit var toolbarDownloadModule: RelativeLayout

    // views for Button Bar Download
    lateinit var relativeDownloadModulesButton: RelativeLayout
    /**
     * Shows the "download (n)" label under the bottom bar, filled by updateToolbarState.
     */
    lateinit var textDownloadNbModules: TextView

    lateinit var loadingView: LoadingView

    // views for Toolbar Download
    lateinit var toolbarDownloadModuleSelection: RelativeLayout
    lateinit var titleSelection: TextView
    lateinit var cancelSelection: ImageView
    lateinit var buttonDownloadModule: ImageView
    lateinit var buttonShowTooltip: ImageView

    lateinit var gridView: RecyclerView
    lateinit var dividerDownload: View

    /**
     * Lists of library ids, walked in full on each selection change. An id listed under two keys
     * is counted once per list.
     */
    lateinit var regions: HashMap<String, ArrayList<String>>
    /**
     * Size per library id. A selected id with no entry here makes the `!!` in updateToolbarState
     * throw.
     */
    lateinit var moduleAndRegionsWithSize: HashMap<String, Long>
    lateinit var mIcons: HashMap<String, Bitmap?>

    /**
     * Kept so that onDestroyView can cancel loading once the view is gone.
     */
    private var loadJob: Job? = null

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Called by the list adapter, through SelectionListener, whenever its selection changes.
     */
    override fun onSelectionChanged() {
        updateToolbarState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the activity's inflater rather than the one passed in. The fragment manager
        // attaches the returned view, hence attachToRoot is false.
        customView = requireActivity().layoutInflater.inflate(R.layout.fragment_download_module, container, false)
        return customView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbarDownloadModule = customView.findViewById(R.id.toolbar_download_module)

        toolbarDownloadModuleSelection = customView.findViewById(R.id.toolbar_download_module_selection)
        titleSelection = customView.findViewById(R.id.title_element_selection)
        val subtitleSelection = customView.findViewById<TextView>(R.id.subtitle_element_selection)
        cancelSelection = customView.findViewById(R.id.cancel_download_module)
        dividerDownload = customView.findViewById(R.id.divider_download)

        buttonDownloadModule = customView.findViewById(R.id.button_download_module_confirmation)
        loadingView = customView.findViewById(R.id.loading)

        relativeDownloadModulesButton = customView.findViewById(R.id.relative_download_modules_button)
        textDownloadNbModules = customView.findViewById(R.id.text_download_nb_modules)

        buttonShowTooltip = customView.findViewById(R.id.button_show_tooltip)

        val pressBackButton = customView.findViewById<ImageView>(R.id.arrow_back_icon)
        // The `!!` throws at setup if the layout has no arrow_back_icon.
        pressBackButton!!.setOnClickListener {
            // The local selection is cleared first, then the view model is moved back to the
            // MODELES tab and its own selection state is reset.
            resetSelectionsRegionsFragment()

            viewModel.changeTab(TabType.MODELES)
            viewModel.onResetSelection()
            viewModel.onUnselectAllLibs()
            viewModel.fetchCategorizedLibs()
        }
        buttonShowTooltip.setOnClickListener {
            showBottomSheet()
        }

        // the same listener is shared by the toolbar button and the bottom download bar
        val downloadListener = View.OnClickListener {
            // With no adapter yet, both download buttons do nothing.
            if (gridView.adapter != null) {
                viewModel.onDownloadAllElements()
            }
        }
        buttonDownloadModule.setOnClickListener(downloadListener)
        relativeDownloadModulesButton.setOnClickListener(downloadListener)

        val metrics = resources.displayMetrics
        val densityDpi = metrics.density

        // This scope is not tied to the fragment's lifecycle, so the job must be cancelled by
        // hand. Coroutine cancellation is cooperative, so it stops loadModules only at points
        // where that call checks for it.
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            viewModel.loadModules(this@DownloadModuleFragment)
        }

        cancelSelection.setOnClickListener {
            resetSelectionsRegionsFragment()

            viewModel.onUnselectAllLibs()
        }
    }

    override fun onDestroyView() {
        // Cancelled before super so that loading stops once the view is torn down.
        loadJob?.cancel()
        loadJob = null
        super.onDestroyView()
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }

    fun updateToolbarState() {


        // The cast throws if the adapter is null or of another type, so this must run only after
        // the list is set up.
        if ((gridView.adapter as DeleteOrDownloadModuleAdapter).selectedModules.isNotEmpty()) {
            relativeDownloadModulesButton.visibility = View.VISIBLE
            // INVISIBLE keeps the plain toolbar's layout space, while the selection toolbar takes
            // its place.
            toolbarDownloadModule.visibility = View.INVISIBLE
            toolbarDownloadModuleSelection.visibility = View.VISIBLE
            dividerDownload.visibility = View.VISIBLE
            // get count

            var countSize = 0L
            var countSelected = 0
            // For example, regions {a: [m1, m2], b: [m3]} with m1 and m3 selected gives
            // countSelected 2, and countSize is the sum of their two sizes.
            for ((key, value) in regions) {
                // we scroll through models
                for (libraryId in value) {
                    if ((gridView.adapter as DeleteOrDownloadModuleAdapter).selectedModules.contains(libraryId)) {
                        countSize +=
                            moduleAndRegionsWithSize.get(libraryId)!!
                        countSelected++
                    }
                }
            }

            // actual title

            titleSelection.text =
                String.format(
                    FensaTorApplication.instance.resources.getQuantityString(
                        R.plurals.nb_of_selected_modules,
                        countSelected
                    ), countSelected
                )

            // string format
            val stringBuilderDownload =
                StringBuilder().append(FensaTorApplication.instance.getString(R.string.download))
                    .append(" (%d)")
            // The localized word plus " (%d)" is used as a format string, so two selected modules
            // give something like "Download (2)".
            textDownloadNbModules.text =
                String.format(stringBuilderDownload.toString(), countSelected)
        } else {
            // With nothing selected, the plain toolbar returns and the selection toolbar and
            // divider collapse with GONE.
            relativeDownloadModulesButton.visibility = View.INVISIBLE
            toolbarDownloadModule.visibility = View.VISIBLE
            toolbarDownloadModuleSelection.visibility = View.GONE
            dividerDownload.visibility = View.GONE
        }

    }


    /** Clears the selection of the list, once it is shown, and the toolbars with it. */
    fun resetSelectionsRegionsFragment() {
        // The guard avoids reading the lateinit gridView before it is set. It also skips the reset
        // while the list has no adapter.
        if (::gridView.isInitialized && gridView.adapter != null) {
            FragmentActionListener(this, 3).onClick(gridView)
        }
    }

    /** The tooltip that explains the download screen, under its info button. */
    fun showBottomSheet() {
        // The info button is passed as the clicked view.
        FragmentActionListener(this, 1).onClick(buttonShowTooltip)
    }
}
