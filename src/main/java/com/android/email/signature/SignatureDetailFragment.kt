/*
 * Drives the screen for editing a signature's details, picture, style and background, with a web
 * view that re-renders the result after each change. The view binds to an activity-scoped
 * SignatureViewModel, and observeSignature hooks the live signature and each of its fields to
 * observers that reload that web view. Picture changes run through a bottom list dialog, then the
 * camera or gallery, then a crop step. photoUri carries the output location across those activity
 * results until the cropped bitmap becomes a data URL on the signature. Leaving asks for
 * confirmation whenever the view model reports changes, while saving validates fields and then
 * inserts.
 */
package com.android.email.signature

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.bitmap.util.BitmapUtils
import com.android.email.bitmap.util.ImageUtils
import com.android.email.databinding.SignatureDetailFragmentBinding
import com.android.email.login.fragment.BaseFragment
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.RegexUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.email.utils.helper.ToolbarEdtHelper
import com.android.email.utils.setPressFeedbackBackground
import com.android.email.utils.setPressFeedbackScale
import com.android.email.widget.EmailAlertDialogBuilder
import com.garberex.appcompat.cardlist.COUICardListHelper
import com.garberex.appcompat.dialog.adapter.COUIListDialogAdapter
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.android.email.utils.launchMailOrFinish

class SignatureDetailFragment:BaseFragment(){

    /**
     * Implemented inline in onCreateView for the security section, where every click is forwarded
     * to navigateToInformationSecurity.
     */
    interface Callback {
        /**
         * On content item click.
         *
         * @param view the view
         */
        fun onItemClick(view: View)
    }

    /**
     * Read when the fragment is constructed. The dialog handler treats these two entries as take
     * photo, then pick from gallery, and uses them while the signature still has its default
     * image.
     */
    private val pickItems = ResourcesUtils.getStringArray(R.array.common_select_picture_dialog_items)
    /**
     * Used when a custom image is set. The delete entry sits first, which shifts every index in
     * the dialog handler by one.
     */
    private val pickItemsWithDelete = ResourcesUtils.getStringArray(R.array.select_picture_dialog_items_with_delete)

    /**
     * Scoped to the host activity, so other fragments of the same activity share this view model
     * and its editable signature.
     */
    private val viewModel: SignatureViewModel by activityViewModels()

    /**
     * Holds a value only from the end of onCreateView until the end of onDestroyView.
     */
    private var binding: SignatureDetailFragmentBinding?=null
    /**
     * Throws NullPointerException outside that window, so it is only valid while the view exists.
     */
    private val _binding: SignatureDetailFragmentBinding
        get() = binding!!
    private val signatureViewModel
        get() = viewModel

    /**
     * A content URI from ImageUtils.insertImageUri. It serves as both the camera output and the
     * crop output, and is deleted and cleared when either step is cancelled.
     */
    private var photoUri: Uri?=null

    /**
     * The most recently shown dialog, either the picture picker or the abandon prompt. It is
     * dismissed in onDestroy and by handleBackPressed.
     */
    private var dialog: AlertDialog? = null

    private var appBarLayout: AppBarLayout?=null

    /**
     * Typed Any? so this one observer can watch the text fields, the avatar and the whole editable
     * signature, which hold different value types.
     */
    private val styleObserver = Observer<Any?> {
        LogUtils.debug(TAG, "observer:loadSignatureHtml: ${_binding.webView.visibility}")
        _binding.webView.loadSignature()
    }

