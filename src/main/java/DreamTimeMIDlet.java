/*
 * Runs a phone alarm application with three alarm features (dream, wake and reality check) on a
 * MIDP device. buildMainMenu builds every screen in one pass and then calls loadLocale, whose
 * applyLocale step fills in all text and registers this object as the listener on most forms,
 * alerts and item buttons. commandAction and onItemCommand compare the incoming command and screen
 * by reference. They then toggle an alarm, copy form fields into the settings objects, or switch
 * screens through ScreenSwitcher. A thread started in startApp polls updateClock twice a second.
 * playAlarm, selectAlarmPlayer and playResource turn an alarm type into a beep or a media player
 * kept in the shared player and alarmStream fields.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class DreamTimeMIDlet extends MIDlet implements ItemCommandHandler, AlarmHost, Runnable, CommandListener {

    //****************************************************************************************************************************** //
    
    protected static boolean firstLaunch = true;
    
    //****************************************************************************************************************************** //
    protected static long dreamAlarmTimeout = 3000000;
    protected static long wakeAlarmTimeout = 3000000;
    protected static long realityAlarmTimeout = 3000000;
    protected static long dreamWarningTimeout = 3000000;
    protected static long realityWarningTimeout = 3000000;
    
    //****************************************************************************************************************************** //
    //    Constants used for configuring Resources
    private String resourcePath = "/";
    
    //****************************************************************************************************************************** //
    //   Screen to return to when the info form is closed.
    protected int screenMode = 1;
    /**
     * Cleared on the first startApp, so the splash screen appears once per run. A later startApp,
     * such as a resume from the paused state, skips it.
     */
    private boolean showSplash = true;
    
    //****************************************************************************************************************************** //
    // UI items
    protected static Display display;
    
    /**
     * MIDP commands have no way to change their label after creation. applyLocale therefore builds
     * a new instance for each of these command fields and swaps it onto its screen. commandAction
     * matches commands by reference, so it must always read the current instance through the field
     * rather than keep an old one.
     */
    protected Command exitCommand;
    protected Command backCommand;
    protected Command pauseCommand;
    protected Command saveCommand;
    protected Command webCommand;
    protected Command selectCommand;
    
    /**
     * The main screen: a label, the wake time picker, spacer rows, the reality test button, the
     * three alarm buttons and the status message. Its commands lead to the settings menu and the
     * info form.
     */
    protected StyledForm mainMenu;
    protected TextEntry dreamHourField;
    protected TextEntry dreamMinuteField;
    protected TextEntry wakeHourField;
    protected TextEntry wakeMinuteField;
    protected TextEntry realityHourField;
    protected TextEntry realityMinuteField;
    protected TextItem spacerItem;
    /**
     * Static, like messageItem and the alert screens, so the static show methods and other static
     * callers can reach it without an instance. It is assigned only in buildMainMenu, so it is
     * null until that method has run.
     */
    protected static TextItem clockItem;
    protected TextItem dreamLabelItem;
    protected TextItem realityLabelItem;
    protected TextItem statusItem;
    protected static TextItem messageItem;
    protected Image realityImage;
    protected IconButton realityTestButton;
    protected Command realityTestCommand;
    protected TextItem headerItem;
    protected Image dreamAlarmIcon;
    protected Image dreamAlarmActiveIcon;
    protected IconButton dreamAlarmButton;
    protected Command dreamAlarmCommand;
    protected Image wakeAlarmIcon;
    protected Image wakeAlarmActiveIcon;
    protected IconButton wakeAlarmButton;
    protected Command wakeAlarmCommand;
    protected Image realityAlarmIcon;
    protected Image realityAlarmActiveIcon;
    protected IconButton realityAlarmButton;
    protected Command realityAlarmCommand;
    
    /**
     * The alert screens are static so showWakeAlert, showDreamAlert and showConfirmAlert can show
     * them from a static context. buildMainMenu must have run first, otherwise these fields are
     * still null when those methods use them.
     */
    protected static AlertScreen dreamAlertScreen;
    protected static AlertScreen wakeAlertScreen;
    protected static AlertScreen warningScreen;
    /**
     * Serves as the run flag for the clock thread. run keeps looping only while this field still
     * points at that same thread, and volatile makes the change made by destroyApp visible to the
     * looping thread.
     */
    private volatile Thread timerThread = null;
    protected TimeEntry clockField;
    protected Command dreamStopCommand;
    protected Command wakeStopCommand;
    
    /**
     * Holds the alarm settings. updateClock checks it for null because the clock thread is started
     * in startApp and can tick before buildMainMenu has created it.
     */
    protected AlarmSettings settings;
    
    //Command that opens the About and Help screen.
    protected Command infoCommand = new Command( LocaleText.get(168), LocaleText.get(167), Command.ITEM, 4);
    //The form that will hold the various options.
    protected StyledForm alarmsForm;
    protected Command alarmsMenuCommand;
    protected TextItem dreamSettingsItem;
    protected TextItem wakeSettingsItem;
    protected TextItem realitySettingsItem;
    protected Command dreamSettingsCommand;
    protected Command wakeSettingsCommand;
    protected Command realitySettingsCommand;
    protected ChoiceItem languageChoice;
    protected ChoiceItem volumeChoice;
    protected ChoiceItem muteChoice;
    protected ChoiceItem vibrateChoice;
    protected ChoiceItem flashChoice;
    protected Command resetAlarmsCommand;
    protected Command helpCommand;
    //The general settings forms for the three alarm features
    protected StyledForm dreamForm;
    protected Command resetDreamCommand;
    protected Command dreamInfoCommand;
    protected TextItem dreamHeaderItem;
    protected ChoiceItem dreamTypeChoice;
    protected ChoiceItem dreamDelayModeChoice;
    protected TextInput dreamDelayInput;
    protected TextInput dreamCycleLengthInput;
    protected ChoiceItem dreamSoundChoice;
    protected TextInput dreamVolumeInput;
    protected LevelGauge dreamCuesField;
    protected TextItem dreamHintItem;
    protected TextInput dreamLengthInput;
    protected TextInput dreamRepeatInput;
    protected StyledForm wakeForm;
    protected Command resetWakeCommand;
    protected Command wakeInfoCommand;
    protected TextItem wakeHeaderItem;
    protected ChoiceItem wakeTypeChoice;
    protected TextInput wakeVolumeInput;
    protected ChoiceItem wakeVibrateChoice;
    protected ChoiceItem wakeSoundChoice;
    protected LevelGauge wakeDurationField;
    protected StyledForm realityForm;
    protected Command resetRealityCommand;
    protected Command realityInfoCommand;
    protected TextItem realityHeaderItem;
    protected TextInput realityHourInput;
    protected TextInput realityMinuteInput;
    protected ChoiceItem realitySoundChoice;
    protected LevelGauge realityLoudnessField;
    protected static AlertScreen confirmAlertScreen;
    protected static AlertScreen realityAlertScreen;
    protected Command confirmCommand;
    //The form used to display the About and Help texts.
    protected StyledForm infoForm;
    protected TextItem aboutItem;
    protected TextItem helpItem;
    
    //****************************************************************************************************************************** //
    // Media items
    protected Player player;
    /**
     * Together with player, holds the sound most recently started by playResource. Each stop
     * branch in commandAction stops and deallocates the player and closes this stream, so both
     * must refer to the sound that is playing at that moment.
     */
    protected InputStream alarmStream;
    
    //****************************************************************************************************************************** //
    protected static int vibrateDuration = 5000;
    /**
     * Decides whether selectCommand is attached to the dream sound choice. Both buildMainMenu and
     * applyLocale check it, and buildMainMenu sets it to false before either check runs.
     */
    protected static boolean showSoundControls;
    /**
     * Limits showConfirmAlert to one pending confirmation at a time. showConfirmAlert clears the
     * flag when it shows the alert, and the confirm branch of commandAction sets it back to true
     * once the user answers.
     */
    protected static boolean alarmPending;
    
    //****************************************************************************************************************************** //

    public DreamTimeMIDlet() {
        // Only light setup happens here. Every form, command and item except the spacer is created
        // later in buildMainMenu.
        showSplash = true;
        display = Display.getDisplay( this );
        spacerItem = new TextItem (null, " ");
    }
    
    /**
     * Builds every screen, command and item the application uses and returns the main menu. The
     * order of steps matters. settings must exist before the sound choices and gauges read from
     * it. loadLocale must come last, because applyLocale touches almost every field assigned here.
     * applyLocale is also where the settings forms, info form, confirm alerts and item buttons get
     * this object as their listener.
     */
    public Displayable buildMainMenu() {
        
        showSoundControls = false;
        // Instantiate the application settings
        settings = new AlarmSettings(this);
        
        mainMenu = new StyledForm("", Styles.mainFormStyle);
        
        
        dreamHourField = new TextEntry (10, 0 );
        dreamHourField.setFlags( Item.LAYOUT_EXPAND );
        dreamMinuteField = new TextEntry (10, 0 );
        dreamMinuteField.setFlags( Item.LAYOUT_EXPAND );
        wakeHourField = new TextEntry (10, 0 );
        wakeHourField.setFlags( Item.LAYOUT_EXPAND );
        wakeMinuteField = new TextEntry (10, 0 );
        wakeMinuteField.setFlags( Item.LAYOUT_EXPAND );
        realityHourField = new TextEntry (10, 0 );
        realityHourField.setFlags( Item.LAYOUT_EXPAND );
        realityMinuteField = new TextEntry (10, 0 );
        realityMinuteField.setFlags( Item.LAYOUT_EXPAND );
        
        // The clock label starts with the formatted time from settings. After that, updateClock
        // changes it at the top of each minute and updateStatus changes it after saves and stops.
        clockItem = new TextItem (null, settings.getTimeText(), Styles.clockStyle );
        
        dreamLabelItem = new TextItem ( null , LocaleText.get(66), Item.PLAIN );
        realityLabelItem = new TextItem (LocaleText.get(65), null, Item.PLAIN);
        statusItem = new TextItem (null, "");
        messageItem = new TextItem (null, "");
        
        
        // The wake time picker starts at the stored wake time. toggleWakeAlarm copies the picker
        // back into WakeAlarm.alarmTime, so an unchanged picker keeps that stored time.
        clockField = new TimeEntry(null, DateField.TIME, TimeZone.getDefault() );
        clockField.setDate(WakeAlarm.alarmTime.getTime());
        
        
        // Each image load swallows IOException, which leaves the image field null when a file is
        // missing under LocaleText.imageDir. applyLocale repeats all of these loads after every
        // language change, because the folder depends on the language.
        try {
            realityImage = Image.createImage(resourcePath + LocaleText.imageDir + "/realityTest32.png");
        } catch (java.io.IOException e) {
        }
        
        
        
        realityTestButton = new IconButton (null,realityImage, Item.LAYOUT_CENTER, LocaleText.get(68), Item.BUTTON,Styles.buttonStyle  );
        
        
        headerItem = new TextItem(null, LocaleText.get(63));
        
        try {
            dreamAlarmIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/dreamAlarm32.png");
            dreamAlarmActiveIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/dreamAlarmActive32.png");
        } catch (java.io.IOException e) {
        }
        dreamAlarmButton = new IconButton (null,dreamAlarmIcon, Item.LAYOUT_CENTER, LocaleText.get(64), Item.BUTTON,Styles.buttonStyle );
        
        
        try {
            wakeAlarmIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/wakeAlarm32.png");
            wakeAlarmActiveIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/wakeAlarmActive32.png");
        } catch (java.io.IOException e) {
        }
        wakeAlarmButton = new IconButton (null,wakeAlarmIcon, Item.LAYOUT_CENTER, LocaleText.get(69), Item.BUTTON,Styles.buttonStyle  );
        try {
            realityAlarmIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/realityAlarm32.png");
            realityAlarmActiveIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/realityAlarmActive32.png");
        } catch (java.io.IOException e) {
        }
        realityAlarmButton = new IconButton (null,realityAlarmIcon, Item.LAYOUT_CENTER, LocaleText.get(67), Item.BUTTON,Styles.buttonStyle  );
        
        // The dream alert gets a 10000 ms timeout, while the wake, warning, confirm and reality
        // alerts get Alert.FOREVER. Its stop command reaches commandAction because this object is
        // set as its listener here.
        dreamAlertScreen = new AlertScreen(LocaleText.get(53), LocaleText.get(54), null, AlertType.WARNING);
        dreamAlertScreen.setTimeout(10000);
        dreamStopCommand = new Command(LocaleText.get(105), LocaleText.get(106), Command.ITEM, 1);
        dreamAlertScreen.addCommand(dreamStopCommand);
        dreamAlertScreen.setCommandListener(this);
        
        wakeAlertScreen = new AlertScreen(LocaleText.get(112), LocaleText.get(113), null, AlertType.WARNING);
        wakeAlertScreen.setTimeout(Alert.FOREVER);
        wakeStopCommand = new Command(LocaleText.get(107), LocaleText.get(108), Command.ITEM, 1);
        wakeAlertScreen.addCommand(wakeStopCommand);
        wakeAlertScreen.setCommandListener(this);
        
        warningScreen = new AlertScreen(LocaleText.get(88), LocaleText.get(89), null, AlertType.WARNING);
        warningScreen.setTimeout(Alert.FOREVER);
        
        // The four extra forms get only a title here. Their items and commands are appended
        // further down, and applyLocale retitles them whenever the language changes.
        alarmsForm = new StyledForm( LocaleText.get(85));
        dreamForm = new StyledForm( LocaleText.get(59));
        wakeForm = new StyledForm( LocaleText.get(111));
        realityForm = new StyledForm( LocaleText.get(97));
        infoForm = new StyledForm( LocaleText.get(73));
        
        // Selects the main menu as the screen that the info form's Back returns to. See the switch
        // in commandAction for the other values.
        screenMode = 1;
        
        // These are the first instances of the commands. applyLocale replaces most of them
        // straight away with freshly labelled copies, so any code that compares commands must use
        // the fields rather than a saved reference.
        exitCommand = new Command(LocaleText.get(62), Command.EXIT, 1);
        backCommand = new Command(LocaleText.get(52), Command.BACK, 2);
        pauseCommand = new Command(LocaleText.get(91), Command.ITEM, 5);
        saveCommand = new Command(LocaleText.get(98), Command.BACK, 1);
        webCommand = new Command(LocaleText.get(92), Command.BACK, 0);
        selectCommand = new Command(LocaleText.get(90), Command.ITEM, 3);
        infoCommand = new Command(LocaleText.get(72), Command.ITEM, 4);
        realityTestCommand = new Command(LocaleText.get(94), LocaleText.get(93), Command.ITEM, 5);
        dreamAlarmCommand = new Command(LocaleText.get(100), LocaleText.get(99), Command.ITEM, 3);
        wakeAlarmCommand = new Command(LocaleText.get(104), LocaleText.get(103), Command.ITEM, 3);
        realityAlarmCommand = new Command(LocaleText.get(102), LocaleText.get(101), Command.ITEM, 3);
        
        dreamSettingsItem = new TextItem(null, LocaleText.get(78), Item.BUTTON);
        wakeSettingsItem = new TextItem(null, LocaleText.get(82), Item.BUTTON);
        realitySettingsItem = new TextItem(null, LocaleText.get(79), Item.BUTTON);
        // The order of the two entries must match the cases in loadLocale. The save branch stores
        // getSelectedIndex as the language, so index 0 loads /en.loc and index 1 loads /fi.loc.
        languageChoice = new ChoiceItem(LocaleText.get(198), Choice.POPUP, new String[] {LocaleText.get(196), LocaleText.get(197)}, null);
        volumeChoice = new ChoiceItem(LocaleText.get(74), Choice.POPUP, new String[] {LocaleText.get(75), LocaleText.get(76)}, null);
        // Mute, vibrate and flash are single-entry MULTIPLE choices used as checkboxes. The code
        // always reads and writes only entry 0 of each.
        muteChoice = new ChoiceItem(null, Choice.MULTIPLE, new String[] {LocaleText.get(80)}, null);
        vibrateChoice = new ChoiceItem(null, Choice.MULTIPLE, new String[] {LocaleText.get(81)}, null);
        flashChoice = new ChoiceItem(null, Choice.MULTIPLE, new String[] {LocaleText.get(77)}, null);
        
        alarmsMenuCommand = new Command(LocaleText.get(84), LocaleText.get(83), Command.ITEM, 3);
        
        helpCommand = new Command( LocaleText.get(87), LocaleText.get(86), Command.ITEM, 4);
        
        dreamSettingsCommand = new Command(LocaleText.get(58), LocaleText.get(57), Command.ITEM, 3);
        wakeSettingsCommand = new Command(LocaleText.get(110), LocaleText.get(109), Command.ITEM, 3);
        realitySettingsCommand = new Command(LocaleText.get(96), LocaleText.get(95), Command.ITEM, 3);
        
        resetAlarmsCommand = new Command( LocaleText.get(71), LocaleText.get(70), Command.ITEM, 3);
        resetDreamCommand = new Command( LocaleText.get(56), LocaleText.get(55), Command.ITEM, 3);
        dreamInfoCommand = new Command( LocaleText.get(61), LocaleText.get(60), Command.ITEM, 4);
        dreamHeaderItem = new TextItem(null, LocaleText.get(193), Item.PLAIN);
        dreamTypeChoice = new ChoiceItem(LocaleText.get(127), Choice.POPUP, new String[] {LocaleText.get(125), LocaleText.get(126)}, null);
        dreamDelayModeChoice = new ChoiceItem(LocaleText.get(119),  Choice.POPUP, new String[] {LocaleText.get(118), LocaleText.get(120)}, null);
        // The numeric inputs cap their length. Delay, cycle length and wake volume allow 3
        // characters. Dream volume, lucid length and repeat allow 2. The reality hour allows only
        // 1.
        dreamDelayInput = new TextInput(LocaleText.get(121),"", 3, TextField.NUMERIC);
        dreamCycleLengthInput = new TextInput(LocaleText.get(117),"", 3, TextField.NUMERIC);
        dreamVolumeInput = new TextInput(LocaleText.get(116),"", 2, TextField.NUMERIC);
        // All three sound choices take their entries from settings.getSoundNames. applyLocale
        // later overwrites those entries by index from the same list.
        dreamSoundChoice = new ChoiceItem(LocaleText.get(115), Choice.POPUP, settings.getSoundNames(), null);
        // The gauges are interactive with a maximum of 10. The dream cue gauge starts from the
        // static DreamSettings value, and the wake gauge starts from the static WakeAlarm.duration
        // field.
        dreamCuesField = new LevelGauge(LocaleText.get(122), true, 10, DreamSettings.getCues());
        dreamHintItem = new TextItem (LocaleText.get(129), LocaleText.get(128)) ;
        dreamLengthInput = new TextInput(LocaleText.get(123),"", 2, TextField.NUMERIC);
        dreamRepeatInput = new TextInput(LocaleText.get(124),"", 2, TextField.NUMERIC);
        
        resetWakeCommand = new Command( LocaleText.get(134), LocaleText.get(133), Command.ITEM, 3);
        wakeInfoCommand = new Command( LocaleText.get(142), LocaleText.get(141), Command.ITEM, 4);
        wakeHeaderItem =  new TextItem(null, LocaleText.get(195), Item.PLAIN);
        wakeTypeChoice = new ChoiceItem(LocaleText.get(140),  Choice.POPUP, new String[] {LocaleText.get(137), LocaleText.get(139), LocaleText.get(138)}, null);
        wakeVolumeInput = new TextInput(LocaleText.get(135),"", 3, TextField.NUMERIC);
        wakeVibrateChoice = new ChoiceItem (null,  Choice.MULTIPLE, new String [] {LocaleText.get(131)}, null );
        wakeSoundChoice = new ChoiceItem(LocaleText.get(132), Choice.POPUP, settings.getSoundNames(), null);
        wakeDurationField = new LevelGauge( LocaleText.get(136),true, 10, WakeAlarm.duration);
        
        resetRealityCommand = new Command( LocaleText.get(173), LocaleText.get(172), Command.ITEM, 3);
        realityInfoCommand = new Command( LocaleText.get(175), LocaleText.get(174), Command.ITEM, 4);
        realityHeaderItem = new TextItem(null, LocaleText.get(194), Item.PLAIN);
        realityHourInput = new TextInput(LocaleText.get(177),"", 1, TextField.NUMERIC);
        realityMinuteInput = new TextInput(LocaleText.get(178), "", 2, TextField.NUMERIC);
        realitySoundChoice = new ChoiceItem(LocaleText.get(171),  Choice.POPUP, settings.getSoundNames(), null);
        realityLoudnessField = new LevelGauge(LocaleText.get(176), true, 10, settings.realityCheck.getLoudness());
        confirmAlertScreen = new AlertScreen(LocaleText.get(170), LocaleText.get(169), null, AlertType.WARNING);
        confirmAlertScreen.setTimeout(Alert.FOREVER);
        confirmCommand = new Command( LocaleText.get(185), LocaleText.get(184), Command.ITEM, 1);
        confirmAlertScreen.addCommand(confirmCommand);
        
        // Allows the first confirmation alert to be shown. showConfirmAlert does nothing while
        // this is false.
        alarmPending = true;
        realityAlertScreen = new AlertScreen(LocaleText.get(144), LocaleText.get(143), null, AlertType.WARNING);
        realityAlertScreen.setTimeout(Alert.FOREVER);
        // The confirm and reality alerts share the same confirm command instance. applyLocale
        // therefore has to remove it from both screens before it builds a replacement.
        realityAlertScreen.addCommand(confirmCommand);
        
        // The about and help texts are assembled from the strings loaded at this moment.
        // applyLocale rebuilds them after each locale load.
        aboutItem = new TextItem(null, buildAboutText(), Item.PLAIN);
        helpItem = new TextItem(null, buildHelpText(), Item.PLAIN);
        
        // ClockUpdater receives the clock label, so any clock refresh it performs writes into the
        // same item that updateClock and updateStatus update.
        ClockUpdater.setClockItem(clockItem);
        
        //Menu items;
        mainMenu.append(dreamLabelItem);
        // The empty TextItems appended between the picker and the buttons add vertical spacing on
        // the main menu.
        mainMenu.append(clockField);
        mainMenu.append(new TextItem(null, null, Item.PLAIN));
        mainMenu.append(new TextItem(null, null, Item.PLAIN));
        //Menu items: Reality Testing command button
        realityTestButton.addCommand(realityTestCommand);
        // The reality test button and the three alarm buttons carry item commands. These are
        // routed to onItemCommand once applyLocale sets this object as their item command handler.
        mainMenu.append(realityTestButton);
        mainMenu.append(new TextItem(null, null, Item.PLAIN));
        
        //Menu items: Dream alarm button
        dreamAlarmButton.addCommand(dreamAlarmCommand);
        mainMenu.append(dreamAlarmButton);
        
        //Menu items: Wake Alarm command button
        wakeAlarmButton.addCommand(wakeAlarmCommand);
        mainMenu.append(wakeAlarmButton);
        
        //Menu items: Reality Alarm command button
        realityAlarmButton.addCommand(realityAlarmCommand);
        mainMenu.append(realityAlarmButton);
        
        //Status message
        mainMenu.appendStyled(messageItem, Styles.statusStyle);
        // Only the main menu gets its command listener in this method. The other forms receive
        // theirs at the end of applyLocale.
        mainMenu.addCommand(exitCommand);
        mainMenu.addCommand(alarmsMenuCommand);
        mainMenu.addCommand(infoCommand);
        mainMenu.setCommandListener(this);
        
        // Each settings entry on the alarms form carries its own item command, so onItemCommand
        // opens the matching feature form. commandAction handles the same commands as a fallback
        // when they arrive with alarmsForm as the source.
        dreamSettingsItem.addCommand(dreamSettingsCommand);
        alarmsForm.append(dreamSettingsItem);
        wakeSettingsItem.addCommand(wakeSettingsCommand);
        alarmsForm.append(wakeSettingsItem);
        realitySettingsItem.addCommand(realitySettingsCommand);
        alarmsForm.append(realitySettingsItem);
        
        alarmsForm.append(languageChoice);
        alarmsForm.append(muteChoice);
        alarmsForm.append(flashChoice);
        alarmsForm.append(vibrateChoice);
        alarmsForm.append(volumeChoice);
        
        alarmsForm.addCommand(saveCommand);
        alarmsForm.addCommand(backCommand);
        alarmsForm.addCommand(resetAlarmsCommand);
        alarmsForm.addCommand(helpCommand);
        
        // The dream form lists its inputs in the same order that loadDreamForm fills them and the
        // dream save branch reads them back.
        dreamForm.appendStyled(dreamHeaderItem, Styles.labelStyle);
        dreamForm.append(dreamSoundChoice);
        if (showSoundControls) {
            dreamSoundChoice.addCommand(selectCommand);
        }
        dreamForm.append(dreamVolumeInput);
        dreamForm.append(dreamCuesField);
        dreamForm.append(dreamTypeChoice);
        dreamForm.append(dreamDelayModeChoice);
        dreamForm.append(dreamDelayInput);
        dreamForm.append(dreamCycleLengthInput);
        dreamForm.append(dreamHintItem);
        dreamForm.append(dreamLengthInput);
        dreamForm.append(dreamRepeatInput);
        dreamForm.addCommand(saveCommand);
        dreamForm.addCommand(backCommand);
        dreamForm.addCommand(resetDreamCommand);
        dreamForm.addCommand(dreamInfoCommand);
        
        wakeForm.appendStyled(wakeHeaderItem, Styles.labelStyle);
        wakeForm.append(wakeSoundChoice);
        wakeForm.append(wakeDurationField);
        wakeForm.append(wakeTypeChoice);
        wakeForm.append(wakeVolumeInput);
        wakeForm.append(wakeVibrateChoice);
        wakeForm.addCommand(saveCommand);
        wakeForm.addCommand(backCommand);
        wakeForm.addCommand(resetWakeCommand);
        wakeForm.addCommand(wakeInfoCommand);
        
        realityForm.appendStyled(realityHeaderItem, Styles.labelStyle);
        realityForm.append(realitySoundChoice);
        realityForm.append(realityLoudnessField);
        realityForm.append(realityHourInput);
        realityForm.append(realityMinuteInput);
        realityForm.addCommand(saveCommand);
        realityForm.addCommand(backCommand);
        realityForm.addCommand(resetRealityCommand);
        realityForm.addCommand(realityInfoCommand);
        
        // The info form shows both the about text and the help text, whichever screen opened it.
        // Only Back is attached here, and the screen it returns to depends on screenMode.
        infoForm.addCommand(backCommand);
        infoForm.append(aboutItem);
        infoForm.append(helpItem);
        
        // Loading the saved language here runs applyLocale. That step labels every item and
        // attaches the listeners that most screens depend on.
        loadLocale(settings.getLanguage());
        
        return mainMenu;
        
    }

    //****************************************************************************************************************************** //
    // MIDlet Life Cycle Methods
    
    //Called whenever the MIDlet enters the start state.
    public void startApp() {
        
        // Styles gets the display and this object at every start, before any screen is shown.
        Styles.display = Display.getDisplay( this );
        Styles.midlet = this;
        
        // The clock thread is created only while the field is null. A resume after pauseApp does
        // not start a second thread, because pauseApp leaves the field set.
        if (timerThread == null) {
            timerThread = new Thread(this);
            timerThread.start();
        }
        
        if (showSplash) {
            showSplash = false;
            
            try {
                Image splashImage = Image.createImage( "/splashLogo.png" );
                // The splash screen receives the display, the image and this object. If the splash
                // image fails to load, the IOException is ignored and no splash is shown.
                SplashScreen splashScreen = new SplashScreen( display, splashImage, 0x00FFFFFF, null, 3513000, this );
                
                ScreenSwitcher.show( display, splashScreen );
            } catch (java.io.IOException e) {}
        }
        
    }
    
    //Called whenever the MIDlet enters the destroy state.
    public void destroyApp ( boolean unconditional ) {
        
        // All three alarms are marked as not running before the player is torn down.
        settings.setDreamRunning(false);
        settings.setWakeRunning(false);
        settings.setRealityRunning(false);
        // Ends the timer thread's loop.
        timerThread = null;
        // player is null if no sound file has been played yet. Any exception from the stop
        // sequence is caught and printed, so destroyApp still reaches the garbage collection call.
        try {
            player.stop();
            player.deallocate();
            player.close();
        } catch ( Exception e ) {
            System.out.println( "Closing player " + e );
        }
        
        System.gc();
    }
    
    //Called whenever the MIDlet enters the pause state.
    public void pauseApp () {
        
        // Only the player is stopped here. It is not deallocated, and the clock thread keeps
        // running while the application is paused.
        try {
            player.stop();
        } catch ( Exception e ) {
            System.out.println( "Closing player " + e );
        }
    }
    
    //****************************************************************************************************************************** //
    //Item command events
    public void onItemCommand (Command command, FormItem item) {
        //Handle events by using the form object as a switch
        if (command == realityTestCommand && item == realityTestButton) {
            //Show Reality Test confirmation screen now
            showRealityCheck();
            
        } else if (item == dreamAlarmButton && (command == dreamAlarmCommand)) {
            // Each branch requires both the command and the item that carries it to match. This
            // keeps a command from one button from triggering another button's action.
            toggleDreamAlarm();
            
        } else if (item == wakeAlarmButton && (command == wakeAlarmCommand)) {
            toggleWakeAlarm();
        } else if (item == realityAlarmButton && (command == realityAlarmCommand)) {
            toggleRealityAlarm();
            //Form button commands
        } else if (item == dreamSettingsItem && command == dreamSettingsCommand) {
            // The form fields are refreshed from the settings before the form is shown, so values
            // the user edited but did not save are discarded.
            loadDreamForm();
            ScreenSwitcher.show(display, dreamForm);
        } else if (item == wakeSettingsItem && command == wakeSettingsCommand) {
            loadWakeForm();
            ScreenSwitcher.show(display, wakeForm);
        } else if (item == realitySettingsItem && command == realitySettingsCommand) {
            loadRealityForm();
            ScreenSwitcher.show(display, realityForm);
        } else if (item==dreamSoundChoice && command==selectCommand) {
        }
    }
    
    //****************************************************************************************************************************** //
    //Screen command events
    public void commandAction(Command command, Displayable displayable) {
        // The application calls notifyDestroyed itself after its own cleanup. A MIDlet that exits
        // on its own must do this to tell the platform it has finished.
        if (command == exitCommand) {
            destroyApp(false);
            
            notifyDestroyed();
            //Main menu items
        } else if (displayable == mainMenu && (command == dreamAlarmCommand)) {
            toggleDreamAlarm();
            
        } else if (displayable == mainMenu && (command == wakeAlarmCommand)) {
            toggleWakeAlarm();
            
        } else if (displayable == mainMenu && (command == realityAlarmCommand)) {
            toggleRealityAlarm();
            
        } else if (displayable == mainMenu && (command == alarmsMenuCommand)) {
            // The clock label stops updating whenever the main menu is left. Every branch that
            // returns to the main menu turns it back on.
            ClockUpdater.setRunning(false);
            loadAlarmsForm();
            
            ScreenSwitcher.show(display, alarmsForm);
            
        } else if (displayable == mainMenu && (command == infoCommand)) {
            ClockUpdater.setRunning(false);
            
            // Setting screenMode to 1 makes the info form's Back return to the main menu and
            // resume the clock.
            screenMode = 1;
            
            ScreenSwitcher.show(display, infoForm);
        } else if (displayable == mainMenu && (command == pauseCommand)) {
            pauseApp();
            
            //Sub Menu for Alarm Settings
        } else if (displayable == alarmsForm && (command == resetAlarmsCommand)) {
            
            // Resets all settings to their defaults, stores them, and reloads the alarms form so
            // the choices show the reset values.
            settings.resetDefaults();
            settings.save();
            loadAlarmsForm();
        } else if (displayable == alarmsForm && (command == helpCommand)) {
            
            // Setting screenMode to 6 makes the info form's Back return to the alarms form.
            screenMode = 6;
            ScreenSwitcher.show(display, infoForm);
        } else if (displayable == alarmsForm && (command == backCommand)) {
            ScreenSwitcher.show(display, mainMenu);
            ClockUpdater.setRunning(true);
        } else if (displayable == alarmsForm && (command == saveCommand)) {
            // Copies each choice into settings, then reloads the locale before saving, so a new
            // language takes effect immediately. loadLocale also rebuilds the commands, which is
            // harmless here because this branch has already matched.
            settings.setVolumeLevel(volumeChoice.getSelectedIndex());
            settings.setMuted(muteChoice.isSelected(0));
            settings.setFlashEnabled(flashChoice.isSelected(0));
            settings.setVibrateEnabled(vibrateChoice.isSelected(0));
            settings.setLanguage(languageChoice.getSelectedIndex());
            
            loadLocale(settings.getLanguage());
            settings.save();
            
            // Refreshes the clock and the status message right away instead of waiting for the
            // next minute.
            updateStatus();
            
            ScreenSwitcher.show(display, mainMenu);
            ClockUpdater.setRunning(true);
        } else if (displayable == alarmsForm && (command == dreamSettingsCommand)) {
            loadDreamForm();
            ScreenSwitcher.show(display, dreamForm);
        } else if (displayable == alarmsForm && (command == wakeSettingsCommand)) {
            loadWakeForm();
            ScreenSwitcher.show(display, wakeForm);
        } else if (displayable == alarmsForm && (command == realitySettingsCommand)) {
            loadRealityForm();
            ScreenSwitcher.show(display, realityForm);
            //Sub-Sub Menu for Dream Alarm Settings
        } else if (displayable == dreamForm && command == resetDreamCommand) {
            // Resets the dream settings, stores them, and reloads the form so its fields show the
            // stored defaults.
            settings.dreamAlarm.reset();
            settings.dreamAlarm.save();
            loadDreamForm();
        } else if (displayable == dreamForm && command == dreamInfoCommand) {
            screenMode = 2;
            ScreenSwitcher.show(display, infoForm);
        } else if (displayable == dreamForm && (command == backCommand)) {
            ScreenSwitcher.show(display, alarmsForm);
        } else if (displayable == dreamForm && (command == saveCommand)) {
            // The numeric fields are parsed from text and passed through atLeastOne, so 0 or a
            // negative value is stored as 1. For example, a delay of "0" becomes a delay of 1.
            settings.dreamAlarm.setType(dreamTypeChoice.getSelectedIndex());
            settings.dreamAlarm.setSleepDelayMode(dreamDelayModeChoice.getSelectedIndex());
            settings.dreamAlarm.setSleepDelay(atLeastOne(Integer.parseInt(dreamDelayInput.getText())));
            settings.dreamAlarm.setSleepCycleLength(atLeastOne(Integer.parseInt(dreamCycleLengthInput.getText())));
            settings.dreamAlarm.setCueType(dreamSoundChoice.getSelectedIndex());
            DreamSettings.setVolume(atLeastOne(Integer.parseInt(dreamVolumeInput.getText())));
            // The number of cues goes through a static setter on DreamSettings, unlike the other
            // values, which go through the settings.dreamAlarm instance.
            DreamSettings.setCues(dreamCuesField.getValue());
            settings.dreamAlarm.setLucidPeriod(atLeastOne(Integer.parseInt(dreamLengthInput.getText())));
            settings.dreamAlarm.setLucidRepeat(atLeastOne(Integer.parseInt(dreamRepeatInput.getText())));
            
            // The dream values are stored only after every setter has run. The settings menu is
            // shown afterwards without refreshing the main menu status.
            settings.dreamAlarm.save();
            
            ScreenSwitcher.show(display, alarmsForm);
            
            //Sub-Sub Menu for Wake Alarm Settings
        } else if (displayable == wakeForm && command == resetWakeCommand) {
            // Restores the wake defaults, stores them, and reloads the form from those defaults.
            settings.wakeAlarm.resetDefaults();
            settings.wakeAlarm.save();
            loadWakeForm();
        } else if (displayable == wakeForm && command == wakeInfoCommand) {
            
            // Setting screenMode to 3 makes the info form's Back return to the wake form.
            screenMode = 3;
            ScreenSwitcher.show(display, infoForm);
        } else if (displayable == wakeForm && (command == backCommand)) {
            ScreenSwitcher.show(display, alarmsForm);
        } else if (displayable == wakeForm && (command == saveCommand)) {
            settings.wakeAlarm.setType(wakeTypeChoice.getSelectedIndex());
            settings.wakeAlarm.setVolume(atLeastOne(Integer.parseInt(wakeVolumeInput.getText())));
            settings.wakeAlarm.setVibrate( wakeVibrateChoice.isSelected(0) );
            settings.wakeAlarm.setSound(wakeSoundChoice.getSelectedIndex());
            // The wake duration is written straight to the static WakeAlarm field, while the other
            // wake values go through the settings.wakeAlarm instance.
            WakeAlarm.duration = wakeDurationField.getValue();
            settings.wakeAlarm.save();
            
            // Saving the wake settings refreshes the main menu status, because the wake type and
            // time feed the alarm message.
            updateStatus();
            
            ScreenSwitcher.show(display, alarmsForm);
            
            //Sub-Sub Menu for Reality Check Settings
        } else if (displayable == realityForm && command == resetRealityCommand) {
            // Restores the reality check defaults, stores them through saveSettings, and reloads
            // the form.
            settings.realityCheck.resetDefaults();
            settings.realityCheck.saveSettings();
            loadRealityForm();
        } else if (displayable == realityForm && command == realityInfoCommand) {
            
            screenMode = 4;
            ScreenSwitcher.show(display, infoForm);
        } else if (displayable == realityForm && (command == backCommand)) {
            ScreenSwitcher.show(display, alarmsForm);
            
            
        } else if (displayable == realityForm && (command == saveCommand)) {
            // The reality hour is stored as parsed, without atLeastOne, so 0 is accepted here
            // while the other numeric fields are raised to at least 1.
            settings.realityCheck.setRandomHour(Integer.parseInt(realityHourInput.getText()));
            settings.realityCheck.setCueType(atLeastOne(Integer.parseInt(realityMinuteInput.getText())));
            settings.realityCheck.setMode(realitySoundChoice.getSelectedIndex());
            settings.realityCheck.setLoudness(realityLoudnessField.getValue());
            settings.realityCheck.saveSettings();
            ScreenSwitcher.show(display, alarmsForm);
            //Info Form functionality
        } else if (displayable == infoForm && command == backCommand) {

            // The value of screenMode decides where Back goes. 1 returns to the main menu and
            // resumes the clock. 2, 3 and 4 return to the dream, wake and reality forms. 6 returns
            // to the alarms form. Any other value leaves the info form on screen.
            switch (screenMode) {
            case 1:
                ScreenSwitcher.show(display, mainMenu);
                ClockUpdater.setRunning(true);
                break;
            
            case 2:
                ScreenSwitcher.show(display, dreamForm);
                break;
                
            case 3:
                ScreenSwitcher.show(display, wakeForm);
                break;
                
            case 4:
                ScreenSwitcher.show(display, realityForm);
                
                break;
                
            case 6:
                ScreenSwitcher.show(display, alarmsForm);
                
                break;
                
            default:
                break;
            }
        } else if (displayable == infoForm && command == webCommand) {
            // platformRequest asks the device to open the address. If the platform cannot handle
            // it, the ConnectionNotFoundException leads to an error alert.
            try {
                //Try to display the web site.
                String appURL = "http://www.dreamclock.example/mobile";
                platformRequest(appURL);
            } catch (ConnectionNotFoundException ex) {
                AlertScreen errorAlert=new AlertScreen("Error", "Web browser cannot be opened.", null, AlertType.ERROR);
                ScreenSwitcher.show(display, errorAlert);
            }
        //Dream and wake alert screen commands
        } else if (displayable == dreamAlertScreen && command == dreamStopCommand) {

            // Stops and releases the current sound and closes its stream. An exception here, such
            // as when no sound was started, is printed and the rest of the branch still runs.
            try {
                player.stop();
                player.deallocate();
                alarmStream.close();
            } catch ( Exception e ) {
                System.out.println( "Couldn't stop player: " + e );
            }
            
            // A vibrate call with 0 stops any vibration started by playAlarm.
            display.vibrate(0);
            
            updateStatus();
            
            ScreenSwitcher.show(display, mainMenu);
            ClockUpdater.setRunning(true);
            
        } else if (displayable == wakeAlertScreen && command == wakeStopCommand) {

            try {
                player.stop();
                player.deallocate();
                alarmStream.close();
            } catch ( Exception e ) {
                System.out.println( "Couldn't stop player: " + e );
            }
            // Stopping the wake alert also ends the dream alarm. Both alarms are marked as not
            // running and both buttons go back to their inactive icons.
            settings.setWakeRunning(false);
            settings.setDreamRunning(false);
            dreamAlarmButton.setImage(dreamAlarmIcon);
            wakeAlarmButton.setImage(wakeAlarmIcon);
            statusItem.setText(settings.getStatusText());
            
            display.vibrate(0);
            
            updateStatus();
            
            ScreenSwitcher.show(display, mainMenu);
            ClockUpdater.setRunning(true);
        } else if (displayable == confirmAlertScreen || displayable == realityAlertScreen && command == confirmCommand) {

            try {
                player.stop();
                player.deallocate();
                alarmStream.close();
            } catch ( Exception e ) {
                System.out.println( "Couldn't stop player: " + e );
            }
            
            // Re-arms showConfirmAlert so the next reality check confirmation can be shown.
            alarmPending = true;
            
            display.vibrate(0);
            
            updateStatus();
            
            ScreenSwitcher.show(display, mainMenu);
            ClockUpdater.setRunning(true);
        }
    }
    
    /**
     * POPUP choices are selected by index. The single-entry checkboxes set entry 0 to the stored
     * boolean, so a false value clears a box that was ticked before.
     */
    private void loadAlarmsForm() {
        languageChoice.setSelectedIndex(settings.getLanguage(), true);
        volumeChoice.setSelectedIndex(settings.getVolumeLevel(), true);
        
        muteChoice.setSelectedIndex(0, settings.isMuted());
        flashChoice.setSelectedIndex(0, settings.isFlashEnabled());
        vibrateChoice.setSelectedIndex(0, settings.isVibrateEnabled());
    }
    
    /**
     * Mirrors the dream save branch, reading the type, delay mode, delay, cycle length and cue
     * type from settings.dreamAlarm. The volume, cue count, lucid period and repeat come from
     * static DreamSettings getters.
     */
    private void loadDreamForm() {
        
        dreamTypeChoice.setSelectedIndex(settings.dreamAlarm.getTypeIndex(), true);
        dreamDelayModeChoice.setSelectedIndex(settings.dreamAlarm.getSleepDelayMode(), true);
        dreamDelayInput.setText(Integer.toString(settings.dreamAlarm.getSleepDelay()));
        dreamCycleLengthInput.setText(Integer.toString(settings.dreamAlarm.getSleepCycleLength()));
        
        dreamSoundChoice.setSelectedIndex(settings.dreamAlarm.getCueType(), true);
        dreamVolumeInput.setText(Integer.toString(DreamSettings.getLoudness()));
        dreamCuesField.setValue(DreamSettings.getCues());
        
        dreamLengthInput.setText(Integer.toString(DreamSettings.getLucidPeriod()));
        dreamRepeatInput.setText(Integer.toString(DreamSettings.getLucidRepeat()));
    }
    
    /**
     * Fills the wake form from settings.wakeAlarm, with the duration gauge read through the static
     * WakeAlarm getter.
     */
    private void loadWakeForm() {
        wakeTypeChoice.setSelectedIndex(settings.wakeAlarm.getType(), true);
        wakeVolumeInput.setText(Integer.toString(settings.wakeAlarm.getVolume()));
        wakeSoundChoice.setSelectedIndex(settings.wakeAlarm.getSound(), true);
        wakeVibrateChoice.setSelectedIndex(0, settings.wakeAlarm.isVibrate());
        wakeDurationField.setValue(WakeAlarm.getDuration());
    }
    
    /**
     * Fills the reality check form from settings.realityCheck, reading the same getters that the
     * reality save branch writes through.
     */
    private void loadRealityForm() {
        realityHourInput.setText(Integer.toString(settings.realityCheck.getRandomHour()));
        realityMinuteInput.setText(Integer.toString(settings.realityCheck.getCueType()));
        realitySoundChoice.setSelectedIndex(settings.realityCheck.getMode(), true);
        realityLoudnessField.setValue(settings.realityCheck.getLoudness());
        
    }
    //****************************************************************************************************************************** //
    //AlarmMIDlet Methods
    
    public void playAlarm (int type, int volume, int loop) {
        //Enforce a minimum volume
        if (volume < 2) {
            // The volume is raised to at least 2 before anything else, so a requested volume of 0
            // or 1 plays at level 2. On the 0 to 100 scale used by playBeep and playResource, that
            // is 20.
            volume = 2 ;
        }
        
        System.out.println("playAlarm type: " + type + " volume: " + volume + " loop: " + loop);
        
        // Flash and vibration run for vibrateDuration, 5000 ms, before the mute check. They happen
        // even when sound is muted or the type matches no case.
        if (settings.isFlashEnabled()) {
            display.flashBacklight(vibrateDuration);
        }
        
        if (settings.isVibrateEnabled()) {
            display.vibrate(vibrateDuration);
        }
        
        if (!settings.isMuted()) {
            try {
                // The alarm type picks which stored sound index to use. Types 0 to 2 use the wake
                // sound, 3 and 4 use the dream cue type, and 5 and 6 use the reality check mode.
                // Any other type plays nothing, and any exception during playback is swallowed.
                switch (type) {
                case 0:
                case 1:
                case 2:
                    selectAlarmPlayer(settings.wakeAlarm.getSound(), volume, loop);
                    break;
                case 3:
                case 4:
                    selectAlarmPlayer(settings.dreamAlarm.getCueType(), volume, loop);
                    break;
                case 5:
                    selectAlarmPlayer(settings.realityCheck.getMode(), volume, loop);
                    break;
                case 6:
                    selectAlarmPlayer(settings.realityCheck.getMode(), volume, loop);
                    break;
                default:
                    break;
                }
            } catch ( Exception ex ) {
            }
        }
    }
    
    /**
     * Turns a sound index into playback. Index 0 plays a beep, and indexes 1 to 3 play the .amr
     * resource named by AlarmSettings.soundFiles at that same index. Any index outside 0 to 4
     * falls back to a beep.
     */
    protected void selectAlarmPlayer(int cueType, int volume, int loop) {
        System.out.println("selectAlarmPlayer cueType: " + cueType + " volume: " + volume + " loop: " + loop);
        
        switch (cueType) {
        case 0:
            playBeep(volume);
            break;
        case 1:
        case 2:
        case 3:
            playResource(AlarmSettings.soundFiles[cueType] + ".amr", "audio/amr", volume, loop);
            break;
        case 4:
            playResource("getFileName_from_somewhere", "audio/mpeg", volume, loop);
            break;
        default:
            
            playBeep(volume);
            break;
        }
    }
    
    //Plays a single tone.
    public void playBeep(int volume) {
        //Play the alarm
        if (!settings.isMuted()) {
            try {
                // Manager.playTone takes a MIDI note, a duration in milliseconds and a volume from
                // 0 to 100. Here that is note 60 for 800 ms at volume * 10, so a volume of 2 plays
                // at 20 and a volume of 10 at full volume.
                Manager.playTone(60, 800, volume * 10);
                
            } catch ( Exception e ) { //Ignore
            }
        }
    }
    
    /**
     * Starts a looping sound from a file bundled with the application and stores its player and
     * stream in the shared fields. If the sound cannot be played, a single beep is played at the
     * same volume instead, unless sound is muted.
     */
    public void playResource(String url, String mimeType, int volume, int loop) {
        System.out.println("playResource Alarm started: url: " + url + " mimeType:" + mimeType + " volume:" + volume + " loop:" + loop);
        
        //Play the alarm
        if (!settings.isMuted()) {
            try {
                // getResourceAsStream returns null for a missing file. Manager.createPlayer then
                // throws on the null stream, which sends control to the catch block and its
                // fallback beep.
                alarmStream = this.getClass().getResourceAsStream(url);
                
                player = Manager.createPlayer(alarmStream, mimeType);
                //count=-1 : play the media content repeatedly until stop is called. This is known as infinite loop.
                player.setLoopCount(loop);
                
                // The player is realized and prefetched before its controls are requested, because
                // MMAPI players expose controls only once realized. Prefetching also shortens the
                // delay before sound begins.
                player.realize();
                player.prefetch();
                // Some players offer no VolumeControl. In that case the sound plays at the
                // device's default level.
                VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
                if (vc != null) {
                    
                    //Set the volume at the value indicated.
                    vc.setLevel(volume * 10);
                }
                
                // start returns straight away. The sound keeps playing until a stop branch in
                // commandAction, pauseApp or destroyApp stops the shared player.
                player.start();
                
            } catch ( Exception e ) {
                System.out.println ("Failed to find resource: " + e);
                //Play a beep instead.
                playBeep(volume);
            }
        }
        
        
        
    }
    
    
    //****************************************************************************************************************************** //
    // Reality Testing Methods
    
    public static void showWakeAlert() {
        // Clock updates are paused before the alert is shown, matching the stop branch in
        // commandAction that turns them back on.
        ClockUpdater.setRunning(false);
        
        ScreenSwitcher.show(display, wakeAlertScreen);
    }
    
    public static void showDreamAlert() {
        ClockUpdater.setRunning(false);
        // Like showWakeAlert, this pauses clock updates and shows the dream alert, whose stop
        // command leads back to the main menu.
        ScreenSwitcher.show(display, dreamAlertScreen);
        
    }
    
    public static void showConfirmAlert() {
        // While a confirmation is already waiting, further calls return without doing anything.
        // Only the confirm branch in commandAction sets the flag back to true.
        if (alarmPending) {
            alarmPending = false;
            //Display a random reality test message
            String quote = AlarmSettings2.randomQuote();
            
            confirmAlertScreen.setText(quote);
            
            ClockUpdater.setRunning(false);
            
            ScreenSwitcher.show(display,confirmAlertScreen);
            
        }
    }
    
    //****************************************************************************************************************************** //
    
    public void showRealityCheck() {
        //Display a random reality test message
        String quote = AlarmSettings2.randomQuote();
        
        // Unlike showConfirmAlert, this is not limited by alarmPending. It sets a fresh quote,
        // plays the reality check sound as type 6, and shows the confirmation alert each time it
        // is called.
        confirmAlertScreen.setText(quote);
        
        playAlarm(6, settings.realityCheck.getLoudness(), settings.realityCheck.getCueType());
        
        ClockUpdater.setRunning(false);
        
        ScreenSwitcher.show(display, confirmAlertScreen);
    }
    
    //****************************************************************************************************************************** //
    //Dream alarm button
    private void toggleDreamAlarm() {
        // The alarm is toggled in settings first, then the status and message labels are read back
        // from it. When the alarm is off, the general alarm message is replaced with the fixed off
        // text.
        settings.toggleDreamAlarm();
        statusItem.setText(settings.getStatusText());
        
        messageItem.setText(settings.getAlarmMessage());
        
        if (settings.dreamAlarm.isActive()) {
            // Turning the dream alarm on also shows the reality alarm button as inactive.
            dreamAlarmButton.setImage(dreamAlarmActiveIcon);
            
            realityAlarmButton.setImage(realityAlarmIcon);
            
        } else {
            messageItem.setText(LocaleText.get(213));
            dreamAlarmButton.setImage(dreamAlarmIcon);
        }
    }
    
    //****************************************************************************************************************************** //
    //Wake Alarm button
    private void toggleWakeAlarm() {
        //Store the chosen wake time
        WakeAlarm.alarmTime.setTime(clockField.getDate());
        
        // The picker time has already been copied into WakeAlarm.alarmTime, so the toggle and the
        // message label use the time the user chose.
        settings.toggleWakeAlarm();
        statusItem.setText(settings.getStatusText());
        
        if (settings.wakeAlarm.isActive()) {
            wakeAlarmButton.setImage(wakeAlarmActiveIcon);
            
            realityAlarmButton.setImage(realityAlarmIcon);
            
            
            String label = settings.wakeAlarm.getTimeText();
            // The message pairs a text chosen by wake type with the alarm time. Type 0, 1 or 2
            // each has its own prefix, and any other type leaves the message unchanged.
            switch (settings.wakeAlarm.getType()) {
            case 0:
                messageItem.setText(LocaleText.get(180) + " " + label);
                break;
            case 1:
                messageItem.setText(LocaleText.get(181) + " " + label);
                break;
            case 2:
                messageItem.setText(LocaleText.get(192) + " " + label);
                break;
            default:
                break;
            }
            
        } else {
            // When the wake alarm is turned off, a fixed off text replaces the message and the
            // button returns to its inactive icon.
            messageItem.setText(LocaleText.get(183));
            wakeAlarmButton.setImage(wakeAlarmIcon);
        }
    }
    
    //****************************************************************************************************************************** //
    //Reality Alarm button
    private void toggleRealityAlarm() {
        // Turning the reality alarm on shows both the dream and the wake buttons as inactive.
        // Turning it off replaces the message with the fixed off text.
        settings.toggleRealityAlarm();
        statusItem.setText(settings.getStatusText());
        messageItem.setText(settings.getAlarmMessage());
        if (settings.realityCheck.isActive()) {
            realityAlarmButton.setImage(realityAlarmActiveIcon);
            
            dreamAlarmButton.setImage(dreamAlarmIcon);
            wakeAlarmButton.setImage(wakeAlarmIcon);
            
        } else {
            messageItem.setText(LocaleText.get(182));
            realityAlarmButton.setImage(realityAlarmIcon);
        }
    }
    
    //****************************************************************************************************************************** //
    //Implementation of the Runnable interface
    
    public void run() {
        // The thread compares the field with itself on every pass. Once destroyApp clears the
        // field, the loop ends within one sleep of about 500 ms.
        Thread thisThread = Thread.currentThread();
        while (timerThread == thisThread) {
            updateClock();
            try {
                // With a 500 ms sleep, second 0 is usually seen on two ticks in a row, so
                // updateClock may set the same labels twice in one minute. An interrupt only
                // shortens the current sleep.
                Thread.sleep(500);
            } catch (InterruptedException ie) {
            }
        }
    }
    
    //Refreshes the clock and status message at the start of each minute.
    public void updateClock() {
        
        // The clock label and the alarm message refresh only when the wall-clock second is exactly
        // 0. A tick that skips that second leaves the labels as they are until the next minute.
        // Nothing is refreshed before buildMainMenu has made settings and the labels.
        if (settings != null && messageItem != null && Calendar.getInstance().get(Calendar.SECOND) == 0) {
            clockItem.setText(settings.getTimeText());
            messageItem.setText(settings.getAlarmMessage());
        }
    }
    
    //*****************************************************************************
    // Updates the clock and the status message on the main screen.
    //*****************************************************************************
    public void updateStatus() {
        // Unlike updateClock, this refreshes at once without checking the seconds or for nulls, so
        // it must only be called after buildMainMenu.
        clockItem.setText( settings.getTimeText () );
        messageItem.setText(settings.getAlarmMessage());
    }
    
    //****************************************************************************************************************************** //
    //Helper methods
    private int atLeastOne(int n) {
        // Raises values below 1 to 1 and returns every other value unchanged. For example, 0 and
        // -5 both become 1, and 7 stays 7.
        if (n < 1) {
            return 1;
        } else {
            return n;
        }
    }
    
    //Loads a locale file and sets all the localized text items.
    private void loadLocale(int language) {
        // Language 0 loads the English file and language 1 the Finnish file. A failed load is
        // ignored, and any other value loads nothing, so the texts already loaded stay in use.
        switch (language) {
        case 0:
            try {
                LocaleText.load("/en.loc");
            } catch (IOException ex) {
            }
            break;
        case 1:
            
            try {
                LocaleText.load("/fi.loc");
            } catch (IOException ex) {
            }
            break;
        default:
            break;
        }
        
        // applyLocale runs in every case, even after a failed load, so it reapplies whatever texts
        // LocaleText currently holds.
        applyLocale();
    }
    
    //This method sets the text of the various components of the MIDlet
    //based on locales that have previously been set.
    private void applyLocale() {
        
        //Main Form
        dreamLabelItem.setText(LocaleText.get(66));
        // The status message is cleared on each locale change. It is written again by the next
        // updateClock at the top of a minute or by updateStatus.
        realityLabelItem.setLabel(LocaleText.get(65));
        messageItem.setText("");
        try {
            // Images are reloaded because LocaleText.imageDir can differ between languages. If a
            // load fails, the image loaded before is kept.
            realityImage = Image.createImage(resourcePath + LocaleText.imageDir + "/realityTest32.png");
        } catch (java.io.IOException e) {
        }
        
        realityTestButton.setImage(realityImage);
        realityTestButton.setText(LocaleText.get(68));
        
        headerItem.setText(LocaleText.get(63));
        try {
            dreamAlarmIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/dreamAlarm32.png");
            dreamAlarmActiveIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/dreamAlarmActive32.png");
        } catch (java.io.IOException e) {
        }
        // The icon is chosen from the alarm's current state, so a language change does not reset
        // an active alarm's indicator.
        if (settings.dreamAlarm.isActive()) {
            dreamAlarmButton.setImage(dreamAlarmActiveIcon);
        } else {
            dreamAlarmButton.setImage(dreamAlarmIcon);
        }
        
        dreamAlarmButton.setText(LocaleText.get(64));
        try {
            wakeAlarmIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/wakeAlarm32.png");
            wakeAlarmActiveIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/wakeAlarmActive32.png");
        } catch (java.io.IOException e) {
        }
        
        if (settings.wakeAlarm.isActive()) {
            wakeAlarmButton.setImage(wakeAlarmActiveIcon);
        } else {
            wakeAlarmButton.setImage(wakeAlarmIcon);
        }
        
        wakeAlarmButton.setText(LocaleText.get(69));
        try {
            realityAlarmIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/realityAlarm32.png");
            realityAlarmActiveIcon = Image.createImage(resourcePath + LocaleText.imageDir + "/realityAlarmActive32.png");
        } catch (java.io.IOException e) {
        }
        
        if (settings.realityCheck.isActive()) {
            realityAlarmButton.setImage(realityAlarmActiveIcon);
        } else {
            realityAlarmButton.setImage(realityAlarmIcon);
        }
        
        realityAlarmButton.setText(LocaleText.get(67));
        
        // The texts of the dream, wake and warning alerts are reset to the new language's
        // defaults.
        dreamAlertScreen.setTitle(LocaleText.get(53));
        dreamAlertScreen.setText(LocaleText.get(54));
        
        wakeAlertScreen.setTitle(LocaleText.get(112));
        wakeAlertScreen.setText(LocaleText.get(113));
        warningScreen.setTitle(LocaleText.get(88));
        warningScreen.setText(LocaleText.get(89));
        //EditSettings form
        alarmsForm.setTitle( LocaleText.get(85));
        //Subforms
        dreamForm.setTitle( LocaleText.get(59));
        wakeForm.setTitle( LocaleText.get(111));
        realityForm.setTitle( LocaleText.get(97));
        infoForm.setTitle( LocaleText.get(73));
        
        //EditSettings Form
        dreamSettingsItem.setText(LocaleText.get(78));
        wakeSettingsItem.setText(LocaleText.get(82));
        realitySettingsItem.setText(LocaleText.get(79));
        
        //Alarms Settings Screen
        languageChoice.setLabel(LocaleText.get(198));
        // Choice entries are relabelled in place with set rather than rebuilt, so the user's
        // current selection is kept.
        languageChoice.set(0, LocaleText.get(196), null);
        languageChoice.set(1, LocaleText.get(197), null);
        
        volumeChoice.setLabel(LocaleText.get(74));
        volumeChoice.set(0, LocaleText.get(75), null);
        volumeChoice.set(1, LocaleText.get(76), null);
        
        muteChoice.set(0, LocaleText.get(80), null);
        
        vibrateChoice.set(0, LocaleText.get(81), null);
        
        flashChoice.set(0, LocaleText.get(77), null);
        
        //Dream Alarm Settings Form
        dreamHeaderItem.setText(LocaleText.get(193));
        dreamTypeChoice.setLabel(LocaleText.get(127));
        dreamTypeChoice.set(0, LocaleText.get(125), null);
        dreamTypeChoice.set(1, LocaleText.get(126), null);
        dreamDelayModeChoice.setLabel(LocaleText.get(119));
        dreamDelayModeChoice.set(0, LocaleText.get(118), null);
        dreamDelayModeChoice.set(1, LocaleText.get(120), null);
        
        dreamDelayInput.setLabel(LocaleText.get(121));
        dreamCycleLengthInput.setLabel(LocaleText.get(117));
        dreamVolumeInput.setLabel(LocaleText.get(116));
        dreamSoundChoice.setLabel(LocaleText.get(115));
        // One list of sound names relabels all three sound choices. Each choice was built from the
        // same getSoundNames list, so the indexes line up.
        String [] choices;
        choices = settings.getSoundNames();
        for (int i = 0; i < choices.length; i++) {
            dreamSoundChoice.set(i, choices[i], null);
        }
        dreamCuesField.setLabel(LocaleText.get(122));
        dreamHintItem.setLabel(LocaleText.get(129));
        dreamHintItem.setText(LocaleText.get(128));
        dreamLengthInput.setLabel(LocaleText.get(123));
        dreamRepeatInput.setLabel(LocaleText.get(124));
        
        //Wake Alarm Settings
        wakeHeaderItem.setText(LocaleText.get(195));
        wakeTypeChoice.setLabel(LocaleText.get(140));
        wakeTypeChoice.set(0, LocaleText.get(137), null);
        wakeTypeChoice.set(1, LocaleText.get(139), null);
        wakeTypeChoice.set(2, LocaleText.get(138), null);
        wakeVolumeInput.setLabel(LocaleText.get(135));
        wakeVibrateChoice.set(0, LocaleText.get(131), null);
        wakeSoundChoice.setLabel(LocaleText.get(132));
        for (int i = 0; i < choices.length; i++) {
            wakeSoundChoice.set(i, choices[i], null);
        }
        wakeDurationField.setLabel(LocaleText.get(136));
        
        //Reality Check Settings Form
        realityHeaderItem.setText(LocaleText.get(194));
        realityHourInput.setLabel(LocaleText.get(177));
        realityMinuteInput.setLabel(LocaleText.get(178));
        realitySoundChoice.setLabel(LocaleText.get(171));
        for (int i = 0; i < choices.length; i++) {
            realitySoundChoice.set(i, choices[i], null);
        }
        realityLoudnessField.setLabel(LocaleText.get(176));
        
        // The number fields share TextInput's Delete and Clear commands: the old ones leave every
        // field before setConstraints builds them again with the new labels.
        TextInput[] inputs = {dreamDelayInput, dreamCycleLengthInput, dreamVolumeInput, dreamLengthInput,
                dreamRepeatInput, wakeVolumeInput, realityHourInput, realityMinuteInput};
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].removeCommand(TextInput.deleteCommand);
            inputs[i].removeCommand(TextInput.clearCommand);
        }
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].setConstraints(TextField.NUMERIC);
        }
        
        // The confirmation text is reset to its default here, and showConfirmAlert or
        // showRealityCheck later replace it with a quote.
        confirmAlertScreen.setTitle(LocaleText.get(170));
        confirmAlertScreen.setText(LocaleText.get(169));
        // The quote list is set up only after the new locale has been loaded.
        AlarmSettings2.initQuotes();
        realityAlertScreen.setTitle(LocaleText.get(144));
        realityAlertScreen.setText(LocaleText.get(143));
        
        aboutItem.setText(buildAboutText());
        helpItem.setText(buildHelpText());
        
        //Command buttons
        realityTestButton.removeCommand(realityTestCommand);
        realityTestCommand =  new Command(LocaleText.get(94), LocaleText.get(93), Command.ITEM, 5);
        realityTestButton.addCommand(realityTestCommand);
        
        dreamAlarmButton.removeCommand(dreamAlarmCommand);
        dreamAlarmCommand = new Command(LocaleText.get(100), LocaleText.get(99), Command.ITEM, 3);
        dreamAlarmButton.addCommand(dreamAlarmCommand);
        wakeAlarmButton.removeCommand(wakeAlarmCommand);
        wakeAlarmCommand = new Command(LocaleText.get(104), LocaleText.get(103), Command.ITEM, 3);
        wakeAlarmButton.addCommand(wakeAlarmCommand);
        realityAlarmButton.removeCommand(realityAlarmCommand);
        realityAlarmCommand = new Command(LocaleText.get(102), LocaleText.get(101), Command.ITEM, 3);
        realityAlarmButton.addCommand(realityAlarmCommand);
        
        // Exit, settings and info are swapped on the main menu the same way. Its command listener,
        // set once in buildMainMenu, stays in place across these swaps.
        mainMenu.removeCommand(exitCommand);
        exitCommand = new Command(LocaleText.get(62), Command.EXIT, 1);
        mainMenu.addCommand(exitCommand);
        
        mainMenu.removeCommand(alarmsMenuCommand);
        alarmsMenuCommand = new Command(LocaleText.get(84), LocaleText.get(83), Command.ITEM, 3);
        
        mainMenu.addCommand(alarmsMenuCommand);
        
        mainMenu.removeCommand(infoCommand);
        infoCommand = new Command(LocaleText.get(72), Command.ITEM, 4);
        mainMenu.addCommand(infoCommand);
        
        //Info and Settings form commands
        alarmsForm.removeCommand(saveCommand);
        dreamForm.removeCommand(saveCommand);
        wakeForm.removeCommand(saveCommand);
        realityForm.removeCommand(saveCommand);
        saveCommand = new Command(LocaleText.get(98), Command.BACK, 1);
        alarmsForm.addCommand(saveCommand);
        dreamForm.addCommand(saveCommand);
        wakeForm.addCommand(saveCommand);
        realityForm.addCommand(saveCommand);
        
        alarmsForm.removeCommand(backCommand);
        dreamForm.removeCommand(backCommand);
        wakeForm.removeCommand(backCommand);
        realityForm.removeCommand(backCommand);
        infoForm.removeCommand(backCommand);
        backCommand = new Command(LocaleText.get(52), Command.BACK, 2);
        alarmsForm.addCommand(backCommand);
        dreamForm.addCommand(backCommand);
        wakeForm.addCommand(backCommand);
        realityForm.addCommand(backCommand);
        infoForm.addCommand(backCommand);
        
        dreamSettingsItem.removeCommand(dreamSettingsCommand);
        dreamSettingsCommand = new Command(LocaleText.get(58), LocaleText.get(57), Command.ITEM, 3);
        dreamSettingsItem.addCommand(dreamSettingsCommand);
        wakeSettingsItem.removeCommand(wakeSettingsCommand);
        wakeSettingsCommand = new Command(LocaleText.get(110), LocaleText.get(109), Command.ITEM, 3);
        wakeSettingsItem.addCommand(wakeSettingsCommand);
        realitySettingsItem.removeCommand(realitySettingsCommand);
        realitySettingsCommand = new Command(LocaleText.get(96), LocaleText.get(95), Command.ITEM, 3);
        realitySettingsItem.addCommand(realitySettingsCommand);
        
        alarmsForm.removeCommand(resetAlarmsCommand);
        resetAlarmsCommand = new Command(LocaleText.get(71), LocaleText.get(70), Command.ITEM, 3);
        alarmsForm.addCommand(resetAlarmsCommand);
        alarmsForm.removeCommand(helpCommand);
        helpCommand = new Command(LocaleText.get(87), LocaleText.get(86), Command.ITEM, 4);
        alarmsForm.addCommand(helpCommand);
        
        // The select command is replaced only when sound controls are enabled. This is also the
        // only place the dream sound choice gets this object as its item command handler.
        if (showSoundControls) {
            dreamSoundChoice.removeCommand(selectCommand);
            selectCommand = new Command(LocaleText.get(90), Command.ITEM, 3);
            dreamSoundChoice.addCommand(selectCommand);
            dreamSoundChoice.setItemCommandHandler(this);
        }
        
        dreamForm.removeCommand(resetDreamCommand);
        resetDreamCommand = new Command( LocaleText.get(56), LocaleText.get(55), Command.ITEM, 3);
        dreamForm.addCommand(resetDreamCommand);
        dreamForm.removeCommand(dreamInfoCommand);
        dreamInfoCommand = new Command( LocaleText.get(61), LocaleText.get(60), Command.ITEM, 4);
        dreamForm.addCommand(dreamInfoCommand);
        
        wakeForm.removeCommand(resetWakeCommand);
        resetWakeCommand = new Command( LocaleText.get(134), LocaleText.get(133), Command.ITEM, 3);
        wakeForm.addCommand(resetWakeCommand);
        wakeForm.removeCommand(wakeInfoCommand);
        wakeInfoCommand = new Command( LocaleText.get(142), LocaleText.get(141), Command.ITEM, 4);
        wakeForm.addCommand(wakeInfoCommand);
        
        realityForm.removeCommand(resetRealityCommand);
        resetRealityCommand = new Command( LocaleText.get(173), LocaleText.get(172), Command.ITEM, 3);
        
        realityForm.addCommand(resetRealityCommand);
        realityForm.removeCommand(realityInfoCommand);
        realityInfoCommand = new Command( LocaleText.get(175), LocaleText.get(174), Command.ITEM, 4);
        
        realityForm.addCommand(realityInfoCommand);
        
        // The stop commands are replaced on the dream and wake alerts. Those alerts already have
        // this object as their listener from buildMainMenu.
        dreamAlertScreen.removeCommand(dreamStopCommand);
        dreamStopCommand = new Command(LocaleText.get(105), LocaleText.get(106), Command.ITEM, 1);
        dreamAlertScreen.addCommand(dreamStopCommand);
        
        wakeAlertScreen.removeCommand(wakeStopCommand);
        wakeStopCommand = new Command(LocaleText.get(107), LocaleText.get(108), Command.ITEM, 1);
        wakeAlertScreen.addCommand(wakeStopCommand);
        
        // The shared confirm command is removed from both alert screens before one replacement is
        // added to both.
        confirmAlertScreen.removeCommand(confirmCommand);
        realityAlertScreen.removeCommand(confirmCommand);
        confirmCommand = new Command(LocaleText.get(185), LocaleText.get(184), Command.ITEM, 1);
        confirmAlertScreen.addCommand(confirmCommand);
        realityAlertScreen.addCommand(confirmCommand);
        
        //Make forms and items listen to command events
        confirmAlertScreen.setCommandListener(this);
        realityAlertScreen.setCommandListener(this);
        realityTestButton.setItemCommandHandler(this);
        dreamAlarmButton.setItemCommandHandler(this);
        wakeAlarmButton.setItemCommandHandler(this);
        realityAlarmButton.setItemCommandHandler(this);
        alarmsForm.setCommandListener(this);
        dreamForm.setCommandListener(this);
        wakeForm.setCommandListener(this);
        realityForm.setCommandListener(this);
        infoForm.setCommandListener(this);
        dreamSettingsItem.setItemCommandHandler(this);
        wakeSettingsItem.setItemCommandHandler(this);
        realitySettingsItem.setItemCommandHandler(this);
    }
    
    /**
     * Joins localized strings in a fixed order. Pairs of strings run together, then a blank line
     * follows, and the application version number is inserted after the second string.
     */
    private String buildAboutText() {
        String about = "";
        
        about += LocaleText.get(156) + "\n\n";
        about += LocaleText.get(153) + " " + "1.1.1" + "\n\n";
        about += LocaleText.get(155);
        about += LocaleText.get(162) + "\n\n";
        about += LocaleText.get(161);
        about += LocaleText.get(160) + "\n\n";
        about += LocaleText.get(159);
        about += LocaleText.get(158) + "\n\n";
        about += LocaleText.get(157);
        about += LocaleText.get(166) + "\n\n";
        about += LocaleText.get(165);
        about += LocaleText.get(164) + "\n\n";
        about += LocaleText.get(163);
        return about;
    }
    
    /**
     * Joins the help strings in a fixed order, with blank lines after the first and fifth strings
     * and single line breaks between the others.
     */
    private String buildHelpText() {
        String help = "";
        help += LocaleText.get(152) + "\n\n";
        help += LocaleText.get(150) + "\n";
        help += LocaleText.get(149) + "\n";
        help += LocaleText.get(146) + "\n";
        help += LocaleText.get(145) + "\n\n";
        help += LocaleText.get(151);
        return help;
    }
    //****************************************************************************************************************************** //
    
}
