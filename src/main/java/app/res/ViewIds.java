/*
 * Holds the int ids that other classes read as named constants, all as public static final fields
 * of a final class. The first block is hex literals, and the second copies values from R.id fields
 * under the names callers use. Several names in the second block read the same R.id field, so code
 * that compares or looks up ids gets equal ints through any of them. No method touches the fields,
 * and nothing is computed beyond those field reads.
 */
package app.res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * The literal fields are constant variables, so javac copies their values into every class that
 * reads them. After one of them changes, those classes must be recompiled or they keep the old
 * number.
 */
public final class ViewIds {

	/**
	 * Read in the order viewLowerA..viewLowerZ, viewA..viewZ, then the 0-suffixed lower and upper
	 * series, then 1, then 2, and finally 3, these literals strictly increase, so no two of them
	 * are equal.
	 */
	public static final int viewA = 0x7f0800f1;

	public static final int viewA0 = 0x7f0801b7;

	public static final int viewA1 = 0x7f080279;

	public static final int viewA2 = 0x7f0802e7;

	public static final int viewB = 0x7f0800f2;

	public static final int viewB0 = 0x7f0801b8;

	public static final int viewB1 = 0x7f08027a;

	public static final int viewB2 = 0x7f0802e8;

	public static final int viewC = 0x7f0800f3;

	public static final int viewC0 = 0x7f0801b9;

	public static final int viewC1 = 0x7f08027d;

	public static final int viewC2 = 0x7f0802e9;

	public static final int viewD = 0x7f0800f4;

	public static final int viewD0 = 0x7f0801d7;

	public static final int viewD1 = 0x7f08027e;

	public static final int viewD2 = 0x7f0802ea;

	public static final int viewE = 0x7f0800f5;

	public static final int viewE0 = 0x7f0801d8;

	public static final int viewE1 = 0x7f08027f;

	public static final int viewE2 = 0x7f0802f0;

	public static final int viewF = 0x7f0800f6;

	public static final int viewF0 = 0x7f0801da;

	public static final int viewF1 = 0x7f080280;

	public static final int viewF2 = 0x7f0802f2;

	public static final int viewG = 0x7f0800f7;

	public static final int viewG0 = 0x7f0801db;

	public static final int viewG1 = 0x7f080281;

	public static final int viewG2 = 0x7f0802f4;

	public static final int viewH = 0x7f0800f9;

	public static final int viewH0 = 0x7f0801fe;

	public static final int viewH1 = 0x7f080282;

	public static final int viewH2 = 0x7f0802f5;

	public static final int viewI = 0x7f0800fa;

	public static final int viewI0 = 0x7f080201;

	public static final int viewI1 = 0x7f080283;

	public static final int viewI2 = 0x7f0802fe;

	public static final int viewJ = 0x7f0800fb;

	public static final int viewJ0 = 0x7f080203;

	public static final int viewJ1 = 0x7f080285;

	public static final int viewJ2 = 0x7f080304;

	public static final int viewK = 0x7f0800fc;

	public static final int viewK0 = 0x7f080205;

	public static final int viewK1 = 0x7f080286;

	public static final int viewK2 = 0x7f080306;

	public static final int viewL = 0x7f0800fd;

	public static final int viewL0 = 0x7f080206;

	public static final int viewL1 = 0x7f080288;

	public static final int viewL2 = 0x7f080308;

	public static final int viewM = 0x7f0800fe;

	public static final int viewM0 = 0x7f080207;

	public static final int viewM1 = 0x7f08028e;

	public static final int viewM2 = 0x7f08030c;

	public static final int viewN = 0x7f0800ff;

	public static final int viewN0 = 0x7f080208;

	public static final int viewN1 = 0x7f08028f;

	public static final int viewN2 = 0x7f08030d;

	public static final int viewO = 0x7f080100;

	public static final int viewO0 = 0x7f080209;

	public static final int viewO1 = 0x7f080291;

	public static final int viewO2 = 0x7f080319;

	public static final int viewP = 0x7f080101;

	public static final int viewP0 = 0x7f08020a;

	public static final int viewP1 = 0x7f080292;

	public static final int viewP2 = 0x7f080330;

	public static final int viewQ = 0x7f080102;

	public static final int viewQ0 = 0x7f08020b;

	public static final int viewQ1 = 0x7f080295;

	public static final int viewQ2 = 0x7f080338;

	public static final int viewR = 0x7f080106;

