/*
 * Holds the application's settings and shared UI resources in one instance built by the static
 * initializer, plus static helpers for formatting, drawing and parsing. Construction loads the
 * "pref" record, or defaults from application properties, and savePrefs writes the same fields
 * back in the same order. loadStrings must run before getString and the helpers that use it, since
 * it fills the strings, layout table, default font and ellipsis. needsRefresh compares a day
 * counter, kept from saved and current clock time, with a limit decoded from XVersion. The byte
 * parsers pass token positions as longs: end in the high 32 bits, start in the low 32.
 */
package unnamed;

import com.galletix.worldmate.VodafoneTravelKit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class SettingsStore
{
  /**
   * When true, buildBackground reserves 31 pixels for a top bar and makes the back buffer that
   * much shorter than the canvas.
   */
  public boolean showTopBar = true;
  /**
   * 0 orders dates day-month-year, 1 month-day-year and 2 year-month-day in writeDate;
   * setDateStyle itself only sets 0 or 1.
   */
  private int dateFormat;
  /**
   * The saved date choice 0..4; setDateStyle derives dateFormat and dateSeparator from it.
   */
  public int dateStyle;
  /**
   * Saved time choice 0..4; 0 and 2 are 12-hour, while 1, 3 and 4 are 24-hour, and setTimeFormat
   * picks the separator for each.
   */
  public int timeFormat;
  public int timeZoneMode;
  /**
   * Seven slots holding positions in the cities list: slots 0 to 4 are saved as city codes, slots
   * 5 and 6 as plain ints. A negative value in any slot reads back as slot 0 through getCityIndex.
   */
  private int[] cityIndexes = new int[7];
  /**
   * City codes read from the saved record; loadCities matches the first five against the city
   * file, and while slot 0 is null the City_1 to City_5 properties are used instead.
   */
  private String[] cityCodes = new String[7];
  /**
   * Filled from the saved record, which stores each favorite's currency country rather than its
   * position.
   */
  public String[] favoriteLabels = new String[3];
  /**
   * Positions in the currency cache's list; writePrefs looks each one up, so each must be a valid
   * position there when saving.
   */
  public int[] favoriteIndexes = new int[3];
  public String converterAmount = new String();
  public int selectedIndex;
  /**
   * Stays true when loadPrefs falls back to defaults and becomes false only after a saved record
   * was read without error.
   */
  public boolean usingDefaults;
  /**
   * Clock time of the last sync in setBaseTime or resetTimer; saved so the next start can measure
   * how much time passed.
   */
  private long baseTime;
  /**
   * Milliseconds counted since the last resetTimer, carried across starts through the saved
   * record.
   */
  private long elapsedMillis;
  /**
   * Whole days in elapsedMillis, or 0 when that count is not positive; compared with serverDays in
   * needsRefresh.
   */
  public int days;
  public static boolean cacheValid;
  /**
   * Appended to cut text by the short drawText; three dots until loadStrings replaces it with the
   * characters of string 0.
   */
  private static char[] ellipsis;
  /**
   * Null until loadStrings runs, so getString throws before strings are loaded.
   */
  private String[] stringTable;
  /**
   * 265 ints read by loadStrings; setLayoutBounds reads four at a time and getFont decodes one as
   * a font code.
   */
  public final int[] layoutTable = new int[265];
  /**
   * Read by loadStrings as a count followed by four ints per entry.
   */
  public int[] layoutIndex;
  public Font font;
  /**
   * Height reserved at the top of the canvas, 0 or 31, set by buildBackground.
   */
  public int barHeight;
  public static boolean useMetric;
  public static final byte[] EMPTY_BYTES;
  public boolean celsius = false;
  public int separatorStyle = 0;
  public int revision = 0;
  public boolean updateEnabled = true;
  public boolean registered = false;
  /**
   * Read from and written back to the saved record; nothing in this class sets it otherwise.
   */
  public long savedOffset = -1L;
  public String zVersion = "";
  public boolean dirty;
  /**
   * Created at the end of the static initializer, before the static arrays declared after that
   * block are assigned, so code reached from the constructor must not use iconIndexes,
   * labelIndexes or codeTable.
   */
  public static final SettingsStore INSTANCE;
  /**
   * Loaded lazily by getCities and set back to null when reading fails, so the next call tries
   * again.
   */
  private SortedVector cities;
  private Image[] clockImages = new Image[3];
  public Image[] tabImages = new Image[4];
  private Image backBuffer;
  private Image bgImage;
  private Image arrowUpImage;
  private Image arrowDownImage;
  private char dateSeparator = '/';
  private char timeSeparator = ':';
  /**
   * Device raw time zone offset in milliseconds as last stored; loadPrefs compares it with the
   * current device offset to set the home flag.
   */
  public static int rawOffsetMs;
  /**
   * Bit set: 1 version flag, 2 synced flag, 4 update flag and 8 home flag, each read and written
   * through hasFlag and setFlag.
   */
  private int flags = 0;
  /**
   * Day count recorded when ZVersion changes: the smaller of days and serverDays, at least 0;
   * refreshVersion then carries serverDays minus this into the new limit.
   */
  private int lastDays = 0;
  /**
   * Day limit from XVersion, clamped to 0..Integer.MAX_VALUE by setServerDays; needsRefresh
   * reports true while days is below it.
   */
  private int serverDays = 0;
  /**
   * Set by updateZVersion and cleared at the end of refreshVersion, so it lasts for one pass only.
   */
  private boolean versionChanged = false;
  /**
   * A 32-character id created with the defaults and kept in the saved record; sent as the sid
   * query value.
   */
  public String sessionId = null;
  /**
   * Slots filled by loadWeatherIcons from WeatherIcon0 to WeatherIcon14, except slot 3 which it
   * leaves null.
   */
  private final Image[] weatherIcons = new Image[15];

  /**
   * Sets rect from four consecutive layout entries starting at index, so index + 3 must stay below
   * 265.
   */
  public final void setLayoutBounds( Rect rect, int index )
  {
    rect.setBounds( layoutTable[ index ], layoutTable[ ( index + 1 ) ], layoutTable[ ( index + 2 ) ],
      layoutTable[ ( index + 3 ) ] );
  }

  public final Font getFont( int index )
  {
    return createFont ( layoutTable[ index ] );
  }

  /**
   * Decodes a packed code into Font.getFont arguments: the low byte gives the size (1 medium, 2
   * large, otherwise small), the second byte the face (1 proportional, 2 monospace, otherwise
   * system), the third byte the style (1 bold, 2 italic, 3 underlined, otherwise plain). For
   * example 0x010201 gives a medium, monospace, bold font.
   */
  private static Font createFont( int code )
  {
    int i;
    switch ( code & 0xFF )
    {
      case 1:
        i = 0;
        break;
      case 2:
        i = 16;
        break;
      default:
        i = 8;
    }

    int j;
    switch ( code & 0xFF00 )
    {
      case 256:
        j = 64;
        break;
      case 512:
        j = 32;
        break;
      default:
        j = 0;
    }

    int k;
    switch ( code & 0xFF0000 )
    {
      case 65536:
        k = 1;
        break;
      case 131072:
        k = 2;
        break;
      case 196608:
        k = 4;
        break;
      default:
        k = 0;
    }

    return Font.getFont( j, k, i );
  }

  /**
   * Runs from the static initializer; loadPrefs either applies the saved record or sets defaults,
   * and usingDefaults ends up telling which happened.
   */
  private SettingsStore()
  {
    this.usingDefaults = true;

    loadPrefs();
  }

  /**
   * Loads /images/<name>.png from the application resources and returns null if it is missing or
   * cannot be decoded, so callers must check for null.
   */
  public static Image loadImage( String name )
  {
    Image img = null;
    try
    {
      String path = new StringBuffer().append( "/images/" ).append( name ).append( ".png" ).toString();
      img = Image.createImage( path );
    }
    catch ( Exception localException )
    {
    }
    return img;
  }

  /**
   * Draws both arrows top-left anchored (20) at the same x, the down arrow placed its own height
   * less one pixel below y; nothing is drawn unless both images loaded.
   */
  public final void drawArrows( Graphics gr, int x, int y )
  {
    if ( ( this.arrowUpImage != null ) && ( this.arrowDownImage != null ) )
    {
      gr.drawImage( this.arrowUpImage, x, y, 20 );
      gr.drawImage( this.arrowDownImage, x, y + this.arrowDownImage.getHeight() - 1 , 20 );
    }
  }

  /**
   * Draws bgImage once at every x from 0 to the canvas width minus one, each copy shifted one
   * pixel right; later copies cover earlier ones, so where the image is opaque each column shows
   * the image's leftmost pixel column. bgImage must be set first, which buildBackground does.
   */
  private synchronized void drawBackground( Graphics gr )
  {
    int width = VodafoneTravelKit.GetCanvas().getWidth();

    Image buffer = Image.createImage( 20, this.bgImage.getHeight() );
    buffer.getGraphics();
    this.bgImage.getWidth();

    for ( int i = 0; i < width; i++ )
    {
      gr.drawImage( this.bgImage, i, 0, 20 );
    }
  }

  /**
   * Rebuilds the back buffer only when the "bgs" image loads; otherwise the previous buffer and
   * image stay. The buffer is canvas width by canvas height less barHeight, clamped at 0, e.g. a
   * 176 x 208 canvas with the top bar gives 176 x 177.
   */
  public final synchronized void buildBackground()
  {
    Canvas canvas = VodafoneTravelKit.GetCanvas();
    int width = canvas.getWidth();
    int height = canvas.getHeight();

    Image image = loadImage( "bgs" );
    if ( image != null )
    {
      barHeight = 0;

      if ( showTopBar )
      {
        barHeight = 31;
      }

      int i = height - barHeight;
      if ( i < 0 )
      {
        i = 0;
      }
      backBuffer = Image.createImage( width, i );

      this.bgImage = image;

      Graphics gr = backBuffer.getGraphics();

      // The whole buffer is first filled with one solid color so any area the background leaves
      // uncovered has a known value.
      gr.setColor( 0xff00ff );
      gr.fillRect( 0, 0, width, height );

      drawBackground( gr );
    }
  }

  /**
   * Either arrow ends up null if its image is missing, in which case drawArrows draws nothing.
   */
  public final void loadArrows()
  {
    this.arrowUpImage = loadImage( "arrowUp" );
    this.arrowDownImage = loadImage( "arrowDown" );
  }

  /**
   * Asks the application instance's getAppProperty and substitutes defValue when that returns
   * null.
   */
  public static String getAppProperty( String key, String defValue )
  {
    String value = VodafoneTravelKit.m_aInstance.getAppProperty( key );
    if ( value == null )
    {
      value = defValue;
    }
    return ( value );
  }

  /**
   * Reads the license text for the current locale from /data/EULA/J2ME_LicAgree<suffix>.data,
   * which holds an int that is skipped and then one modified UTF-8 string. An empty string is
   * returned when the resource is missing or reading fails.
   */
  public static String readEula()
  {
    InputStream is = null;
    DataInputStream dis = null;
    String eula = "";
    try
    {
      StringBuffer file = new StringBuffer( "/data/EULA/J2ME_LicAgree" );
      file.append( LocaleHelper.instance.getLocaleSuffix() );
      file.append( ".data" );

      is = VodafoneTravelKit.m_aInstance.getClass().getResourceAsStream( file.toString() );

      if ( is != null )
      {
        dis = new DataInputStream( is );
        dis.readInt();
        eula = dis.readUTF();
      }
    }
    catch ( Exception e )
    {
      return( eula );
    }
    finally
    {
      closeQuietly( dis, is );
    }

    return( eula );
  }

  /**
   * Loads clock<index>.png on first use and caches it; an index outside 0..2 is treated as 0 both
   * for loading and for the lookup, so clock0 is served. A failed load leaves the slot null and
   * the next call tries again.
   */
  public final Image getClockImage( int index )
  {
    Image i = getCachedClock( index );

    if ( i == null )
    {
      if ( ( index < 0 ) || ( index >= this.clockImages.length ) )
      {
        index = 0;
      }
      this.clockImages[ index ] = loadImage( new StringBuffer().append( "clock" ).append( index ).toString() );

      i = getCachedClock( index );
    }

    return i;
  }

  /**
   * Uses the same index clamp as getClockImage so both read and fill the same slot.
   */
  private Image getCachedClock( int index )
  {
    if ( ( index < 0 ) || ( index >= this.clockImages.length ) )
    {
      index = 0;
    }
    return this.clockImages[ index ];
  }

  /**
   * Loads tabs1 to tabs4 into slots 0 to 3; any missing image leaves null in its slot.
   */
  public final void loadTabs()
  {
    for ( int i = 0; i < this.tabImages.length; ++i )
    {
      this.tabImages[ i ] = loadImage(
        new StringBuffer().append( "tabs" ).append( Integer.toString( i + 1 ) ).toString() );
    }
  }

  /**
   * Loads the locale's city file on the first call or after a failed load; synchronized like
   * loadCities so two threads do not build the list at once. Returns null if reading threw, while
   * a missing file gives an empty list.
   */
  public final synchronized SortedVector getCities()
  {
    if ( this.cities == null )
    {
      StringBuffer fileName = new StringBuffer( "/data/Cities/Cities" );
      fileName.append( LocaleHelper.instance.getLocaleSuffix() );
      fileName.append( ".data" );
      loadCities( fileName.toString() );
    }
    return( this.cities );
  }

  /**
   * Advances the day counter: time is the saved baseTime, elapsed the current clock and
   * savedOffset the saved elapsedMillis. A clock that went backwards adds one day; one that moved
   * forward adds the difference; in both cases a negative saved offset becomes one day instead. An
   * unmoved clock keeps the offset as is. E.g. offset 172800000 with the clock 86400000 ms ahead
   * gives 259200000 and days 3.
   */
  private void setBaseTime( long time, long elapsed, long savedOffset )
  {
    if ( elapsed < time )
    {
      if ( savedOffset < 0 )
      {
        savedOffset = 86400000;
      }
      else
      {
        savedOffset += 86400000;
      }

      time = elapsed;
    }
    else
    {
      long diff = elapsed - time;
      if ( diff > 0L )
      {
        if ( savedOffset < 0 )
        {
          savedOffset = 86400000;
        }
        else
        {
          savedOffset += diff;
        }

        time = elapsed;
      }
    }

    this.baseTime = time;
    // Adds rather than assigns; elapsedMillis is still 0 when loadPrefs calls this during
    // construction, so the sum equals savedOffset there.
    this.elapsedMillis += savedOffset;
    this.days = ( this.elapsedMillis > 0L ? (int) ( this.elapsedMillis / 86400000 ) : 0 );
  }

  /**
   * Returns true at once while updateEnabled is set; otherwise it first updates flags and
   * serverDays through refreshVersion, then reports true if the synced flag is set or fewer days
   * have passed than serverDays.
   */
  public final boolean needsRefresh()
  {
    boolean refresh = this.updateEnabled;
    if ( !refresh )
    {
      refreshVersion();

      refresh = ( hasSyncedFlag() ) || ( this.days < this.serverDays );
    }

    return( refresh );
  }

  /**
   * Updates serverDays and the flags from the XVersion and ZVersion properties. On the first pass
   * (update flag clear) it restarts the day counter, decodes XVersion into serverDays, sets the
   * synced flag when the decoded value is 65530 and sets the update flag so later passes take the
   * other branch. Later passes recheck a synced state against XVersion; when not synced, a changed
   * ZVersion or a first sighting of XVersion restarts the counter with a new limit.
   */
  private final void refreshVersion()
  {
    // Records only whether XVersion is present during the synced recheck; it is applied below only
    // when the synced flag survives that recheck.
    boolean flag = false;
    if ( hasUpdateFlag() )
    {
      if ( hasSyncedFlag() )
      {
        String xVersion = getAppProperty( "XVersion", null );

        if ( xVersion != null )
        {
          flag = true;
        }

        // parseVersion gives -1 for a null property, so a missing XVersion clears the synced flag.
        setSyncedFlag( 65530L == ( parseVersion( xVersion ) ) );
      }

      if ( !hasSyncedFlag() )
      {
        int delta = 0;
        long time = this.serverDays;
        String xVersion = null;

        // Must run before versionChanged is read below, since this call is what sets it.
        updateZVersion();
        if ( this.versionChanged )
        {
          xVersion = getAppProperty( "XVersion", null );
          delta = (int) time - this.lastDays;
        }
        else if ( !hasVersionFlag() )
        {
          xVersion = getAppProperty( "XVersion", null );
          if ( xVersion != null )
          {
            setVersionFlag( true );
            // Counts the days still left under the current limit, e.g. serverDays 30 and days 10
            // give delta 20; once days has reached the limit delta stays 0.
            if ( ( this.days >= 0 ) && ( this.days < time ) )
            {
              delta = (int) time - this.days;
            }
          }
        }

        // The new limit is the decoded value plus delta, or just delta when decoding gives -1 or
        // 0; e.g. decoded 30 with delta 20 gives 50, counted from the reset below.
        if ( xVersion != null )
        {
          long total = parseVersion( xVersion );
          if ( total > 0L )
          {
            total += delta;
          }
          else
          {
            total = delta;
          }
          // Restarting the counter here makes the new limit count from now.
          resetTimer();
          setServerDays( total );
        }
      }
      else
      {
        if ( flag )
        {
          setVersionFlag( true );
        }
      }
    }
    else
    {
      String xVersion = getAppProperty( "XVersion", null );
      if ( xVersion != null )
      {
        setVersionFlag( true );
      }

      resetTimer();

      // A null or undecodable XVersion gives -1, which setServerDays turns into 0.
      long total = parseVersion( xVersion );

      setSyncedFlag( 65530L == ( total ) );

      setServerDays( total );

      // Makes later calls take the other branch, so this setup runs once per saved state.
      setUpdateFlag( true );
    }
 
    if ( this.versionChanged )
    {
      this.versionChanged = false;
    }
  }

  // Returns -1 unless the byte pairs of the value carry the expected XOR check values.
  private static int parseVersion( String version )
  {
    int size = -1;
    try
    {
      // Integer.parseInt throws for null or non-numeric text, and the catch keeps -1.
      int value = Integer.parseInt( version );
      int b1 = value & 0xFF;
      int b2 = value >> 8 & 0xFF;
      int b3 = value >> 16 & 0xFF;
      int b4 = value >> 24 & 0xFF;

      if ( ( b1 ^ b2 ) == 45 )
      {
        if ( ( b3 ^ b4 ) == 117 )
        {
          // Shifts bind tighter than the masks; the result holds the second byte in its low 8 bits
          // and the fourth byte in the next 8, so it lies in 0..65535.
          size = 0xFF & b2 | ( b4 & 0xFF ) << 8;
        }
      }
    }
    catch ( Exception e )
    {
    }

    return( size );
  }

  /**
   * When the ZVersion property differs from the stored one, records the days used so far, capped
   * at serverDays and clamped at 0, and marks the version changed; e.g. days 40 with serverDays 30
   * saves 30.
   */
  private void updateZVersion()
  {
    String s_grek =  getAppProperty( "ZVersion", "" );
    if ( !this.zVersion.equals( s_grek ) )
    {
      if ( this.days > this.serverDays )
      {
        setSavedDays( this.serverDays );
      }
      else
      {
        setSavedDays( this.days );
      }

      this.zVersion = s_grek;
      this.versionChanged = true;
    }
  }

  /**
   * Rebuilds the city list from a file of TimeZoneEntry records and, for slots 0 to 4, stores the
   * position of the entry whose code matches that slot's wanted code. Wanted codes come from
   * cityCodes, or from the City_1 to City_5 properties with built-in defaults when none were
   * loaded. Entries are added in file order, and a code found nowhere leaves its slot unchanged.
   */
  private final synchronized void loadCities( String file )
  {
    String[] cityNames = { null, null, null, null, null };
    if ( cityCodes[ 0 ] == null )
    {
      String[] defaultCodes = { getAppProperty( "City_1", "USNY0996" ),
          getAppProperty( "City_2", "UKXX0085" ),
          getAppProperty( "City_3", "USCA0638" ),
          getAppProperty( "City_4", "FRXX0076" ),
          getAppProperty( "City_5", "JAXX0085" ) };

      for ( int i = 0; i < 5; ++i )
      {
        cityNames[i] = defaultCodes[i];
      }
    }
    else
    {
      // City codes are already available.
      for ( int i = 0; i < 5; ++i )
      {
        cityNames[ i ] = cityCodes[ i ];
      }
    }

    int index = 0;
    InputStream is = null;
    DataInputStream dis = null;
    try
    {
      if ( this.cities == null )
      {
        this.cities = new SortedVector( 400, 30 );
      }
      else
      {
        // Clearing instead of replacing keeps the same list object for anyone already holding it.
        this.cities.removeAllElements();
      }

      is = getClass().getResourceAsStream( file );

      if ( is != null )
      {
        is = new BufferedInput( is );
        dis = new DataInputStream( is );

        TimeZoneEntry entry;
        // The loop runs until TimeZoneEntry.read returns null.
        while ( ( entry = TimeZoneEntry.read( dis ) ) != null )
        {
          // Add timezone data to cache.
          this.cities.addElement( entry );

          String name = entry.getCode();

          // Every slot that names this city gets it, so a city chosen for two slots keeps both.
          for ( int i = 0; i < 5; ++i )
          {
            if ( name.equals( cityNames[ i ] ) )
            {
              // With no saved codes, the default first city also fills slot 6.
              if ( ( i == 0 ) && ( cityCodes[ 0 ] == null ) )
              {
                setCityIndex( 6, index );
              }

              setCityIndex( i, index );
            }
          }

          // Counts every entry read, so it matches the entry's position in the list.
          ++index;
        }
      }
    }
    catch ( Exception e )
    {
      // Null makes getCities retry; positions already stored in cityIndexes stay as set before the
      // failure.
      this.cities = null;
    }
    finally
    {
      closeQuietly( dis, is );
    }
  }

  /**
   * Closes the outer stream when present, since closing a DataInputStream also closes the stream
   * it wraps, and otherwise the inner one. Errors are printed, not passed on.
   */
  private static void closeQuietly( InputStream one, InputStream two )
  {
    try
    {
      if ( one != null )
      {
        one.close();
      }
      else if ( two != null )
      {
        two.close();
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  /**
   * Maps a style 0..4 to an order and separator: 0, 1 and 2 give day-month-year with '/', '.' and
   * '-'; 3 and 4 give month-day-year with '/' and '-'. Out-of-range values become style 0.
   */
  public final void setDateStyle( int index )
  {
    if ( ( index < 0 ) || ( index > 4 ) )
    {
      index = 0;
    }

    this.dateStyle = index;

    switch ( index )
    {
      case 0:
        this.dateFormat = 0;
        this.dateSeparator = 47;
        break;
      case 1:
        this.dateFormat = 0;
        this.dateSeparator = 46;
        break;
      case 2:
        this.dateFormat = 0;
        this.dateSeparator = 45;
        break;
      case 3:
        this.dateFormat = 1;
        this.dateSeparator = 47;
        break;
      case 4:
        this.dateFormat = 1;
        this.dateSeparator = 45;
        break;
      default:
        this.dateFormat = 0;
        this.dateSeparator = 47;
        break;
    }
  }

  /**
   * Maps 0..4 to a separator: ':' for 0 and 1, '.' for 2 and 3, ',' for 4; any other value becomes
   * 1, 24-hour with ':'.
   */
  public final void setTimeFormat( int index )
  {
    if ( ( index < 0 ) || ( index > 4 ) )
    {
      index = 1;
    }

    this.timeFormat = index;

    switch ( index )
    {
      case 0:
      case 1:
        this.timeSeparator = 58;
        break;
      case 2:
      case 3:
        this.timeSeparator = 46;
        break;
      case 4:
        this.timeSeparator = 44;
        break;
      default:
        this.timeSeparator = 58;
    }
  }

  /**
   * Writes hour, separator and minutes, plus seconds when includeSec is set. In 12-hour modes 0
   * and 2 the hour is taken modulo 12 with 0 shown as 12 and, when am_pm_type is not negative,
   * string 55 or 56 follows, after a space if am_pm_type is positive. E.g. hour 13, mode 0,
   * am_pm_type 1 writes hour 1, the separator, the minutes, a space and string 56.
   */
  public final void formatTime( TextBuffer buffer, int hour, int min, int sec, boolean includeSec, int am_pm_type )
  {
    // AM or PM is decided from the 24-hour value before the hour is reduced.
    boolean amTime = hour < 12;

    if ( ( this.timeFormat == 0 ) || ( this.timeFormat == 2 ) )
    {
      hour %= 12;
      if ( hour == 0 )
      {
        hour = 12;
      }
    }

    buffer.appendInt( hour, false );
    buffer.appendChar( this.timeSeparator );
    buffer.appendInt( min, true );

    if ( includeSec )
    {
      buffer.appendChar( this.timeSeparator );
      buffer.appendInt( sec, true );
    }

    if ( ( ( this.timeFormat == 0 ) || ( this.timeFormat == 2 ) ) && ( am_pm_type >= 0 ) )
    {
      if ( am_pm_type > 0 )
      {
        buffer.appendChar( ' ' );
      }

      buffer.appendText( getString( amTime ? 55 : 56 ) );
    }
  }

  /**
   * True for modes 1, 3 and 4.
   */
  public final boolean is24Hour()
  {
    return( ( this.timeFormat == 0 ) || ( this.timeFormat == 2 ) ? false : true );
  }

  /**
   * Writes string 55 for hours 0 to 11 and 56 otherwise, whatever the time format.
   */
  public static final void writeAmPm( TextBuffer buffer, int hour )
  {
    boolean amTime = hour < 12;

    buffer.appendText( getString( amTime ? 55 : 56 ) );
  }

  /**
   * Writes string 57 for weekday 1 through string 63 for 7, the numbering parseWeekday returns
   * with 1 for Sunday; other values write '*'. Nothing is written when textBuf is null.
   */
  public static void writeWeekday( TextBuffer textBuf, int weekday, boolean longForm )
  {
    if ( textBuf != null )
    {
      if ( ( weekday < 1 ) || ( weekday > 7 ) )
      {
        textBuf.appendChar( '*' );
      }
      else
      {
        textBuf.appendText( getString( 57 + ( weekday - 1 ) ) );
      }
    }
  }

  /**
   * Writes three date parts joined by dateSeparator in the dateFormat order, with the month taken
   * as 0-based and shown plus one. A non-negative year keeps its last four digits in long form or
   * last two in short form, so 1234 becomes 34. A negative first or third part is left out with
   * its separator, so a negative year writes only day and month.
   */
  public final void writeDate( TextBuffer textBuf, int day, int month, int year, boolean longForm )
  {
    if ( textBuf != null )
    {
      int first;
      int second;
      int third;

      if ( this.dateFormat == 2 )
      {
        first = year;
        if ( year >= 0 )
        {
          if ( longForm )
          {
            first %= 10000;
          }
          else
          {
            first %= 100;
          }
        }
        second = month + 1;
        third = day;
      }
      else if ( this.dateFormat == 1 )
      {
        first = month + 1;
        second = day;
        third = year;
        if ( year >= 0 )
        {
          if ( longForm )
          {
            third %= 10000;
          }
          else
          {
            third %= 100;
          }
        }
      }
      else
      {
        first = day;
        second = month + 1;
        third = year;
        if ( year >= 0 )
        {
          if ( longForm )
          {
            third %= 10000;
          }
          else
          {
            third %= 100;
          }
        }
      }

      if ( first >= 0 )
      {
        textBuf.appendPadded( first, 2 );
        textBuf.appendChar( this.dateSeparator );
      }

      textBuf.appendPadded( second, 2 );

      if ( third >= 0 )
      {
        textBuf.appendChar( this.dateSeparator );
        textBuf.appendPadded( third, 2 );
      }
    }
  }

  /**
   * Decides whether text must be cut to fit width in font, building the cut copy in target.
   * Returns false when width is 0, when text already fits, or when target is null while font and
   * text are set, so the caller draws text unchanged. Otherwise target gets the longest fitting
   * prefix plus the ellipsis and true is returned; if the ellipsis alone is too wide, or font or
   * text is null, target is left empty and true is still returned.
   */
  private static boolean fitText( TextBuffer target, TextBuffer text, Font font, int width, char[] ellipsis )
  {
    if ( width == 0 )
    {
      return( false );
    }

    boolean truncated = false;

    if ( ( font != null ) && ( text != null ) )
    {
      if ( target == null )
      {
        return( truncated );
      }

      if ( font.charsWidth( text.chars, 0, text.length ) <= width )
      {
        return( false );
      }

      target.reset();

      if ( ellipsis != null )
      {
        width -= font.charsWidth( ellipsis, 0, ellipsis.length );
      }

      if ( width >= 0 )
      {
        int i = text.length;
        // Prefixes are measured from the longest down and the loop stops at a single character, so
        // with two or more characters at least one is kept even if it is wider than width.
        while ( ( --i > 1 ) && ( width < font.charsWidth( text.chars, 0, i ) ) )
        {
        }

        if ( i > 0 )
        {
          target.appendChars( text.chars, i );
          if ( ellipsis != null )
          {
            target.appendChars( ellipsis, -1 );
          }
        }
      }
    }
    else
    {
      if ( target == null )
      {
        return( truncated );
      }

      target.reset();
    }

    truncated = true;

    return( truncated );
  }

  /**
   * Uses the shared ellipsis, which loadStrings sets from string 0.
   */
  public static final void drawText( Graphics canvas, TextBuffer target, TextBuffer text, Font font, int width, int x, int y, int anchor )
  {
    drawText( canvas, target, text, font, width, x, y, anchor, ellipsis );
  }

  /**
   * Draws with font, substituting the cut copy in target when fitText reports a cut, then restores
   * the font that was set before. Nothing is drawn when no cut was needed and text is null.
   */
  public static final void drawText( Graphics canvas, TextBuffer target, TextBuffer text, Font font, int width, int x, int y, int anchor, char[] ellipsis )
  {
    Font currentFont = canvas.getFont();

    canvas.setFont( font );

    if ( fitText( target, text, font, width, ellipsis ) )
    {
      canvas.drawChars( target.chars, 0, target.length, x, y, anchor );
    }
    else if ( text != null )
    {
      canvas.drawChars( text.chars, 0, text.length, x, y, anchor );
    }

    if ( currentFont != null )
    {
      canvas.setFont( currentFont );
    }
  }

  /**
   * Reads record 1 of the "pref" store through readPrefs; any failure, including a missing store,
   * a missing record or a version other than 8, falls back to defaults. After a good read the home
   * flag is set when the device's current raw time zone offset differs from the stored one.
   */
  private void loadPrefs()
  {
    RecordStore store = null;
    ByteArrayInputStream bais = null;
    DataInputStream dis = null;
    try
    {
      store = RecordStore.openRecordStore( "pref", false );
      byte[] data = store.getRecord( 1 );

      bais = new ByteArrayInputStream( data );
      dis = new DataInputStream( bais );
      readPrefs( dis );

      this.usingDefaults = false;

      setHomeFlag( false );

      int localOffset = Calendar.getInstance().getTimeZone().getRawOffset();
      int rawOffset = getRawOffset();
      if ( localOffset != rawOffset )
      {
        setHomeFlag( true );
      }
    }
    catch ( Exception ioe )
    {
      // Defaults: 24-hour time with ':', date style 0, a counter at zero, city slot 5 at -1 so it
      // reads back as slot 0, a fresh session id, all flags cleared and the current device offset
      // stored.
      long time = System.currentTimeMillis();

      this.usingDefaults = true;

      setTimeFormat( 1 );

      setDateStyle( 0 );

      this.timeZoneMode = 0;

      // With both times equal and -1 as offset, setBaseTime leaves elapsedMillis at -1 and days at
      // 0.
      setBaseTime( time, time, -1L );

      setCityIndex( 5, -1 );

      this.converterAmount = "0";
      this.favoriteIndexes[ 0 ] = 0;
      this.selectedIndex = 0;

      // A value starting with C or c selects Celsius, any other non-empty value Fahrenheit, and an
      // absent one keeps the field as it was.
      String temperatureType = getAppProperty( "TemperatureUnits", "" );
      if ( temperatureType.length() > 0 )
      {
        char ch = temperatureType.charAt( 0 );
        this.celsius = ( ( ch == 'C' ) || ( ch == 'c' ) );
      }

      this.sessionId = generateId();
      this.flags = 0;
      this.serverDays = 0;

      int rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
      setRawOffset( rawOffset );
      setHomeFlag( false );

      // Storing the current ZVersion means updateZVersion sees no change until the property
      // differs.
      this.zVersion = getAppProperty( "ZVersion", "" );
      this.dirty = false;
    }
    finally
    {
      if ( store != null )
      {
        try
        {
          store.closeRecordStore();
        }
        catch ( Exception e )
        {
        }
      }

      closeQuietly( dis, bais );
    }
  }

  /**
   * Restarts the day count from now; refreshVersion calls it before storing a new serverDays so
   * the limit is measured from that moment.
   */
  private void resetTimer()
  {
    this.days = 0;

    this.elapsedMillis = 0L;

    this.baseTime = System.currentTimeMillis();
  }

  /**
   * Writes all settings into memory with writePrefs first, then stores them as one record: added
   * when the store is empty, otherwise written over record 1. Every exception is dropped; if
   * writePrefs throws, nothing is stored and the store keeps its old record.
   */
  public final void savePrefs()
  {
    RecordStore store = null;
    ByteArrayOutputStream baos = null;
    DataOutputStream dos = null;
    try
    {
      baos = new ByteArrayOutputStream( 200 );
      dos = new DataOutputStream( baos );
      store = RecordStore.openRecordStore( "pref", true );

      writePrefs( dos );

      int size = baos.size();

      if ( store.getNumRecords() == 0 )
      {
        store.addRecord( baos.toByteArray(), 0, size );
      }
      else
      {
        store.setRecord( 1, baos.toByteArray(), 0, size );
      }
    }
    catch ( Exception localException ) {}
    finally
    {
      if ( store != null )
      {
        try
        {
          store.closeRecordStore();
        }
        catch ( Exception e )
        {
        }
      }

      // Closing dos also closes baos, so only one of them is closed.
      if ( dos != null )
      {
        try
        {
          dos.close();
        }
        catch ( Exception e )
        {
        }
      }
      else if ( baos != null )
      {
        try
        {
          baos.close();
        }
        catch ( Exception e )
        {
        }
      }
    }
  }

  /**
   * Negative day counts are stored as 0.
   */
  private void setSavedDays( int days )
  {
    this.lastDays = ( days > 0 ? days : 0 );
  }

  /**
   * Clamps into 0..Integer.MAX_VALUE, e.g. -1 from a failed decode becomes 0.
   */
  private void setServerDays( long days )
  {
    if ( days > 2147483647L )
    {
      this.serverDays = Integer.MAX_VALUE;
    }
    else
    {
      this.serverDays = ( days < 0L ? 0 : (int) days );
    }
  }

  /**
   * True only when every bit of flag is set.
   */
  private final boolean hasFlag( int flag )
  {
    return( ( this.flags & flag ) == flag );
  }

  /**
   * flag ^ 0xFFFFFFFF flips every bit, so the AND clears just the bits in flag.
   */
  private final void setFlag( int flag, boolean set )
  {
    if ( set )
      this.flags |= flag;
    else
      this.flags &= ( flag ^ 0xFFFFFFFF );
  }

  private void setVersionFlag( boolean set )
  {
    setFlag( 1, set );
  }

  private final boolean hasVersionFlag()
  {
    return( hasFlag( 1 ) );
  }

  private void setSyncedFlag( boolean set )
  {
    setFlag( 2, set );
  }

  private final boolean hasSyncedFlag()
  {
    return( hasFlag( 2 ) );
  }

  private void setUpdateFlag( boolean set )
  {
    setFlag( 4, set );
  }

  private final boolean hasUpdateFlag()
  {
    return( hasFlag( 4 ) );
  }

  /**
   * loadPrefs sets this bit when the device time zone offset differs from the stored one and
   * clears it otherwise.
   */
  public final void setHomeFlag( boolean set )
  {
    setFlag( 8, set );
  }

  public final boolean hasHomeFlag()
  {
    return( hasFlag( 8 ) );
  }

  /**
   * Static, so one value is shared by all code; it is saved with the record.
   */
  public static void setRawOffset( int offset )
  {
    rawOffsetMs = offset;
  }

  public static int getRawOffset()
  {
    return rawOffsetMs;
  }

  /**
   * Reads the record in exactly the order writePrefs writes it, starting with format version 8;
   * any other version throws so loadPrefs falls back to defaults. Any field added or moved here
   * must change in writePrefs the same way.
   */
  private void readPrefs( DataInputStream dis )
    throws Exception
  {
    int version = dis.readInt();
    if ( version != 8 )
    {
      throw new IllegalArgumentException();
    }

    setDateStyle( dis.readInt() );
    setTimeFormat( dis.readInt() );

    this.timeZoneMode = dis.readInt();

    // The saved baseTime and elapsedMillis go to setBaseTime with the current clock to advance the
    // day counter.
    long savedTime = dis.readLong();
    long offset = dis.readLong();
    setBaseTime( savedTime, System.currentTimeMillis(), offset );

    String name;
    // Only codes are kept here; loadCities later turns them into positions in cityIndexes.
    for ( int i = 0; i < 5; ++i )
    {
      name = dis.readUTF();
      this.cityCodes[ i ] = name;
    }

    // Slots 5 and 6 are stored as positions, not codes.
    this.cityIndexes[ 5 ] = dis.readInt();
    this.cityIndexes[ 6 ] = dis.readInt();

    useMetric = dis.readBoolean();
    this.celsius = dis.readBoolean();

    setSeparatorStyle( dis.readInt() );

    // Reads favorite names into favoriteLabels; favoriteIndexes is left as it was.
    for ( int i = 0; i < this.favoriteIndexes.length; ++i )
    {
      name = dis.readUTF();
      this.favoriteLabels[ i ] = name;
    }

    this.converterAmount = dis.readUTF();
    this.selectedIndex = dis.readInt();
    this.revision = dis.readInt();

    this.registered = dis.readBoolean();

    // The revision is raised by one on each read, with a negative value first set to 1, so -3
    // becomes 2 and 4 becomes 5.
    if ( this.revision < 0 )
    {
      this.revision = 1;
    }

    this.revision += 1;

    boolean updates;
    try
    {
      updates = dis.readBoolean();
    }
    catch ( Exception e )
    {
      updates = true;
    }
    this.updateEnabled = updates;
    this.savedOffset = dis.readLong();
    this.sessionId = dis.readUTF();
    this.flags = dis.readInt();
    this.serverDays = dis.readInt();

    // Restoring the stored device offset lets loadPrefs compare it with the current one.
    int rawOffset = dis.readInt();
    setRawOffset( rawOffset );

    this.zVersion = dis.readUTF();
    this.dirty = dis.readBoolean();
  }

  /**
   * Writes the version 8 record in the order readPrefs expects. City slots 0 to 4 are written as
   * the codes of their entries from getCities and favorites as the country of their currency cache
   * entries, so each index must be a valid position in its list or the write throws and savePrefs
   * stores nothing.
   */
  private void writePrefs( DataOutputStream dos )
    throws Exception
  {
    dos.writeInt( 8 );
    dos.writeInt( this.dateStyle );
    dos.writeInt( this.timeFormat );
    dos.writeInt( this.timeZoneMode );
    dos.writeLong( this.baseTime );
    dos.writeLong( this.elapsedMillis );

    // May load the city file here if it is not loaded yet.
    Vector cities = getCities();
    for ( int i = 0; i < 5; ++i )
    {
      dos.writeUTF( ( (TimeZoneEntry) cities.elementAt( this.cityIndexes[ i ] ) ).getCode() );
    }

    dos.writeInt( this.cityIndexes[ 5 ] );
    dos.writeInt( this.cityIndexes[ 6 ] );
    dos.writeBoolean( useMetric );
    dos.writeBoolean( this.celsius );
    dos.writeInt( this.separatorStyle );

    CurrencyCache cache = CurrencyCache.getInstance();

    Vector records = cache.getCurrencies();
    for ( int i = 0; i < this.favoriteIndexes.length; ++i )
    {
      CurrencyRecord record = (CurrencyRecord) records.elementAt( this.favoriteIndexes[ i ] );
      dos.writeUTF( record.country );
    }
    dos.writeUTF( this.converterAmount );
    dos.writeInt( this.selectedIndex );
    dos.writeInt( this.revision );
    dos.writeBoolean( this.registered );
    dos.writeBoolean( this.updateEnabled );
    dos.writeLong( this.savedOffset );
    dos.writeUTF( this.sessionId );
    dos.writeInt( this.flags );
    dos.writeInt( this.serverDays );
    dos.writeInt( getRawOffset() );
    dos.writeUTF( this.zVersion );
    dos.writeBoolean( this.dirty );
  }

  /**
   * A negative entry falls back to the slot 0 position; e.g. slot 5 set to -1 by the defaults
   * returns slot 0's value.
   */
  public final int getCityIndex( int index )
  {
    int cityIndex = this.cityIndexes[ index ];
    if ( cityIndex < 0 )
      cityIndex = this.cityIndexes[ 0 ];
    return( cityIndex );
  }

  /**
   * Out-of-range slots are ignored, and slot 0 never takes a negative value, so it stays usable as
   * the fallback.
   */
  public final void setCityIndex( int index, int cityIndex )
  {
    if ( ( index < 0 ) || ( index > this.cityIndexes.length - 1 ) )
    {
      return;
    }

    if ( ( index == 0 ) && ( cityIndex < 0 ) )
    {
      cityIndex = 0;
    }
    this.cityIndexes[ index ] = cityIndex;
  }

  public final int getFavoriteIndex( int index )
  {
    return( this.favoriteIndexes[ index ] );
  }

  /**
   * Negative currency positions become 0; out-of-range slots are ignored.
   */
  public final void setFavoriteIndex( int index, int currencyIndex )
  {
    if ( ( index < 0 ) || ( index > this.favoriteIndexes.length - 1 ) )
    {
      return;
    }

    this.favoriteIndexes[ index ] = ( currencyIndex < 0 ? 0 : currencyIndex );
  }

  /**
   * Binary search over an ascending array, returning the match position or -(insertion point + 1);
   * e.g. 305 in {300, 310} gives -2. Since + binds tighter than >>, mid is (low + high) / 2.
   */
  private static int binarySearch( short[] list, int key )
  {
    int low = 0;
    int high = list.length - 1;

    while ( low <= high )
    {
      int mid = low + high >> 1;
      if ( key < list[ mid ] )
      {
        high = mid - 1;
      }
      else if ( key > list[ mid ] )
      {
        low = mid + 1;
      }
      else
      {
        return( mid );
      }
    }
    return -( low + 1 );
  }

  /**
   * Draws a raised box centered on x,y holding an optional message line and a progress bar or text
   * line below it. The height is built up from the font height, a 6-pixel margin and 2-pixel
   * padding. E.g. font height 12 with message and bar: 6 + 12 = 18, plus 6 puts the bar top at 24,
   * the bar is 16 high, so content is 40 and the box 48.
   */
  public static final void drawProgressDialog( Graphics gr, int x, int y, int width, Font f, TextBuffer message, TextBuffer buffer, TextBuffer temp, int progress, int maxProgress )
  {
    int contentHeight = 0;
    int messageX = 0;
    int messageY = 0;

    int progressX = 0;
    int progressY = 0;
    int progressHeight = 0;

    int lineHeight = f.getHeight();
    int margin = 6;
    int padding = 2;
    int innerWidth = width - margin * 2;

    // Clamped so the filled part never runs past the bar.
    if ( progress < 0 )
    {
      progress = 0;
    }
    else if ( progress > maxProgress )
    {
      progress = maxProgress;
    }

    if ( message != null )
    {
      messageX = width >> 1;
      messageY = margin;
      contentHeight += margin + lineHeight;
    }

    if ( ( buffer != null ) || ( maxProgress > 0 ) )
    {
      contentHeight += margin;
      progressX = margin;
      progressY = contentHeight;

      progressHeight = lineHeight + padding * 2;

      contentHeight += progressHeight;
    }

    if ( contentHeight <= 0 )
    {
      contentHeight = 20;
    }

    int height = contentHeight + 8;
    // The box is centered on x and y, then clamped so it does not start above or left of 0.
    x -= width >> 1;
    if ( x < 0 )
    {
      x = 0;
    }

    y -= height >> 1;
    if ( y < 0 )
    {
      y = 0;
    }

    int messageLeft = x + messageX;
    int messageTop = y + messageY;
    int progressLeft = x + progressX;
    int progressTop = y + progressY;

    drawRaisedPanel( gr, x, y, width, height );

    if ( message != null )
    {
      gr.setColor( 0 );
      // Anchor 17 is top and horizontal center, so the message is centered in the box.
      drawText( gr, temp, message, f, innerWidth, messageLeft, messageTop, 17 );
    }

    // The bar is drawn only when maxProgress is positive, which also keeps the division below from
    // dividing by zero; buffer text is then drawn in white over it.
    if ( maxProgress > 0 )
    {
      gr.setColor( 8947933 );
      gr.fillRect( progressLeft, progressTop, innerWidth, progressHeight );

      gr.setColor( 132 );
      gr.drawRect( progressLeft, progressTop, innerWidth, progressHeight );

      gr.setColor( 132 );
      // E.g. inner width 88 at progress 50 of 100 fills 87 * 50 / 100 = 43 pixels.
      gr.fillRect( progressLeft + 1, progressTop + 1, ( innerWidth - 1 ) * progress / maxProgress, progressHeight - 1 );

      gr.setColor( 0xffffff );
      drawText( gr, temp, buffer, f, innerWidth - padding - padding - padding, progressLeft + padding + 1, progressTop + padding, 20 );
      return;
    }

    // Without a bar, buffer text is drawn in black in the bar's place.
    if ( buffer != null )
    {
      gr.setColor( 0 );
      drawText( gr, temp, buffer, f, innerWidth - padding - padding - padding, progressLeft + padding + 1, progressTop + padding, 20 );
    }
  }

  /**
   * Fills the panel, draws a light line along the top and left and a dark one along the bottom and
   * right, one pixel in, then refills the inside, which stops short of all four lines so they stay
   * visible.
   */
  private static void drawRaisedPanel( Graphics gr, int x, int y, int width, int height )
  {
    gr.setColor( 14078926 );
    gr.fillRect( x, y, width + 1, height + 1 );

    gr.setColor( 16777215 );
    gr.drawLine( x + 1, y + 1, x + width - 3, y + 1 );
    gr.drawLine( x + 1, y + 1, x + 1, y + height - 3 );

    gr.setColor( 8684164 );
    gr.drawLine( x + 2, y + height - 2, x + width - 2, y + height - 2 );
    gr.drawLine( x + width - 2, y + 2, x + width - 2, y + height - 3 );

    gr.setColor( 14078926 );
    gr.fillRect( x + 2, y + 2, ( width - 5 ) + 1, ( height - 5 ) + 1 );
  }

  /**
   * One-pixel border with light top and left edges and dark bottom and right edges.
   */
  public static final void drawBorder( Graphics graphics, int light, int dark, int x, int y, int width, int height )
  {
    graphics.setColor( light );
    graphics.drawLine( x, y, ( x + width ) - 2, y );
    graphics.drawLine( x, y, x, ( y + height ) - 2 );

    graphics.setColor( dark );
    graphics.drawLine( x + 1, ( y + height ) - 1, ( x + width ) - 1, ( y + height ) - 1 );
    graphics.drawLine( ( x + width ) - 1, y + 1, ( x + width ) - 1, ( y + height ) - 1 );
  }

  /**
   * Compares ignoring case over the shorter length, checking upper-case and then lower-case forms
   * of differing characters. When that shared part matches, prefixOnly gives 0 and otherwise the
   * length difference, so "par" against "Paris" gives 0 or -2. A null left gives -1; a null right
   * with a non-null left gives 0.
   */
  public static int compareStrings( String left, String right, boolean prefixOnly )
  {
    if ( ( left != null ) && ( right != null ) )
    {
      int queryLength = left.length();
      int compareLength = right.length();
      if ( queryLength > compareLength )
      {
        queryLength = compareLength;
      }

      for ( int i = 0; i < queryLength; ++i )
      {
        char a = left.charAt( i );
        char b = right.charAt( i );

        if ( a != b )
        {
          a = Character.toUpperCase( a );
          b = Character.toUpperCase( b );
          if ( a != b )
          {
            a = Character.toLowerCase( a );
            b = Character.toLowerCase( b );
            if ( a != b )
            {
              // The difference of the lower-case forms gives the sign of the order.
              return( a - b );
            }
          }
        }
      }

      if ( prefixOnly )
      {
        return( 0 );
      }
      else
      {
        return( left.length() - right.length() );
      }
    }

    if ( left == null )
    {
      return( -1 );
    }
    else if ( right == null )
    {
      return( 0 );
    }

    return( 1 );
  }

  /**
   * Marks a result pair as not found: -1 then 0; result needs at least two elements.
   */
  public static void resetResult( int[] result )
  {
    result[ 0 ] = -1;
    result[ 1 ] = 0;
  }

  /**
   * Reads an int count and that many strings, then 265 layout ints, one font code for the default
   * font, then a count n and 4n ints for layoutIndex. String 0 becomes the ellipsis. On any
   * failure the string table becomes empty, so getString throws, and layout values read before the
   * failure stay.
   */
  public final synchronized void loadStrings( String file )
  {
    InputStream is = null;
    DataInputStream dis = null;
    try
    {
      is = getClass().getResourceAsStream( file );
      // A missing resource gives a null stream, which makes the first read throw and lands in the
      // catch.
      dis = new DataInputStream( is );

      int length = dis.readInt();
      this.stringTable = new String[ length ];
      for ( int i = 0; i < length; ++i )
      {
        String s =  dis.readUTF();
        this.stringTable[ i ] = s;
      }

      ellipsis = this.stringTable[ 0 ].toCharArray();
      
      length = this.layoutTable.length;
      for ( int i = 0; i < length; ++i )
      {
        this.layoutTable[ i ] = dis.readInt();
      }

      this.font = createFont( dis.readInt() );

      length = dis.readInt();
      // A count of 3 reads 12 ints.
      this.layoutIndex = new int[ length *= 4 ];
      for ( int i = 0; i < length; ++i )
      {
        this.layoutIndex[ i ] = dis.readInt();
      }
    }
    catch ( Exception e )
    {
      this.stringTable = new String[ 0 ];
    }
    finally
    {
      closeQuietly( dis, is );
    }
  }

  /**
   * Reads from the single instance; valid only after loadStrings succeeded.
   */
  public static final String getString( int index )
  {
    return( INSTANCE.stringTable[ index ] );
  }

  /**
   * Inclusive at both ends: 57 to 63 returns seven strings.
   */
  public static String[] getStringRange( int first, int last )
  {
    int length = last - first + 1;
    String[] output = new String[ length ];
    for ( int i = 0; i < length; i++ )
    {
      output[ i ] = getString( first + i );
    }
    return( output );
  }

  /**
   * Maps the first two letters of an English weekday name, in any case, to 1 for Sunday through 7
   * for Saturday, and anything else or fewer than two bytes to 0. M, W and F are decided by the
   * first letter alone; S and T need the second, so "Th" gives 5 and "Sa" 7.
   */
  public static byte parseWeekday( byte[] buffer )
  {
    if ( ( buffer == null ) || ( buffer.length < 2 ) )
    {
      return( 0 );
    }

    char second = Character.toLowerCase( (char) buffer[ 1 ] );
    int wday;
    switch ( Character.toLowerCase( (char) buffer[ 0 ] ) )
    {
      case 's':
        if ( second == 'u' )
        {
          wday = 1;
        }
        else if ( second == 'a' )
        {
          wday = 7;
        }
        else
        {
          return( 0 );
        }
        break;
      case 'm':
        wday = 2;
        break;
      case 't':
        if ( second == 'u' )
        {
          wday = 3;
        }
        else if ( second == 'h' )
        {
          wday = 5;
        }
        else
        {
          return( 0 );
        }
        break;
      case 'w':
        wday = 4;
        break;
      case 'f':
        wday = 6;
        break;
      default:
        return( 0 );
    }

    return( (byte)wday );
  }

  /**
   * Writes temp followed by a degree sign and returns true; the value -200 writes '*' instead and
   * returns false. With celsius set the input is taken as Fahrenheit, so 212 writes 100.
   */
  public final boolean writeTemperature( int temp, TextBuffer text )
  {
    boolean result = true;

    if ( temp == -200 )
    {
      if ( text != null )
      {
        text.appendChar( '*' );
      }
      result = false;
    }
    else
    {
      if ( this.celsius )
      {
        // Fahrenheit to tenths of a degree Celsius, then rounded to whole degrees.
        int scaled = ( temp - 32 ) * 50 / 9;
        // Subtracting 5 for negatives makes the truncating division round away from zero: 0
        // Fahrenheit gives -177 tenths, then -18.
        if ( scaled < 0 )
        {
          temp = ( scaled - 5 ) / 10;
        }
        else
        {
          temp = ( scaled + 5 ) / 10;
        }
      }

      if ( text != null )
      {
        text.appendPadded( temp, 0 );
        text.appendChar( '\u00b0' );
      }
    }

    return( result );
  }

  /**
   * Reads a signed 16-bit length and then exactly that many bytes; a negative length makes the
   * allocation throw, and a short stream makes readFully throw EOFException.
   */
  public static byte[] readByteArray( DataInput input )
    throws IOException
  {
    byte[] array = new byte[ input.readShort() ];
    input.readFully( array );
    return( array );
  }

  /**
   * Counts runs of non-delimiter bytes, so repeated, leading or trailing delimiters add nothing:
   * "a,,b," with ',' gives 2, and an empty or all-delimiter input gives 0.
   */
  public static int countFields( byte[] input, char delimeter )
  {
    if ( input == null )
    {
      return( 0 );
    }

    int inputLength = input.length;
    int index = 0;
    int found = 0;

    while ( index < inputLength )
    {
      while ( ( index < inputLength ) && ( input[ index ] == delimeter ) )
      {
        ++index;
      }

      if ( index < inputLength )
      {
        found++;
      }

      while ( ( index < inputLength ) && ( input[ index ] != delimeter ) )
      {
        ++index;
      }
    }

    return( found );
  }

  public static final String getWeatherUrl()
  {
    return( INSTANCE.appendQuery( "http://content.example/content/weather/forecast_cw402.fcs" ) );
  }

  public static final String getCurrencyUrl()
  {
    return( INSTANCE.appendQuery( "http://content.example/content/currencies/currency2005.dat" ) );
  }

  /**
   * Appends sid with the session id, pt with string 252 and the XVersion and ZVersion values, each
   * passed through UrlEncoder.encode; string 252 requires loadStrings to have run.
   */
  private final String appendQuery( String address )
  {
    StringBuffer url = new StringBuffer( address );
    url.append( "?sid=" );
    url.append( UrlEncoder.encode( this.sessionId ) );
    url.append( "&pt=" );
    url.append( UrlEncoder.encode( getDefaultLabel() ) );
    url.append( buildVersionQuery() );
    return( url.toString() );
  }

  /**
   * XVersion is read from the application property each time, while ZVersion is the stored value.
   */
  private String buildVersionQuery()
  {
    StringBuffer query = new StringBuffer( "&XVersion=" );
    query.append( UrlEncoder.encode( getXVersion() ) );
    query.append( "&ZVersion=" );
    query.append( UrlEncoder.encode( this.zVersion ) );
    return( query.toString() );
  }

  // Builds a 32 character id of A-Z and 0-9 with a '-' after the first ten characters.
  private String generateId()
  {
    // Shifts bind tighter than XOR, so the hash code is moved to the high 32 bits before being
    // mixed with the clock.
    long seed = System.currentTimeMillis() ^ (long) this.hashCode() << 32;
    Random rand = new Random( seed );
    StringBuffer id = new StringBuffer( 32 );
    for ( int i = 0; i < 10; i++ )
    {
      // The generator is reseeded before characters 3 and 7 here and 12, 16, 20, 24 and 28 below,
      // each time from the clock and a new object's hash.
      if ( ( i & 0x3 ) == 3 )
      {
        seed = System.currentTimeMillis() ^ (long) new Object().hashCode() << 32;
        rand.setSeed( seed );
      }

      char c;
      // Values 0 to 25 give 'A' to 'Z' and 26 to 35 give '0' to '9'.
      int v = rand.nextInt( 36 );
      if ( v < 26 )
        c = (char) ( 65 + v );
      else
      {
        c = (char) ( 48 + ( v - 26 ) );
      }
      id.append( c );
    }

    id.append( '-' );

    // After ten characters and the dash the length is 11, so this loop adds 21 more for 32 in
    // total.
    if ( id.length() < 32 )
    {
      for ( int i = id.length(); i < 32; i++ )
      {
        if ( ( i & 0x3 ) == 0 )
        {
          seed = System.currentTimeMillis() ^ (long) new Object().hashCode() << 32;
          rand.setSeed( seed );
        }

        char c;
        int v = rand.nextInt( 36 );
        if ( v < 26 )
          c = (char) ( 65 + v );
        else
        {
          c = (char) ( 48 + ( v - 26 ) );
        }
        id.append( c );
      }

    }

    if ( id.length() > 32 )
    {
      id.delete( 32, id.length() );
    }

    return( id.toString() );
  }

  public static String getDefaultLabel()
  {
    return( getString( 252 ) );
  }

  private static String getXVersion()
  {
    return( getAppProperty( "XVersion", null ) );
  }

  /**
   * Copies input[start, end) for a packed range; an empty range, a null input or an end past the
   * input returns the shared zero-length EMPTY_BYTES.
   */
  public static byte[] subBytes( byte[] input, long range )
  {
    int end = getRangeEnd( range );
    int start = getRangeStart( range );
    if ( ( end <= start ) || ( input == null ) || ( input.length < end ) )
    {
      return( EMPTY_BYTES );
    }

    int length = end - start;
    byte[] result = new byte[ length ];
    System.arraycopy( input, start, result, 0, length );
    return( result );
  }

  /**
   * From the end of the previous range, skips delimiters and returns a range from there to the end
   * of input, the rest after that token. Returns 0 for a null input, a previous end at or past the
   * input end, or only delimiters left. E.g. on "12,34" after the range of "12" (end 2) it gives
   * start 3, end 5.
   */
  public static long findTokenStart( byte[] input, char delimeter, long range )
  {
    if ( input == null )
    {
      return( 0L );
    }

    int end = input.length;
    int index = getRangeEnd( range );
    if ( end <= index )
    {
      return( 0L );
    }

    while ( ( index < end ) && ( input[ index ] == delimeter ) )
    {
      ++index;
    }

    int start = index;
    end = input.length;
    range = 0L;
    if ( end > start )
    {
      range = end;
      range <<= 32;
      range |= start & 0xFFFFFFFF;
    }
    return( range );
  }

  // Upper 32 bits of a packed range.
  public static int getRangeEnd( long range )
  {
    // A negative end, possible when the top bit is set, is read as 0.
    int index = (int) ( range >> 32 & 0xFFFFFFFF );
    if ( index < 0 )
    {
      index = 0;
    }
    return( index );
  }

  // Lower 32 bits of a packed range.
  public static int getRangeStart( long range )
  {
    int index = (int) ( range & 0xFFFFFFFF );
    if ( index < 0 )
    {
      index = 0;
    }
    return( index );
  }

  /**
   * Parses a decimal int from input[start, end) with an optional leading '-'; any other character,
   * an empty range, a lone '-' or a range past the input throws NumberFormatException. E.g. "-42"
   * builds 4, then 42, and returns -42.
   */
  public static int parseInt( byte[] input, long range )
    throws NumberFormatException
  {
    int end = getRangeEnd( range );
    int start = getRangeStart( range );
    if ( ( end <= start ) || ( input == null ) || ( input.length < end ) )
    {
      throw new NumberFormatException();
    }

    boolean negative = false;
    int value = 0;

    if ( input[ start ] == '-' )
    {
      negative = true;
      start++;
      if ( start == end )
      {
        throw new NumberFormatException();
      }

    }

    for ( ; start < end; ++start )
    {
      int c = input[ start ] - 48;
      if ( ( c < 0 ) || ( c > 9 ) )
      {
        throw new NumberFormatException();
      }
      value = value * 10 + c;
    }

    if ( negative )
    {
      value = -value;
    }
    return( value );
  }

  /**
   * From the end of the previous range, skips delimiters and returns the range of the next token
   * up to the next delimiter or the input end, or 0 when none is left. Feeding each result back
   * walks the tokens: on "12,34" a range of 0 gives 0..2, then 3..5, then 0. A real token never
   * packs to 0 since its end is above its start.
   */
  public static long findTokenEnd( byte[] input, char delimeter, long range )
  {
    if ( input == null )
    {
      return( 0L );
    }

    int end = input.length;
    int start = getRangeEnd( range );
    if ( end <= start )
    {
      return( 0L );
    }

    for ( end = start;
          ( end < input.length ) && ( input[ end ] == delimeter );
          ++end )
    {
    }

    start = end;

    for ( ; ( end < input.length ) && ( input[ end ] != delimeter ); ++end )
    {
    }

    range = 0L;
    if ( end > start )
    {
      range = end;
      range <<= 32;
      range |= start & 0xFFFFFFFF;
    }

    return( range );
  }

  /**
   * Position of code in the ascending codeTable, or the negative binarySearch result when it is
   * absent.
   */
  public static int findCodeIndex( int code )
  {
    return( binarySearch( codeTable, code ) );
  }

  /**
   * Maps index through iconIndexes to an icon slot, using slot 0 for an index outside the table;
   * returns null when that slot is not loaded, which includes slot 3.
   */
  public final Image getWeatherIcon( int index )
  {
    int image = 0;
    if ( ( index >= 0 ) && ( index < iconIndexes.length ) )
    {
      image = iconIndexes[ index ];
    }

    Image weatherIcon = null;
    if ( ( image >= 0 ) && ( image < this.weatherIcons.length ) )
    {
      weatherIcon = this.weatherIcons[ image ];
    }
    return( weatherIcon );
  }

  /**
   * Slot 3 is skipped, so it stays null; other missing images also leave null.
   */
  public final void loadWeatherIcons()
  {
    for ( int i = 0; i < this.weatherIcons.length; ++i )
    {
      if ( i == 3 )
      {
        continue;
      }
      this.weatherIcons[ i ] = loadImage(
        new StringBuffer().append( "WeatherIcon" ).append( Integer.toString( i ) ).toString() );
    }
  }

  /**
   * Maps index through labelIndexes and returns the string one past that value; an index outside
   * the table gives string 1.
   */
  public static String getWeatherLabel( int index )
  {
    byte label = 0;
    if ( ( index >= 0 ) && ( index < labelIndexes.length ) )
    {
      label = labelIndexes[ index ];
    }
    return( getString( 1 + label ) );
  }

  /**
   * Values outside 0..2 become 0.
   */
  public final void setSeparatorStyle( int index )
  {
    if ( ( index < 0 ) || ( index > 2 ) )
    {
      this.separatorStyle = 0;
    }
    else
    {
      this.separatorStyle = index;
    }
  }

  /**
   * Style 1 gives ',', 2 a space and anything else '.'.
   */
  public final char getDecimalSeparator()
  {
    char separator;
    switch ( this.separatorStyle )
    {
    case 1:
      separator = ',';
      break;
    case 2:
      separator = ' ';
      break;
    default:
      separator = '.';
    }

    return( separator );
  }

  /**
   * INSTANCE is built last in this block, after ellipsis and useMetric get their defaults, so
   * readPrefs can then overwrite useMetric from the saved record.
   */
  static
  {
    cacheValid = false;
    ellipsis = new char[] { '.', '.', '.' };
    useMetric = true;
    EMPTY_BYTES = new byte[0];
    INSTANCE = new SettingsStore();
  }

  /**
   * Icon slot for each position, read by getWeatherIcon as an index into weatherIcons.
   */
  public static final byte[] iconIndexes = { 13, 13, 14, 13, 14, 13, 9, 9, 10, 9, 10, 9, 10, 8, 10, 8, 9, 9, 6, 7, 7, 7, 9, 9, 9, 9, 9, 9, 9, 8, 8, 14, 14, 9, 9, 9, 9, 9, 9, 9, 11, 11, 11, 11, 12, 11, 12, 11, 11, 10, 10, 10, 10, 6, 6, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 2, 2, 1, 1, 2, 2, 1, 1, 14, 14, 14, 14, 14, 14, 14, 14, 8, 8, 8, 8, 9, 9, 11, 11, 11, 11, 12, 12, 13, 0, 7, 7, 8, 8, 11, 11, 11, 11, 11, 11, 9, 9, 12, 10, 9, 10, 9, 12, 12, 9, 9, 9, 9, 9, 9, 9, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 7, 7, 7, 7, 8, 8, 8, 8, 14, 14, 14, 14, 14, 14, 14, 14, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 8, 10, 8, 10, 8, 10, 8, 11, 11, 11, 11, 12, 11, 12, 11, 12, 11, 12, 11, 7, 7, 7, 7, 8, 8, 8, 8, 14, 14, 14, 14, 14, 14, 14, 14, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 8, 10, 8, 10, 8, 10, 8, 11, 11, 11, 11, 12, 11, 12, 11, 12, 11, 12, 11, 12, 12, 10, 10, 9, 9, 10, 9, 10, 10, 9, 9, 12, 12, 12, 12, 10, 10, 9, 9, 2, 5, 2, 5, 6, 1, 6, 1, 6, 6, 6, 6, 6, 6, 6, 6, 10, 9 };
  /**
   * Label offsets read by getWeatherLabel; each value plus one is a string table index.
   */
  public static final byte[] labelIndexes = { 49, 49, 50, 49, 50, 49, 30, 30, 34, 27, 34, 27, 33, 22, 33, 22, 27, 27, 17, 20, 20, 20, 28, 27, 28, 28, 27, 28, 27, 24, 24, 52, 52, 29, 25, 29, 25, 31, 25, 31, 37, 37, 40, 40, 42, 39, 42, 39, 39, 34, 34, 34, 34, 17, 17, 14, 14, 13, 13, 13, 13, 12, 12, 12, 12, 4, 4, 3, 3, 5, 5, 2, 2, 53, 53, 53, 53, 51, 51, 51, 51, 21, 21, 21, 21, 31, 31, 40, 40, 40, 40, 43, 43, 45, 0, 19, 19, 23, 23, 39, 39, 36, 36, 36, 36, 30, 30, 42, 34, 27, 34, 27, 42, 42, 28, 25, 28, 28, 27, 31, 27, 46, 46, 47, 47, 46, 46, 49, 49, 49, 49, 20, 20, 20, 20, 24, 24, 24, 24, 52, 52, 52, 52, 50, 50, 50, 50, 26, 25, 26, 25, 26, 25, 26, 25, 26, 30, 26, 26, 30, 30, 30, 30, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 22, 33, 22, 33, 22, 33, 22, 40, 40, 40, 40, 42, 39, 42, 39, 42, 39, 42, 39, 20, 20, 20, 20, 24, 24, 24, 24, 52, 52, 52, 52, 50, 50, 50, 50, 29, 25, 29, 25, 29, 25, 29, 25, 29, 30, 29, 29, 30, 30, 30, 30, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 22, 33, 22, 33, 22, 33, 22, 40, 40, 40, 40, 42, 39, 42, 39, 42, 39, 42, 39, 42, 42, 32, 32, 28, 28, 44, 28, 44, 44, 30, 30, 41, 41, 41, 41, 44, 33, 30, 29, 5, 14, 5, 14, 17, 2, 17, 2, 17, 17, 17, 17, 17, 17, 17, 17, 32, 30 };


  /**
   * Must stay in ascending order, since findCodeIndex searches it by halving.
   */
  public static final short[] codeTable = { 300, 310, 400, 402, 410, 412, 500, 510, 600, 601, 610, 611, 700, 701, 710, 711, 800, 810, 850, 900, 910, 950, 1000, 1001, 1002, 1010, 1011, 1012, 1051, 1100, 1110, 1140, 1170, 1200, 1201, 1210, 1211, 1240, 1251, 1270, 1300, 1310, 1400, 1410, 1600, 1601, 1610, 1611, 1651, 1800, 1801, 1810, 1811, 2000, 2010, 2600, 2610, 2700, 2710, 2800, 2810, 2900, 2910, 3000, 3010, 3100, 3110, 3200, 3210, 3300, 3310, 3400, 3410, 3700, 3709, 3710, 3719, 3800, 3809, 3810, 3819, 3900, 3909, 3910, 3919, 4000, 4010, 4100, 4109, 4110, 4119, 4200, 4210, 4300, 4400, 4500, 4510, 4600, 4610, 4700, 4710, 4800, 4809, 4810, 4819, 4900, 4910, 5000, 5100, 5101, 5110, 5111, 5200, 5210, 5300, 5301, 5302, 5310, 5311, 5312, 5351, 5400, 5409, 5500, 5509, 5600, 5610, 5700, 5709, 5710, 5719, 6000, 6003, 6010, 6013, 6100, 6103, 6110, 6113, 6140, 6143, 6170, 6173, 6200, 6203, 6210, 6213, 6300, 6301, 6303, 6304, 6310, 6311, 6313, 6314, 6400, 6401, 6403, 6404, 6410, 6411, 6413, 6414, 6500, 6501, 6503, 6504, 6510, 6511, 6513, 6514, 6600, 6603, 6610, 6613, 6700, 6701, 6703, 6704, 6710, 6711, 6713, 6714, 6800, 6803, 6810, 6813, 6900, 6901, 6903, 6904, 6910, 6911, 6913, 6914, 7000, 7003, 7010, 7013, 7100, 7103, 7110, 7113, 7140, 7143, 7170, 7173, 7200, 7203, 7210, 7213, 7300, 7301, 7303, 7304, 7310, 7311, 7313, 7314, 7400, 7401, 7403, 7404, 7410, 7411, 7413, 7414, 7500, 7501, 7503, 7504, 7510, 7511, 7513, 7514, 7600, 7603, 7610, 7613, 7700, 7701, 7703, 7704, 7710, 7711, 7713, 7714, 7800, 7803, 7810, 7813, 7900, 7901, 7903, 7904, 7910, 7911, 7913, 7914, 8000, 8010, 8100, 8110, 8200, 8210, 8300, 8310, 8400, 8410, 8500, 8510, 8600, 8610, 8700, 8710, 8800, 8810, 8900, 8910, 9000, 9003, 9010, 9013, 9100, 9103, 9110, 9113, 9200, 9203, 9210, 9213, 9300, 9303, 9310, 9313, 9500, 9510 };

}
