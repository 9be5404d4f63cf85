/*
 * Runs a local HTTP directory server and swaps the sharing panel between an inactive and an active
 * layout. Enabling creates a Sharing, whose DirServer loop runs through Async.run and whose Router
 * maps request paths onto Storage: "/repo" onto the external storage root, "/res" onto bundled raw
 * resources and "/selected" onto the locations saved by the select screen. The stored share mode
 * decides which of the repo and selected trees has its files served; the other tree answers file
 * requests with 404 and shows a disabled notice in its listing. The running Sharing sits in a
 * file-level variable, so a recreated controller reattaches to it and gets the port back through
 * onServerStart.
 */
package me.altedor.reposhare

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import me.altedor.kt.tools.Animate
import me.altedor.kt.tools.AnimateType
import me.altedor.kt.tools.PrivateStorageSheet
import me.altedor.kt.tools.StreamState
import me.altedor.kt.tools.Streams
import me.altedor.kt.tools.Swap
import me.altedor.kt.tools.SwitchButton
import me.altedor.tools.Async
import me.altedor.tools.BytesTools
import me.altedor.tools.DirServer
import me.altedor.tools.DirServer.DirServerStateListener
import me.altedor.tools.DirServer.RequestData
import me.altedor.tools.DirServer.ResponseData
import me.altedor.tools.DirServer.ResponseDataBuilder
import me.altedor.tools.UTF8Decoder
import me.altedor.tools.WifiWrapper

// The running share outlives the controller so a recreated view can reattach to it.
private var share: SharingController.Sharing? = null;

class SharingController(context: Context, private val container: ViewGroup) {
    internal val inflater = LayoutInflater.from(context)
    /**
     * The last argument picks 1, the active layout's place in this array, when a share is already
     * running, and 0 otherwise.
     */
    private val swapView = Swap(inflater, container, arrayOf(
        R.layout.sharing_service_inactive,
        R.layout.sharing_sevice_active
    ), if(share != null) 1 else 0);
    private var resources: Resources = context.resources;
    private var storage: Storage  = Storage(context);
    /**
     * Router calls isShareAll on this for every request rather than caching the mode.
     */
    internal var sharingSheet = SharingSheet(context)


    init {
        // With a share already running, this view hooks its URL label onto it; assigning
        // onServerStart reports the current port right away, so the URL shows without a restart.
        if(share == null)
            addSharingEnable()
        else {
            share?.onServerStart = { onServerStart(it) }
            addSharingDisable()
        }

    }

    /**
     * Shuts the server down and drops the file-level reference, so the next addSharingDisable
     * builds a new Sharing.
     */
    fun stop() {
        share?.apply {
            stop()
        }
        share = null
    }

    /**
     * Unhooks the URL label when the view goes away; the server keeps running for a later
     * controller to reattach to.
     */
    fun destroyViewUpdate() {
        share?.apply {
            onServerStart = null
        }
    }


    internal fun addSharingEnable() {
        swapView.next {
            this.stop()
            Animate(AnimateType.scaleOut, it);
            it.findViewById<View>(R.id.enable_sharing).setOnClickListener {
                addSharingDisable()
            }
            // Declared before allSwitch and nullable because each switch's callback refers to the
            // other; it stays null until the assignment below, hence the ?. calls.
            var selectedSwitch:SwitchButton? = null

            // The two switches are kept opposite: turning one on stores its mode and turns the
            // other off, and turning one off turns the other on. They start from isShareAll and
            // its negation, so their initial states are opposite.
            val allSwitch = SwitchButton(inflater, it.findViewById<ViewGroup>(R.id.share_all), sharingSheet.isShareAll())
            {
                if(it) {
                    sharingSheet.setShareAll(true)
                    selectedSwitch?.toggleState(false)
                } else {
                    selectedSwitch?.toggleState(true)
                }
            }
            selectedSwitch = SwitchButton(inflater, it.findViewById<ViewGroup>(R.id.share_selected), !sharingSheet.isShareAll())
            {
                if(it) {
                    sharingSheet.setShareAll(false)
                    allSwitch.toggleState(false)
                } else {
                    allSwitch.toggleState(true)
                }
            }
        }
    }