    /**
     * Used for style and background changes. Besides re-rendering, it hides the keyboard, scrolls
     * back to the top and clears focus so a field being edited does not stay active after a tile
     * is picked.
     */
    private val styleObserverInt = Observer<Int> {
        LogUtils.debug(TAG, "styleAndBgObserver:signatureViewModel: ${_binding.webView.visibility}")
        _binding.webView.loadSignature()
        KeyboardUtils.hideSoftInput(_binding.root)
        if(_binding.scrollView.y > 0){
            _binding.scrollView.scrollTo(0, 0)
        }
        requireActivity().currentFocus?.clearFocus()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View{
        // Inflated with attachToParent false because the fragment manager attaches the returned
        // root itself.
        val binding = DataBindingUtil.inflate<SignatureDetailFragmentBinding>(
            inflater,
            R.layout.signature_detail_fragment,
            container,
            false
        )
        // Must be assigned before the helper block below, which reads this field into the status
        // bar helper.
        appBarLayout = binding.toolbarBinding.appBarLayout
        statusBarHelper.apply {
            placeholderView = StatusBarUtil.createStatusBarView(this@SignatureDetailFragment.context)
            appBarLayout = this@SignatureDetailFragment.appBarLayout
            refreshPlaceholder()
        }
        val toolbar = binding.toolbarBinding.toolbar
        setupToolbar(toolbar)
        // Lets LiveData expressions in the layout follow the view lifecycle rather than the
        // fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        binding.securityBinding.setCallback(object : Callback {
            override fun onItemClick(view: View) {
                navigateToInformationSecurity(view)
            }

        })
        binding.displayInfoBinding.setClickListener {
            showPickPhotoDialog()
        }
        // Gets savedInstanceState so a signature saved in onSaveInstanceState replaces the live
        // value after recreation.
        observeSignature(savedInstanceState)
        val styleAdapter = SignatureStyleAdapter(requireContext())
        val styleLm = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rightRecycler.adapter = styleAdapter
        binding.rightRecycler.layoutManager = styleLm
        // The two decorations differ only by their tag string, which separates the style list from
        // the background list.
        binding.rightRecycler.addItemDecoration(SignatureItemDecoration("type-style"))

