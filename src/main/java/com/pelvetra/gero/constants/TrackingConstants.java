package com.pelvetra.gero.constants;

/**
 * Analytics screen, category, action and label names, and a few intent and preference keys.
 * Names that Constants also has (kGOOGLE_*) carry the same values.
 */
public final class TrackingConstants {

	// ----------------------------------
	// KEYS
	// ----------------------------------

	public static final String keyGroupName = "key_group_name";
	/**
	 * Written by the archive tasks and read by ArchiveEndTask under both names.
	 */
	public static final String keyThreadCount = "key_thread_count";
	public static final String KEY_THREAD_COUNT = keyThreadCount;
	/**
	 * The failed-messages notification's intent extra and the preference set while a retry
	 * waits for the connection.
	 */
	public static final String keyRetryFailed = "key_retry_failed";
	public static final String EXTRA_RETRY_FAILED = keyRetryFailed;

	// ----------------------------------
	// SCREENS
	// ----------------------------------

	public static final String SCREEN_LOGIN = "android-Login";
	public static final String CONTACTS_SCREEN = "android-ContactList";
	public static final String PROFILE_SCREEN = "android-Profile";
	public static final String aboutPelvetraEvent = "android-About";
	public static final String contactAddEvent = "android-ContactAdd";
	public static final String contactDeleteEvent = "android-ContactDelete";
	public static final String contactDetailsEvent = "android-ContactDetails";
	public static final String contactPickerScreen = "android-ContactPicker";
	public static final String creditsEvent = "android-Credits";
	public static final String messageAlertTonesEvent = "android-MessageAlertTones";
	public static final String messageListDeleteEvent = "android-MessageListDelete";
	public static final String messageListEvent = "android-MessageList";
	public static final String messageThreadEvent = "android-MessageThread";
	public static final String pinActivationEvent = "android-PinActivation";
	public static final String settingsEvent = "android-Settings";

	// ----------------------------------
	// CATEGORIES
	// ----------------------------------

	public static final String uxLabel = "UX";
	public static final String EVENT_CATEGORY = "UX";
	public static final String aboutEventCategory = "About";
	public static final String CATEGORY_LOGIN = "Login";
	public static final String CATEGORY_LOAD_MESSAGES = "LoadMessages";
	public static final String CATEGORY_SCROLL_DOWN = "ScrollDown";
	public static final String CATEGORY_SCROLL_UP = "ScrollUp";
	public static final String CATEGORY_SEND = "android-MessageSend";

	// ----------------------------------
	// EVENTS
	// ----------------------------------

	public static final String ACTION_CHANGE_MOBILE = "ChangeMobile";
	public static final String ACTION_COMPOSE_MESSAGE = "ComposeMessage";
	public static final String ACTION_FACEBOOK_LOGIN = "FacebookLogin";
	public static final String ACTION_GET_VERIFICATION_CODE = "GetVerificationCode";
	public static final String ACTION_GOOGLE_LOGIN = "GoogleLogin";
	public static final String ACTION_IMPORT_CONTACTS = "android-ContactImport";
	public static final String ACTION_LINKEDIN_LOGIN = "LinkedInLogin";
	public static final String ACTION_REQUEST_ACTIVATION_CODE = "RequestActivationCode";
	public static final String ACTION_TELL_A_FRIEND = "android-ShareWithFriends";
	public static final String ACTION_TWITTER_LOGIN = "TwitterLogin";
	public static final String EVENT_LOAD_OLDER_CLICK = "LoadOlderClick";
	public static final String EVENT_REFRESH_CLICK = "RefreshClick";
	public static final String EVENT_SCROLL_DOWN = "ScrollDown";
	public static final String EVENT_SCROLL_UP = "ScrollUp";
	public static final String EVENT_SEND_CLICK = "SendClick";
	public static final String EVENT_SEND_MULTIPLE = "SendMultiple";
	public static final String EVENT_SEND_SINGLE = "SendSingle";
	public static final String MESSAGES_TAB_SELECTED = "MessagesTabSelected";
	public static final String PROFILE_PHOTO_FROM_CAMERA = "ProfilePhotoFromCamera";
	public static final String PROFILE_PHOTO_FROM_GALLERY = "ProfilePhotoFromGallery";
	public static final String PROFILE_PHOTO_REMOVED = "ProfilePhotoRemoved";
	public static final String UPLOAD_PROFILE_PHOTO = "UploadProfilePhoto";
	public static final String browseTourEvent = "android-BrowseTour";
	public static final String skipTourEvent = "android-SkipTour";
	public static final String signUpViaMsisdnEvent = "android-SignUpViaMsisdn";
	public static final String resendPinEvent = "android-ResendPin";
	public static final String chooseContactsMultipleEvent = "android-ChooseContactsMultiple";
	public static final String chooseContactsSingleEvent = "android-ChooseContactsSingle";
	public static final String chooseContactsTapEvent = "android-ChooseContactsTap";
	public static final String contactFavoriteSetEvent = "android-ContactFavoriteSet";
	public static final String contactImportCancelledEvent = "android-ContactImportCancelled";
	public static final String contactImportConfirmedEvent = "android-ContactImportConfirmed";
	public static final String copySmsEvent = "android-CopySms";
	public static final String deleteMsgContextMenuEvent = "android-DeleteMsgContextMenu";
	public static final String deleteMultipleMsgsEvent = "android-DeleteMultipleMsgs";
	public static final String exportThreadEvent = "android-ExportThread";
	public static final String forwardSmsEvent = "android-ForwardSms";
	public static final String forwardVmEvent = "android-ForwardVm";
	public static final String playbackVmEvent = "android-PlaybackVm";
	public static final String recordEvent = "android-Record";
	public static final String retrySendingButtonEvent = "android-RetrySendingButton";
	public static final String retrySendingContextMenuEvent = "android-RetrySendingContextMenu";
	public static final String vmSendDoubleTapEvent = "android-VmSendDoubleTap";
	public static final String vmSendPressEvent = "android-VmSendPress";
	public static final String messageListPullToRefreshEvent = "android-MessageListPullToRefresh";
	public static final String messageListTapToRetryEvent = "android-MessageListTapToRetry";
	public static final String messageThreadSwipeDownOlderEvent = "android-MessageThreadSwipeDownOlder";
	public static final String messageThreadSwipeUpNewerEvent = "android-MessageThreadSwipeUpNewer";
	public static final String messageAlertToneEvent = "android-MessageAlertTone";
	public static final String profilePhotoViewEvent = "android-ProfilePhotoView";
	public static final String profilePhotoEditEvent = "android-ProfilePhotoEdit";
	public static final String profileNameEditEvent = "android-ProfileNameEdit";
	public static final String profileStatusEditEvent = "android-ProfileStatusEdit";
	public static final String profileMobileEditEvent = "android-ProfileMobileEdit";
	public static final String profilePhotoSetVisibilityEvent = "android-ProfilePhotoSetVisibility";
	public static final String vibrateSetEvent = "android-VibrateSet";
	public static final String deactivateAccountEvent = "android-DeactivateAccount";
	public static final String deactivateAccountConfirmEvent = "android-DeactivateAccountConfirm";
	public static final String deactivateAccountCancelEvent = "android-DeactivateAccountCancel";
	public static final String termsOfUseEvent = "android-TermsOfUse";
	public static final String privacyPolicyEvent = "android-PrivacyPolicy";
	public static final String linkFacebookEvent = "android-LinkFacebook";
	public static final String linkTwitterEvent = "android-LinkTwitter";
	public static final String linkGoogleEvent = "android-LinkGoogle";
	public static final String linkLinkedInEvent = "android-LinkLinkedIn";
	public static final String unlinkFacebookEvent = "android-UnlinkFacebook";
	public static final String unlinkTwitterEvent = "android-UnlinkTwitter";
	public static final String unlinkGoogleEvent = "android-UnlinkGoogle";
	public static final String unlinkLinkedInEvent = "android-UnlinkLinkedIn";
	public static final String shareWithFriendsEmailEvent = "android-ShareWithFriendsEmail";
	public static final String shareWithFriendsIntentEvent = "android-ShareWithFriendsIntent";
	public static final String shareWithFriendsSmsEvent = "android-ShareWithFriendsSMS";