    internal fun addSharingDisable() {
        // Reuses a running share, so showing the active layout again does not start a second
        // server.
        share = share ?: Sharing(this::onServerStart, resources);
        swapView.next {
            it.findViewById<View>(R.id.disable_sharing).setOnClickListener {
                addSharingEnable()
            }
        }
    }

    private fun onServerStart(info: Map<String, String>) {
        swapView.runOnUi {

            swapView.find<TextView>(R.id.server_url).apply {
                text = "http://" + WifiWrapper(swapView.getContext()).getWifiIpAddressString() + ":" + info["port"]
            }
        }

    }

    inner class SharingSheet(context: Context) {
        var sheet = PrivateStorageSheet(context, "sharing_sheet")

        fun isShareAll(): Boolean {
            // Only the stored value "a" counts as share-all; setShareAll writes "a" for all and
            // "s" for selected.
            return sheet.get("share_state", "a") == "a"

        }

        fun setShareAll(state: Boolean) {
            if(state)
                sheet.put("share_state", "a")
            else
                sheet.put("share_state", "s")
        }
    }

    /**
     * Starts serving as soon as it is constructed: init calls loop(), which runs server.loop()
     * inside Async.run. Being inner, it keeps using the storage and sharingSheet of the controller
     * that created it, even after a later controller reattaches.
     */
    inner class Sharing(onServerStart: ((Map<String, String>) -> Unit)?, private val resources: Resources) : DirServerStateListener {
        /**
         * Set before the task is handed to Async.run and cleared when server.loop() returns, so a
         * repeated loop() call starts no second task while one runs.
         */
        internal var isWorking = false

        /**
         * Must stay above server: property initializers run top to bottom, and DirServer receives
         * router when it is constructed.
         */
        private val router = Router();

        // Setting a listener reports the current server info to it right away.
        var onServerStart: ((Map<String, String>) -> Unit)? = onServerStart
            set(value) {
                field = value
                if (field != null) {
                    onInit(server)
                }
            }

        /**
         * Initialized after router and onServerStart; setting onServerStart from the constructor
         * parameter writes the backing field without calling the setter, which would otherwise
         * call onInit before server exists.
         */
        internal val server = DirServer(this, router)

        init {
            loop()
        }

        private fun loop() {
            if (!isWorking) {
                isWorking = true
                Async.run {
                    server.loop()
                    isWorking = false
                }
            }
        }

        /**
         * Also called by the onServerStart setter; the port is passed as a string under "port".
         */
        override fun onInit(dirServer: DirServer) {
            onServerStart?.invoke(mapOf(
                Pair("port", "" + dirServer.port)
            ))
        }

        fun stop() {
            server.shutdown()
        }


        inner class Router : ResponseDataBuilder {
            /**
             * The path is decoded with UTF8Decoder first. Any exception, whether from decoding or
             * from routing the decoded path, retries routing with the raw path, and an exception
             * there reaches the caller.
             */
            override fun buildResponse(requestData: RequestData): ResponseData {

                return try {
                    route(UTF8Decoder.decode(requestData.path))
                } catch (e: Exception) {
                    route(requestData.path)
                }
            }

            private fun route(path: String): ResponseData {
                // Order matters: "/" and repo paths are tried before resources and selected paths.
                // "/repo/Music" becomes a listing when it maps to a directory under root, while
                // "/selected/0/docs/a.txt" matches only the selected checks; anything unmatched
                // gets notFound.
                return when {
                    path == "/" -> index(storage.repo)
                    storage.repoHelper.isDir(path) -> index(path)
                    storage.repoHelper.isFile(path) -> data(path)
                    storage.resourceHelper.isExist(path) -> resource(path)
                    storage.selectedHelper.isDir(path) -> indexOfSelected(path)
                    storage.selectedHelper.isFile(path) -> dataOfSelected(path)

                    else -> notFound()
                }
            }

            private fun index(path: String): ResponseData {
                return Index(path).responseData as ResponseData
            }

            private fun indexOfSelected(path: String): ResponseData {
                return SelectedIndex(path).responseData as ResponseData
            }

            private fun data(path: String): ResponseData {
                // Repo files are sent only in share-all mode; otherwise a file under "/repo"
                // answers 404 while its listing shows the disabled notice.
                return if (sharingSheet.isShareAll()) Data(storage.repoHelper.fileOf(path)).responseData as ResponseData
                else notFound()
            }

            private fun dataOfSelected(path: String): ResponseData {
                // The mirror of data: selected files are sent only when share-all is off.
                return if (!sharingSheet.isShareAll()) Data(storage.selectedHelper.fileOf(path)).responseData as ResponseData
                else notFound()
            }

            private fun notFound(): ResponseData {
                return ResponseData(mapOf(), "404")
            }

            private fun resource(path: String): ResponseData {
                // A name with no mapped raw resource throws in mapToResource and is answered with
                // notFound.
                return try {
                    Resource(storage.resourceHelper.mapToResource(path)).responseData as ResponseData
                } catch (e: Exception) {
                    e.printStackTrace()
                    notFound()
                }
            }

        }

        /**
         * Subclasses set responseData during construction; Router casts it to a non-null
         * ResponseData, so a value left null would throw there.
         */
        open inner class ResponseDataWrapper {
            var responseData: ResponseData? = null
            constructor()
            constructor(data: ResponseData) {
                responseData = data
            }
        }

            /**
             * Lists "/selected" paths: the top level enumerates the saved locations by index, and
             * deeper paths list the directory that discover resolves.
             */
            inner class SelectedIndex(path: String = storage.selected) : CustomNavigationIndex(storage.selectedHelper, path) {

            override fun buildContentView(): String {
                if(sharingSheet.isShareAll()) {
                    return """
                        <div class="disabled_nav selected_nav">Share Selected files disabled</div>
                    """.trimIndent()
                }
                val helper = helper as Storage.SelectedHelper
                val pathinfo = helper.discover(path)

                var rvalue = ""
                // MAX_VALUE marks the top level, such as "/selected" itself or an index past the
                // list. With locations ["/sdcard/docs"], this yields a dr link to
                // "/selected/0/docs". The name after the index matters, because buildExistPathFrom
                // resolves it against the location's parent.
                if(pathinfo.first == Integer.MAX_VALUE) {
                    for((i, selected) in helper.selectedLocations.withIndex()) {
                        val selected = File(selected)
                        val clazzType = if (selected.isDirectory) "dr" else "fl"
                        val filename = selected.name
                        rvalue += """<a class="$clazzType" href="$path/$i/$filename">$filename</a>"""
                    }
                    rvalue = rvalue.trim();
                    if(rvalue.isEmpty()) {
                        rvalue = "<div>Please, select locations using the <i><b>Select</b></i> tool to be shown here</div>";
                    }
                } else {
                    val existPath = helper.buildExistPathFrom(pathinfo);
                    val files = existPath.list()
                    for (filename in files) {
                        val file = File(existPath, filename);
                        val clazzType = if (file.isDirectory) "dr" else "fl"
                        rvalue += """<a class="$clazzType" href="$path/$filename">$filename</a>"""
                    }
                }
                return rvalue;
            }

            override fun buildCurrentLocationView(): String {
                if(sharingSheet.isShareAll()) {
                    return """<a href="/selected">selected</a>"""
                }
                var file: File? = null;

                // Labels drop the numeric index but links keep it: "/selected/0/docs/sub" gives
                // prefix "0" and segments ["", "selected", "docs", "sub"]. That produces links
                // /selected, /selected/0/docs and /selected/0/docs/sub, labelled selected, docs
                // and sub.
                val paths = path.split("/").toMutableList();
                var rvalue = ""
                var prefix = ""
                if(paths.size > 2)
                    prefix = paths.removeAt(2);
                for (filename in paths.withIndex()) {
                    if (filename.value.trim().isNotEmpty()) {
                        if (file == null) {
                            file = File(filename.value);
                        } else {
                            // Segment index 2 is the first one after the removed index, so the
                            // prefix is put back only there.
                            file = File(file, if(filename.index == 2) File(prefix, filename.value).path else filename.value);
                        }
                        rvalue += """<a href="/${file.path}">${filename.value} </a>"""
                    }
                }
                return rvalue

            }

            override fun currentNavigation(): String {
                return "selected"
            }
        }

        inner class Index(path: String = storage.repo) : CustomNavigationIndex(storage.repoHelper, path) {

            override fun buildContentView(): String {
                if(!sharingSheet.isShareAll()) {
                    return """
                        <div class="disabled_nav">Share all files disabled</div>
                    """.trimIndent()
                }
                // helper.fileOf maps path onto a directory under root; each child links as
                // path/name, for example "/repo/Music/a.mp3".
                val existPath = helper.fileOf(path)
                val files = existPath.list()
                var rvalue = ""
                for (filename in files) {
                    val file = File(existPath, filename);
                    val clazzType = if (file.isDirectory) "dr" else "fl"
                    rvalue += """<a class="$clazzType" href="$path/$filename">$filename</a>"""
                }
                return rvalue;
            }

            override fun buildCurrentLocationView(): String {
                if(!sharingSheet.isShareAll()) {
                    return """<a href="/repo">repo</a>"""
                }
                var file: File? = null;

                // For "/repo/a/b" the links are /repo, /repo/a and /repo/a/b; empty segments from
                // the leading slash or a doubled slash are skipped.
                val paths = path.split("/")
                var rvalue = ""
                for (filename in paths) {
                    if (filename.trim().isNotEmpty()) {
                        if (file == null) {
                            file = File(filename);
                        } else {
                            file = File(file, filename);
                        }
                        rvalue += """<a href="/${file.path}">$filename </a>"""
                    }
                }
                return rvalue

            }

            override fun currentNavigation(): String {
                return "repo"
            }
        }


        open inner class CustomNavigationIndex(helper: Storage.StorageHelper, path: String ) : IndexView(helper, path) {
            /**
             * Both index pages share these two tabs; each subclass's currentNavigation names the
             * active one.
             */
            override fun buildNavigation(): List<NavigationLocation> {
                return listOf(
                        NavigationLocation("repo", "Browse All", "/repo"),
                        NavigationLocation("selected", "Browse Selected", "/selected")
                )
            }
        }

        inner class NavigationLocation(val tag:String, val name:String, val link: String) {
            fun asJson(): String {
                return """{"tag":"$tag","name":"$name","link":"$link"}"""
            }
        }

        open inner class IndexView(val helper: Storage.StorageHelper, val path:String) : ResponseDataWrapper() {

            /**
             * The page is rendered here, during construction, by calling the overridable build
             * methods. A subclass's own initialized properties are not yet set at that point, so
             * overrides rely only on helper, path and outer state.
             */
            init {
                val html = Streams.textOf(resources.openRawResource(R.raw.index), StreamState())
                responseData = ResponseData(mapOf(), html(html))
            }

            open fun buildNavigation(): List<NavigationLocation> {
                return listOf()
            }

            private fun html(html: String): String {
                val contentView = buildContentView();
                val currentLocationView = buildCurrentLocationView();
                return fillTemplate(html, mapOf(
                    Pair("files", contentView),
                    Pair("path", currentLocationView),
                    Pair("device", Build.MODEL),
                    Pair("total_size", storage.total()),
                    Pair("usable_size", storage.available()),
                    Pair("back_url", File(path).parent.toString()),
                    Pair("_navigation_", buildNavigationJson())
                ))
            }

            private fun buildNavigationJson(): String {
                val navigations = buildNavigation();
                var rvalue = "[";
                // Commas go only between entries: two tabs give [{...},{...}], which is then
                // wrapped as {"current":"repo","navs":[...]}; an empty list gives "navs":[].
                for(navigation in navigations.withIndex()) {
                    rvalue += """${navigation.value.asJson()}${if(navigation.index + 1 < navigations.size) "," else ""}""";
                }
                rvalue += "]";
                rvalue = """{"current":"${currentNavigation()}","navs":$rvalue}"""
                return rvalue;
            }

            private fun fillTemplate(template: String, content: Map<String, String>): String {
                // Replaces every occurrence of each {{key}}; placeholders without an entry stay in
                // the page as written.
                var fhtml = template;
                for((key:String, value:String) in content) {
                    val stag = "{{$key}}"
                    fhtml = fhtml.replace(stag, value);
                }
                return fhtml;
            }

            open fun buildContentView(): String {
                return ""
            }

            open fun buildCurrentLocationView(): String {
                return ""
            }

            open fun currentNavigation(): String {
                return ""
            }

        }

        inner class Data(file: File) : ResponseDataWrapper() {
            init {
                // The body is the file itself, with its byte length as content-length.
                responseData = ResponseData(mutableMapOf(
                    Pair("content-length", "${file.length()}")
                ), file)
            }
        }

        inner class Resource(res: Int) : ResponseDataWrapper() {
            init {
                // res is a raw resource id from mapToResource, and its opened stream becomes the
                // body.
                responseData = ResponseData(mapOf(), resources.openRawResource(res))
            }
        }
    }

