/*
 * Builds the create-or-edit dialog for a label, fills its widgets from a Label model and keeps
 * that model current while the user works in two child dialogs. onCreate must run first: it loads
 * or restores the model, originalName and newLabel, and prepareDialog reads all three. The
 * item-type picker and the sort picker send their results back through the target-fragment
 * onActivityResult call, which writes into the model and refreshes the summary text. Name, type
 * and checkbox edits are copied into the model only by EditLabelOkClickListener, which reads the
 * public view fields and saves.
 */
package com.talbeTro.lite

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.talbeTro.R
import com.talbeTro.lite.db.DatabaseHelperBasic
import com.talbeTro.lite.model.Label
import com.talbeTro.lite.sort.SortDialog
import com.talbeTro.lite.sort.SortState
import com.talbeTro.lite.sort.SortStateManager

import kotlinx.coroutines.runBlocking

import org.koin.android.ext.android.inject

class EditLabelDialog : DialogFragment() {

    /**
     * Lazily injected through Koin; EditLabelOkClickListener also reaches dbHelper directly for
     * the duplicate check and the save.
     */
    internal val dbHelper by inject<DatabaseHelperBasic>()
    internal val prefs: SharedPreferences by inject()
    private val sortStateManager by inject<SortStateManager>()

    private lateinit var itemTypesText: TextView
    /**
     * Label being edited. It is a fresh Label for a new label, the stored one for an existing
     * label, or the instance restored from saved state.
     */
    lateinit var model: Label
    /**
     * Name as loaded, or empty for a new label. The OK listener compares against it to skip the
     * duplicate check for an unchanged name, and passes it to the save so an existing label is
     * updated.
     */
    internal lateinit var originalName: String
    internal var newLabel = false
    lateinit var nameText: TextView
    lateinit var radioGroup: RadioGroup
    lateinit var itemsNoLabels: CheckBox
    lateinit var starred: CheckBox
    lateinit var sortCheckbox: CheckBox
    private lateinit var sortText: TextView

    /**
     * Needs model and newLabel already set by onCreate. Listeners are attached after initial
     * values are assigned, so setting those values here fires none of them.
     */
    private fun prepareDialog(layout: View) {
        itemTypesText = layout.findViewById(R.id.item_types)
        nameText = layout.findViewById(R.id.name) as EditText
        radioGroup = layout.findViewById(R.id.group1)
        itemsNoLabels = layout.findViewById(R.id.no_labels)
        starred = layout.findViewById(R.id.only_starred)
        sortCheckbox = layout.findViewById(R.id.custom_sort_check_box)
        sortText = layout.findViewById(R.id.custom_sort)

        val activity = requireActivity()
        nameText.setText(model.name)
        itemsNoLabels.isChecked = model.isItemsNoLabels
        starred.isChecked = model.isStarred
        // With no custom sort, the global current sort is shown as a preview but left unchecked;
        // the OK listener clears model.sortState when the box is unchecked.
        val isSort = model.sortState != null
        if (isSort) {
            sortText.text = model.sortState!!.getDescription(activity)
            sortCheckbox.isChecked = true
        } else {
            sortText.text = sortStateManager.currentState().getDescription(activity)
            sortCheckbox.isChecked = false
        }
        val customSortButton = layout.findViewById<View>(R.id.chooseSortButton)
        sortCheckbox.setOnCheckedChangeListener { _, isChecked ->
            customSortButton.isEnabled = isChecked
            sortText.isEnabled = isChecked
        }
        val dynamic = model.isDynamic
        // The dynamic/static choice is shown only for new labels, so an existing label cannot
        // change its kind here.
        layout.findViewById<View>(R.id.dynamic_radio).visibility =
            if (newLabel) View.VISIBLE else View.GONE
        layout.findViewById<View>(R.id.static_label).visibility =
            if (newLabel) View.VISIBLE else View.GONE
        (layout.findViewById(R.id.dynamic_radio) as RadioButton).isChecked = dynamic
        (layout.findViewById(R.id.static_label) as RadioButton).isChecked = !dynamic
        val chooseButton = layout.findViewById<View>(R.id.chooseTypesButton)
        chooseButton.setOnClickListener {
            // The result comes back through onActivityResult with ChooseTypeDialog.REQUEST_CODE.
            ChooseTypeDialog.create(model.itemTypes, this@EditLabelDialog)
                .show(parentFragmentManager, "ChooseTypeDialog")
        }
        customSortButton.setOnClickListener {
            SortEditLabelDialog.create(model.sortState, this@EditLabelDialog)
                .show(parentFragmentManager, "SortEditLabelDialog")
        }

        itemTypesText.text = getItemTypesText(model, activity)

        // views that only apply to dynamic labels
        val dynamicViews = listOf(
            layout.findViewById<View>(R.id.item_type_label),
            itemTypesText,
            chooseButton,
            itemsNoLabels,
            starred
        )
        // New labels keep these views visible but disabled until the dynamic radio is picked.
        // Existing static labels hide them entirely, because their kind is fixed.
        dynamicViews.forEach { it.isEnabled = dynamic }

        if (!newLabel) {
            dynamicViews.forEach { it.visibility = if (dynamic) View.VISIBLE else View.GONE }
        }

        // Needed because the checkbox listener was attached after isChecked was set and so never
        // fired for the initial value.
        customSortButton.isEnabled = isSort
        sortText.isEnabled = isSort

        radioGroup.setOnCheckedChangeListener { _: RadioGroup?, id: Int ->
            dynamicViews.forEach {
                it.isEnabled = id == R.id.dynamic_radio
            }
        }
    }

