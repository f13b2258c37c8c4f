package app.scan

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.apk.Logger
import app.coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import app.model.ScanFinding
import app.protect.AppState
import `in`.co.zendalio.cris.hrmsMobileApplication.free.R
import klo.yui.bnm.NativeInteractor
import v1.ActivityHolder

/**
 * The issue screen (bottom-sheet style): lists the issues found, shows the selected one with its
 * app list, and lets the user skip (after ticking the risk box), skip all, open settings or close
 * the app; a block action closes the app when its countdown ends. The same screen lists the
 * block-listed apps (rule 215) in [packages]. The alert-dialog style is [showAlert].
 */
class SkipIssueScreen : Activity() {

    /** Block-listed packages shown on this screen. */
    val packages = ArrayList<String>()
    var selected: ScanFinding? = null
    private lateinit var issueList: IssueAdapter
    private lateinit var appList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ap_skip_issue_screen)
        tv_threatDesc = find(R.id.tv_threatDesc)
        b_msg = find(R.id.b_msg)
        goSetButton = find(R.id.goSetButton)
        radioGroupContainer = find(R.id.radioGroupContainer)
        radioButtonYes = find(R.id.radioButtonYes)
        radioButtonNo = find(R.id.radioButtonNo)
        checkbox_skip = find(R.id.checkbox_skip)
        btnSkipIssue = find(R.id.btnSkipIssue)
        btn_Close = find(R.id.btn_Close)
        btnFixIssue = find(R.id.btnFixIssue)
        blkButton = find(R.id.blkButton)
        b_blk_btn = find(R.id.b_blk_btn)
        b_skip_btn = find(R.id.b_skip_btn)
        c_blk_btn = find(R.id.c_blk_btn)
        cbSkipAll = find(R.id.cbSkipAll)
        btnSkipAll = find(R.id.btnSkipAll)
        fallbackView = find(R.id.ap_fallback)
        appList = find(R.id.ap_rv_apps)
        val issues: RecyclerView = find(R.id.ap_rv_issues)
        issueCard = issues
        issueList = IssueAdapter(items)
        issues.layoutManager = LinearLayoutManager(this)
        issues.adapter = issueList
        instance = this
        activeScreen = this
        AppState.ruleRepository?.handler = this
        AppState.listRefresher = this

        tv_threatDesc.setOnClickListener(ExpandToggleListener(0))
        b_msg.setOnClickListener(ExpandToggleListener(1))
        find<View>(R.id.ap_scroll).setOnScrollChangeListener(HintScrollListener(find(R.id.ap_tv_hint)))
        radioGroupContainer.setOnCheckedChangeListener(CheckedChangeListener(this, if (ScanCore.useBottomSheet()) 1 else 0))
        radioButtonYes.setOnCheckedChangeListener(ButtonStyleToggleListener(0, this))
        checkbox_skip.setOnCheckedChangeListener(ButtonStyleToggleListener(1, this))
        cbSkipAll.setOnCheckedChangeListener(SkipAllToggleListener())
        btnSkipAll.setOnClickListener(IssueClickListener(this, 1))
        btn_Close.setOnClickListener { IssueClickListener(this, 0).onClick(it); finishSkip() }
        val skipSelected = View.OnClickListener {
            val result = selected
            if (result != null && checkbox_skip.isChecked) IssueClickListener(result, 2).onClick(it)
        }
        btnSkipIssue.setOnClickListener(skipSelected)
        b_skip_btn.setOnClickListener(skipSelected)
        val close = View.OnClickListener { closeSelected() }
        blkButton.setOnClickListener(close)
        b_blk_btn.setOnClickListener(close)
        btnFixIssue.setOnClickListener(close)

        for (result in pending) addResult(result)
        pending.clear()
        for (pkg in localList) if (!packages.contains(pkg)) packages.add(pkg)
        localList.clear()
        refresh()
    }

    private fun <T : View> find(id: Int): T = findViewById<T>(id)!!

    override fun onDestroy() {
        blockTimer?.cancel()
        if (instance === this) instance = null
        if (activeScreen === this) activeScreen = null
        if (issueCard?.context === this) issueCard = null
        if (AppState.listRefresher === this) AppState.listRefresher = null
        if (AppState.ruleRepository?.handler === this) AppState.ruleRepository?.handler = null
        if (BlockListState.activeListView === blockListView) BlockListState.activeListView = null
        super.onDestroy()
    }

    /** Adds a result to the list (once per code) and shows it when nothing is selected yet. */
    fun addResult(result: ScanFinding) {
        if (items.none { it.vulnerabilityCode == result.vulnerabilityCode }) items.add(result)
        if (result.blockListApp != null && !packages.contains(result.blockListApp!!)) packages.add(result.blockListApp!!)
    }

    fun showIssue(result: ScanFinding) {
        addResult(result)
        refresh()
        select(items.first { it.vulnerabilityCode == result.vulnerabilityCode })
    }

    /** Redraws the issue list; with no issue left the screen closes. */
    fun refresh() {
        issueList.notifyDataSetChanged()
        blockListView?.let { list ->
            for (pkg in packages) if (!list.items.contains(pkg)) list.items.add(pkg)
            list.update()
        }
        if (items.isEmpty()) {
            if (packages.isEmpty()) finish()
            return
        }
        val current = selected
        if (current == null || items.none { it.vulnerabilityCode == current.vulnerabilityCode }) select(items[0])
    }

    /** Shows one issue: its description, its app list, and the controls its action allows. */
    fun select(result: ScanFinding) {
        selected = result
        blockTimer?.cancel()
        tv_threatDesc.text = result.vulnerabilityMessage
        b_msg.text = result.vulnerabilityName
        radioGroupContainer.clearCheck()
        checkbox_skip.isChecked = false
        for (button in listOf(btnSkipIssue, btn_Close, blkButton, b_blk_btn, b_skip_btn, c_blk_btn, checkbox_skip)) button.visibility = View.GONE
        goSetButton.setOnClickListener(DialogButtonClickListener(2, result, AppState.ruleRepository ?: RuleRepository(), goSetButton))
        val mode = listModes[result.vulnerabilityCode]
        appList.visibility = if (mode == null) View.GONE else View.VISIBLE
        // The block list (rule 215) lists the block-listed apps the scan found (RuleCoroutine 7),
        // and that scan refreshes it while it shows.
        if (mode == 8 && result.blockListApp == null) result.blockListApp = ScanCore.unsecuredApps.firstOrNull()
        if (mode != null && (mode != 8 || result.blockListApp != null)) {
            try {
                BlockListLoader(result, appList, mode).run()
            } catch (e: RuntimeException) {
                // A list whose source holds nothing for this result stays empty.
                Logger.log("NewUUi", "no app list for " + result.vulnerabilityCode + ": " + e)
            }
        }
        if (mode == 8) {
            for (pkg in ScanCore.unsecuredApps) SecurityHelper.addToBlockList(pkg)
            BlockListState.activeListView = blockListView
            blockListView?.let { list ->
                for (pkg in packages) if (!list.items.contains(pkg)) list.items.add(pkg)
                list.update()
            }
        }
        radioGroupContainer.visibility = if (isBlocked()) View.GONE else View.VISIBLE
        cbSkipAll.visibility = if (isBlocked()) View.GONE else View.VISIBLE
        if (isBlocked()) {
            c_blk_btn.visibility = View.VISIBLE
            blockTimer = BlockButtonTimer(getString(R.string.ap_block), result, this, result.forceCloseTime.toLong().coerceAtLeast(1000L)).also { it.start() }
        }
    }

    /** The styled (outlined) buttons are used while the list holds more than one issue. */
    fun isStyleEnabled(): Boolean = items.size > 1

    /** True when the selected issue's action is block (or close), which allows no skip. */
    fun isBlocked(): Boolean {
        val action = selected?.vulnerabilityActionRequired
        return action == NativeInteractor.str36() || action == NativeInteractor.str308()
    }

    /** Skips one issue: it is recorded as skipped and leaves the list. */
    fun skipIssue(result: ScanFinding) {
        dismissIssue(result.vulnerabilityCode!!)
        items.removeAll { it.vulnerabilityCode == result.vulnerabilityCode }
        selected = null
        refresh()
    }

    private fun closeSelected() {
        val result = selected
        if (result != null && result.clearDataFlag) AppState.ruleRepository?.clearDataAndClose(2, result) else finishSkip()
    }

    companion object {
        lateinit var tv_threatDesc: TextView
        lateinit var b_msg: TextView
        lateinit var goSetButton: Button
        lateinit var radioGroupContainer: RadioGroup
        lateinit var radioButtonYes: RadioButton
        lateinit var radioButtonNo: RadioButton
        lateinit var checkbox_skip: CheckBox
        lateinit var btnSkipIssue: Button
        lateinit var btn_Close: Button
        lateinit var btnFixIssue: Button
        lateinit var blkButton: Button
        lateinit var b_blk_btn: Button
        lateinit var b_skip_btn: Button
        lateinit var c_blk_btn: Button
        lateinit var cbSkipAll: CheckBox
        lateinit var btnSkipAll: Button
        var fallbackView: View? = null
        /** The card that lists the issues (hidden when the fallback view shows). */
        @JvmField var issueCard: View? = null
        private var blockTimer: BlockButtonTimer? = null

        @JvmField var instance: SkipIssueScreen? = null
        /** The open screen, while it shows; null when it is closed. */
        @JvmField var activeScreen: SkipIssueScreen? = null
        /** The issues listed on the screen. */
        @JvmField val items = ArrayList<ScanFinding>()
        /** Results that arrived before the screen was created. */
        private val pending = ArrayList<ScanFinding>()
        /** Block-listed packages found while no screen is open. */
        @JvmField val localList = ArrayList<String>()
        @JvmField val extraList = ArrayList<String>()
        @JvmField val warnedResults = ArrayList<ScanFinding>()
        @JvmField val warnedCodes = ArrayList<Int>()
        /** Codes the user accepted or skipped; they are not shown again. */
        @JvmField val skippedCodes = ArrayList<Int>()
        private val dialogs = HashMap<Int, AlertDialog>()

        @JvmField var installedAppsView: AppListView? = null
        @JvmField var baseApkAlertView: AppListView? = null
        @JvmField var systemAppsView: AppListView? = null
        @JvmField var hashMatchesView: AppListView? = null
        @JvmField var updatedAppsView: AppListView? = null
        @JvmField var flaggedAppsView: AppListView? = null
        @JvmField var blockedAppsView: AppListView? = null
        @JvmField var warningAppsView: AppListView? = null
        @JvmField var blockListView: AppListView? = null
        @JvmField var trustedAppsView: AppListView? = null
        @JvmField var ignoredAppsView: AppListView? = null
        @JvmField var userAppAlertView: AppListView? = null
        @JvmField var pendingAppsView: AppListView? = null
        @JvmField var suspiciousAppsView: AppListView? = null
        @JvmField var riskyAppsView: AppListView? = null
        @JvmField var rootAppsView: AppListView? = null
        /** The base-APK hash hits (rule 1082) and signing hash hits (rule 1081) lists. */
        val baseApkList: AppListView? get() = baseApkAlertView
        val userAppList: AppListView? get() = userAppAlertView

        /** The app list (BlockListLoader mode) each code shows under its description. */
        private val listModes = mapOf(
            1082 to 1, 1081 to 11, 215 to 8, 1032 to 6, 1075 to 6, 1033 to 13, 1076 to 13,
            1031 to 7, 1074 to 7, 6 to 0, 1025 to 0, 44 to 5, 35 to 4, 226 to 15, 1026 to 15,
        )

        /** Shows a result: on the issue screen in bottom-sheet mode, else as an alert dialog. */
        fun showIssue(result: ScanFinding) {
            if (skippedCodes.contains(result.vulnerabilityCode)) return
            // The result on screen, by rule id, for the reconcile of a re-fetched rule config
            result.vulnerabilityCode?.let { AppState.ruleRepository?.resultsByRuleId?.put(it, result) }
            val activity = ActivityHolder.activity
            if (!ScanCore.useBottomSheet() && activity != null && activity !is SkipIssueScreen) {
                showAlert(activity, result)
                return
            }
            open(activity ?: AppState.getContext(), result)
        }

        /** Shows a result on the issue screen, starting the screen when it is not open. */
        @JvmStatic fun open(context: Context, result: ScanFinding) {
            val screen = instance
            if (screen != null) {
                screen.showIssue(result)
                return
            }
            // results that come before the screen is up wait for it; the screen is started once
            val starting = pending.isNotEmpty()
            if (pending.none { it.vulnerabilityCode == result.vulnerabilityCode }) pending.add(result)
            if (!starting) context.startActivity(Intent(context, SkipIssueScreen::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * The alert dialog for one result: accept needs its checkbox ticked, close ends the app,
         * settings opens the screen for the code, and a block action counts down to closing.
         */
        @JvmStatic fun showAlert(activity: Activity, result: ScanFinding): AlertDialog {
            dialogs.remove(result.vulnerabilityCode)?.dismiss()
            val view = LayoutInflater.from(activity).inflate(R.layout.ap_alert_dialog, null)
            view.findViewById<TextView>(R.id.ap_dlg_msg)!!.text = result.vulnerabilityMessage
            val dialog = AlertDialog.Builder(activity).setTitle(result.vulnerabilityName).setView(view).setCancelable(false).create()
            val repository = AppState.ruleRepository ?: RuleRepository()
            val box = view.findViewById<CheckBox>(R.id.ap_dlg_checkbox)!!
            val accept = view.findViewById<Button>(R.id.ap_dlg_accept)!!
            val block = view.findViewById<Button>(R.id.ap_dlg_block)!!
            val blocked = result.vulnerabilityActionRequired == NativeInteractor.str36() || result.vulnerabilityActionRequired == NativeInteractor.str308()
            accept.setOnClickListener(DialogButtonClickListener(box, result, dialog))
            view.findViewById<Button>(R.id.ap_dlg_close)!!.setOnClickListener(DialogButtonClickListener(0, result, repository, dialog))
            val settings = view.findViewById<Button>(R.id.ap_dlg_settings)!!
            settings.setOnClickListener(DialogButtonClickListener(2, result, repository, settings))
            if (blocked) {
                box.visibility = View.GONE
                accept.visibility = View.GONE
                block.setOnClickListener(DialogButtonClickListener(0, result, repository, dialog))
                dialog.setOnShowListener(DialogShowListener(block, result.forceCloseTime.toInt().coerceAtLeast(1000), result, repository))
            } else {
                block.visibility = View.GONE
            }
            result.vulnerabilityCode?.let { dialogs[it] = dialog }
            dialog.show()
            return dialog
        }

        /** Dismisses the alert dialog shown for a code, if any. */
        @JvmStatic fun dismissAlert(code: Int) {
            dialogs.remove(code)?.dismiss()
        }

        /** Records a code as skipped by the user so it is not shown again; its rule goes to the skipped-alert upload. */
        @JvmStatic fun dismissIssue(code: Int) {
            if (!skippedCodes.contains(code)) {
                skippedCodes.add(code)
                sendSkipped(code)
            }
            if (!AppState.handledCodes.contains(code)) AppState.handledCodes.add(code)
            warnedCodes.remove(code)
        }

        /** Uploads the rule of a skipped code (SkipAlertSender), when the session is set up. */
        private fun sendSkipped(code: Int) {
            val session = AppState.instance ?: return
            val rule = AppState.ruleRepository?.getRule(code) ?: RuleRepository.getRule(code) ?: return
            CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, { SkipAlertSender(DeviceSecurityHelper(session), arrayListOf(rule)).send() }, 2)
        }

        /** The user accepted the risk of a code in the alert dialog. */
        @JvmStatic fun handleVulnerability(code: Int) {
            dismissIssue(code)
            dialogs.remove(code)
        }

        /** Closes the app: the screens are finished and the process ends. */
        @JvmStatic fun finishSkip() {
            Logger.log("RecyclerViewInteractor", "closing app")
            instance?.finishAffinity()
            ActivityHolder.activity?.finishAffinity()
            Process.killProcess(Process.myPid())
        }

        @JvmStatic fun hideSkipCheckbox() {
            checkbox_skip.isChecked = false
            checkbox_skip.visibility = View.GONE
        }

        @JvmStatic fun hideButton(button: Button) {
            button.visibility = View.GONE
        }

        @JvmStatic fun enableButton(button: Button) {
            button.isEnabled = true
            styleSkipButtonOn(button)
        }

        @JvmStatic fun disableButton(button: Button) {
            styleSkipButtonOff(button)
        }

        /** Close is allowed unless a countdown is running for a block action. */
        @JvmStatic fun isCloseAllowed(): Boolean = instance?.isBlocked() != true

        /** Skip-all styling applies when more than one issue is listed. */
        @JvmStatic fun isSkipAllMode(): Boolean = items.size > 1

        /** Filled blue with white text: the button can be used. */
        @JvmStatic fun styleSkipButtonOn(button: Button) {
            button.isEnabled = true
            button.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 12f
                setColor(Color.parseColor("#004880"))
            }
            button.setTextColor(Color.parseColor("#FFFFFF"))
        }

        /** Grey outline with grey text: the button waits for the risk box. */
        @JvmStatic fun styleSkipButtonOff(button: Button) {
            button.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 12f
                setStroke(2, Color.parseColor("#9E9E9E"))
            }
            button.setTextColor(Color.parseColor("#757575"))
        }
    }
}