    inner class Storage(context: Context) {
        /**
         * These are virtual prefixes: "/repo" maps onto this external storage root, "/res" onto
         * bundled resources and "/selected" onto the saved locations.
         */
        val root = Environment.getExternalStorageDirectory();
        val repo = "/repo"
        val res = "/res"
        val selected = "/selected"
        val repoHelper = RepoHelper();
        val resourceHelper = ResourceHelper();
        val selectedHelper = SelectedHelper(context);

        open inner class StorageHelper(val dir: String) {
            open fun isExist(path: String): Boolean {
                return path.startsWith(dir);
            }
            open fun isDir(path: String): Boolean {
                return path.startsWith(dir) && fileOf(path).isDirectory
            }

            open fun isFile(path: String): Boolean {
                return path.startsWith(dir) && fileOf(path).isFile
            }

            fun buildPath(subpath: String): String {
                return dir + "/" + subpath
            }

            open fun fileOf(fullpath: String): File {
                if (!isExist(fullpath)) {
                    throw IllegalStateException()
                }
                // "/repo/Music/a.mp3" loses its first "/repo" and resolves "/Music/a.mp3" under
                // root. A result whose canonical path leaves root, such as through "..", throws
                // IllegalStateException.
                val file = File(root, fullpath.replaceFirst(dir, ""))
                if (!isWithin(root, file)) {
                    throw IllegalStateException()
                }
                return file
            }

        }

        /**
         * Compares canonical paths, so ".." segments are resolved first. The separator is appended
         * so that "/base2" does not pass as inside "/base", while "/base" itself does.
         */
        private fun isWithin(base: File, file: File): Boolean {
            val basePath = base.canonicalFile.path
            val filePath = file.canonicalFile.path
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            return filePath == basePath || filePath.startsWith(prefix)
        }


        /**
         * Unlike the base helper, membership here means discover succeeds, and files resolve
         * against the saved locations rather than against root.
         */
        inner class SelectedHelper(context: Context) : StorageHelper(this@Storage.selected) {
            val selected = SelectedTargets(context)


            /**
             * Indexes in links are positions in this list, so a link keeps pointing at the same
             * location only while the list built from the stored set keeps its order.
             */
            var selectedLocations = selected.all().toList();

            private fun updateLocations() {
                selectedLocations = selected.all().toList();
            }

            /**
             * True for any path discover accepts, including the top-level listing.
             */
            override fun isExist(path: String): Boolean {
                try {
                    discover(path);
                    return true;
                } catch (e: Exception) {
                    return false;
                }
            }

            override fun isDir(path: String): Boolean {
                try {
                    val pinfo = discover(path);
                    // True for the top-level listing or a resolved directory; any failure in
                    // discover gives false.
                    if (pinfo.first == Integer.MAX_VALUE || buildExistPathFrom(pinfo, false).isDirectory) {
                        return true;
                    }
                } catch ( e: Exception) {
                    return false;
                }
                return false;
            }

            override fun isFile(path: String): Boolean {
                try {
                    return fileOf(path).isFile;
                } catch (e: Exception) {
                    return false;
                }
            }

            override fun fileOf(fullPath: String): File {
                // The top-level listing has no single file, so it throws; discover has just
                // refreshed the list, hence false below.
                val pinfo = discover(fullPath);
                if(pinfo.first == Integer.MAX_VALUE)
                    throw IllegalStateException()
                return buildExistPathFrom(pinfo, false);
            }

            // Paths look like "<dir>/<index of selected location>/<sub path>"; a path without
            // a resolvable index maps to the listing of all selected locations.
            fun discover(path: String): Pair<Int, String> {
                updateLocations();
                if (path.startsWith(dir)) {
                    // "/selected/1/docs/a.txt" becomes "1/docs/a.txt", giving index 1 and sub path
                    // "docs/a.txt", and is returned only if index 1 exists and the file resolves.
                    // "/selected" or "/selected/0" lacks the second slash and gives (MAX_VALUE,
                    // ""), as does an index past the list. A non-numeric index, a failed resolve
                    // or a path outside dir throws IllegalStateException.
                    val pathinfo = path.replaceFirst(dir, "").trim().replaceFirst("/", "").trim();
                    try {
                        var i = pathinfo.indexOf("/");
                        if (i > 0) {
                            val intIndex = pathinfo.substring(0, i).toInt();
                            i++
                            if (i < pathinfo.length) {
                                val spath = pathinfo.substring(i)
                                if (intIndex < selectedLocations.size) {
                                    val pair = Pair(intIndex, spath);
                                    buildExistPathFrom(pair, false);
                                    return pair;
                                }
                            }
                        }
                        return Pair<Int, String>(Integer.MAX_VALUE, "");
                    } catch (e: Exception) {
                    }
                }
                throw IllegalStateException();
            }

            fun buildExistPathFrom(pathInfo: Pair<Int, String>): File {
                return buildExistPathFrom(pathInfo, true);
            }

            fun buildExistPathFrom(pathInfo: Pair<Int, String>, updateloc: Boolean): File {
                // updateloc refreshes the snapshot first; callers that have just run discover pass
                // false.
                if(updateloc)
                    updateLocations();
                val selectedLocation = pathInfo.first;
                val locationName = pathInfo.second;
                val fileOfLocation = selectedLocations[selectedLocation]
                // Resolved against the location's parent, so the sub path starts with the
                // location's own name: "/sdcard/docs" with "docs/a.txt" gives
                // "/sdcard/docs/a.txt". The result must lie within the location and exist, or
                // IllegalStateException is thrown; an index outside the list fails at the lookup
                // above.
                val file = File(File(fileOfLocation).parent, locationName)
                if (!isWithin(File(fileOfLocation), file))
                    throw IllegalStateException()
                if (!file.exists())
                    throw IllegalStateException()
                return file;
            }
        }

        inner class RepoHelper :
            StorageHelper(repo)

        inner class RepoHelper2 {
            fun isRepo(path: String): Boolean {
                return path.startsWith(repo);
            }

            fun isRepoDir(path: String): Boolean {
                return path.startsWith(repo) && fileOfRepo(path).isDirectory
            }

            fun isRepoFile(path: String): Boolean {
                return path.startsWith(repo) && fileOfRepo(path).isFile
            }

            fun buildRepoPath(subpath: String): String {
                return repo + "/" + subpath
            }

            fun fileOfRepo(fullRepoPath: String): File {
                if (!isRepo(fullRepoPath)) {
                    throw IllegalStateException()
                }
                return File(root, fullRepoPath.replaceFirst(repo, ""))
            }
        }


        inner class ResourceHelper : StorageHelper(res) {
            fun mapToResource(pathResource: String): Int {
                if (!isExist(pathResource)) {
                    throw IllegalStateException()
                }
                // Only the last name component is matched, so "/res/any/folder.png" maps to
                // R.raw.folder, and any other name throws.
                val command = File(pathResource).name.trim()
                return when (command) {
                    "folder.png" -> R.raw.folder
                    "font.woff2" -> R.raw.font
                    else -> throw IllegalStateException()
                }
            }

        }



        inner class ResourceHelper2 {

            fun isResource(path: String): Boolean {
                return path.startsWith(res);
            }

            fun mapToResource(pathResource: String): Int {
                if (!isResource(pathResource)) {
                    throw IllegalStateException()
                }
                val command = File(pathResource).name.trim()
                return when (command) {
                    "folder.png" -> R.raw.folder
                    "font.woff2" -> R.raw.font
                    else -> throw IllegalStateException()
                }
            }

            fun buildResourcePath(subpath: String): String {
                return res + "/" + subpath
            }

            fun fileOfResource(fullResourcePath: String): File {
                if (!isResource(fullResourcePath)) {
                    throw IllegalStateException()
                }
                return File(root, fullResourcePath.replaceFirst(res, ""))
            }
        }

        /**
         * Formatted sizes of the storage root for the page; any exception yields an empty string.
         */
        fun total(): String= try {BytesTools.format(root.totalSpace)} catch (e: Exception) {""}

        fun available(): String = try {BytesTools.format(root.usableSpace)} catch (e: Exception) {""}

    }


}