    /**
     * Multi-choice picker over the five item-type flags. It returns the full array to the target
     * fragment whether or not the bookmarks row is shown.
     */
    class ChooseTypeDialog : DialogFragment() {
        companion object {
            const val SELECTED_ITEMS = "selectedItems"
            const val REQUEST_CODE = 1234

            fun create(selectedItems: BooleanArray, target: Fragment) =
                ChooseTypeDialog().apply {
                    setTargetFragment(target, REQUEST_CODE)
                    val args = Bundle()
                    args.putBooleanArray(SELECTED_ITEMS, selectedItems)
                    arguments = args
                }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Fails if the dialog was not built through create, which supplies the arguments.
            val args = arguments!!
            val selectedItems = args.getBooleanArray(SELECTED_ITEMS)!!
            val applications = getString(R.string.Applications)
            val bookmarks = getString(R.string.Bookmarks)
            val contacts = getString(R.string.Contacts)
            val labels = getString(R.string.Labels)
            val shortcuts = getString(R.string.shortcuts)
            // Each label is paired with its index in the item-type array before index 1,
            // Bookmarks, is dropped when bookmarks are unavailable. Example: without bookmarks the
            // shown rows are Applications, Contacts, Labels and shortcuts, and shown position 1
            // maps back to index 2.
            val items = listOf<CharSequence>(applications, bookmarks, contacts, labels, shortcuts)
                .mapIndexed { index, charSequence -> charSequence to index }
                .filterIndexed { index: Int, _ ->
                    index != 1 || BrileLixApplication.bookmarksAvailable()
                }
            // Filtered with the same rule as items, so checked flags line up with the shown rows.
            val checkedItems = selectedItems.filterIndexed { index: Int, _: Boolean ->
                index != 1 || BrileLixApplication.bookmarksAvailable()
            }.toBooleanArray()
            return AlertDialog.Builder(requireContext()).setTitle(R.string.Choose)
                .setMultiChoiceItems(items.map { it.first }.toTypedArray(), checkedItems,
                    object : DialogInterface.OnMultiChoiceClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
                            // map the shown position back to the item type index
                            selectedItems[items[which].second] = isChecked
                        }
                    })
                .setPositiveButton(R.string.alert_dialog_ok,
                    DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                        val target: Fragment = targetFragment!!
                        val intent = Intent()
                        intent.putExtra(
                            SELECTED_ITEMS,
                            selectedItems
                        )
                        // The result is delivered by calling the target directly with the stored
                        // request code, not through the fragment manager.
                        target.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                    })
                .setNegativeButton(
                    R.string.alert_dialog_cancel,
                    DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> }
                )
                .create()
        }
    }

    /**
     * Dispatches on request code. Results other than RESULT_OK, or with missing data, leave the
     * model unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ChooseTypeDialog.REQUEST_CODE) {
                if (data != null) {
                    val selItems = data.getBooleanArrayExtra(ChooseTypeDialog.SELECTED_ITEMS)
                    if (selItems != null) {
                        // Cloned so the model does not share its array with the picker's argument
                        // bundle.
                        model.itemTypes = selItems.clone()
                        itemTypesText.text = getItemTypesText(model, requireActivity())
                    }
                }
            } else if (requestCode == SortEditLabelDialog.REQUEST_CODE) {
                if (data != null) {
                    // Only the sort order is replaced; the sort checkbox is not ticked here.
                    val sortState: SortState? = data.getParcelableExtra(SortEditLabelDialog.SORT_STATE)
                    if (sortState != null) {
                        model.sortState = sortState
                        sortText.text = sortState.getDescription(requireContext())
                    }
                }
            }
        }
    }

    /**
     * Expects itemTypes to hold at least five flags in the order Applications, Bookmarks,
     * Contacts, Labels, shortcuts. Example: [true, false, true, false, false] yields
     * "Applications, Contacts". The Bookmarks flag is ignored when bookmarks are unavailable.
     */
    private fun getItemTypesText(label: Label, activity: Activity): String {
        val b = StringBuilder()
        addItemType(label.itemTypes[0], b, R.string.Applications, activity)
        if (BrileLixApplication.bookmarksAvailable()) {
            addItemType(label.itemTypes[1], b, R.string.Bookmarks, activity)
        }
        addItemType(label.itemTypes[2], b, R.string.Contacts, activity)
        addItemType(label.itemTypes[3], b, R.string.Labels, activity)
        addItemType(label.itemTypes[4], b, R.string.shortcuts, activity)
        return b.toString()
    }

    private fun addItemType(checked: Boolean, b: StringBuilder, resource: Int, activity: Activity) {
        if (checked) {
            // A separator goes in only when earlier text exists, so the list never starts with a
            // comma.
            if (b.isNotEmpty()) b.append(", ")
            b.append(activity.getString(resource))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val layout = LayoutInflater.from(activity).inflate(R.layout.new_label, null)
        prepareDialog(layout)
        // The OK button gets no listener here; the dialog and this fragment are handed to
        // EditLabelOnShowListener once the dialog is shown.
        val dialog = AlertDialog.Builder(activity).setTitle(
            if (newLabel) resources.getString(R.string.New_label) else model.name
        )
            .setView(layout)
            .setPositiveButton(R.string.alert_dialog_ok, null)
            .setNegativeButton(R.string.alert_dialog_cancel, null)
            .create()
        dialog.setOnShowListener(EditLabelOnShowListener(this@EditLabelDialog, dialog, activity))
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over the arguments, so picker results stored in the model
        // survive recreation.
        if (savedInstanceState != null) {
            model = savedInstanceState.getParcelable(EDIT_LABEL_MODEL)!!
            originalName = savedInstanceState.getString(EDIT_LABEL_ORIGINAL_NAME)!!
            newLabel = savedInstanceState.getBoolean(EDIT_LABEL_NEW_LABEL)
        } else {
            val args = arguments!!
            val labelId = args.getLong("labelId", -1)
            // The -1 sentinel written by create(null) marks a new label.
            newLabel = labelId == -1L
            if (newLabel) {
                model = Label()
                originalName = ""
            } else {
                // Loads on the calling thread and blocks it. It throws if the loader returns null
                // for this id.
                model = runBlocking { dbHelper.loadDynamicLabel(labelId) }!!
                originalName = model.name ?: ""
            }
        }
    }

    class NameMandatoryDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(requireContext())
                .setTitle(R.string.name_is_mandatory)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .create()
        }
    }

    /**
     * Only the model and the two flags are saved; widget values not yet copied into the model rely
     * on the views themselves.
     */
    override fun onSaveInstanceState(
        outState: Bundle
    ) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EDIT_LABEL_MODEL, model)
        outState.putString(EDIT_LABEL_ORIGINAL_NAME, originalName)
        outState.putBoolean(EDIT_LABEL_NEW_LABEL, newLabel)
    }


    /**
     * Sort picker that reports a SortState with only its types set back to EditLabelDialog rather
     * than changing the global sort.
     */
    class SortEditLabelDialog : SortDialog() {

        companion object {
            const val REQUEST_CODE = 1235
            const val SORT_STATE = "sortState"

            fun create(sortState: SortState?, target: Fragment) =
                SortEditLabelDialog().apply {
                    setTargetFragment(target, REQUEST_CODE)
                    arguments = bundleOf(SORT_STATE to sortState)
                }
        }

        /**
         * With no sort passed in, it starts from the types of sortStateManager's current state.
         */
        override fun currentSort() = arguments!!
            .getParcelable<SortState>(SORT_STATE)
            ?.types ?: sortStateManager.currentState().types

        override fun save(sortList: java.util.ArrayList<Int>) {
            val sortState = SortState(types = sortList.toIntArray())
            targetFragment!!.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra(SORT_STATE, sortState)
                })
        }

    }

    companion object {
        private const val EDIT_LABEL_MODEL = "EDIT_LABEL_MODEL"
        private const val EDIT_LABEL_ORIGINAL_NAME = "EDIT_LABEL_ORIGINAL_NAME"
        private const val EDIT_LABEL_NEW_LABEL = "EDIT_LABEL_NEW_LABEL"

        /**
         * showNow adds the fragment synchronously; a null id opens it as a new label.
         */
        fun show(activity: FragmentActivity) {
            create(null).showNow(activity.supportFragmentManager, "edit")
        }

        fun create(labelId: Long?) =
            EditLabelDialog().apply {
                arguments = Bundle().apply {
                    // A null id is stored as -1, which onCreate reads as a new label.
                    putLong("labelId", labelId ?: -1)
                }
            }
    }
}