        val bgAdapter = SignatureBackgroundAdapter(requireContext())
        val bgLm = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.leftRecycler.adapter = bgAdapter
        binding.leftRecycler.layoutManager = bgLm
        binding.leftRecycler.addItemDecoration(SignatureItemDecoration("type-background"))
        setHasOptionsMenu(true)
        setPressFeedbackBackground(
            binding.displayInfoBinding.contentLayout,
            R.color.login_choose_item_background,
            R.dimen.login_choose_content_item_radius,
            R.dimen.folder_list_item_background_radius,
            0.98f
        )
        setPressFeedbackScale(
            binding.webView,
            R.dimen.login_choose_content_item_radius,
            R.dimen.login_choose_content_item_radius,
            0.98f
        )
        // Always enabled and tied to viewLifecycleOwner, so it is removed with the view. While the
        // view exists, system back is routed to cancelEdit.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                cancelEdit()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        COUICardListHelper.setItemCardBackground(binding.displayInfoBinding.cardLayout, 4)
        COUICardListHelper.setItemCardBackground(binding.securityBinding.cardLayout, 4)
        ViewUtils.applyIndent(activity, binding.containerLayout)
        // Paired with unregisterUiConfigListener in onDestroy. Callbacks land in
        // onUIConfigChanged.
        registerUiConfigListener()
        // Assigned last, which is why the local binding is used above: reading _binding any
        // earlier would throw.
        this.binding = binding
        return _binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterUiConfigListener()
        dialog?.dismiss()
    }

    /**
     * Every teardown step reads _binding, so the web view is detached and destroyed before super
     * and before the field is nulled.
     */
    override fun onDestroyView() {
        (_binding.webView.parent as? ViewGroup)?.removeView(_binding.webView)
        _binding.webView.stopLoading()
        _binding.webView.settings.javaScriptEnabled = false
        _binding.webView.clearHistory()
        _binding.webView.clearCache(true)
        _binding.webView.removeAllViewsInLayout()
        _binding.webView.removeAllViews()
        _binding.webView.destroy()
        super.onDestroyView()
        binding = null
    }

    /**
     * executePendingBindings flushes layout values before the item decorations of both lists are
     * recomputed for the new indent.
     */
    override fun onUIConfigChanged(uiConfig: UIConfig, polices: Int) {
        super.onUIConfigChanged(uiConfig,polices)
        _binding.apply {
            ViewUtils.applyConfigIndentParams(uiConfig, polices, containerLayout)
            executePendingBindings()
            leftRecycler.invalidateItemDecorations()
            rightRecycler.invalidateItemDecorations()
        }
    }

    /**
     * Posted so the signature reloads after the web view has been laid out under the new
     * configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        _binding.webView.post {
            _binding.webView.loadSignature()
        }
    }

    /**
     * Finishes the activity directly when nothing changed. Otherwise it shows the abandon dialog
     * in edit mode, whose confirm button also finishes.
     */
    private fun cancelEdit() {
        KeyboardUtils.hideSoftInput(_binding.root)
        DcsUtils.trackEvent("Signature", "signature_edit_cancel", null)
        if(signatureViewModel.hasChanges()){
            showCancelDialog(true)
        }else{
            activity?.finish()
        }
    }

    /**
     * A null editable signature returns silently. A style value of 0 skips every field check.
     * Otherwise the checks run in order (name, then phone, then email) and only the first failure
     * shows a toast. For example, with style 2, name "Ann" and phone "abc", the phone toast
     * appears and nothing is saved.
     */
    private fun validateAndSave() {
        val signature = signatureViewModel.getEditableSignature().value ?: return
        val status = signature.style.value
        if (status == 0) {
            saveAndFinish()
        } else {
            if (_binding.displayInfoBinding.secondItem.getContent() == "") {
                showToast(R.string.signature_need_name)
            } else if(!isPhoneNumberValid()){
                showToast(R.string.signature_error_invalid_phone_number)
            } else if(!isEmailValid()){
                showToast(R.string.account_setup_correct_address_tips)
            }else {
                saveAndFinish()
            }
        }
    }

    /**
     * Launched in the fragment's lifecycle scope. A result of -1L counts as failure and keeps the
     * screen open, while any other id finishes the activity.
     */
    private fun saveAndFinish() {
        lifecycleScope.launch {
            val result = signatureViewModel.insertSignature()
            if (result == -1L) {
                // if result == -1, show failed toast
                showToast(R.string.signature_save_failed)
            } else {
                activity?.finish()
            }
        }
    }

    private fun setupToolbar(toolbar: COUIToolbar) {
        val activity = activity as AppCompatActivity
        ToolbarEdtHelper.setupToolbar(activity, toolbar, true, R.menu.menu_edit_mode)
        // Returning true marks home, cancel and save as handled. Any other id returns false so it
        // can be handled elsewhere.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                android.R.id.home -> cancelEdit()
                R.id.menu_edit_cancel -> cancelEdit()
                R.id.menu_edit_save -> validateAndSave()
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
    }

    /**
     * Captures scroll offset, card visibility and web view height for onViewStateRestored. They
     * are plain fields, so they survive view recreation within this fragment instance but not
     * recreation of the fragment itself.
     */
    override fun onPause() {
        super.onPause()
        scrollY = _binding.scrollView.scrollY.toFloat()
        scrollVisibility = _binding.displayInfoBinding.cardLayout.visibility
        webViewHeight = _binding.webView.height
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtils.debug(TAG, "onSaveInstanceState:${signatureViewModel.getEditableSignature().value}")
        // Read back under the same key in observeSignature, where it overrides the signature
        // delivered by the view model.
        outState.putParcelable(SIGNATURE_KEY, signatureViewModel.getEditableSignature().value)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        LogUtils.debug(TAG, "onViewStateRestored: ${signatureViewModel.getEditableSignature().value}")
        // Reapplies the values captured in onPause. Before any pause has happened, these are the
        // field defaults declared below.
        val layoutParams = _binding.webView.layoutParams
        layoutParams.height = webViewHeight
        _binding.webView.layoutParams = layoutParams
        _binding.displayInfoBinding.cardLayout.visibility = scrollVisibility
        // scrollY holds the scroll offset stored as a float, so it is converted back here.
        _binding.scrollView.scrollTo(0, scrollY.toInt())
    }

    /**
     * Defaults used until onPause runs: offset 0, card GONE, height 0.
     */
    private var scrollY = 0f

    private var scrollVisibility = View.GONE

    private var webViewHeight = 0

    /**
     * Returns before creating any URI when no activity can handle image capture. The URI is
     * inserted on the IO dispatcher and the camera is launched back on Main. If the insert yields
     * null, nothing is launched.
     */
    private fun takePhoto() {
        val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val cameraAppComponent = activity?.let {
            photoIntent.resolveActivity(
                it.packageManager
            )
        } ?: return
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                photoUri = ImageUtils.insertImageUri(requireContext())
            }
            photoUri?.let { uri ->
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                startActivityForResult(photoIntent, TAKE_PHOTO)
            }
        }
    }

    /**
     * No output URI is created here. onActivityResult creates one when the gallery returns
     * successfully.
     */
    private fun pickImageFromGallery() {
        val pickPhotoIntent = Intent(Intent.ACTION_PICK).apply {
            data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            type = "image/*"
        }
        val cameraAppComponent = activity?.let {
            pickPhotoIntent.resolveActivity(
                it.packageManager
            )
        }
        if (cameraAppComponent != null) {
            startActivityForResult(pickPhotoIntent, CHOICE_PHOTO)
        }
    }

    private fun showPickPhotoDialog() {
        // True while the signature has its default image, which selects the two-item list. False
        // selects the three-item list with delete.
        val boolean = signatureViewModel.hasDefaultImage()
        var selectItems = if(boolean) pickItems else pickItemsWithDelete

        // One text style per list entry, so the array length must match the item count: two styles
        // or three, with the delete style first.
        var colorRes = intArrayOf(
            com.oplus.sauaar.R.style.DefaultDialogItemTextStyle,
            com.oplus.sauaar.R.style.DefaultDialogItemTextStyle
        )
        if (!boolean) {
            colorRes = intArrayOf(
                R.style.DefaultDialogItemTextStyle_DeleteStyle,
                com.oplus.sauaar.R.style.DefaultDialogItemTextStyle,
                com.oplus.sauaar.R.style.DefaultDialogItemTextStyle
            )
        }
        @Suppress("UNCHECKED_CAST")
        val listAdapter = COUIListDialogAdapter(
            requireContext(),
            selectItems as Array<CharSequence>,
            colorRes
        )
        // Stored so onDestroy and handleBackPressed can dismiss it, and handed to dialogLayout as
        // its current dialog.
        dialog = EmailAlertDialogBuilder(
            requireContext(),
            com.oplus.sauaar.R.style.COUIAlertDialog_Bottom
        )
            .setAdapter(listAdapter) { dialog: DialogInterface, which: Int ->
                when (which) {
                    // Index mapping: with the default image, 0 = camera and 1 = gallery. With a
                    // custom image, 0 = delete, 1 = camera and 2 (the else branch) = gallery.
                    0 -> {
                        if(boolean){
                            takePhoto()
                        }else{
                            // Deleting replaces the avatar with the built-in data URL rather than
                            // clearing it.
                            signatureViewModel.updateText(DEFAULT_IMAGE_DATA_URL)
                        }
                    }
                    1 -> {
                        if(boolean){
                            pickImageFromGallery()
                        }else{
                            takePhoto()
                        }
                    }
                    else -> {
                        pickImageFromGallery()
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel) { dialog, which ->
                if ((activity as AppCompatActivity).isDestroyed) {
                    return@setNegativeButton
                }
                dialog.dismiss()
            }
            .show()
        _binding.dialogLayout.currentDialog = dialog
    }

    /**
     * On each emission it may adopt the stored signature, picks a comparison baseline, and
     * reapplies any saved copy. It then records the baseline and attaches the field observers. For
     * example, after rotation with stored name "A" and unsaved name "B", the saved copy is B and
     * the emission is A. The baseline becomes A and the editable value becomes B, so hasChanges
     * reports the edit.
     */
    private fun observeSignature(savedInstanceState: Bundle?) {
        val signature: Signature? = savedInstanceState?.getParcelable(SIGNATURE_KEY)
        signatureViewModel.getSignatureLiveData().observe(viewLifecycleOwner) {
            // Adopts the newly delivered signature only when it differs from the current one and
            // the user has made no edits, so in-progress changes are never overwritten.
            if (it != null && !signatureViewModel.matchesCurrent(it)
                && signatureViewModel.isUnchanged()
            ) {
                signatureViewModel.getEditableSignature().value = it
            }
            val baseline = if (signature != null && it != null) it else signatureViewModel.getEditableSignature().value
            signature?.let { sig ->
                signatureViewModel.getEditableSignature().value = sig
            }
            LogUtils.debug(TAG, "signatureViewModel: ${signatureViewModel.getEditableSignature().value}")
            // The snapshot is taken before the saved copy is applied, so restored edits are
            // measured against it.
            signatureViewModel.originalSignature = baseline?.copy()
            // Observers attach to the fields of whichever signature is current after the
            // replacements above. Re-registering the same observer with the same owner on a later
            // emission adds no duplicate.
            signatureViewModel.getEditableSignature().value?.apply {
                name.observe(viewLifecycleOwner, styleObserver)
                office.observe(viewLifecycleOwner, styleObserver)
                email.observe(viewLifecycleOwner, styleObserver)
                phone.observe(viewLifecycleOwner, styleObserver)
                address.observe(viewLifecycleOwner, styleObserver)
                company.observe(viewLifecycleOwner, styleObserver)
                avatar.observe(viewLifecycleOwner, styleObserver)
                style.observe(viewLifecycleOwner, styleObserverInt)
                background.observe(viewLifecycleOwner, styleObserverInt)
            }
            signatureViewModel.getEditableSignature().observe(viewLifecycleOwner, styleObserver)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Camera and gallery results share this branch. A gallery return has no URI yet, so
            // one is created here. The picked image's URI in data is passed as the crop source,
            // while for the camera the crop reads from photoUri.
            TAKE_PHOTO, CHOICE_PHOTO -> {
                if (resultCode == Activity.RESULT_OK) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            if (photoUri == null) {
                                photoUri = ImageUtils.insertImageUri(requireContext())
                            }
                        }
                        if (photoUri != null) {
                            cropPhoto(requestCode == TAKE_PHOTO, data?.data)
                        }
                    }
                } else {
                    // A cancelled capture or pick deletes the empty placeholder entry so no blank
                    // image is left behind.
                    photoUri?.let {
                        requireContext().contentResolver.delete(it, null, null)
                        photoUri = null
                    }
                }
            }
            CROP_PHOTO -> {
                try {
                    // The crop wrote into photoUri. The decoded bitmap is converted to a data URL,
                    // stored as the avatar text, and then recycled, since only the string is kept.
                    if (resultCode == Activity.RESULT_OK) {
                        photoUri?.let {
                            val stream =
                                requireContext().contentResolver.openInputStream(it)
                            val bitmap = stream.use { s -> BitmapFactory.decodeStream(s) }
                            signatureViewModel.updateText(BitmapUtils.bitmapToDataUrl(bitmap, false))
                            bitmap.recycle()
                        }
                    } else {
                        photoUri?.let {
                            LogUtils.debug(
                                TAG,
                                "cropPhoto requestCode: $requestCode resultCode: $resultCode outputUri: $it"
                            )
                            requireContext().contentResolver.delete(it, null, null)
                            photoUri = null
                        }
                    }
                } catch (e: Throwable) {
                    LogUtils.debug(
                        TAG,
                        "Happened exception(" + e.message + ") requestCode: " + requestCode + " resultCode: " + resultCode
                    )
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Without a source URI the crop reads from and writes to the same photoUri, so a camera shot
     * is cropped in place. A failure to build or launch the crop intent is only logged.
     */
    private fun cropPhoto(isTakePhoto: Boolean, sourceUri: Uri?=null) {
        photoUri?.let { outputUri ->
            val inputUri = sourceUri?:outputUri
            try {
                val intent = ImageUtils.createCropIntent(
                    isTakePhoto,
                    inputUri,
                    outputUri,
                    100,
                    100,
                    100,
                    100
                )
                startActivityForResult(intent, CROP_PHOTO)
            } catch (e: Throwable) {
                LogUtils.error(TAG, "cropPhoto error: ${e.message}")
            }
        }
    }

    /**
     * Public entry for the host's back handling. It returns true when there are unsaved changes,
     * which means the press was consumed. A showing dialog is dismissed rather than stacking
     * another prompt.
     */
    fun handleBackPressed(): Boolean {
        val hasChanges = signatureViewModel.hasChanges()
        if (hasChanges) {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            } else {
                showCancelDialog(false)
            }
        }
        return hasChanges
    }

    private fun showToast(resId: Int) {
        // Uses the application context, so the toast does not depend on this fragment still being
        // attached.
        Toast.makeText(EmailApplication.getApplication(), resId, Toast.LENGTH_SHORT).show()
    }

    private fun showCancelDialog(isEditMode: Boolean) {
        // Yields null when the host is not a SignatureMainActivity. The lambda runs only on the
        // abandon confirmation.
        dialog = (activity as? SignatureMainActivity)?.showAbandonDialog { dialog: DialogInterface, which: Int ->
            DcsUtils.trackEvent("Signature", "signature_edit_dialog_cancel", null)
            // isEditMode is true when called from cancelEdit, which just finishes the activity.
            // The other path leaves through launchMailOrFinish.
            if (isEditMode) {
                activity?.finish()
            } else {
                activity?.let {
                    launchMailOrFinish(it)
                }
            }
        }
        _binding.dialogLayout.currentDialog = dialog
    }

    /**
     * navigate throws IllegalArgumentException when the current destination has no such action,
     * for example after a second quick tap. In that case the error is logged and the activity is
     * finished.
     */
    fun navigateToInformationSecurity(view: View){
        val action = SignatureDetailFragmentDirections.actionSignatureDetailFragmentToInformationSecurityFragment()
        try {
            view.findNavController().navigate(action)
        } catch (e: IllegalArgumentException) {
            LogUtils.error(TAG, "findNavController error %s", e.message)
            activity?.finish()
        }
    }

    private fun isEmailValid(): Boolean {
        // An empty email is accepted, because the address field is optional.
        val item = _binding.displayInfoBinding.firstItem
        return item.isContentEmpty() || RegexUtils.isEmail(item.getContent())
    }

    private fun isPhoneNumberValid(): Boolean {
        // An empty phone field is accepted. Otherwise it must pass
        // PhoneNumberUtils.isGlobalPhoneNumber.
        val item = _binding.displayInfoBinding.thirdItem
        return item.isContentEmpty() || PhoneNumberUtils.isGlobalPhoneNumber(item.getContent())
    }

    companion object {

        /**
         * Request codes that onActivityResult uses to route results. They must stay distinct from
         * one another.
         */
        private const val CHOICE_PHOTO = 1001

        private const val TAKE_PHOTO = 1000

        private const val CROP_PHOTO = 1002

        /**
         * Bundle key shared by onSaveInstanceState and observeSignature.
         */
        private const val SIGNATURE_KEY = "signature"

        private val photoTypes =
            arrayOf("type_take_photo", "type_choose_picture")

        private val photoTypesWithDelete =
            arrayOf(
                "type_delete",
                "type_take_photo",
                "type_choose_picture"
            )

        /**
         * Written to the avatar by the delete choice in showPickPhotoDialog.
         */
        private const val DEFAULT_IMAGE_DATA_URL = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAAAXNSR0IArs4c6QAAAARzQklUCAgICHwIZIgAAAcDSURBVHic7ZztbxtFHse/v1lbG61cXKtRlSe1ocW76yJRqiJ4AQIh7oJ6tL1CqSrxDwACofL0DvECxJ2EEOLhv+gdgfZ6LUi98iAQcEApArSzdltoRRpkpTJOjFUn8vx4kdpNUtux493xJncfKYo9nvnNV1/tzszOzgxBM7lcbqRare4komGl1AiAYSIaBjDCzMMAQES/AJhg5gkhRP0zEX3tOM6ETr0UdgXMTGfPnr2jWq3uBrAbwPYuQ54BcEwIcSydTv+XiLh7lc0JzSDf9x9k5oeYeRcRbQijDma+TEQniGjccZx3w6gjUIOYmXzfP8DMLxORHWTsNvABvOC67j+DDBqYQZ7njQH4GxHtDCrmCvlaCPGsbdufBBGsa4Oy2eytSqm3AdwVgJ7AYOaThmE8b9v2mW7iiC4EkJTyZaXUaUTMHAAgoj8ppU77vv9iV3FWUujSpUvW9PT0OID7u6lcF8x8LJlMHhwaGip3WrZjg7LZ7Bal1HEATqdle4wfj8fHtm7derGTQh3dYp7njSmlvsXqMwcAnLm5ue+klPd2Uqhtg6SUjxPRBwBu6FhadFgP4JTneY+2W6CtW8zzvDEiOoEuGvWIoQD82XXdU8tlXNagc+fOpWdnZ08TUSIQadGhyMy3ZzKZbKtMLQ2SUq4D8B2AG4NUFiHOG4axI51OTzfL0PSWYWYB4AjWrjkAsKVarY4zc9MLpalBUsq3AHTU4q9S7vN9//VmPzZ0Tkp5J4BPQ5MUQYjodsdxvlqa3uwKeiNkPZFDKfVao/TrDJJS7gVwW+iKIgYR3e37/q6l6Y2uoFc16IkkzPz3pWmLDPI87xGszseIoNgupTywMKHeSDOz8H3/LDR360IIJJNJJJNJmKYJAKhUKigWiygWi1BK6ZQDAOcdx7mpNtddN+iqc4d1KrEsC8PDwxCicV+hlMLFixdRqVR0yoIQYr9t2+PA4lvsrzpFmKbZ0hxg/uratGlT/crShVLqwboGoD5q3qNTxMjISEtzagghMDg4qEHRIupeCADwff8eaJzGSCQSiMVibec3TROJhNZn5WQ2m70buHaL7dVZe19fn5Yy3aCU2gNcM2ifzspX0qbobocA7AcAkcvlbgYwqrPmlfRKunsyADdKKR2hlNL+WDE3N6elTLcw804BQHsXMTMz09EAUCmFmZmZEBU1ZVAws3aDlFKYmppqO38+n+/FiBoABgWAoV7UXCgUUCgU2spXLBY1KLoeIhqMoQe3WI18Po9yuYz+/v7reqlKpYKpqSmUSqUeqQMADPXUIAAolUoolUqIx+OIx+MA5hvkXjTKDRiMMfNGotAXmi1LhExZyMBaeREYCsxsxAD8CuCmXokQQjQdJVcqlV71XjUmY0Q0CY0GWZaFRCIB0zTR19e37BO9UgpXrlypT6JpHlFP1q6gUDFNE6lUCuvWrWtrimMhQghYlgXLspBKpeqDxkKhELpZRDQZAzAZVgWWZWHDhg2wLCuwmAunaMvlMi5fvoxyueN1Ue0yGWPmX8PoxTZu3IhUKhV43IXUrqxCoYB8Ph9GFZMCIVxBiUQidHMWkkqlwppQuyQAfBN01P7+/qBD9qROIcQ3IpPJfA/gpyAD92ByK4w6f7Zt26t1KUeDjr7aYeZ3gGtTrv83aAmGYRwFrhrkOM5HAHozpxBNpmtbGQQAEJFi5uO91RQpjtQ+1Ie1RDTeGy3Rg4jqW6vqBjmOM46Ae7PVCDNnbdt+r/Z90RBaSvkwgH9oVxUhFi5cABqsUZRSfoX/wRVmAMDMpzOZzKL9bo0erQ9p0hNFnlyacJ1Brut+xswn9eiJFO9nMpnPlyY2nJxh5qfD1xMtDMN4rlF6Q4O2bdv2Q6MFjWsVZn4pnU7/2Oi3lhNBnucdI6IHwpEVGU64rvuXZj+2nP9MpVIHAcjAJUUHf/369QdaZWhp0MDAwO9CiAewNp/TigB2DQwM/N4q07Iz6LZtnyei/ZjfhLZWUAAecl132SeHtl4xOI7zHwBPdKsqKhDRY+3sNgQ63PXs+/4updThVbz7cBrAPtd1P2y3QMevM6SUDoD3oXnZXgCcE0KM2bZ9vpNCHb+bd13XN01zBzN/3GnZHnIKwI5OzQG6OLuDmY2rO/WeWmkMTbzpOM4zRLSiTqbrN4ZXdye+gYjNADDzF4ZhHLJt+8tu4gR5PM5uInoFwC1BxVwhZ4QQL9i2/e8gggV+wFI2mz2olHqJiNJBxm6j7qwQ4kXbtg8HeWxXqEd0AdjLzPswfyREGPxGRO8BOLoqjuhqBDOLXC53V7Va3QtgT7dHdzFzFsC/DMM4mk6nP11p49su2hcnXrhwITU7OzuqlBoFMMrMo5gfU9X+GEAOwETtvxAiB2DCNM0LmzdvXn7tcID8AVbEc4k5VRD7AAAAAElFTkSuQmCC"
    }

}
