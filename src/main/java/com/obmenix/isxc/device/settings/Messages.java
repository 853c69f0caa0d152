/*
 * Holds the user-facing text for the device settings screens, drawn from one properties bundle in
 * two ways. When the class first initializes, the bundle is loaded into RESOURCE_BUNDLE. Eclipse
 * NLS then fills each public static String field whose name matches a key in that bundle, so
 * callers read the fields directly. getString looks up a key string at run time against the same
 * bundle and returns null for an unknown key. Field names therefore act as the bundle's keys and
 * must stay in step with the properties files.
 */
package com.obmenix.isxc.device.settings;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * The same base name is passed to both ResourceBundle and NLS, so the fields and getString
	 * read one set of keys, including locale variants of that base name.
	 */
	private static final String BUNDLE_NAME = "com.obmenix.isxc.device.settings.messages";
	/**
	 * Static initializers run in text order, so this is built before the static block below. If no
	 * bundle with this base name exists, getBundle throws MissingResourceException and the class
	 * fails to initialize, which makes every later use of Messages fail too. The default locale in
	 * effect at that moment is fixed for the life of the class.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Each public static non-final String field below is assigned the bundle value whose key
	 * equals the field name. A field with no matching key is given the NLS missing-message text
	 * rather than left null. Marking a field final would stop NLS from filling it.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Serves keys known only at run time, such as a name built from a prefix and a number. Unlike
	 * DirectResourceBundle.getStringDirect, which logs and returns an empty string, this returns
	 * null without logging, so callers must check the result. A null key is not caught and ends in
	 * a NullPointerException from ResourceBundle.
	 */
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Each field's name is its bundle key, matched exactly, letter for letter and case for case.
	 * Renaming a field without renaming the key in the properties files leaves the field holding
	 * the missing-message text. The fields are public and not final, so any code may overwrite
	 * one, and every later reader sees the new text.
	 */
	public static String areaOfMotionLabel;
	public static String blockoutMaskTab;
	public static String blockoutNotEnabled;
	public static String cameraCaptureTitle;
	public static String cameraMaskingTitle;

	public static String cameraCaptureDataGroup;

	public static String cameraMotionLabel;

	public static String captureDataSummaryGroup;

	public static String cameraSettingsText;
	public static String cameraSecPerFrame;
	public static String cameraFramePerSec;
	public static String cameraResolution;
	public static String cameraSettingsDialogMessage;
	public static String framesPerSecond;



	public static String drawModeLabel;

	public static String largestLabel;

	public static String leastLabel;

	public static String maskingDefaultText;

	public static String maskLabel;

	public static String maximumPictureRate;

	public static String imageQuality;

	public static String mostLabel;

	public static String motionMaskTab;

	public static String motionSettingsLabel;

	public static String postAlertCaptureTime;

	public static String preAlertCaptureTime;

	public static String sensitivityLabel;

	public static String sensitivityZero;
	public static String sensitivityHundred;

	public static String showMotionOutlineLabel;

	public static String smallestLabel;

	public static String timeDelayBeforeCapturing;

	public static String cameraIncludeAudio;

	public static String audioVolume;

	public static String totalCaptureSizeHeading;
	public static String preAlertCaptureSizeHeading;
	public static String captureSizePerPicture;
	public static String totalCaptureSize;
	/**
	 * Key matching is case-sensitive, so this field needs a key spelled with the lowercase c shown
	 * here, while preAlertPictureCount below needs an uppercase C.
	 */
	public static String totalPicturecount;
	public static String preAlertCaptureSize;
	public static String preAlertPictureCount;
	public static String preAlertPictureNote;

	/**
	 * Every field is set once, during class initialization. A later edit to the properties file is
	 * seen neither by the fields nor by getString, because ResourceBundle also caches the loaded
	 * bundle.
	 */
	public static String cameraImageSettingsGroup;
	public static String cameraImageBrightness;
	public static String cameraImageContrast;
	public static String cameraImageGammaCorrection;
	public static String cameraRotateImage180;
	public static String cameraFlickerFilter;
	public static String cameraLightingType;
	/**
	 * As with every field, the key must use exactly this spelling. Changing the spelling on the
	 * field side only leaves the field unfilled.
	 */
	public static String lightingFlourescent;
	public static String lightingIncandescent;
	public static String lightingDaylight;
	public static String cameraRedBalance;
	public static String cameraBlueBalance;
	public static String cameraTimestampLocation;
	public static String cameraLabelLocation;
	public static String tvFormatLabel;
	public static String tvSourceLabel;
	public static String autoDetect;
	public static String custom;

	public static String unmaskLabel;

	/**
	 * Other classes cannot see these fields before they are filled, because any access to a static
	 * field runs the class's static initializers first. Inside this class the fields stay null
	 * until the static block has run.
	 */
	public static String webServerWizardTitle;
	public static String webServerHttpPortLabel;
	public static String webServerHttpsPortLabel;
	public static String webServerHttpEnableLabel;
	public static String selectBotForWebServerConfigTitle;
	public static String selectBotForWebServerConfigMessage;
	public static String infrastruxureCentral;
	public static String webServerConfigDialogTitle;
	public static String webServerConfigDialogMessage;
	public static String selectAll;
	public static String webServerHttpPortColumnLabel;
	public static String webServerHttpsPortColumnLabel;
	public static String webServerPortDisabled;
	public static String webServerResultMessage;
	public static String webServerResultTitle;
	public static String invalidSamePortNumbers;
	public static String loadingWebServerSettings;
	public static String invalidHTTPPort;
	public static String invalidHTTPSPort;
	public static String httpPortsDisabled;

	/**
	 * The JVM completes class initialization before any thread can use the class. Values that NLS
	 * assigned during initialization are therefore visible to every thread that reads them
	 * afterward.
	 */
	public static String emailDialogTitle;
	public static String emailDialogMessage;
	public static String emailFromAddressLabel;
	public static String loadingEmailSettings;
	public static String emailWizardTitle;
	public static String selectBotForEmailConfigMessage;
	public static String invalidSMTPPort;
	public static String smtpServerLabel;
	public static String smtpPortLabel;
	public static String sslOptionsLabel;
	/**
	 * The digit is part of each key, so NLS treats these five as unrelated fields. Code holding an
	 * index must map it to a field itself, or pass a built key such as "sslOptions" + 2 to
	 * getString, which returns null when the built key is absent.
	 */
	public static String sslOptions0;
	public static String sslOptions1;
	public static String sslOptions2;
	public static String sslOptions3;
	public static String sslOptions4;
	public static String requiresLoginLabel;
	public static String usernameLabel;
	public static String passwordLabel;
	public static String verifyPasswordLabel;
	public static String primaryTabLabel;
	public static String backupTabLabel;
	public static String testEmailServerBtnLabel;
	public static String testEmailConfirmMessage;
	public static String noPrimaryServerMessage;
	public static String fromAddressInvalid;
	public static String primaryUsernameEmpty;
	public static String backupUsernameEmpty;
	public static String primaryPasswordsDoNotMatch;
	public static String emailAddressTestTitle;
	public static String emailAddressTestMessage;
	public static String emailResultMessage;
	public static String testingEmailSettings;
	public static String emailResultTitle;
	public static String emailPrimaryServerColLabel;
	public static String emailBackupServerColLabel;
	public static String invalidEmailDialogTitle;
	public static String invalidEmailDialogMessage;
	public static String emailResultsTitle;
	public static String emailTestSuccess;
	public static String emailTestFailed;
	public static String savingEmailSettings;

	public static String backupOrRestoreTitle;
	public static String backupOrRestoreMessage;
	public static String backupRestoreWizardText;
	public static String backup;
	public static String restore;
	public static String botName;
	public static String lastBackupTime;
	public static String unknownBackupDate;
	public static String noBackupDate;
	public static String noCameraSelected;

	public static String selectBotForBackupTitle;
	public static String selectBotForBackupMessage;
	public static String selectBotForRestoreTitle;
	public static String selectBotForRestoreMessage;
	public static String botBackupResultMessage;
	public static String botBackupResultTitle;
	public static String botRestoreResultTitle;
	public static String botRestoreResultMessage;

	public static String backupPasswordTitle;
	public static String backupPasswordMessage;
	public static String restorePasswordTitle;
	public static String restorePasswordMessage;
	public static String passwordRequiredMessage;
	public static String passwordRequiredTitle;

	/**
	 * One field per status word. Nothing in this class maps a status value to these labels.
	 */
	public static String backingUpBots;
	public static String restoringBots;
	public static String loadingBackupData;
	public static String backupRestoreStatus;
	public static String statusUnauthorized;
	public static String statusComplete;
	public static String statusUnknown;
	public static String statusFailure;
	public static String statusOffline;
	public static String statusPending;
	public static String statusInProgress;
	public static String statusStarted;
	public static String statusRebooting;

	public static String backupPasswordsMustMatch;

	public static String selectBotForDNSConfigTitle;
	public static String selectBotForDNSConfigMessage;
	public static String dnsDialogTitle;
	public static String dnsDialogMessage;
	public static String dnsDomainLabel;
	public static String dnsWizardTitle;
	public static String dnsPrimaryServerLabel;
	public static String dnsSecondaryServerLabel;
	public static String dnsTertiaryServerLabel;
	public static String dnsResultMessage;
	public static String dnsResultTitle;
	public static String loadingDNSSettings;
	public static String dnsDomainColLabel;
	public static String dnsPrimaryColLabel;
	public static String savingDNSSettings;
	public static String primaryDNSInvalid;
	public static String secondaryDNSInvalid;
	public static String tertiaryDNSInvalid;

	/**
	 * portLabel and removeBtnLabel carry generic names, and keys are shared across the whole
	 * bundle. Every screen reading one of them gets the same text, and the name cannot hold a
	 * second, different string.
	 */
	public static String portLabel;
	public static String deviceTypeInstalledLabel;
	public static String removeBtnLabel;
	public static String serialWizardTitle;
	public static String serialDialogTitle;
	public static String serialDialogMessage;
	public static String loadingSerialSettings;
	public static String savingSerialSettings;
	public static String selectBotForSerialConfigTitle;
	public static String selectBotForSerialConfigMessage;
	public static String serialResultTitle;
	public static String serialResultMessage;
	public static String serialPortCountColLabel;
	public static String serialTypeNone;
	public static String serialDevicesNotAvailableForBot;

	public static String snmpWizardTitle;
	public static String selectBotForSNMPConfigTitle;
	public static String selectBotForSNMPConfigMessage;
	public static String loadingSNMPSettings;
	public static String snmpEnabled;
	public static String snmpDisabled;
	public static String agentEnabledColLabel;
	public static String snmpPortColLabel;
	public static String snmpResultTitle;
	public static String snmpResultMessage;
	public static String snmpDialogTitle;
	public static String snmpDialogMessage;
	public static String snmpVersion1TabLabel;
	public static String snmpVersion3TabLabel;
	public static String enableSnmpAgentLabel;
	public static String snmpReadOnlyComLabel;
	public static String snmpReadOnlyConfirmComLabel;
	public static String snmpReadWriteComLabel;
	public static String snmpReadWriteConfirmComLabel;
	public static String snmpPortLabel;
	public static String snmpUserSelectLabel;
	public static String authProtocolLabel;
	public static String encAlgorithmLabel;
	public static String readOnlyPasswordsDoNotMatch;
	public static String readWritePasswordsDoNotMatch;
	public static String savingSNMPSettings;
	public static String snmpPortConflict;
	public static String readOnlyPasswordRequired;
	public static String readWritePasswordRequired;

	public static String smsResultTitle;
	public static String smsResultMessage;
	public static String selectBotForSMSConfigTitle;
	public static String selectBotForSMSConfigMessage;
	public static String loadingSMSSettings;
	public static String smsAvailableColHeaderLabel;
	public static String smsNotAvailableColLabel;
	public static String smsAvailableColLabel;
	public static String smsDialogTitle;
	public static String smsDialogMessage;
	public static String smsWizardTitle;
	public static String smsBasicTabLabel;
	public static String smsAdvancedTabLabel;
	public static String smsSimPinLabel;
	public static String smsSimPinConfirmLabel;
	public static String smsServiceCenterLabel;
	public static String smsDestNumberLabel;
	public static String smsDestLabel;
	public static String smsInterruptPPPLabel;
	public static String sendDebugLabel;
	public static String useDefaultSMSLabel;
	public static String useProtocolDescLabel;
	public static String characterSetLabel;
	public static String initializationCommandsLabel;
	public static String simPinsDoNotMatch;
	public static String smsNotAvailableForSelection;

	public static String usersResultTitle;
	public static String usersResultMessage;
	public static String usersDialogTitle;
	public static String usersDialogMessage;
	public static String selectUsersConfigTitle;
	public static String selectUsersConfigMessage;
	public static String loadingUserSettings;
	public static String userCountColLabel;
	public static String usersWizardTitle;
	public static String userGeneralNameColLabel;
	public static String userNameColLabel;
	public static String userPrivSetColLabel;
	public static String usersAddBtnLabel;
	public static String usersEditBtnLabel;
	public static String usersDeleteBtnLabel;
	public static String usersSevLabelNone;
	public static String usersServerityLabel;
	public static String usersAlertProfileLabel;
	public static String editUserInfoTitle;
	public static String nameLabel;
	public static String userNameLabel;
	public static String userPasswordLabel;
	public static String userVerifyPasswordLabel;
	public static String addUserInfoTitle;
	public static String deleteUserConfirmMessage;
	public static String userNameRequired;
	public static String userUserNameRequired;
	public static String userPasswordRequired;
	public static String userPasswordsDoNotMatch;
	public static String userNoChangesMade;

	public static String alertsGroupLabel;

	public static String usersGroupLabel;

	public static String deviceLocation;
	public static String deviceModel;
	public static String parentDevice;
	public static String deviceHostname;

	public static String configureCamera;
	public static String cameraLabel;
	public static String cameraCaptureSizeErrorTitle;
	public static String cameraCaptureSizeErrorMessage;
	public static String cameraTotalCaptureSizeErrorMessage;
	public static String cameraPreCaptureSizeErrorMessage;

	public static String locationResultMessage;
	public static String locationResultTitle;
	public static String selectBotForLocationConfigTitle;
	public static String selectBotForLocationConfigMessage;
	public static String loadingLocationSettings;
	public static String savingLocationSettings;
	public static String locationWizardTitle;

	public static String locationDialogMessage;
	public static String locationDialogTitle;

	public static String locationColName;
	public static String locationValueColName;

	public static String locationSameAsAppliance;
	public static String locationSameAsPod;
	public static String locationNone;

	public static String locationEditTitle;
	public static String locationEditBtnText;

	public static String locationPodsSensorsLabel;
	public static String locationDataLabel;

	public static String podsharingWizardTitle;
	public static String loadingPodSharingSettings;
	public static String selectBotForPodSharingConfigTitle;
	public static String selectBotForPodSharingMessage;
	public static String podsharingDialogTitle;
	public static String podsharingDialogMessage;
	public static String podsharingCount;
	public static String podsharingHostnameLabel;
	public static String podsharingPortLabel;
	public static String podsharingMacLabel;
	public static String podsharingUseSSLLabel;
	public static String podsharingUsernameLabel;
	public static String podsharingLinkStatusLabel;
	public static String podsharingPodNameLabel;
	public static String podsharingSharedLabel;
	public static String podsharingHostnameColumnLabel;
	public static String podsharingPortColumnLabel;
	public static String podsharingUsernameColumnLabel;
	/**
	 * Any screen that reads these gets the same yes or no text, so changing the bundle value
	 * changes it wherever the field is read.
	 */
	public static String genericYes;
	public static String genericNo;

	public static String remoteDlgNameLabel;
	public static String remoteDlgTimeoutLabel;
	public static String remoteDlgHostnameRequired;
	public static String invalidTimeout;
	public static String addRemoteDeviceBtnText;
	public static String updateRemoteDeviceBtnText;
	public static String removeRemoteDeviceBtnText;

	public static String shareRemotePodBtnText;
	public static String stopShareRemotePodBtnText;
	public static String remoteDlgInvalidPort;
	public static String removeDeviceConfirmText;
	public static String confirmStopSharing;
	public static String remoteDevicesHeading;
	public static String availablePodsHeading;

	public static String selectCameraTitle;
	public static String regionDialogMessage;
	public static String regionDialogNotes;
	public static String regionDialogTitle;
	public static String selectBotForRegionConfigTitle;
	public static String selectBotForRegionConfigMessage;
	public static String loadingRegionSettings;
	public static String region24HourClockLabel;
	public static String regionCurrentTimeZoneLabel;
	public static String regionResultTitle;
	public static String regionResultMessage;
	public static String regionWizardTitle;
	public static String savingRegionSettings;
	public static String regionGroupName;
	public static String regionLocaleLabel;
	public static String regionUser24HourTimeLabel;
	public static String regionTimeZoneLabel;
	public static String regionRebootBotConfirmMessage;

	public static String clockDialogTitle;
	public static String clockDialogMessage;
	public static String clockGroupName;
	public static String clockDateTimeLabel;
	public static String clockNTPEnabledLabel;
	public static String loadingClockSettings;
	public static String selectBotForClockConfigMessage;
	public static String selectBotForClockConfigTitle;
	public static String clockResultTitle;
	public static String clockResultMessage;
	public static String clockWizardTitle;
	public static String savingClockSettings;
	public static String dateAndTimeUseNTPServerLabel;
	public static String dateAndTimeNTPServerLabel;
	public static String dateAndTimeDateLabel;
	public static String dateAndTimeTimeLabel;
	public static String dateAndTimeUseServerTimeButtonLabel;
	public static String clockNeedOneNTP;
	public static String clockTooFarInAdvance;

	public static String updateBotPostsDialogTitle;
	public static String updateBotPostsMessage;

	public static String currentHostnameLabel;
	public static String currentIPAddressLabel;

	public static String selectNetworkAddressLabel;
	public static String blankHostnameErrorMessage;
	public static String invalidHostnameErrorMessage;

	public static String totalPictureCountZeroError;
	public static String globalPictureLimitDialogTitle;
	public static String globalPictureLimitDialogMessage;
	public static String globalLimitLabel;

	public static String addRemoteDeviceTitle;

	/** Schedule composite strings
	 */

	public static String AdvScheduling_10;



	/**
	 * The numeric suffixes follow the same key-per-field rule: AdvScheduling_12 is filled only
	 * from a key named exactly that. A key that exists in the bundle with no matching field is not
	 * assigned anywhere but can still be read through getString.
	 */
	public static String AdvScheduling_12;



	public static String AdvScheduling_13;



	public static String AdvScheduling_14;



	public static String AdvScheduling_15;



	public static String AdvScheduling_16;



	public static String AdvScheduling_17;



	public static String AdvScheduling_18;



	public static String AdvScheduling_20;



	public static String AdvScheduling_21;



	public static String AdvScheduling_22;



	public static String AdvScheduling_23;



	public static String AdvScheduling_24;



	public static String AdvScheduling_7;



	public static String AdvScheduling_8;



	public static String AdvScheduling_9;



	public static String AdvScheduling_AllDay;



	/**
	 * The AdvScheduling_ day names and the AdvSchedulingComposite_ day names further down are
	 * separate keys. The two sets can hold different text, and updating one does not change the
	 * other.
	 */
	public static String AdvScheduling_Friday;



	public static String AdvScheduling_Monday;



	public static String AdvScheduling_RemoveSchedule;



	public static String AdvScheduling_Saturday;



	public static String AdvScheduling_Sunday;



	public static String AdvScheduling_Thursday;



	public static String AdvScheduling_Tuesday;



	public static String AdvScheduling_Wednesday;



	public static String AdvSchedulingComposite_EditSchedAllDayLabel;



	public static String AdvSchedulingComposite_EditSchedEndTime;



	public static String AdvSchedulingComposite_EditSchedErrorMessage;



	public static String AdvSchedulingComposite_EditSchedErrorTitle;



	public static String AdvSchedulingComposite_EditSchedMenu;



	public static String AdvSchedulingComposite_EditSchedStartTime;



	public static String AdvSchedulingComposite_EditSchedTitle;



	public static String AdvSchedulingComposite_Friday;



	public static String AdvSchedulingComposite_Monday;



	public static String AdvSchedulingComposite_NewSchedMenu;



	public static String AdvSchedulingComposite_RemoveSchedMenu;



	public static String AdvSchedulingComposite_RemoveSchedX;



	public static String AdvSchedulingComposite_Saturday;



	public static String AdvSchedulingComposite_SchedAllDay;



	public static String AdvSchedulingComposite_Sunday;



	public static String AdvSchedulingComposite_Thursday;



	public static String AdvSchedulingComposite_Tuesday;



	public static String AdvSchedulingComposite_Wednesday;



	public static String cameraNoConfigurableSettings;

	public static String numbersAsWords;

	public static String RackAccessConfig0;



	public static String RackAccessConfigAdd;



	public static String RackAccessConfigAddCardSuggestion;



	public static String RackAccessConfigAddTitle;



	public static String RackAccessConfigAddMessage;



	public static String RackAccessConfigApply;



	public static String RackAccessConfigAuthSwipeReq;



	public static String RackAccessConfigAutoLockTimeOut;



	public static String RackAccessConfigBotSettings;



	public static String RackAccessConfigBotSettingsMessage;



	public static String RackAccessConfigBotSettingsTitle;



	public static String RackAccessConfigCardExistsMessage;



	public static String RackAccessConfigCardExistsTitle;



	public static String RackAccessConfigCardId;



	public static String RackAccessConfigCardIDColumn;



	public static String RackAccessConfigCardType;



	public static String RackAccessConfigCollapse;



	public static String RackAccessConfigCommFailureMessage;



	public static String RackAccessConfigCommFailureTitle;



	// Copy
	public static String RackAccessConfigCopy;



	public static String RackAccessConfigCopyCardMessage;



	public static String RackAccessConfigCopyCardTitle;



	public static String RackAccessConfigCopyToDestLabel;



	public static String RackAccessConfigDescription;



	public static String RackAccessConfigDifferentCardTypesMessage;



	public static String RackAccessConfigDifferentCardTypesTitle;



	public static String RackAccessConfigDisable;



	public static String RackAccessConfigDoor;



	public static String RackAccessConfigDoorSchedDisableAll;



	public static String RackAccessConfigDoorSchedEnableAll;



	public static String RackAccessConfigDoorSchedMessage;



	public static String RackAccessConfigDoorSchedMixedMessage;



	public static String RackAccessConfigDoorSchedTitle;



	public static String RackAccessConfigEdit;



	public static String RackAccessConfigEditAccess;



	public static String RackAccessConfigEditTitle;



	public static String RackAccessConfigEditMessage;


	public static String RackAccessConfigEnable;



	public static String RackAccessConfigExpand;



	public static String RackAccessConfigIncludeAuth;



	public static String RackAccessConfigLoadingMessage;



	public static String RackAccessConfigMessage2;



	public static String RackAccessConfigMessageExtraNote;



	public static String RackAccessConfigMultilpeValues;



	public static String RackAccessConfigNoCardTypesMessage;



	public static String RackAccessConfigNoCardTypesTitle;



	public static String RackAccessConfigNoERASSelectedMessage;



	public static String RackAccessConfigNoERASSelectedTitle;



	public static String RackAccessConfigNoneCardType;



	public static String RackAccessConfigPushToBotsMessage;



	// Register
	public static String RackAccessConfigRegister;



	public static String RackAccessConfigRemove;



	public static String RackAccessConfigRemoveAll;



	public static String RackAccessConfigSchedule;



	/**
	 * The lowercase s in seconds is part of the key, so the properties entry must use the same
	 * case.
	 */
	public static String RackAccessConfigseconds;



	public static String RackAccessConfigSelectAll;



	public static String RackAccessConfigSelectAllDoor1;



	public static String RackAccessConfigSelectAllDoor2;



	public static String RackAccessConfigSelectAllDoors;



	public static String RackAccessConfigSourceCard;



	public static String RackAccessConfigTimestamp;



	public static String RackAccessConfigTitle;



	public static String RackAccessConfigTooManyCardsMessage;



	public static String RackAccessConfigTooManyToAddCardsMessage;



	public static String RackAccessConfigTooManyCardsTitle;



	public static String RackAccessConfigUnregisteredCardProblemMessage;



	public static String RackAccessConfigUnregisteredCardProblemTitle;



	public static String RackAccessConfigUnregMessage;



	public static String RackAccessConfigUnregTitle;



	public static String RackAccessConfigUserName;



	public static String RackAccessConfigUserNameColumn;



	public static String RackAccessConfigUserNameReqMessage;



	public static String RackAccessConfigUserNameReqTitle;



	public static String unregisteredCardsMessage;



	public static String showUnregisteredCards;



	/**
	 * This field needs a key with a lowercase c in confirmation, while
	 * removeCardConfirmationMessage below needs an uppercase C. Changing the case on only one
	 * side, field or key, leaves that field with the missing-message text.
	 */
	public static String removeCardconfirmationTitle;



	public static String removeCardConfirmationMessage;



	public static String removeAllCardConfirmationMessage;



	public static String savingSettings;



	public static String cameraErrorTitle;



	public static String cameraErrorMessage;


	/**
	 * NLS matches fields by name, so their order in the class has no effect. A new field can go
	 * anywhere in the class and needs only a key of the same name in the bundle.
	 */
	public static String settingsReadFailed;



	public static String settingsWriteFailed;
}
