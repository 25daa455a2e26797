/*
 * Defines a fixed set of Style objects and a name-keyed Hashtable for finding them, plus an image
 * cache. It also holds static slots for the display, the MIDlet, the current screen and panel, and
 * OK/Cancel commands used across the program. The static initializer registers each style under a
 * key, adds numeric aliases, stamps each style's name and builds the commands from LocaleText.
 * getStyle resolves a form item's style by trying keys built from its screen name, its parent's
 * style name and its own style name, then caches the winner under the most specific key.
 * clearCaches empties the image cache and asks every registered Style to drop its own cache.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static fields initialize in textual order, so a style that embeds another (browserInputStyle,
 * browserLinkStyle, mainFormStyle) must stay declared after it, and the static block must follow
 * all of them.
 */
public final class Styles
{
    //
    // predefined values
    //
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
    /**
     * Typed null constants, passed in defaultStyle's argument list.
     */
    public static final Icon noIcon = null;
    public static final Gradient noGradient = null;
    
    /**
     * Both getStyle methods return this whenever no registered key matches; it is also registered
     * under "default".
     */
    public static final Style defaultStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 0,
         null, defaultFont, noIcon, noGradient,
         null, null);
    
    public static final Style screenInfoStyle = new Style
        (0, 0, 0, 0,
         1, 1, 45, 1,
         1, 1, 2099, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), null, null, null, null);
    
    /**
     * Its key array {209} is paired by position with the value array {Style.base}; in every style
     * here the short array and the Object array have equal length.
     */
    public static final Style browserTextBoldItalicStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM),
         null, null, new short[]{209},
         new Object[]{Style.base});
    
    public static final Style clockStyle = new Style
        (0, 0, 45, 0,
         1, 1, 1, 1,
         1, 1, 2099, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), null, null, null, null);
    
    public static final Style mainButtonStyle = new Style
        (3, 3, 2, 2,
         1, 1, 1, 1,
         1, 1, 2099, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(15397619, 8, 8, 2453889, 2),
         null, null, null);
    
    /**
     * Pairs the single key 106 with Integer 3.
     */
    public static final Style statusStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 3, 2453889,
         new ColorValue(2453889, false),
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
         null, null,
         new short[]{106},
         new Object[]{new Integer(3)});
    
    public static final Style alertStyle = new Style
        (0, 0, 0, 0,
         10, 10, 10, 10,
         10, 10, 1, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), null, null,
         new short[]{36},
         new Object[]{new ColorValue(8274291, false)});

    /**
     * Three keys pair in order with three values: a ColorValue, Integer 80 and a Marker instance.
     */
    public static final Style menuStyle = new Style
        (3, 3, 2, 2,
         1, 1, 1, 1,
         1, 1, 1, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(15397619, 8, 8, 2453889, 2), null,
         new short[]{16, 58, 39},
      new Object[]{new ColorValue(15397619, false), new Integer(80), new Marker()});
    
    public static final Style browserTextStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 0, null,
         defaultFont, null, null, new short[]{209}, new Object[]{Style.base});
    
    public static final Style menuItemStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 1, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(15397619, 8, 8, 15397619, 2), null, null, null);

    public static final Style browserTextBoldStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 0,
         new ColorValue(0x000000, false),
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
         null, null, new short[]{209}, new Object[]{Style.base});
    
    public static final Style smallFontStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 1, 2453889, new ColorValue(2453889, false),
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
         null, null, null, null);
    
    public static final Style browserTextItalicStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM),
         null, null, new short[]{209}, new Object[]{Style.base});
    
    public static final Style titleStyle = new Style
        (0, 0, 0, 0,
         6, 1, 42, 1,
         1, 1, 0, 2453889, new ColorValue(2453889, false),
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC | Font.STYLE_BOLD, Font.SIZE_MEDIUM),
         new ImageSpec(-1, "/LucidWeaverLogo32.png", 20, 0, 0),
         null,
         new short[]{89, 88},
         new Object[]{new ColorValue(12372685, false), new Spacing()});
    
    public static final Style browserOptionStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 2049, 0x000000, null,
         defaultFont, null, null,
         new short[]{209}, new Object[]{Style.base});
    
    public static final Style scrollBarStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 0, null,
         defaultFont,
         new Background(new ColorValue(0xffffff, false)), null,
         new short[]{209, 119, 120},
         new Object[]{Style.base, new Integer(3), new ColorValue(0xc0c0c0, false)});
    
    public static final Style browserStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 0, null,
         defaultFont, null, null,
         new short[]{209}, new Object[]{Style.base});
    
    public static final Style browserOptionItemStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 0, null,
         defaultFont, null, null,
         new short[]{209}, new Object[]{Style.base});
    
    public static final Style rssDescriptionAlertStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 0, null,
         defaultFont, null, null,
         new short[]{209}, new Object[]{Style.base});
    
    //
    // generic
    //
    
    public static final Style labelStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 1, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new Border(16777215, 8, 8, 16777215, 2), null,
         null,
         null
        );
    
    public static final Style focusedStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 1, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(8837337, 8, 8, 8274291, 2), null, null, null);

    public static final Style formStyle = new Style
        (0, 0, 0, 0,
         5, 5, 2, 2,
         2, 2, 2099, 0x000000, null,
         defaultFont, null, null,
         new short[]{36},
         new Object[]{new ColorValue(8274291, false)});
    
    public static final Style buttonStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 1, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(15397619, 8, 8, 2453889, 2), null, null, null);
    
    public static final Style mainFormPStyle = new Style
        (3, 3, 2, 2,
         1, 1, 1, 1,
         1, 1, 2099, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(16777215, 8, 8, 16777215, 2), null, null, null);
    
    public static final Style pStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 1, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), null, null, null, null);
    
    public static final Style textFieldStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 49, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(16777215, 8, 8, 16777215, 2), null, null, null);
    
    public static final Style dateFieldStyle = new Style
        (3, 3, 2, 2,
         1, 1, 1, 1,
         1, 1, 2099, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(16777215, 8, 8, 16777215, 2), null, null, null);
    
    public static final Style choiceGroupStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 49, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(16777215, 8, 8, 16777215, 2), null, null, null);
    
    public static final Style radioBoxStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 49, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(16777215, 8, 8, 16777215, 2), null, null, null);
    
    public static final Style checkBoxStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 49, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(16777215, 8, 8, 16777215, 2), null, null, null);
    
    public static final Style popupStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 49, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(8837337, 8, 8, 8837337, 2), null, null, null);
    
    /**
     * Five keys pair in order with five values, for example 26 with Integer 1 and 21 with Integer
     * 0.
     */
    public static final Style gaugeStyle = new Style
        (2, 2, 2, 2,
         1, 1, 1, 1,
         1, 1, 49, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(16777215, 8, 8, 16777215, 2), null,
         new short[]
         {
             26, 18, 22, 23, 21
         },
         new Object[]
         {
             new Integer(1),
             new ColorValue(8274291, false),
             new ColorValue(15397619, false),
             new Integer(5),
             new Integer(0)
         });
    
    public static final Style browserLinkFocusedStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 16711680, new ColorValue(16711680, false),
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
         null, null, new short[]{209}, new Object[]{Style.base});

    public static final Style browserInputFocusedStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 2049, 0x000000, null,
         defaultFont, null, new Outline(1321040, 2, 10, 10),
         new short[]{209}, new Object[]{Style.base});
    
    public static final Style mainFormFocusedStyle = new Style
        (3, 3, 2, 2,
         1, 1, 1, 1,
         1, 1, 2099, 2453889, new ColorValue(2453889, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new Border(8837337, 8, 8, 8274291, 2), null,
         new short[]{5, 4, 36},
         new Object[]{"equal", new Integer(3), new ColorValue(8274291, false)});
    
    /**
     * Pairs key 1 with browserInputFocusedStyle, so it must stay declared after that style;
     * browserLinkStyle and mainFormStyle pair key 1 with their focused styles the same way.
     */
    public static final Style browserInputStyle = new Style
        (0, 0, 0, 0,
         2, 2, 2, 2,
         2, 2, 2049, 0, null,
         defaultFont, null,
         new Outline(1987926, 1, 10, 10),
         new short[]{209, 1},
         new Object[]{Style.base, browserInputFocusedStyle});
    
    /**
     * Embeds browserLinkFocusedStyle as the value for key 1, so it must stay declared after it.
     */
    public static final Style browserLinkStyle = new Style
        (0, 0, 0, 0,
         1, 1, 1, 1,
         1, 1, 0, 255, new ColorValue(255, false),
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
         null, null,
         new short[]{209, 1},
         new Object[]{Style.base, browserLinkFocusedStyle});

    /**
     * Repeats mainFormFocusedStyle's three key/value pairs (5, 4, 36) and adds a fourth, key 1
     * mapped to mainFormFocusedStyle itself.
     */
    public static final Style mainFormStyle = new Style
        (0, 0, 0, 0,
         5, 5, 2, 2,
         2, 2, 2099, 0x000000, null,
         defaultFont, null, null,
         new short[]{5, 4, 36, 1},
         new Object[]{"equal", new Integer(3),
                      new ColorValue(8274291, false),
                      mainFormFocusedStyle});
    
    //
    // static fields
    //
    
    protected static Hashtable imageCache;
    
    //
    // internal data
    //
    
    static final Hashtable styles = new Hashtable(38);
    
    //
    // static public data
    //
    
    public static ScreenBase currentScreen;
    /**
     * Not assigned anywhere in this class; like currentScreen and currentPanel, these stay null
     * until set from outside.
     */
    public static Display display;
    public static MIDlet midlet;
    public static Panel currentPanel;
    
    /**
     * Built once in the static initializer from LocaleText entries 16 and 9, both with priority 2.
     */
    public static Command okCommand;
    public static Command cancelCommand;
    
    //
    // static initializer
    //
    
    static
    {
        /* add all registered styles into a Hash table for quick search */
        
        styles.put("screeninfo", screenInfoStyle);
        // The 38 word keys registered here match the table's initial capacity; the three numeric
        // aliases and the keys cached by getStyle grow it beyond that, which Hashtable absorbs by
        // rehashing.
        styles.put("browsertextbolditalic", browserTextBoldItalicStyle);
        styles.put("clock", clockStyle);
        styles.put("mainbutton", mainButtonStyle);
        styles.put("status", statusStyle);
        styles.put("alert", alertStyle);
        styles.put("menu", menuStyle);
        styles.put("browsertext", browserTextStyle);
        styles.put("menuitem", menuItemStyle);
        styles.put("browsertextbold", browserTextBoldStyle);
        styles.put("smallfont", smallFontStyle);
        styles.put("browsertextitalic", browserTextItalicStyle);
        styles.put("title", titleStyle);
        styles.put("browseroption", browserOptionStyle);
        // Registering "default" lets a lookup by that key find defaultStyle; getStyle's own
        // fallback uses the field directly.
        styles.put("default", defaultStyle);
        styles.put("scrollbar", scrollBarStyle);
        styles.put("browser", browserStyle);
        styles.put("browseroptionitem", browserOptionItemStyle);
        styles.put("rssdescriptionalert", rssDescriptionAlertStyle);
        
        styles.put("label", labelStyle);
        styles.put("focused", focusedStyle);
        styles.put("form", formStyle);
        styles.put("button", buttonStyle);
        styles.put("mainform p", mainFormPStyle);
        styles.put("p", pStyle);
        styles.put("textfield", textFieldStyle);
        styles.put("datefield", dateFieldStyle);
        styles.put("choicegroup", choiceGroupStyle);
        styles.put("radiobox", radioBoxStyle);
        styles.put("checkbox", checkBoxStyle);
        styles.put("popup", popupStyle);
        styles.put("gauge", gaugeStyle);
        
        styles.put("browserlinkfoc", browserLinkFocusedStyle);
        styles.put("browserinputfoc", browserInputFocusedStyle);
        styles.put("mainformfocused", mainFormFocusedStyle);
        styles.put("browserinput", browserInputStyle);
        styles.put("browserlink", browserLinkStyle);
        styles.put("mainform", mainFormStyle);
        
        /* register the numeric aliases and re-register the generic styles */
        styles.put("0", browserInputFocusedStyle);
        // The aliases "0", "1" and "2" map to the same objects as "browserinputfoc",
        // "browserlinkfoc" and "mainformfocused", so those styles keep the word keys set below as
        // their names.
        styles.put("1", browserLinkFocusedStyle);
        styles.put("2", mainFormFocusedStyle);
        styles.put("form", formStyle);
        styles.put("button", buttonStyle);
        styles.put("mainform p", mainFormPStyle);
        styles.put("p", pStyle);
        styles.put("textfield", textFieldStyle);
        styles.put("datefield", dateFieldStyle);
        styles.put("choicegroup", choiceGroupStyle);
        styles.put("radiobox", radioBoxStyle);
        styles.put("checkbox", checkBoxStyle);
        styles.put("popup", popupStyle);
        styles.put("gauge", gaugeStyle);
        
        // Each style's name is set to the key it was first registered under; because Style objects
        // are shared, any alias or cached key reaches a style whose name is that word key.
        defaultStyle.name = "default";
        screenInfoStyle.name = "screeninfo";
        browserTextBoldItalicStyle.name = "browsertextbolditalic";
        clockStyle.name = "clock";
        mainButtonStyle.name = "mainbutton";
        statusStyle.name = "status";
        alertStyle.name = "alert";
        menuStyle.name = "menu";
        browserTextStyle.name = "browsertext";
        menuItemStyle.name = "menuitem";
        browserTextBoldStyle.name = "browsertextbold";
        smallFontStyle.name = "smallfont";
        browserTextItalicStyle.name = "browsertextitalic";
        titleStyle.name = "title";
        browserOptionStyle.name = "browseroption";
        scrollBarStyle.name = "scrollbar";
        browserStyle.name = "browser";
        browserOptionItemStyle.name = "browseroptionitem";
        rssDescriptionAlertStyle.name = "rssdescriptionalert";
        
        labelStyle.name = "label";
        focusedStyle.name = "focused";
        formStyle.name = "form";
        buttonStyle.name = "button";
        mainFormPStyle.name = "mainform p";
        pStyle.name = "p";
        textFieldStyle.name = "textfield";
        dateFieldStyle.name = "datefield";
        choiceGroupStyle.name = "choicegroup";
        radioBoxStyle.name = "radiobox";
        checkBoxStyle.name = "checkbox";
        popupStyle.name = "popup";
        gaugeStyle.name = "gauge";
        
        browserLinkFocusedStyle.name = "browserlinkfoc";
        browserInputFocusedStyle.name = "browserinputfoc";
        mainFormFocusedStyle.name = "mainformfocused";
        browserInputStyle.name = "browserinput";
        browserLinkStyle.name = "browserlink";
        mainFormStyle.name = "mainform";
        
        // This runs during class initialization, so LocaleText must already be usable the first
        // time Styles is touched.
        okCommand = new Command(LocaleText.get(16), Command.OK, 2);
        cancelCommand = new Command(LocaleText.get(9), Command.CANCEL, 2);
    }

    /**
       Loads an image resource, optionally keeping it in the image cache.
    */
    public static Image loadImage(String name, Object reference, boolean cache) throws IOException
    {
        Image img = null;
        
        // The cache is consulted even when cache is false, so an image stored by an earlier
        // caching call is returned regardless of the flag.
        if (imageCache != null)
        {
            img = (Image)imageCache.get(name);
            if (img != null)
            {
                return img;
            }
        }
        
        // Image.createImage loads a named resource and throws IOException when it cannot be read;
        // that exception propagates and nothing is cached.
        img = Image.createImage(name);
        
        if (cache)
        {
            // The table is created lazily, so the lookup above and clearCaches must tolerate null
            // until the first caching load.
            if (imageCache == null)
            {
                imageCache = new Hashtable();
            }
            // Keyed by resource name, so from now on the same name yields the same Image object.
            imageCache.put(name, img);
        }
        
        return img;
    }

    /**
     * Resolution depends on nesting depth. Items with no parent try "screen>name", then "screen
     * name". Items whose parent has no parent try "screen>parent>name", "screen name",
     * "screen*name", "parent>name" and "parent name". Every depth then falls back to the plain
     * style name and finally to defaultStyle. For example, an item "p" on screen "mainform" with
     * no parent misses "mainform>p", hits "mainform p" and gets mainFormPStyle, which is then
     * cached under "mainform>p".
     */
    public static Style getStyle(final FormItem item)
    {
        // An item without a screen gets defaultStyle at once, and nothing is cached.
        if (item.screen ==  null)
        {
            /* no screen assigned */
            return defaultStyle;
        }
        
        String sname = item.styleName;
        Style parent = null;
        String screen = item.screen.name;
        String key = null;
        
        StringBuffer accum = new StringBuffer();
        
        accum.append(screen);
        
        if (item.parent == null )
        {
            /* level 2 */
            accum.append('>').append(sname);
            
            key = accum.toString();
            
            parent = (Style)styles.get(key);
            if (parent != null )
            {
                /* found the sought style, return */
                return parent;
            }
            
            /* look up a screen+style combination */
            parent = (Style)styles.get(screen + " " + sname);
        }
        else if (item.parent.parent == null )
        {
            /* level 3 */
            
            FormItem parent3 = item.parent;
            String parent3name = parent3.styleName;
            // Without an explicit name on the parent, one is computed so that the composite keys
            // still have a middle part.
            if (parent3name == null )
            {
                /* autogenerate */
                parent3name = parent3.computeStyleName();
            }
            
            accum.append('>').append(parent3name).append('>').append(sname);
            
            key = accum.toString();
            
            parent = (Style)styles.get(key);
            if (parent != null)
            {
                /* found the sought style, return */
                return parent;
            }
            
            /* look up a screen+style combination */
            parent = (Style)styles.get(screen + " " + sname);
            
            if (parent == null )
            {
                /* look up a screen*style combination */
                parent = (Style)styles.get(screen + "*" + sname);
                if (parent == null )
                {
                    /* look up a parent3name>sname combination */
                    parent = (Style)styles.get(parent3name + ">" + sname);
                    if (parent == null )
                    {
                        /* look up a parent3name+sname combination */
                        parent = (Style)styles.get(parent3name + " " + sname);
                    }
                }
            }
        }
        
        // Items nested two or more levels deep skip both branches and arrive here with key still
        // null, so only the plain name is tried and nothing is cached. styleName must be non-null
        // here because Hashtable.get throws NullPointerException on a null key.
        if (parent == null)
        {
            parent = (Style)styles.get(sname);
            if (parent == null)
            {
                parent = defaultStyle;
            }
        }
        
        // The result is cached under the composite key even when it is the defaultStyle fallback.
        // The next lookup for the same screen, parent and name then returns at the first get,
        // without consulting the less specific keys again.
        if ((key != null) && (parent != null))
        {
            /* cache the mapping to speed up successive look-ups */
            styles.put(key, parent);
        }
        
        return parent;
    }
    
    public static Style getStyle(final ScreenBase screen)
    {
        // screen.name must be non-null because Hashtable rejects a null key; a screen named "menu"
        // gets menuStyle, and an unregistered name gets defaultStyle.
        Style s = (Style)styles.get(screen.name);
        if (s == null)
        {
            return defaultStyle;
        }
        else
        {
            return s;
        }
    }
    
    public static void clearCaches()
    {
        if (imageCache != null)
        {
            imageCache.clear();
        }
        // elements() yields one value per key, so a Style reachable by several keys (aliases such
        // as "0", or composite keys cached by getStyle) has clearCache called once per key. The
        // table's own keys, including cached composites, are kept.
        Enumeration e = styles.elements();
        while (e.hasMoreElements() )
        {
            Style s = (Style)e.nextElement();
            s.clearCache();
        }
    }
}
