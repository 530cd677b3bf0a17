package app.ui

/** The pages of the modules screen that the download screen can return to. */
enum class TabType { MODELES }

/**
 * The download screen's view model: opened by the module grid's download button (the
 * DownloadClickListener in fragment), it loads the modules not yet downloaded into the screen,
 * downloads the selection through the grid's LoaderFragment and takes the screen back to the grid.
 */
class ActionListener(val fragment: DownloadClickListener) {
    var screen: DownloadModuleFragment? = null

    suspend fun loadModules(fragment: DownloadModuleFragment) {
        screen = fragment
        loadModuleStates(fragment)
    }

    fun onDownloadAllElements() {
        val screen = screen ?: return
        FragmentActionListener(screen, 2).onClick(screen.buttonDownloadModule)
    }

    /** The download screen lies over the modules screen's pages: going back to one closes it. */
    fun changeTab(tab: TabType) {
        screen?.dismiss()
    }

    /** Drops the modules picked for download that the grid still holds. */
    fun onResetSelection() {
        fragment.fragment.host.moduleItems = ArrayList<Any>()
    }

    fun onUnselectAllLibs() {
        screen?.resetSelectionsRegionsFragment()
    }

    /** Reloads the module grid. */
    fun fetchCategorizedLibs() {
        fragment.fragment.host.refresh()
    }
}