	public static final int viewR0 = 0x7f08020d;

	public static final int viewR1 = 0x7f080296;

	public static final int viewR2 = 0x7f080342;

	public static final int viewS = 0x7f080107;

	public static final int viewS0 = 0x7f08020e;

	public static final int viewS1 = 0x7f080298;

	public static final int viewS2 = 0x7f080343;

	public static final int viewT = 0x7f080108;

	public static final int viewT0 = 0x7f08020f;

	public static final int viewT1 = 0x7f080299;

	public static final int viewT2 = 0x7f080345;

	public static final int viewU = 0x7f080111;

	public static final int viewU0 = 0x7f080211;

	public static final int viewU1 = 0x7f08029b;

	public static final int viewU2 = 0x7f080346;

	public static final int viewV = 0x7f080119;

	public static final int viewV0 = 0x7f080212;

	public static final int viewV1 = 0x7f08029c;

	public static final int viewV2 = 0x7f080347;

	public static final int viewW = 0x7f08011a;

	public static final int viewW0 = 0x7f080213;

	public static final int viewW1 = 0x7f08029d;

	public static final int viewW2 = 0x7f080367;

	public static final int viewX = 0x7f08011e;

	public static final int viewX0 = 0x7f080214;

	public static final int viewX1 = 0x7f08029e;

	public static final int viewX2 = 0x7f080368;

	public static final int viewY = 0x7f08011f;

	public static final int viewY0 = 0x7f080215;

	public static final int viewY1 = 0x7f0802a0;

	public static final int viewY2 = 0x7f08036b;

	/**
	 * Highest unsuffixed value; viewLowerA0 is the next literal up, so the unsuffixed series and
	 * the 0 series do not overlap.
	 */
	public static final int viewZ = 0x7f080120;

	/**
	 * Top of the 0 series, directly below viewLowerA1.
	 */
	public static final int viewZ0 = 0x7f080231;

	/**
	 * Top of the 1 series, directly below viewLowerA2.
	 */
	public static final int viewZ1 = 0x7f0802a1;

	/**
	 * Top of the 2 series, directly below viewLowerA3, where the 3 series starts.
	 */
	public static final int viewZ2 = 0x7f080370;

	/**
	 * The lowest literal here; the unsuffixed lower series runs up to viewLowerZ, which sits just
	 * below viewA.
	 */
	public static final int viewLowerA = 0x7f080005;

	public static final int viewLowerA0 = 0x7f080122;

	public static final int viewLowerA1 = 0x7f080232;

	public static final int viewLowerA2 = 0x7f0802a3;

	/**
	 * Only viewLowerA through viewLowerM have a 3-suffixed field, and these thirteen hold the
	 * highest values of the lettered series.
	 */
	public static final int viewLowerA3 = 0x7f080371;

	public static final int viewLowerB = 0x7f080007;

	public static final int viewLowerB0 = 0x7f08012b;

	public static final int viewLowerB1 = 0x7f080233;

	public static final int viewLowerB2 = 0x7f0802a4;

	public static final int viewLowerB3 = 0x7f080372;

	public static final int viewLowerC = 0x7f08000a;

	public static final int viewLowerC0 = 0x7f08013c;

	public static final int viewLowerC1 = 0x7f08023a;

	public static final int viewLowerC2 = 0x7f0802a6;

	public static final int viewLowerC3 = 0x7f080373;

	public static final int viewLowerD = 0x7f08000b;

	public static final int viewLowerD0 = 0x7f080142;

	public static final int viewLowerD1 = 0x7f080248;

	public static final int viewLowerD2 = 0x7f0802a7;

	public static final int viewLowerD3 = 0x7f080375;

	public static final int viewLowerE = 0x7f080045;

	public static final int viewLowerE0 = 0x7f080146;

	public static final int viewLowerE1 = 0x7f080249;

	public static final int viewLowerE2 = 0x7f0802a9;

	public static final int viewLowerE3 = 0x7f080376;

	public static final int viewLowerF = 0x7f080046;

	public static final int viewLowerF0 = 0x7f08014a;

	public static final int viewLowerF1 = 0x7f08024b;

	public static final int viewLowerF2 = 0x7f0802aa;

	public static final int viewLowerF3 = 0x7f08037a;

	public static final int viewLowerG = 0x7f080050;

	public static final int viewLowerG0 = 0x7f08014c;

	public static final int viewLowerG1 = 0x7f08024c;