	// ----------------------------------
	// LABELS
	// ----------------------------------

	public static final String LABEL_COMPOSE_MESSAGE = "ComposeMessage";
	public static final String LABEL_GET_VERIFICATION_CODE = "GetVerificationCode";
	public static final String LABEL_IMPORT_CONTACTS = "Import";
	public static final String LABEL_MOBILE = "Mobile";
	public static final String LABEL_REQUEST_ACTIVATION_CODE = "RequestActivationCode";
	public static final String LABEL_SOCIAL_LOGIN = "SocialLogin";
	public static final String LABEL_TELL_A_FRIEND = "ShareWithFriends";
	public static final String MESSAGES_TAB_ACTION = "press";
	public static final String pressLabel = "press";
	public static final String sendLabel = "Send";
	public static final String cancelLabel = "Cancel";
	public static final String confirmLabel = "Confirm";
	public static final String nextLabel = "Next";
	public static final String skipLabel = "Skip";
	public static final String tapToRetryLabel = "TapToRetry";
	public static final String pullToRefreshLabel = "PullToRefresh";
	public static final String swipeDownToLoadOlderLabel = "SwipeDownToLoadOlder";
	public static final String swipeDownToLoadNewerLabel = "SwipeDownToLoadNewer";
	public static final String contactFavoriteSetLabel = "ContactFavoriteSet";
	public static final String messageAlertToneLabel = "MessageAlertTone";
	public static final String profilePhotoViewLabel = "ProfilePhotoView";
	public static final String profilePhotoEditLabel = "ProfilePhotoEdit";
	public static final String profileNameEditLabel = "ProfileNameEdit";
	public static final String profileStatusEditLabel = "ProfileStatusEdit";
	public static final String profileMobileEditLabel = "ProfileMobileEdit";
	public static final String profilePhotoSetVisibilityLabel = "ProfilePhotoSetVisibility";
	public static final String vibrateSetLabel = "VibrateSet";
	public static final String deactivateAccountLabel = "DeactivateAccount";
	public static final String termsOfUseLabel = "TermsOfUse";
	public static final String privacyPolicyLabel = "PrivacyPolicy";
	public static final String linkFacebookLabel = "LinkFacebook";
	public static final String linkTwitterLabel = "LinkTwitter";
	public static final String linkGoogleLabel = "LinkGoogle";
	public static final String linkLinkedInLabel = "LinkLinkedIn";
	public static final String unlinkFacebookLabel = "UnlinkFacebook";
	public static final String unlinkTwitterLabel = "UnlinkTwitter";
	public static final String unlinkGoogleLabel = "UnlinkGoogle";
	public static final String unlinkLinkedInLabel = "UnlinkLinkedIn";
	public static final String shareWithFriendsEmailLabel = "ShareWithFriendsEmail";
	public static final String shareWithFriendsIntentLabel = "ShareWithFriendsIntent";
	public static final String shareWithFriendsSmsLabel = "ShareWithFriendsSMS";
}