	public static final int viewLowerG2 = 0x7f0802b4;

	public static final int viewLowerG3 = 0x7f080388;

	public static final int viewLowerH = 0x7f08005f;

	public static final int viewLowerH0 = 0x7f08014d;

	public static final int viewLowerH1 = 0x7f08024d;

	public static final int viewLowerH2 = 0x7f0802b5;

	public static final int viewLowerH3 = 0x7f0803a1;

	public static final int viewLowerI = 0x7f080060;

	public static final int viewLowerI0 = 0x7f08015f;

	public static final int viewLowerI1 = 0x7f08024f;

	public static final int viewLowerI2 = 0x7f0802b6;

	public static final int viewLowerI3 = 0x7f0803b0;

	public static final int viewLowerJ = 0x7f08006a;

	public static final int viewLowerJ0 = 0x7f080163;

	public static final int viewLowerJ1 = 0x7f080255;

	public static final int viewLowerJ2 = 0x7f0802b7;

	public static final int viewLowerJ3 = 0x7f0803d3;

	public static final int viewLowerK = 0x7f08007a;

	public static final int viewLowerK0 = 0x7f080164;

	public static final int viewLowerK1 = 0x7f080256;

	public static final int viewLowerK2 = 0x7f0802b9;

	public static final int viewLowerK3 = 0x7f0803d9;

	public static final int viewLowerL = 0x7f08009b;

	public static final int viewLowerL0 = 0x7f080165;

	public static final int viewLowerL1 = 0x7f080264;

	public static final int viewLowerL2 = 0x7f0802c1;

	public static final int viewLowerL3 = 0x7f0803e0;

	public static final int viewLowerM = 0x7f08009c;

	public static final int viewLowerM0 = 0x7f080166;

	public static final int viewLowerM1 = 0x7f080265;

	public static final int viewLowerM2 = 0x7f0802c2;

	public static final int viewLowerM3 = 0x7f0803e4;

	public static final int viewLowerN = 0x7f08009e;

	public static final int viewLowerN0 = 0x7f08017f;

	public static final int viewLowerN1 = 0x7f080269;

	/**
	 * From viewLowerN on, each lower letter stops at the 2 suffix.
	 */
	public static final int viewLowerN2 = 0x7f0802c5;

	public static final int viewLowerO = 0x7f0800a0;

	public static final int viewLowerO0 = 0x7f080184;

	public static final int viewLowerO1 = 0x7f08026a;

	public static final int viewLowerO2 = 0x7f0802c6;

	public static final int viewLowerP = 0x7f0800a1;

	public static final int viewLowerP0 = 0x7f080185;

	public static final int viewLowerP1 = 0x7f08026b;

	public static final int viewLowerP2 = 0x7f0802c7;

	public static final int viewLowerQ = 0x7f0800aa;

	public static final int viewLowerQ0 = 0x7f080189;

	public static final int viewLowerQ1 = 0x7f08026d;

	public static final int viewLowerQ2 = 0x7f0802c8;

	public static final int viewLowerR = 0x7f0800b8;

	public static final int viewLowerR0 = 0x7f080197;

	public static final int viewLowerR1 = 0x7f08026e;

	public static final int viewLowerR2 = 0x7f0802c9;

	public static final int viewLowerS = 0x7f0800d5;

	public static final int viewLowerS0 = 0x7f080198;

	public static final int viewLowerS1 = 0x7f08026f;

	public static final int viewLowerS2 = 0x7f0802cf;

	public static final int viewLowerT = 0x7f0800d9;

	public static final int viewLowerT0 = 0x7f080199;

	public static final int viewLowerT1 = 0x7f080270;

	public static final int viewLowerT2 = 0x7f0802d0;

	public static final int viewLowerU = 0x7f0800db;

	public static final int viewLowerU0 = 0x7f08019a;

	public static final int viewLowerU1 = 0x7f080271;

	public static final int viewLowerU2 = 0x7f0802d8;

	public static final int viewLowerV = 0x7f0800dc;

	public static final int viewLowerV0 = 0x7f0801a3;

	public static final int viewLowerV1 = 0x7f080272;

	public static final int viewLowerV2 = 0x7f0802da;

	public static final int viewLowerW = 0x7f0800e3;

	public static final int viewLowerW0 = 0x7f0801a4;

	public static final int viewLowerW1 = 0x7f080274;

	public static final int viewLowerW2 = 0x7f0802e1;

	public static final int viewLowerX = 0x7f0800e4;

	public static final int viewLowerX0 = 0x7f0801a5;

	public static final int viewLowerX1 = 0x7f080275;

	public static final int viewLowerX2 = 0x7f0802e3;

	public static final int viewLowerY = 0x7f0800e5;

	public static final int viewLowerY0 = 0x7f0801a6;

	public static final int viewLowerY1 = 0x7f080277;

	public static final int viewLowerY2 = 0x7f0802e5;

	/**
	 * Directly below viewA, so the lower and upper unsuffixed series meet here without sharing a
	 * value.
	 */
	public static final int viewLowerZ = 0x7f0800f0;

	/**
	 * Directly below viewA0.
	 */
	public static final int viewLowerZ0 = 0x7f0801b1;

	/**
	 * Directly below viewA1.
	 */
	public static final int viewLowerZ1 = 0x7f080278;

	/**
	 * Directly below viewA2.
	 */
	public static final int viewLowerZ2 = 0x7f0802e6;

	/**
	 * These three sit outside the lettered series yet match none of its values; this one falls
	 * between viewLowerI0 and viewLowerJ0.
	 */
	public static final int dialogId = 0x7f080160;

	/**
	 * Lies between viewV2 and viewW2 without matching either.
	 */
	public static final int titleId = 0x7f080350;

	/**
	 * Lies between viewLowerL3 and viewLowerM3 without matching either.
	 */
	public static final int listId = 0x7f0803e2;

	// The names the code uses. Some are one view that different callers name differently, so
	// they share its id.
	public static final int account_code_container = R.id.account_code_container;
	/**
	 * Unlike the literals above, these values follow R.id, so they track its ids when those
	 * change. Whether they are compile-time constants depends on how R.id declares them.
	 */
	public static final int account_code_label = R.id.account_code_label;
	public static final int account_code_value = R.id.account_code_value;
	/**
	 * Copies R.id.accountLabel, a different R field from account_code_label above; the two naming
	 * styles are not aliases.
	 */
	public static final int accountLabel = R.id.accountLabel;
	public static final int accountRow = R.id.accountRow;
	public static final int accountValue = R.id.accountValue;
	public static final int actionPdfSecurity = R.id.actionPdfSecurity;
	public static final int actionPdfShare = R.id.actionPdfShare;
	public static final int activeIcon = R.id.activeIcon;
	public static final int addImagesButton = R.id.addImagesButton;
	/**
	 * Same R.id.authErrorText as authErrorText below, so both names yield one int and a check
	 * against either also matches the other.
	 */
	public static final int adminAccountError = R.id.authErrorText;
	public static final int allPagesRadio = R.id.allPagesRadio;
	/**
	 * One of four names that copy R.id.deviceSpinner, along with authMethodSpinner,
	 * authServerSpinner and deviceSpinner. Comparing an id against any of them gives the same
	 * answer.
	 */
	public static final int auth_server_spinner = R.id.deviceSpinner;
	public static final int authErrorText = R.id.authErrorText;
	/**
	 * Copies R.id.domain_name_row, as do authOptionalField, domain_name_row and smbOptionField.
	 */
	public static final int authExtraView = R.id.domain_name_row;
	/**
	 * Copies R.id.card_info_row, like authOptionalRow, card_info_row and smbOptionGroup, so all
	 * four are equal.
	 */
	public static final int authHeaderView = R.id.card_info_row;
	/**
	 * Equal to auth_server_spinner and authServerSpinner, not a separate spinner id.
	 */
	public static final int authMethodSpinner = R.id.deviceSpinner;
	/**
	 * Same value as authExtraView and smbOptionField.
	 */
	public static final int authOptionalField = R.id.domain_name_row;
	/**
	 * Copies R.id.user_authen, as do authOptionView, smbOptionLabel and user_authen.
	 */
	public static final int authOptionalLabel = R.id.user_authen;
	/**
	 * Same value as authHeaderView and smbOptionGroup.
	 */
	public static final int authOptionalRow = R.id.card_info_row;
	/**
	 * Same as authOptionalLabel; the Label and View suffixes do not give different ids.
	 */
	public static final int authOptionView = R.id.user_authen;
	/**
	 * Differs from auth_server_spinner only in spelling; both copy R.id.deviceSpinner.
	 */
	public static final int authServerSpinner = R.id.deviceSpinner;
	public static final int blueOriginalRow = R.id.blueOriginalRow;
	public static final int blueOriginalSwitch = R.id.blueOriginalSwitch;
	public static final int blueTonerIcon = R.id.blueTonerIcon;
	public static final int bottomNavigation = R.id.bottomNavigation;
	public static final int boxButton = R.id.boxButton;
	public static final int cameraButton = R.id.cameraButton;
	public static final int capabilityLayout = R.id.capabilityLayout;
	/**
	 * The name that matches its R.id field; authHeaderView, authOptionalRow and smbOptionGroup
	 * carry the same value.
	 */
	public static final int card_info_row = R.id.card_info_row;
	public static final int cellularPopupCheckbox = R.id.cellularPopupCheckbox;
	public static final int cellularPopupRoot = R.id.cellularPopupRoot;
	/**
	 * First of thirteen fields copying R.id.textInput. The others are credentialUsername,
	 * dialog_edit_text, dialogInput, nameInput, renameField, reriteFileName, smbUsernameInput,
	 * textInput, user_name, usernameEdit, userNameInput and usernameInput.
	 */
	public static final int codeInput = R.id.textInput;
	public static final int color_mode_container = R.id.color_mode_container;
	public static final int color_mode_value = R.id.color_mode_value;
	public static final int colorIcon = R.id.colorIcon;
	/**
	 * Copies R.id.colorModeRow, a different R field from color_mode_container above.
	 */
	public static final int colorModeRow = R.id.colorModeRow;
	/**
	 * Likewise separate from color_mode_value; only the R field named here is read.
	 */
	public static final int colorModeValue = R.id.colorModeValue;
	public static final int contentLayout = R.id.contentLayout;
	public static final int copies_container = R.id.copies_container;
	public static final int copies_value = R.id.copies_value;
	/**
	 * First of seven fields copying R.id.passwordInput, together with password,
	 * password_edit_text, passwordEdit, passwordField, passwordInput and smbPasswordInput.
	 */
	public static final int credentialPassword = R.id.passwordInput;
	/**
	 * Copies R.id.showPasswordCheckBox, as do show_password_check and showPasswordCheckBox, so the
	 * three are equal.
	 */
	public static final int credentialShowPassword = R.id.showPasswordCheckBox;
	/**
	 * Reads R.id.textInput while credentialPassword reads R.id.passwordInput, so the two
	 * credential names copy different R fields.
	 */
	public static final int credentialUsername = R.id.textInput;
	public static final int customPaperHeight = R.id.customPaperHeight;
	public static final int customPaperName = R.id.customPaperName;
	public static final int customPaperUnit = R.id.customPaperUnit;
	public static final int customPaperWidth = R.id.customPaperWidth;
	public static final int delete = R.id.delete;
	public static final int deviceEndpoint = R.id.deviceEndpoint;
	public static final int deviceFrame = R.id.deviceFrame;
	public static final int deviceIcon = R.id.deviceIcon;
	public static final int deviceList = R.id.deviceList;
	public static final int deviceName = R.id.deviceName;
	/**
	 * The three spinner aliases above hold this same value, so all four fields are equal.
	 */
	public static final int deviceSpinner = R.id.deviceSpinner;
	public static final int deviceSpinnerLabel = R.id.deviceSpinnerLabel;
	public static final int deviceStatus = R.id.deviceStatus;
	/**
	 * Another R.id.textInput name, equal to dialogInput on the next line.
	 */
	public static final int dialog_edit_text = R.id.textInput;
	/**
	 * Equal to dialog_edit_text and to the other eleven textInput names.
	 */
	public static final int dialogInput = R.id.textInput;
	public static final int discoverButton = R.id.discoverButton;
	public static final int discoveryHeader = R.id.discoveryHeader;
	public static final int discoveryHeaderText = R.id.discoveryHeaderText;
	public static final int discoveryList = R.id.discoveryList;
	public static final int discoveryMenuItem = R.id.discoveryMenuItem;
	public static final int discoveryMoreButton = R.id.discoveryMoreButton;
	/**
	 * Shares its value with authExtraView, authOptionalField and smbOptionField.
	 */
	public static final int domain_name_row = R.id.domain_name_row;
	/**
	 * Copies R.id.domainField, not R.id.domain_name_row, so it is not one of that row's aliases.
	 */
	public static final int domainField = R.id.domainField;
	public static final int domainLayout = R.id.domainLayout;
	public static final int drawerLayout = R.id.drawerLayout;
	/**
	 * Copies R.id.driveButton; googleDriveButton further down copies a different R field.
	 */
	public static final int driveButton = R.id.driveButton;
	public static final int dropboxButton = R.id.dropboxButton;
	public static final int duplex_container = R.id.duplex_container;
	public static final int duplex_value = R.id.duplex_value;
	public static final int duplexIcon = R.id.duplexIcon;
	public static final int duplexRow = R.id.duplexRow;
	public static final int duplexSwitch = R.id.duplexSwitch;
	/**
	 * A separate R field from ecoIcon on the next line.
	 */
	public static final int ecoFriendlyIcon = R.id.ecoFriendlyIcon;
	public static final int ecoIcon = R.id.ecoIcon;
	public static final int endPageEdit = R.id.endPageEdit;
	public static final int fileIcon = R.id.fileIcon;
	public static final int fileModified = R.id.fileModified;
	/**
	 * fileName and fileNameText on the next line copy different R fields.
	 */
	public static final int fileName = R.id.fileName;
	public static final int fileNameText = R.id.fileNameText;
	public static final int filePath = R.id.filePath;
	public static final int fileSize = R.id.fileSize;
	public static final int fileTypeRow = R.id.fileTypeRow;
	public static final int fileTypeValue = R.id.fileTypeValue;
	public static final int folderName = R.id.folderName;
	public static final int fragmentContainer = R.id.fragmentContainer;
	public static final int googleDriveButton = R.id.googleDriveButton;
	public static final int grid_image = R.id.grid_image;
	public static final int grid_label = R.id.grid_label;
	public static final int grid_overlay = R.id.grid_overlay;
	public static final int hintText = R.id.hintText;
	public static final int imageGrid = R.id.imageGrid;
	/**
	 * Copies R.id.imageOnlyIcon, while onlyImageIcon further down copies R.id.onlyImageIcon.
	 * Swapping the two names changes which R field is read.
	 */
	public static final int imageOnlyIcon = R.id.imageOnlyIcon;
	public static final int imagePageView = R.id.imagePageView;
	public static final int inputLabel = R.id.inputLabel;
	public static final int instructionsText = R.id.instructionsText;
	/**
	 * A different R field from ipAddressField on the next line.
	 */
	public static final int ipAddress = R.id.ipAddress;
	public static final int ipAddressField = R.id.ipAddressField;
	public static final int lnicIcon = R.id.lnicIcon;
	/**
	 * Same value as viewPager; both copy R.id.viewPager.
	 */
	public static final int mainPager = R.id.viewPager;
	public static final int manualTab = R.id.manualTab;
	public static final int menuMoreOptions = R.id.menuMoreOptions;
	public static final int menuShare = R.id.menuShare;
	public static final int messageText = R.id.messageText;
	/**
	 * R.id.textInput again, so equal to renameField and to the username fields.
	 */
	public static final int nameInput = R.id.textInput;
	public static final int navAbout = R.id.navAbout;
	public static final int navBox = R.id.navBox;
	public static final int navDropbox = R.id.navDropbox;
	public static final int navGoogleDrive = R.id.navGoogleDrive;
	public static final int navHeaderTitle = R.id.navHeaderTitle;
	public static final int navHome = R.id.navHome;
	public static final int navImages = R.id.navImages;
	public static final int navLicense = R.id.navLicense;
	public static final int navLocalDocuments = R.id.navLocalDocuments;
	public static final int navMfpQr = R.id.navMfpQr;
	public static final int navOneDrive = R.id.navOneDrive;
	public static final int navPhotoDocument = R.id.navPhotoDocument;
	public static final int navPrivacyPolicy = R.id.navPrivacyPolicy;
	public static final int navScanSettings = R.id.navScanSettings;
	public static final int navShareFolder = R.id.navShareFolder;
	public static final int navView = R.id.navView;
	public static final int ocrFirstLanguageRow = R.id.ocrFirstLanguageRow;
	public static final int ocrFirstLanguageValue = R.id.ocrFirstLanguageValue;
	public static final int ocrSecondLanguageRow = R.id.ocrSecondLanguageRow;
	public static final int ocrSecondLanguageValue = R.id.ocrSecondLanguageValue;
	public static final int omit_blank_container = R.id.omit_blank_container;
	public static final int omit_blank_switch = R.id.omit_blank_switch;
	public static final int oneDriveButton = R.id.oneDriveButton;
	/**
	 * See imageOnlyIcon: the word order decides which R field is read.
	 */
	public static final int onlyImageIcon = R.id.onlyImageIcon;
	public static final int page_range_container = R.id.page_range_container;
	public static final int page_range_value = R.id.page_range_value;
	public static final int page_scaling_container = R.id.page_scaling_container;
	public static final int page_scaling_switch = R.id.page_scaling_switch;
	public static final int pageCounter = R.id.pageCounter;
	public static final int pageList = R.id.pageList;
	public static final int pageNumberText = R.id.pageNumberText;
	public static final int pageView = R.id.pageView;
	public static final int paper_size_container = R.id.paper_size_container;
	public static final int paper_size_value = R.id.paper_size_value;
	public static final int paper_type_container = R.id.paper_type_container;
	public static final int paper_type_value = R.id.paper_type_value;
	public static final int paperSizeCheckBox = R.id.paperSizeCheckBox;
	public static final int paperSizeLabel = R.id.paperSizeLabel;
	public static final int paperSizeList = R.id.paperSizeList;
	public static final int paperSizeRowContainer = R.id.paperSizeRowContainer;
	public static final int paperSizeRowContent = R.id.paperSizeRowContent;
	/**
	 * Equal to credentialPassword, smbPasswordInput and the next four fields.
	 */
	public static final int password = R.id.passwordInput;
	public static final int password_edit_text = R.id.passwordInput;
	public static final int passwordEdit = R.id.passwordInput;
	public static final int passwordField = R.id.passwordInput;
	public static final int passwordInput = R.id.passwordInput;
	/**
	 * Copies R.id.passwordLabel, separate from reritePasswordLabel and from the passwordInput
	 * aliases.
	 */
	public static final int passwordLabel = R.id.passwordLabel;
	public static final int passwordOptionRow = R.id.passwordOptionRow;
	public static final int pdfPageView = R.id.pdfPageView;
	public static final int photoDocumentButton = R.id.photoDocumentButton;
	public static final int previewContainer = R.id.previewContainer;
	public static final int previewFragment = R.id.previewFragment;
	public static final int previewImage = R.id.previewImage;
	public static final int print_mode_container = R.id.print_mode_container;
	public static final int print_mode_value = R.id.print_mode_value;
	public static final int print_settings_layout = R.id.print_settings_layout;
	public static final int printButton = R.id.printButton;
	public static final int printDocumentButton = R.id.printDocumentButton;
	public static final int printerIcon = R.id.printerIcon;
	public static final int printFab = R.id.printFab;
	public static final int printImageButton = R.id.printImageButton;
	public static final int printQrButton = R.id.printQrButton;
	public static final int printStatusText = R.id.printStatusText;
	public static final int qrImage = R.id.qrImage;
	public static final int rangeRadio = R.id.rangeRadio;
	/**
	 * Also copied by saveFilenameCheckbox and smbRememberCheckBox, so all three are equal.
	 */
	public static final int remember_checkbox = R.id.remember_checkbox;
	public static final int remoteIcon = R.id.remoteIcon;
	/**
	 * R.id.textInput, like reriteFileName on the next line.
	 */
	public static final int renameField = R.id.textInput;
	/**
	 * Copies R.id.textInput, unlike reriteLanguage and reritePasswordLabel, which read R fields of
	 * their own names.
	 */
	public static final int reriteFileName = R.id.textInput;
	public static final int reriteLanguage = R.id.reriteLanguage;
	public static final int reritePasswordLabel = R.id.reritePasswordLabel;
	public static final int resolutionRow = R.id.resolutionRow;
	public static final int resolutionValue = R.id.resolutionValue;
	public static final int rotate = R.id.rotate;
	public static final int rowHeader = R.id.rowHeader;
	/**
	 * Reads R.id.remember_checkbox rather than a field of its own name.
	 */
	public static final int saveFilenameCheckbox = R.id.remember_checkbox;
	public static final int scanButton = R.id.scanButton;
	public static final int scannerList = R.id.scannerList;
	public static final int scannerRow = R.id.scannerRow;
	/**
	 * A different R field from scanSettingsButton three lines down.
	 */
	public static final int scannerSettingsButton = R.id.scannerSettingsButton;
	public static final int scannerTitle = R.id.scannerTitle;
	public static final int scanningLayout = R.id.scanningLayout;
	public static final int scanSettingsButton = R.id.scanSettingsButton;
	public static final int secure_pin_container = R.id.secure_pin_container;
	public static final int secure_pin_value = R.id.secure_pin_value;
	public static final int selectedIcon = R.id.selectedIcon;
	public static final int serverTextLabel = R.id.serverTextLabel;
	public static final int settingsContainer = R.id.settingsContainer;
	/**
	 * Equal to credentialShowPassword and showPasswordCheckBox.
	 */
	public static final int show_password_check = R.id.showPasswordCheckBox;
	public static final int showPasswordCheckBox = R.id.showPasswordCheckBox;
	/**
	 * Same value as domain_name_row and the two auth names for that row.
	 */
	public static final int smbOptionField = R.id.domain_name_row;
	/**
	 * Same value as card_info_row.
	 */
	public static final int smbOptionGroup = R.id.card_info_row;
	/**
	 * Same value as user_authen.
	 */
	public static final int smbOptionLabel = R.id.user_authen;
	/**
	 * R.id.passwordInput, the seventh name for it.
	 */
	public static final int smbPasswordInput = R.id.passwordInput;
	/**
	 * R.id.remember_checkbox, shared with saveFilenameCheckbox.
	 */
	public static final int smbRememberCheckBox = R.id.remember_checkbox;
	public static final int smbShareButton = R.id.smbShareButton;
	/**
	 * R.id.textInput; the smb pair reuses the same two input ids as the credential pair.
	 */
	public static final int smbUsernameInput = R.id.textInput;
	public static final int staplerIcon = R.id.staplerIcon;
	public static final int stapling_container = R.id.stapling_container;
	public static final int stapling_value = R.id.stapling_value;
	public static final int startPageEdit = R.id.startPageEdit;
	public static final int statusText = R.id.statusText;
	public static final int subnetEndOctet = R.id.subnetEndOctet;
	public static final int subnetLayout = R.id.subnetLayout;
	public static final int subnetPrefix = R.id.subnetPrefix;
	public static final int subnetRangeSeparator = R.id.subnetRangeSeparator;
	public static final int subnetStartAddress = R.id.subnetStartAddress;
	public static final int subnetSwitch = R.id.subnetSwitch;
	public static final int tabLayout = R.id.tabLayout;
	/**
	 * The name that matches R.id.textInput; twelve other fields here carry the same value.
	 */
	public static final int textInput = R.id.textInput;
	public static final int thumbnailImage = R.id.thumbnailImage;
	public static final int titleText = R.id.titleText;
	public static final int toner_mode_container = R.id.toner_mode_container;
	public static final int toner_mode_value = R.id.toner_mode_value;
	public static final int toner_save_container = R.id.toner_save_container;
	public static final int toner_save_switch = R.id.toner_save_switch;
	public static final int toolbar = R.id.toolbar;
	public static final int twin_color_container = R.id.twin_color_container;
	public static final int twin_color_value = R.id.twin_color_value;
	public static final int user_auth_container = R.id.user_auth_container;
	public static final int user_auth_value = R.id.user_auth_value;
	/**
	 * Shares its value with authOptionalLabel, authOptionView and smbOptionLabel.
	 */
	public static final int user_authen = R.id.user_authen;
	/**
	 * R.id.textInput, distinct from userNameLabel and userRow, which read their own fields.
	 */
	public static final int user_name = R.id.textInput;
	public static final int usernameEdit = R.id.textInput;
	/**
	 * Differs from usernameInput on the next line only in case. Java treats them as two fields,
	 * and both copy R.id.textInput.
	 */
	public static final int userNameInput = R.id.textInput;
	public static final int usernameInput = R.id.textInput;
	/**
	 * Not an alias: copies R.id.userNameLabel.
	 */
	public static final int userNameLabel = R.id.userNameLabel;
	/**
	 * usernameOptionRow, usernameRow and userRow are similarly named, but each copies its own R
	 * field.
	 */
	public static final int usernameOptionRow = R.id.usernameOptionRow;
	public static final int usernameRow = R.id.usernameRow;
	public static final int userRow = R.id.userRow;
	public static final int userValue = R.id.userValue;
	public static final int versionText = R.id.versionText;
	/**
	 * Equal to mainPager.
	 */
	public static final int viewPager = R.id.viewPager;
	public static final int wifiTab = R.id.wifiTab;
	public static final int windowsPrintLayout = R.id.windowsPrintLayout;
	public static final int windowsPrintSwitch = R.id.windowsPrintSwitch;
}
